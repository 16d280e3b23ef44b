/*
 * Collects a reason for returning or withdrawing an order and posts it to one of two endpoints,
 * chosen by the "type" extra. initData reads "orderNo" and "type" (default 1). onClick requires a
 * non-empty trimmed remark before calling submitReturn. On result 10000 the callback closes
 * related order screens through their static fields, opens the matching list screen and finishes.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ReturnBackActivity extends BaseActivity implements
		OnClickListener {

	private EditText remarkEdit;
	private TextView submitButton;
	/**
	 * 1 and 2 select both the endpoint and the body keys. With any other value a click sends
	 * nothing.
	 */
	private int type;
	private String remark = "", orderNo = "";

	/**
	 * For type 1 the id goes under "orderNo", and for type 2 the same value goes under "orderId",
	 * both with the remark. For any other type the map stays empty.
	 */
	private void submitReturn(String url) {
		LoadingDialog.showProgress(ReturnBackActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams entity = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			if (type == 1) {
				paramsMap.put("orderNo", orderNo);
				paramsMap.put("remark", remark);
			} else if (type == 2) {
				paramsMap.put("orderId", orderNo);
				paramsMap.put("remark", remark);
			}

			String json = JsonUtils.toJson(paramsMap);
			entity.setBodyEntity(new StringEntity(json, "utf-8"));
			entity.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, entity,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject json = new JSONObject(response.result);
							String result = json.getString("result");
							if ("10000".equals(result)) {
								Toast.makeText(AppContext.getContext(),
										json.getString("resultDesc"), Toast.LENGTH_SHORT)
										.show();
								// Type 1 opens OrderServiceActivity and finishes
								// OrderActivity.current and MyOrderDetailActivity.instance when
								// they are set, so they are removed from the back stack.
								if (type == 1) {
									Intent intent = new Intent(
											ReturnBackActivity.this,
											OrderServiceActivity.class);
									startActivity(intent);
									if (OrderActivity.current != null)
										OrderActivity.current.finish();
									if (MyOrderDetailActivity.instance != null)
										MyOrderDetailActivity.instance
												.finish();
								} else if(type == 2){
									// Any existing HotelOrderActivity is finished before a new one
									// starts, which leaves a single freshly opened list, and the
									// detail screen is closed after it.
									if(HotelOrderActivity.instance != null)
										HotelOrderActivity.instance.finish();
									Intent intent = new Intent(ReturnBackActivity.this, 
													HotelOrderActivity.class);
									startActivity(intent);
									
									if(HotelOrderDetailActivity.instance != null)
										HotelOrderDetailActivity.instance.finish();
									
								}

								// Only result 10000 reaches finish. Other results keep the screen
								// open with the typed remark.
								finish();
							}  else if ("10014".equals(result)) {
								LoginHelper.toLogin(ReturnBackActivity.this);
							}else {
								Toast.makeText(AppContext.getContext(),
										json.getString("resultDesc"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_return_back);
		remarkEdit = (EditText) findViewById(R.id.editSms);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// orderNo holds the id for both types; submitReturn decides which key it is sent under.
		orderNo = getIntent().getStringExtra("orderNo");
		type = getIntent().getIntExtra("type", 1);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			remark = remarkEdit.getText().toString().trim();

			// An empty remark after trimming shows a toast instead of sending.
			if (!"".equals(remark)) {
				if (type == 1)
					submitReturn(ApiUrls.returnBackUrl);
				else if (type == 2)
					submitReturn("http://api.shop.example/hotel/withdrawOrder.html");
			} else {
				Toast.makeText(AppContext.getContext(), "请输入退货理由",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}

/*
 * Shows the payable total for a single order and hands it on to the payment-password screen.
 * initData wraps the order number from the launching intent in a one-element JSON array.
 * loadPayInfo posts that array, and when the result is "10000" it fills in the total and stores
 * orderNoList from the response. The points checkbox switches isCheckBox between "0" and "1".
 * Tapping the pay row forwards both values to PayPasswordActivity.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 到购物结算收银台
 *
 */
public class OrderToPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView allPriceText;

	private LinearLayout payLayout;
	
	/**
	 * Assigned in initView to the instance being created, so it refers to the most recently
	 * created screen; this file only ever writes it.
	 */
	public static Activity instance = null;
	
	private String orderNoJson;
	/**
	 * Stays "" until a successful response replaces it, so a tap on pay before then forwards an
	 * empty string.
	 */
	private String orderNoList = "";
	/**
	 * Set to "1" while the points checkbox is ticked and "0" otherwise, then forwarded unchanged
	 * as the isCheckBox extra.
	 */
	private String isCheckBox = "0";
	
	private CheckBox pointsCheckBox;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_pay);
		instance = this;
		allPriceText = (TextView) findViewById(R.id.tv_allprice);
		payLayout = (LinearLayout) findViewById(R.id.ll_shop_comment);
		
		pointsCheckBox = (CheckBox) findViewById(R.id.ckb_register);
		
		payLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The available points are read from the session once, when the screen loads, and the
		// label is not updated by the later request.
		pointsCheckBox.setText("使用固定积分抵扣(可用："+UserSession.getFixedFntegral()+")");
		Intent intent =getIntent();
		String orderNo=intent.getStringExtra("orderNo");
		// For an order number A1 this builds the text ["A1"]; a missing extra is concatenated as
		// the text null.
		orderNoJson="["+"\""+orderNo+"\""+"]";
		loadPayInfo();
		
		pointsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton csbt, boolean isch) {
				if(isch){
					isCheckBox="1";
				}else{
					isCheckBox="0";
				}
			}
		});
	}

	public void back(View v) {
		this.finish();
	}

	// 获取订单支付信息
	private void loadPayInfo() {
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils httpUtils = new HttpUtils();
		// A zero cache expiry makes each call reach the server rather than reuse an earlier reply.
		httpUtils.configCurrentHttpCacheExpiry(0L);

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		String json = null;
		Map<String, String> maps = new HashMap<String, String>();
		// The value is already JSON text, which is why buildRawRequest is used below instead of toJson.
		maps.put("orderNo", orderNoJson);
		try {
			json = JsonUtils.buildRawRequest(maps);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.prePaymentForOrderUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						// The dialog is dismissed before parsing, so a malformed body only prints
						// a stack trace and leaves the total blank.
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result);
							String result = jo.getString("result");
							if ("10000".equals(result)) {
								JSONObject jsons = jo
										.getJSONObject("data");
								allPriceText.setText(jsons
										.getString("allPrice"));
								// The server's order list, not the single order number from the
								// intent, is what the pay step receives.
								orderNoList = jsons
										.getString("orderNoList");
							}else if("10014".equals(result)){
								// Result 10014 sends the user to the login flow instead of showing
								// the server message.
								LoginHelper.toLogin(OrderToPayActivity.this);
							} else {
								Toast.makeText(
										AppContext.getContext(),
										jo.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shop_comment: // 去支付
			Intent intent7 = new Intent(this,
					PayPasswordActivity.class);
			// Both extras are strings; if the checkbox was never touched, isCheckBox stays at its
			// initial "0".
			intent7.putExtra("orderNoList", orderNoList);
			intent7.putExtra("isCheckBox", isCheckBox);
			startActivity(intent7);
			break;
		default:
			break;
		}
	}
	
}

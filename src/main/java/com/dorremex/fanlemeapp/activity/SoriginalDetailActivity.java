/*
 * Lets the user buy with an amount and a payment password at the price passed in by
 * SoriginalActivity. onClick trims both inputs into fields and rejects an empty one with a toast.
 * Otherwise it calls submitExchange with op 2, which posts them as JSON to
 * ApiUrls.buyOriginalStockUrl. The submit button is disabled and greyed while the request runs,
 * and both callbacks restore it. A "10000" reply with op 2 sets ApiUrls.reloadOnStart and
 * finishes, so SoriginalActivity reloads its list on its next onStart.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

public class SoriginalDetailActivity extends BaseActivity implements View.OnClickListener{
	
	
	private TextView priceText;
	private TextView submitButton;
	private EditText amountInput;
	private EditText passwordInput;
	/**
	 * onClick sets these just before calling submitExchange, which reads them when it builds the
	 * request body.
	 */
	private String amount="";
	private String password="";
	private void submitExchange(String url,final int op) {
		// Blocks repeat taps until a callback answers; onSuccess and onFailure both undo these
		// three changes first.
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.shape_cir_rect_grey);
		submitButton.setText("正在兑换...");
		
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams requestParams = new RequestParams();
		try {
			// Only op 2 fills the body fields; for op 1 params stays null and is passed to
			// JsonUtils.toJson as it is.
			Map<String, String> params = null;
			if (op==2) {
				params = new HashMap<String, String>();
				params.put("amount", amount);
				params.put("password", password);
			} 
			String str = JsonUtils.toJson(params);
			StringEntity entity = new StringEntity(str, "utf-8");
			requestParams.setBodyEntity(entity);
			requestParams.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						submitButton.setEnabled(true);
						submitButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
						submitButton.setText("兑    换");
						LoadingDialog.dismissCurrent();
						JSONObject object;
						try {
							object = new JSONObject(arg0.result);
							String result = object.getString("result");

							if ("10000".equals(result)) {
								if (op==1) {
									// op 1 shows the price from the reply's data object, in the
									// same format initData uses for the passed-in price.
									JSONObject dataO=object.getJSONObject("data");
									priceText.setText("积分/原始股："+dataO.getString("price")+"/股");
								}else {
									Toast.makeText(AppContext.getContext(), "购买成功",
											Toast.LENGTH_SHORT).show();
									// Set before finish so that SoriginalActivity's onStart sees
									// it.
									ApiUrls.reloadOnStart=true;
									finish();
								}
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(SoriginalDetailActivity.this);
							} else {
								String resultDesc = object
										.getString("resultDesc");// 错误描述
								Toast.makeText(AppContext.getContext(), resultDesc,
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						submitButton.setEnabled(true);
						submitButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
						submitButton.setText("兑    换");
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_soriginal_add);
		priceText=(TextView) findViewById(R.id.tv_proportion);
		submitButton=(TextView) findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
		
		amountInput=(EditText) findViewById(R.id.edt_number);
		passwordInput=(EditText) findViewById(R.id.edt_password);
	}

	@Override
	protected void initData() {
		// Shows the "price" extra, which SoriginalActivity fills from its valuation text.
		priceText.setText("积分/原始股："+getIntent().getStringExtra("price")+"/股");
		
	}

	public void back(View view) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit://购买
			amount=amountInput.getText().toString().trim();
			password=passwordInput.getText().toString().trim();
			// Both checks run on trimmed text, so input made only of spaces counts as empty and
			// sends no request.
			if ("".equals(amount)) {
				Toast.makeText(AppContext.getContext(), "购买数量不能为空",Toast.LENGTH_SHORT).show();
			}else if("".equals(password)){
				Toast.makeText(AppContext.getContext(), "支付密码不能为空",Toast.LENGTH_SHORT).show();
			} else {
				submitExchange(ApiUrls.buyOriginalStockUrl, 2);
			}
		break;
			
		default:
			break;
		}
	}
	
}

/*
 * Lets the user move value between the heart balance and available points for one project, in
 * either direction. Two tabs switch exchangeType and show the matching input layout; the submit
 * button reads that layout's amount and payment password, checks that neither is blank, and posts
 * to one of two endpoints. A success reply replaces both totals on screen and in UserSession.
 * Sending any exchange raises ApiUrls.welfareNeedsRefresh so WelfareDetailActivity reloads its
 * balance on its next onStart.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.CustomDialog.CustomDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WelfareExchangeActivity extends BaseActivity implements
		View.OnClickListener {

	private FrameLayout heartToInteButton;
	private FrameLayout inteToHeartButton;
	private LinearLayout heartExchangeLayout; // 爱心兑积分布局
	private LinearLayout inteExchangeLayout; // 积分兑爱心布局
	private View inteIndicator; // 爱心兑积分下面的指示标志
	private View heartIndicator; // 积分兑爱心下面的指示标志
	private TextView integralView; // 积分
	private TextView heartView; // 爱心数量
	private TextView descView; // 爱心兑积分规则说明文字
	private TextView submitView; // 确定兑换按钮
	private EditText heartNumberInput; // 爱心数量输入框
	private EditText integralInput; // 积分输入框
	private EditText passwordInput0; // 爱心兑积分的支付密码
	private EditText passwordInput1; // 积分兑爱心的支付密码
	private String projectId;
	/**
	 * The tab handlers and the submit and request branches compare against exactly "0" and "1";
	 * the default "0" means the heart-to-points form is active on entry.
	 */
	private String exchangeType = "0"; // 0 为爱心兑积分 ，1为积分兑爱心
	/**
	 * Amounts and password are captured from the inputs at submit time and read later by
	 * requestExchange.
	 */
	private String heartAmount;
	private String integralAmount;
	private String password;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_welfare_exchange);
		inteToHeartButton = (FrameLayout) findViewById(R.id.fl_inte_to_heart);
		inteToHeartButton.setOnClickListener(this);
		heartToInteButton = (FrameLayout) findViewById(R.id.fl_heart_to_inte);
		heartToInteButton.setOnClickListener(this);
		inteIndicator = findViewById(R.id.viwe1);
		heartIndicator = findViewById(R.id.viwe2);
		heartExchangeLayout = (LinearLayout) findViewById(R.id.ll_exchange_heart);
		inteExchangeLayout = (LinearLayout) findViewById(R.id.ll_exchange_inte);
		integralView = (TextView) findViewById(R.id.tv_integral);
		heartView = (TextView) findViewById(R.id.tv_heart);
		submitView = (TextView) findViewById(R.id.tv_submit);
		descView = (TextView) findViewById(R.id.tv_desc);
		submitView.setOnClickListener(this);
		heartNumberInput = (EditText) findViewById(R.id.edt_heart_number);
		integralInput = (EditText) findViewById(R.id.edt_integral);
		passwordInput0 = (EditText) findViewById(R.id.edt_password0);
		passwordInput1 = (EditText) findViewById(R.id.edt_password1);
	}

	@Override
	protected void initData() {
		// Read from the "id" extra that WelfareDetailActivity puts on its intent.
		projectId = getIntent().getStringExtra("id");
		integralView.setText(UserSession.getUserAvailableIntegral());
		heartView.setText(UserSession.getBalance());
		// Uses the static alias left by WelfareDetailActivity's config request, so the note shows
		// whatever value ApiUrls holds if that request has not succeeded.
		descView.setText("注：" + ApiUrls.accountAlias + "兑换可用积分需收取5%的兑换费");
	}

	/**
	 * Disables the button and greys it while the request is in flight to block repeat submits;
	 * both callbacks restore it, and the success path does so before parsing.
	 */
	private void requestExchange(String url) {
		submitView.setEnabled(false);
		submitView.setBackgroundResource(R.drawable.shape_cir_rect_grey);
		submitView.setText("正在兑换...");
		HttpUtils client = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", projectId);
			map.put("password", password);
			// Mode "0" sends heartAmount and mode "1" sends integralAmount, both as the string
			// typed, under the same "amount" key.
			if ("0".equals(exchangeType)) {
				map.put("amount", heartAmount);
			} else if ("1".equals(exchangeType)) {
				map.put("amount", integralAmount);
			}
			// Raised when the body is built, before any reply, so the detail screen reloads even
			// if the exchange fails.
			ApiUrls.welfareNeedsRefresh = true;
			String jsonParamString = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(jsonParamString, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						submitView.setEnabled(true);
						submitView
								.setBackgroundResource(R.drawable.shape_cir_rect_blue);
						submitView.setText("确认兑换");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("welfare", responseInfo.result);
						submitView.setEnabled(true);
						submitView
								.setBackgroundResource(R.drawable.shape_cir_rect_blue);
						submitView.setText("确认兑换");
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String result = json.getString("result");
							// On success only the amount field of the active mode is cleared; both
							// password fields keep their text.
							if ("10000".equals(result)) {
								if ("0".equals(exchangeType)) {
									heartNumberInput.setText("");
								} else if ("1".equals(exchangeType)) {
									integralInput.setText("");
								}
								JSONObject object = json.getJSONObject("data");
								String integral = object
										.getString("integral");
								// New totals go into UserSession as well as the labels, so other
								// screens that read UserSession get the updated values.
								UserSession
										.setUserAvailableIntegral(integral);
								integralView.setText(integral);
								String blance = object.getString("blance");
								heartView.setText(blance);
								UserSession.setBalance(blance);
								showSuccessDialog();
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(WelfareExchangeActivity.this);
							} else {
								Toast.makeText(AppContext.getContext(),
										json.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Success dialog with a single button that only dismisses it.
	 */
	private void showSuccessDialog() {
		CustomDialogBuilder builder = new CustomDialogBuilder(this,true);
		builder.setTitle("返了么温馨提示");
		builder.setMessage("兑换成功！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().setCanceledOnTouchOutside(true);
		builder.create().show();
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_inte_to_heart:
			exchangeType = "0";
			inteIndicator.setVisibility(View.VISIBLE);
			heartIndicator.setVisibility(View.INVISIBLE);
			inteExchangeLayout.setVisibility(View.INVISIBLE);
			heartExchangeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.fl_heart_to_inte:
			exchangeType = "1";
			heartIndicator.setVisibility(View.VISIBLE);
			inteIndicator.setVisibility(View.INVISIBLE);
			inteExchangeLayout.setVisibility(View.VISIBLE);
			heartExchangeLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_submit:
			// Validation only rejects blank input after trimming; the amount format is not checked
			// here and is sent as text.
			if ("0".equals(exchangeType)) {
				heartAmount = heartNumberInput.getText().toString().trim();
				password = passwordInput0.getText().toString().trim();
				if ("".equals(heartAmount)) {
					Toast.makeText(AppContext.getContext(), "爱心数量不能为空",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(password)) {
					Toast.makeText(AppContext.getContext(), "支付密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					requestExchange(ApiUrls.rechargeAccountUrl);// 用户爱心账户积分账户的兑换
				}
			} else if ("1".equals(exchangeType)) {
				integralAmount = integralInput.getText().toString().trim();
				password = passwordInput1.getText().toString().trim();
				if ("".equals(integralAmount)) {
					Toast.makeText(AppContext.getContext(), "积分数量不能为空",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(password)) {
					Toast.makeText(AppContext.getContext(), "支付密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					requestExchange(ApiUrls.exchangeIntegralUrl); // 积分兑换用户爱心账户
				}
			}
			break;
		default:
			break;
		}
	}
}

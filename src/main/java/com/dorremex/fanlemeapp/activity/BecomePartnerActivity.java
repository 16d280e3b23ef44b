/*
 * Lets the user exchange an entered amount for partner units of one project. initData fills the
 * labels from the ApiUrls aliases, the session balance and the intent extras id, blance and
 * partnerDaily. onClick requires a number and a pay password, locks the submit button and calls
 * exchange with type 2. Both callbacks unlock the button. Code 10000 updates the balance and
 * remaining-count labels from the response. For type 2 it also sets two ApiUrls refresh flags and
 * shows a success dialog that closes the screen. Code 10014 sends the user to login, and other
 * codes show resultDesc in a dialog.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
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

/**
 * 兑换合伙人
 */
public class BecomePartnerActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView, showView, useHeartShowView, useHeartView,
			heartShowView, heartView, exchangeView, projectView,submitButton;
	/**
	 * projectId, blance and partnerDaily come from the intent in initData; number and password are
	 * captured by onClick just before exchange sends them.
	 */
	private String projectId,number,blance,partnerDaily,password;
	private EditText numberEdit,passwordEdit;

	/**
	 * projectId is always sent, while number and password are added only when type is 2; the one
	 * caller here passes 2.
	 */
	private void exchange(String url,final int type) {
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<>();
			map.put("projectId", projectId);
			if (type==2) {
				map.put("number", number);
				map.put("password", password);
			}
			String jsonParams = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(jsonParams, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			// A body-building failure is only logged, and the request below still goes out.
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						// Both callbacks restore the button first, so the button is enabled again
						// after any response, even one whose body fails to parse.
						submitButton.setEnabled(true);
						submitButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
						submitButton.setText("确认兑换");
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
						submitButton.setEnabled(true);
						submitButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
						submitButton.setText("确认兑换");
						// Logs the raw response body under a debug tag.
						Log.d("合伙人剩余个数：",httpResponse.result);
						try {
							JSONObject jsonObject = new JSONObject(
									httpResponse.result);
							String code = jsonObject.getString("result");
							if ("10000".equals(code)) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								// Both labels are replaced with the server's figures: the
								// remaining balance from "blance" and the remaining partner count
								// from "number".
								heartView.setText(data.getString("blance"));
								projectView.setText(data
										.getString("number"));
								// Only type 2 sets the flags (the partner list and the welfare home
								// reload) and shows the success dialog, which closes this screen.
								if (type==2) {
									ApiUrls.needRefresh = true;
									ApiUrls.welfareNeedsRefresh = true;
									showSuccessDialog();
								}
							} else if ("10014".equals(code)) {
								LoginHelper.toLogin(BecomePartnerActivity.this);
							} else {
								CustomDialogBuilder builder = new CustomDialogBuilder(
										BecomePartnerActivity.this, true);
								builder.setTitle("乐享购温馨提示");
								builder.setMessage(jsonObject.getString("resultDesc"));
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().setCanceledOnTouchOutside(true);
								builder.create().show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*
	 * 显示兑换成功弹出框
	 */
	private void showSuccessDialog() {
		// Confirming the dialog dismisses it and then finishes the activity, which returns the
		// user to the previous screen.
		CustomDialogBuilder builder = new CustomDialogBuilder(
				this, true);
		builder.setTitle("乐享购温馨提示");
		builder.setMessage("兑换成功！");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().setCanceledOnTouchOutside(
				true);
		builder.create().show();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_partner_to_inter);
		useHeartShowView = (TextView) findViewById(R.id.tv_use_heart_show);
		showView = (TextView) findViewById(R.id.tv_show);
		titleView = (TextView) findViewById(R.id.tv_title);
		useHeartView = (TextView) findViewById(R.id.tv_use_heart);
		heartView = (TextView) findViewById(R.id.tv_heart);
		exchangeView = (TextView) findViewById(R.id.tv_exchang);
		heartShowView = (TextView) findViewById(R.id.tv_heart_show);
		projectView = (TextView) findViewById(R.id.tv_project);
		submitButton=(TextView)findViewById(R.id.tv_submit);
		numberEdit=(EditText)findViewById(R.id.edt_number);
		submitButton.setOnClickListener(this);
		passwordEdit=(EditText)findViewById(R.id.edt_password);
	}

	@Override
	protected void initData() {
		// The cost of 500 per unit is fixed text here and is not computed or checked before
		// sending.
		exchangeView.setText("兑换1个"+ApiUrls.partnerAlias+"需要捐赠500个"+ApiUrls.accountAlias);
		titleView.setText("兑换"+ApiUrls.partnerAlias);
		heartShowView.setText(ApiUrls.accountAlias+"：");
		showView.setText("当前剩余"+ApiUrls.partnerAlias+"：");
		// Starts from the cached session balance; a successful exchange overwrites it with the
		// server's value.
		heartView.setText(UserSession.getBalance());
		// getStringExtra returns null for a missing extra, and that null would then be sent as
		// projectId.
		projectId=getIntent().getStringExtra("id");
		blance=getIntent().getStringExtra("blance");
		partnerDaily=getIntent().getStringExtra("partnerDaily");
		useHeartShowView.setText("今天可兑换数量：");
		useHeartView.setText(partnerDaily);
		projectView.setText(blance);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// The password is read only after the number passes, and both are trimmed, so spaces
			// alone count as empty.
			number = numberEdit.getText().toString().trim();
			if (!"".equals(number)) {
				password = passwordEdit.getText().toString().trim();
				if (!"".equals(password)) {
					// A disabled view ignores clicks, so no second request can start until a
					// callback re-enables the button.
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.shape_cir_rect_grey);
					submitButton.setText("正在兑换...");
					exchange(ApiUrls.convertToPartnerUrl,2);
				} else {
					Toast.makeText(AppContext.getContext(), "支付密码不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AppContext.getContext(), "兑换数量不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}

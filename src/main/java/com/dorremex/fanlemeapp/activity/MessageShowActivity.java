/*
 * Shows the member profile read-only. loadProfile fetches the same member-info endpoint as the
 * edit screen and writes each field with a label, using a "not set" text for empty values. The
 * reset button opens MessageActivity for editing. A successful save there raises
 * ApiUrls.reloadOnStart; onStart sees the flag, fetches the profile again and clears it, so the
 * display shows the saved values when the user returns.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MessageShowActivity extends BaseActivity implements OnClickListener {
	private String nickNameText = "", sexText = "", provinceText = "",
			cityText = "", areaText = "", birthdayText = "";
	private TextView nickNameView, genderView, addressView, birthdayView,
			signatureView, resetView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message_show);
		nickNameView = (TextView) findViewById(R.id.tv_nike_name);
		genderView = (TextView) findViewById(R.id.tv_sex);
		addressView = (TextView) findViewById(R.id.tv_address);
		birthdayView = (TextView) findViewById(R.id.tv_birthday);
		signatureView = (TextView) findViewById(R.id.tv_desc);
		resetView = (TextView) findViewById(R.id.tv_reset);
		resetView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		loadProfile();
	}

	private void loadProfile() {
		LoadingDialog.showProgress(MessageShowActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// No request fields are built. If building the body fails, the exception is printed
			// and the request goes out anyway.
			String object = JsonUtils.toJson(null);
			StringEntity entity = new StringEntity(object, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.memberBaseInfoUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String result = jsonObject.getString("result");
							// "10000" fills the views and "10014" leads to the login screen. Any
							// other code leaves the views untouched and shows nothing.
							if ("10000".equals(result)) {
								JSONObject dataJsonObject = jsonObject
										.getJSONObject("data");
								nickNameView.setText("会员姓名："
										+ dataJsonObject.getString("nikeName"));

								String sex = dataJsonObject.getString("sex");
								// Sex "2" shows as female and "1" as male. Anything else,
								// including an empty value, shows as not set.
								if ("2".equals(sex)) {
									genderView.setText("性别：女");
								} else if ("1".equals(sex)) {
									genderView.setText("性别：男");
								} else {
									genderView.setText("性别：未设置");
								}
								// The province alone decides whether the address line is filled.
								// When it is present, province, city, area and the street address
								// are joined with dashes, as in "P-C-A-street".
								if (!"".equals(dataJsonObject
										.getString("province"))) {
									addressView
											.setText("居住地："
													+ dataJsonObject
															.getString("province")
													+ "-"
													+ dataJsonObject
															.getString("city")
													+ "-"
													+ dataJsonObject
															.getString("area")
													+ "-"
													+ dataJsonObject
															.getString("address"));
								} else {
									addressView.setText("居住地：未设置");
								}
								if (!"".equals(dataJsonObject
										.getString("birthday"))) {
									birthdayView
											.setText("出生日期："
													+ dataJsonObject
															.getString("birthday"));
								} else {
									birthdayView.setText("出生日期：未设置");
								}
								if (!"".equals(dataJsonObject
										.getString("signature"))) {
									// The signature is trimmed only for display, while the
									// emptiness check uses the raw value. A blank-only signature
									// therefore shows just the label with nothing after it.
									signatureView.setText("个性签名："
											+ dataJsonObject.getString(
													"signature").trim());
								} else {
									signatureView.setText("个性签名：未设置");
								}
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(MessageShowActivity.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reset:
			// Opens the edit screen on top. This screen stays underneath and refreshes in onStart
			// if a save happened.
			startActivity(new Intent(MessageShowActivity.this,
					MessageActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared right after the asynchronous request starts, so later onStart calls
		// do not reload until another save sets it again.
		if (ApiUrls.reloadOnStart) {
			loadProfile();
			ApiUrls.reloadOnStart = false;
		}
	}
}

/*
 * Shows the user's bound bank card. On start it posts a request with no parameters to the
 * user-bank endpoint. On result code 10000 it fills four labels: the session user name, plus the
 * bank, branch and card number from the response's data object. Code 10014 sends the user to
 * login, other codes toast resultDesc, and a transport failure toasts the general notice. Every
 * callback closes the progress dialog.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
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
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 银行卡信息展示
 */
public class BankCardShowActivity extends BaseActivity {

	/**
	 * Filled only by a successful loadCardInfo; until then they show whatever the layout holds.
	 */
	private TextView userNameView, dotView, bankNameView, cardNumberView;

	private void loadCardInfo() {
		LoadingDialog.showProgress(BankCardShowActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		final RequestParams params = new RequestParams();
		try {
			String jsonParams = JsonUtils.toJson((Map) null);
			StringEntity entity = new StringEntity(jsonParams, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			// A failure while building the body is logged, and the request is still sent.
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.userBankUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObject = new JSONObject(
									httpResponse.result);
							String code = jsonObject.getString("result");
							if ("10000".equals(code)) {
								// The labels are set one after another. If "dot" is missing,
								// getString throws after the name and bank labels have changed,
								// and the remaining two labels keep their layout text.
								JSONObject dataObject = jsonObject.getJSONObject("data");
								// The user name comes from the local session, not from this
								// response.
								userNameView.setText("用户名称："+UserSession.getName());
								bankNameView.setText("开户银行："+dataObject.getString("bank"));
								dotView.setText("分行网点："+dataObject.getString("dot"));
								String cardNumber = dataObject.getString("cardNo");
								cardNumberView.setText("银行卡号："+cardNumber);
							} else if ("10014".equals(code)) {
								LoginHelper.toLogin(BankCardShowActivity.this);
							} else {
								String desc = jsonObject
										.getString("resultDesc");
								Toast.makeText(AppContext.getContext(), desc, Toast.LENGTH_SHORT)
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
		setContentView(R.layout.activity_bank_show);
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		dotView = (TextView) findViewById(R.id.tv_bank_dot);
		bankNameView = (TextView) findViewById(R.id.tv_bank_name);
		cardNumberView = (TextView) findViewById(R.id.tv_bank_number);
	}

	@Override
	protected void initData() {
		loadCardInfo();
	}

	public void back(View view) {
		finish();
	}
}

/*
 * Lets the user type a new password twice and, when both entries match, posts it as a JSON body to
 * the password-reset endpoint. initView binds the two inputs and the submit view and registers the
 * activity as its click handler. A click on the submit view runs submitPasswordChange, which shows
 * a loading dialog before the asynchronous request and closes it in whichever callback runs.
 * Success shows the server's response text as a toast; failure shows a shared notice message.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ModifyPasswordActivity extends BaseActivity implements OnClickListener { // 修改密码
	private EditText passwordInput, repasswordInput;
	private TextView submitView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_password);
		passwordInput = (EditText) findViewById(R.id.edt_password);
		repasswordInput = (EditText) findViewById(R.id.edt_repassword);
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	private void submitPasswordChange() {
		String password = passwordInput.getText().toString();
		// Exact string equality: "abc" against "abc " fails here and returns with a toast before
		// any dialog or request, while two empty fields pass.
		if (!password.equals(repasswordInput.getText().toString())) {
			Toast.makeText(AppContext.getContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both callbacks below dismiss this dialog, so it stays up only until the request
		// finishes.
		LoadingDialog.showProgress(ModifyPasswordActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", "13800000000");
			map.put("password", password);
			map.put("volidateCode", "123");
			String object = JsonUtils.toJson(map);
			// UTF-8 keeps non-ASCII password characters intact in the body.
			StringEntity entity = new StringEntity(object, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.resetPasswordUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), responseInfo.result, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the submit view is registered with this listener, so other ids fall through to
		// default.
		case R.id.tv_submit:
			submitPasswordChange();
			break;
		default:
			break;
		}
	}
}

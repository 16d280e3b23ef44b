/*
 * Shows the member's current level, next level, score needed and current score, and starts an
 * upgrade. sendRequest posts to the given url. Type 1 fills the four labels from the reply's data
 * object. Type 2 validates the upgrade and, on success, opens TransactionPasswordActivity with the
 * needed score taken from the label that type 1 filled. onStart reloads the details when
 * ApiUrls.needRefresh is set.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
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

public class NumberGradeActivity extends BaseActivity implements View.OnClickListener {


	private TextView upgradeTv;

	private TextView nameTv;

	private TextView canRankTv;

	private TextView needInteTv;

	private TextView inteTv;

	/**
	 * A static reference to the current instance, set in initView, so code outside this class can
	 * reach the screen.
	 */
	public static Activity activity;
	
	/***
	 * 网络请求
	 */
	private void sendRequest(final String url, final int type){

		// 启动加载框
		if(type == 2){
			LoadingDialog.showProgress(NumberGradeActivity.this, "", true, null);
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);

		RequestParams params = new RequestParams();
		try {
			String jsonString = JsonUtils.toJson((Map) null);
			params.setBodyEntity(new StringEntity(jsonString, "utf-8"));// 解决中文乱码问题   
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {

				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {

				//取消加载框
				LoadingDialog.dismissCurrent();
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);

					String status = jsonObj.getString("result");
					// Result "10000" is success and "10014" sends the user to log in. Any other
					// code reports resultDesc, in a way chosen by type.
					if("10000".equals(status)){
						if(type == 1){
							JSONObject dataJsObj = jsonObj.getJSONObject("data");
							nameTv.setText(dataJsObj.getString("currentLevel"));
							canRankTv.setText(dataJsObj.getString("nextLevel"));
							needInteTv.setText(dataJsObj.getString("needScore"));
							inteTv.setText(dataJsObj.getString("currentScore"));
						}else if(type == 2){
							Intent transactionPasswordIntent = new Intent(NumberGradeActivity.this, TransactionPasswordActivity.class);
							// The price text is read from needInteTv, so it shows whatever the
							// last type-1 response set; before any response it is the layout's
							// text.
							transactionPasswordIntent.putExtra("price", "所需支付积分：" + needInteTv.getText().toString().trim());
							transactionPasswordIntent.putExtra("resource", "upgrade");
							startActivity(transactionPasswordIntent);

						}

						
						// 重新登陆==>登陆界面
					}else if("10014".equals(status)){
						LoginHelper.toLogin(NumberGradeActivity.this);
					}else{
						
						if(type == 1){
							Toast.makeText(AppContext.getContext(), jsonObj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
						}else if(type == 2){
							// For upgrade failures, a resultDesc that asks for a payment password
							// opens the set-password dialog; any other message goes to a message
							// dialog.
							if("请设置支付密码".equals(jsonObj.getString("resultDesc"))){
								LoginHelper.showSetPayPasswordDialog(NumberGradeActivity.this, "尊敬的客户，您好，操作本功能需要设置支付密码，是否去设置？",  "否", "是");
							}else{
								LoginHelper.showMessageDialog(NumberGradeActivity.this, jsonObj.getString("resultDesc"),  false, true);
							}
						}

						
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
	
	@Override
	protected void initView() {

		// The progress dialog opens before setContentView and is dismissed when the type-1 request
		// sent from initData completes.
		LoadingDialog.showProgress(NumberGradeActivity.this, "", true, null);
		setContentView(R.layout.activity_number_grade);
		activity = this;

		upgradeTv = (TextView) findViewById(R.id.tv_upgrade);
		upgradeTv.setOnClickListener(this);
		
		nameTv = (TextView) findViewById(R.id.tv_name);
		canRankTv = (TextView) findViewById(R.id.tv_can_rank);
		needInteTv = (TextView) findViewById(R.id.tv_need_inte);
		inteTv = (TextView) findViewById(R.id.tv_inte);

	}

	@Override
	protected void initData() {

		sendRequest(ApiUrls.upgradeDetailUrl, 1);
	}

	public void back(View v) {


		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_upgrade:

			sendRequest(ApiUrls.upgradeValidateUrl, 2);
			break;
		}

	}

	@Override
	protected void onStart(){
		super.onStart();

		// A session level of "6" closes the screen as soon as it starts.
		if("6".equals(UserSession.getUserLevel())){
			finish();
		}
		// Same shared refresh flag as other screens; it is cleared once the detail reload is sent.
		if(ApiUrls.needRefresh){
			sendRequest(ApiUrls.upgradeDetailUrl, 1);
			ApiUrls.needRefresh = false;
		}
	}

}

/*
 * Shows the current user's frozen reward points and the points due from the next consumption and
 * sale, with a text explaining how they unlock. loadData posts one request, and its reply fills
 * the three counts and picks the description by the upgrade field. onStart reloads only when the
 * shared ApiUrls.needRefresh flag is set and then always clears it, so a later start does not
 * reload again.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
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

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FrozenIntentActivity extends BaseActivity implements View.OnClickListener {

	private TextView frozenIntegralView;
	private TextView nextConsumptionView;
	private TextView nextSaleView;
	private TextView descView;
	private TextView gradeButton;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_frozen_intent);
		frozenIntegralView = (TextView) findViewById(R.id.tv_frozenintegral);
		nextConsumptionView = (TextView) findViewById(R.id.tv_nextconsumptionintegral);
		nextSaleView = (TextView) findViewById(R.id.tv_nextsaleintegral);
		descView = (TextView) findViewById(R.id.tv_desc);
		gradeButton = (TextView) findViewById(R.id.tv_number_grade);
		gradeButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		loadData();
	}

	private void loadData() {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			String datas = null;
			Map<String, String> map = null;
			datas = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(datas, "utf-8"));
			params.setContentType("application/json");
			System.out.println("====11111111number111111111====" + datas);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Success and failure both dismiss the loading dialog before touching the views.
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.availableIntegralDetailUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> t) {
				LoadingDialog.dismissCurrent();
				System.out.println("====11111111number111111111====" + t.result);
				try {
					JSONObject job = new JSONObject(t.result);
					String string = job.getString("result");
					// Only result "10000" fills the views; "10014" opens login, and any other code
					// shows the server's resultDesc.
					if ("10000".equals(string)) {
						JSONObject data = job.getJSONObject("data");
						frozenIntegralView.setText(data.getString("frozenIntegral"));
						nextConsumptionView.setText(data.getString("nextConsumptionIntegral"));
						nextSaleView.setText(data.getString("nextSaleIntegral"));
						String upgrade = data.getString("upgrade");
						// An upgrade value other than "0" or "1" leaves the description and the
						// grade button as they were.
						if ("0".equals(upgrade)) {
							descView.setText("当前三代下级会员的交易被点击“确认收货”后，被冻结的销售或消费奖励积分会自动解锁，其中20%转入固定积分，其中80%转入可用积分");
						} else if ("1".equals(upgrade)) {
							descView.setText("升级到认证会员以上方可领取");
							// Only this branch shows and enables the button that leads to
							// NumberGradeActivity.
							gradeButton.setVisibility(View.VISIBLE);
							gradeButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
							gradeButton.setEnabled(true);
						}
					} else if ("10014".equals(string)) {
						LoginHelper.toLogin(FrozenIntentActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), job.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_number_grade:
			startActivity(new Intent(FrozenIntentActivity.this, NumberGradeActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ApiUrls.needRefresh) {
			loadData();
		}
		// Cleared even when it was already false, so the flag raised by another screen is used
		// once.
		ApiUrls.needRefresh = false;
	}
}

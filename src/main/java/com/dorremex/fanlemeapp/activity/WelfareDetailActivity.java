/*
 * Shows one welfare project: on load it posts to the project-list endpoint, takes the first
 * project in the reply, and fills the name, balance and partner count labels. That reply's id goes
 * into projectId, and loadAccountInfo is then started with it. The config reply fills the alias
 * labels and partnerDaily, and writes alias and rate values into static ApiUrls fields that other
 * screens read. Taps on the four layouts pass projectId to other screens as the "id" extra, so it
 * must be set before they are useful. onStart repeats the list request when
 * ApiUrls.welfareNeedsRefresh was raised elsewhere.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class WelfareDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout recodeLayout;
	private LinearLayout partnerLayout;
	private LinearLayout rankingLayout;
	private LinearLayout cartLayout;
	private ImageView iconView;
	private TextView nameView;
	private TextView statusView;
	private TextView partnerView;
	private TextView couponNumberView;
	private TextView contentNumberView;
	private TextView couponCardView;
	private TextView titleView;
	private TextView protocolView;
	private String logo;
	/**
	 * Set only from the first element of the project-list reply; null until that reply succeeds,
	 * and every navigation click forwards it.
	 */
	private String projectId;
	/**
	 * Filled by the config reply and passed only to WelfarePartnerActivity.
	 */
	private String partnerDaily;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_walfare_home);
		iconView = (ImageView) findViewById(R.id.im_icon);
		protocolView = (TextView) findViewById(R.id.tv_protocol);
		titleView = (TextView) findViewById(R.id.tv_name);
		protocolView.setOnClickListener(this);
		couponNumberView = (TextView) findViewById(R.id.tv_coupon_number);
		partnerView = (TextView) findViewById(R.id.tv_parnert);
		contentNumberView = (TextView) findViewById(R.id.tv_content_number);
		nameView = (TextView) findViewById(R.id.tv_is_bang);
		statusView = (TextView) findViewById(R.id.tv_status);
		couponCardView = (TextView) findViewById(R.id.tv_coupon_card);
		partnerLayout = (LinearLayout) findViewById(R.id.ll_partner);
		partnerLayout.setOnClickListener(this);
		recodeLayout = (LinearLayout) findViewById(R.id.ll_recode);
		recodeLayout.setOnClickListener(this);
		rankingLayout = (LinearLayout) findViewById(R.id.ll_ranking);
		rankingLayout.setOnClickListener(this);
		cartLayout = (LinearLayout) findViewById(R.id.ll_cart);
		cartLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// First load; loadAccountInfo is chained from its success callback rather than called
		// here.
		requestWelfare(ApiUrls.projectListUrl, 1);
	}

	/**
	 * flag picks the JSON body: 1 serializes a null map, 2 sends {"projectId": projectId}. If body
	 * building throws, the stack trace is printed and the request is still sent with whatever
	 * params already holds.
	 */
	private void requestWelfare(String url, final int flag) {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		// An expiry of 0 makes each call go to the network instead of the xUtils response cache.
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, Object> map = null;
			if (flag == 1) {
				// flag 1 sends no request parameters
			} else if (flag == 2) {
				map = new HashMap<String, Object>();
				map.put("projectId", projectId);
			}
			String jsonParamString = JsonUtils.toJson(map);
			Log.d("success", url + "<====>" + jsonParamString);
			params.setBodyEntity(new StringEntity(jsonParamString, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Closes the dialog opened at the start of this method before the generic notice
				// is shown.
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("success", responseInfo.result);
				LoadingDialog.dismissCurrent();
				try {
					// Any parse problem, such as a missing key or an empty "data" array, ends in
					// the catch below and is only printed; the dialog is already closed by then.
					JSONObject json = new JSONObject(responseInfo.result);
					String result = json.getString("result");
					// "10000" is treated as success and "10014" as a lost login; any other code
					// shows the server's resultDesc.
					if ("10000".equals(result)) {
						JSONArray array = json.getJSONArray("data");
						// Only the first project is used; an empty array throws at index 0 and no
						// labels change.
						JSONObject object = array.getJSONObject(0);
						projectId = object.getString("id");
						// Must come after projectId is assigned, because the config request reads
						// it; it runs asynchronously, so the labels below are filled before its
						// reply arrives.
						loadAccountInfo();
						logo = object.getString("logo");
						nameView.setText(object.getString("name"));
						String balance = object.getString("balance");
						// Stored in UserSession so WelfareExchangeActivity can show the same
						// balance.
						UserSession.setBalance(balance);
						couponNumberView.setText(balance);
						contentNumberView.setText(object.getString("partner"));
					} else if ("10014".equals(result)) {
						LoginHelper.toLogin(WelfareDetailActivity.this);
					} else {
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

	/**
	 * Posts {"projectId": projectId} to the config endpoint, and shows its own loading dialog
	 * because the list request's dialog has already been dismissed.
	 */
	private void loadAccountInfo() {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", projectId);
			String jsonParamString = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(jsonParamString, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.send(HttpMethod.POST, ApiUrls.projectConfigUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("success", responseInfo.result);
						LoadingDialog.dismissCurrent();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String result = json.getString("result");
							if ("10000".equals(result)) {
								JSONObject object = json
										.getJSONObject("data");
								// These static aliases outlive this screen;
								// WelfareExchangeActivity builds its fee note from accountAlias.
								ApiUrls.accountAlias = object.getString("accountAlias");
								ApiUrls.partnerAlias = object.getString("partnerAlias");
								couponCardView.setText(ApiUrls.accountAlias);
								partnerView.setText(ApiUrls.partnerAlias);
								partnerDaily = object.getString("partnerDaily");
								// parseDouble throws on non-numeric text, which is caught below
								// after the labels and partnerDaily have already been set, leaving
								// the two rates at their earlier values.
								ApiUrls.minWithdrawalAmount = Double.parseDouble(object.getString("partnerRatio"));
								ApiUrls.serviceFeeRate = Double.parseDouble(object.getString("exchangeCharge"));
							} else if ("10014".equals(result)) {
								LoginHelper
										.toLogin(WelfareDetailActivity.this);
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

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_partner:
			Intent intent = new Intent(this, WelfarePartnerActivity.class);
			intent.putExtra("id", projectId);
			intent.putExtra("partnerDaily", partnerDaily);
			startActivity(intent);
			break;
		case R.id.ll_recode:
			Intent intent1 = new Intent(this, WelfareRecodeActivity.class);
			intent1.putExtra("id", projectId);
			startActivity(intent1);
			break;
		case R.id.ll_ranking:
			Intent intent2 = new Intent(this, WelfareRankingActivity.class);
			intent2.putExtra("id", projectId);
			// The project name is read back from the label filled by the list reply, so it is
			// empty or stale until that reply lands.
			intent2.putExtra("name", nameView.getText().toString().trim());
			startActivity(intent2);
			break;
		case R.id.ll_cart:
			Intent intent3 = new Intent(this, CartActivity.class);
			intent3.putExtra("id", projectId);
			startActivity(intent3);
			break;
		case R.id.tv_protocol:
			Intent intent4 = new Intent(this, CommonWebViewActivity.class);
			intent4.putExtra("title", "活动规则");
			intent4.putExtra("url", WebUrls.ruleUrl);
			startActivity(intent4);
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// WelfareExchangeActivity raises this flag when it sends an exchange; clearing it right
		// after starting the reload stops later restarts from reloading again.
		if (ApiUrls.welfareNeedsRefresh) {
			requestWelfare(ApiUrls.projectListUrl, 1);
			ApiUrls.welfareNeedsRefresh = false;
		}
	}

}

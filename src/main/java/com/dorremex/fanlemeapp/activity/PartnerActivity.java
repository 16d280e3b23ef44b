/*
 * Shows the user's partner level, team size and reward figures, and links to three member lists.
 * initView binds the text views and wires the three grade rows. initData shows the bonus and
 * commission rows only for user levels "5" and "6", then calls loadPartnerInfo. loadPartnerInfo
 * posts a request with no arguments and, when the result is "10000", fills the five text views.
 * Each grade row opens PartnerGradeActivity with its own type string.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 合作伙伴
 *
 */
public class PartnerActivity extends BaseActivity implements View.OnClickListener  {
	
	private LinearLayout grade1Layout;
	private LinearLayout grade2Layout;
	private LinearLayout grade3Layout;
	/**
	 * These two rows are made visible only in initData; for other levels they keep whatever
	 * visibility the layout gives them.
	 */
	private LinearLayout bonusLayout;
	private LinearLayout commissionLayout;
	private TextView gradeText,teamPeopleText,rewardText,bonusText,commissionText;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_partner);
		gradeText = (TextView) findViewById(R.id.tv_grade);
		teamPeopleText = (TextView) findViewById(R.id.tv_team_people);
		rewardText = (TextView) findViewById(R.id.tv_reward);
		bonusText = (TextView) findViewById(R.id.tv_bonus);
		commissionText = (TextView) findViewById(R.id.tv_commission);
		
		grade1Layout = (LinearLayout) findViewById(R.id.ll_grade_1);
		grade1Layout.setOnClickListener(this);
		grade2Layout = (LinearLayout) findViewById(R.id.ll_grade_2);
		grade2Layout.setOnClickListener(this);
		grade3Layout = (LinearLayout) findViewById(R.id.ll_grade_3);
		grade3Layout.setOnClickListener(this);
		
		bonusLayout = (LinearLayout) findViewById(R.id.ll_bonus);
		commissionLayout = (LinearLayout) findViewById(R.id.ll_commission);
	}

	@Override
	protected void initData() {		
		// The level is compared as text, so only the exact strings "5" and "6" reveal the extra
		// rows; a null level matches neither.
		if("5".equals(UserSession.getUserLevel())||"6".equals(UserSession.getUserLevel())){
		bonusLayout.setVisibility(View.VISIBLE);
		commissionLayout.setVisibility(View.VISIBLE);
		}
		loadPartnerInfo();
	}
	
	public void back(View v) {
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Rows pass type "1", "2" or "3" to the member list; that screen offers drill-down on its
		// rows only when the type is not "3".
		case R.id.ll_grade_1:
			intent = new Intent(this, PartnerGradeActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.ll_grade_2:
			intent = new Intent(this, PartnerGradeActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.ll_grade_3:
			intent = new Intent(this, PartnerGradeActivity.class);
			intent.putExtra("type", "3");
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	private void loadPartnerInfo() {
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils httpUtils = new HttpUtils();
		// A zero cache expiry forces a fresh server reply each time the screen opens.
		httpUtils.configCurrentHttpCacheExpiry(0L);

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		String json = null;
		try {
			// The body is whatever JsonUtils produces for a null map, sent with a JSON content
			// type.
			json = JsonUtils.toJson(null);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.salesInfoUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				// Prints the raw response body to standard output before it is parsed.
				System.out.println("我真的是醉了PartnerActivity="+responseInfo.result);
				// Dismissed before parsing, so the spinner goes away even when the body is
				// malformed.
				LoadingDialog.dismissCurrent();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String result = jo.getString("result");
					if ("10000".equals(result)) {
						JSONObject jsons = jo.getJSONObject("data");
						// Keys are read one after another, so a missing key throws JSONException
						// part-way through; views already set keep their new text and the rest
						// keep their old text.
						gradeText.setText(jsons.getString("level"));
						// For example, a teamCount of 12 is shown as 12人.
						teamPeopleText.setText(jsons.getString("teamCount")+"人");
						rewardText.setText(jsons.getString("recommendInteger"));
						bonusText.setText(jsons.getString("recommendDividend"));
						commissionText.setText(jsons.getString("saleDividend"));
					}else if("10014".equals(result)){
						// Result 10014 opens the login flow instead of showing a message.
						LoginHelper.toLogin(PartnerActivity.this);
					} else {
						// Any other result shows the server's resultDesc; if that key is missing
						// too, the exception is caught and only printed.
						Toast.makeText(AppContext.getContext(), jo.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

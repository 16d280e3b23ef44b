/*
 * Shows a paged list of team records from ApiUrls.availableIntegralOfTeamUrl with type "1", plus
 * their total, and opens NumberGradeActivity from the grade button. loadData posts pageIndex and
 * type as JSON. With op 1 it builds the adapter over teamInfo.list, and with op 2 it appends the
 * next page into that list. onLoadMore raises pageIndex before op 2, and the callbacks lower it
 * again on a network failure or on any reply other than "10000". The grade button is disabled when
 * UserSession reports level "6".
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ScoreAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.model.RecordPage;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TeamFrozenActivity extends BaseActivity implements
		View.OnClickListener,XListView.XListViewListener {

	private TextView totalText;
	private TextView gradeText;
	private XListView listView;
	/**
	 * First page's parsed reply, whose list backs the adapter; it stays null until an op 1 load
	 * succeeds.
	 */
	private RecordPage teamInfo;
	private RecordPage newTeamInfo;
	private ScoreAdapter adapter;
	private int pageIndex=1;


	private void loadData(final int op) {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams requestParams = new RequestParams();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageIndex", pageIndex+""); //第几页
			// Chooses which team records the shared endpoint returns; the other two team screens
			// send "0" and "2".
			params.put("type", "1");
			String str = JsonUtils.toJson(params);
			StringEntity entity = new StringEntity(str, "utf-8");
			requestParams.setBodyEntity(entity);
			requestParams.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.availableIntegralOfTeamUrl, requestParams,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						JSONObject object;
						try {
							object = new JSONObject(response.result);
							String result = object.getString("result");

							if ("10000".equals(result)) {
								if (op==1) {
									teamInfo =RecordPage.parse(response.result);
									totalText.setText(teamInfo.total);
									adapter = new ScoreAdapter(TeamFrozenActivity.this, teamInfo.list);
									listView.setAdapter(adapter);
								} else if (op == 2) {
									newTeamInfo =RecordPage.parse(response.result);
									// Appending into the adapter's own list lets
									// notifyDataSetChanged show the new rows without building a
									// new adapter.
									teamInfo.list.addAll(newTeamInfo.list);
									adapter.notifyDataSetChanged();
								}
								// A page shorter than 25 rows, e.g. 10, is taken as the last one
								// and switches load-more off; a full page of 25 leaves it on.
								RecordPage page = RecordPage.parse(response.result);
								if (page.list.size()<25) {
									listView.setPullLoadEnable(false);
								}

							} else if ("10014".equals(result)) {
								// Rolls back the onLoadMore increment so the same page is asked
								// for later: pageIndex 3 becomes 2, and the next load-more
								// requests 3 again.
								if (op == 2) pageIndex--;
								LoginHelper.toLogin(TeamFrozenActivity.this);
							} else {
								if (op == 2) pageIndex--;
								String resultDesc = object.getString("resultDesc");// 错误描述
								Toast.makeText(AppContext.getContext(), resultDesc,Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						if (op == 2) pageIndex--;
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_team_frozen);
		totalText=(TextView) findViewById(R.id.tv_total);
		gradeText=(TextView) findViewById(R.id.tv_number_grade);
		gradeText.setOnClickListener(this);
		listView=(XListView) findViewById(R.id.xlistview);
	}

	@Override
	protected void initData() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		loadData(1);
		
		// Level "6" gets a disabled, grey grade button, so tapping it does not open
		// NumberGradeActivity.
		if ("6".equals(UserSession.getUserLevel())) {
			gradeText.setEnabled(false);
			gradeText.setBackgroundResource(R.drawable.shape_cir_rect_grey);
		}
	}

		public void back(View view) {
			finish();
	}
	@Override
	public void onRefresh() {
		// Only resets the page number; no request follows, and pull-to-refresh is turned off in
		// initData.
		pageIndex=1;
	}
	@Override
	public void onLoadMore() {
		// Without a first page there is nothing to append to, so the current page is loaded with
		// op 1 instead.
		if (teamInfo == null) {
			loadData(1);
			return;
		}
		pageIndex++;
		loadData(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		case R.id.tv_number_grade://等级
			startActivity(new Intent(TeamFrozenActivity.this,NumberGradeActivity.class));
			break;
			
		default:
			break;
		}
	}
	
	

}

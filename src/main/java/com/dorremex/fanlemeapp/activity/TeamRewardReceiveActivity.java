/*
 * Shows a paged list of team records from ApiUrls.availableIntegralOfTeamUrl, requested with type
 * "0", with the reply's total above it. loadData posts pageIndex and type as JSON. With op 1 it
 * sets the total and builds the adapter over teamInfo.list, and with op 2 it appends the next page
 * into that list. onLoadMore raises pageIndex before each op 2 request, and onFailure lowers it
 * again.
 */
package com.dorremex.fanlemeapp.activity;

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
import com.dorremex.fanlemeapp.model.RecordPage;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TeamRewardReceiveActivity extends BaseActivity implements
		View.OnClickListener,XListView.XListViewListener {
	
	private XListView listView;
	private TextView totalText;
	/**
	 * Parsed first page, null until an op 1 load succeeds; its list is the adapter's data and
	 * later pages grow it in place.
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
			// Type "0" picks this screen's records from the endpoint that the other team screens
			// call with "1" and "2".
			params.put("type", "0");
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
					public void onSuccess(ResponseInfo<String> arg0) {
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						JSONObject object;
						try {
							object = new JSONObject(arg0.result);
							String result = object.getString("result");

							if ("10000".equals(result)) {
								if (op==1) {
									teamInfo =RecordPage.parse(arg0.result);
									// The total comes only from the first page; appended pages do
									// not change it.
									totalText.setText(teamInfo.total);
									adapter = new ScoreAdapter(TeamRewardReceiveActivity.this, teamInfo.list);
									listView.setAdapter(adapter);
								} else if (op == 2) {
									newTeamInfo =RecordPage.parse(arg0.result);
									teamInfo.list.addAll(newTeamInfo.list);
									adapter.notifyDataSetChanged();
								}
								// Parses again to count this page's rows: fewer than 25, e.g. 24,
								// disables load-more, while exactly 25 keeps it on.
								RecordPage page = RecordPage.parse(arg0.result);
								if (page.list.size()<25) {
									listView.setPullLoadEnable(false);
								}

							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(TeamRewardReceiveActivity.this);
							} else {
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
						// Steps back the increment made by onLoadMore, e.g. from 3 to 2, so the
						// next load-more requests the failed page again.
						if (op == 2) {
							pageIndex--;
						}
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
					}
				});

	}
		
	

	@Override
	protected void initView() {
		setContentView(R.layout.activity_team_rewardr_eceive);
		listView=(XListView) findViewById(R.id.xlistview);
		totalText=(TextView) findViewById(R.id.tv_total);
	}

	@Override
	protected void initData() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		loadData(1);

	}

	public void back(View view) {
		finish();
	}
	@Override
	public void onRefresh() {
		// Only resets the page number; pull-to-refresh is off and nothing is loaded here.
		pageIndex=1;
	}

	@Override
	public void onLoadMore() {
		// With no first page yet there is no list to append to, so the first load is retried.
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


		default:
			break;
		}
	}
	
}

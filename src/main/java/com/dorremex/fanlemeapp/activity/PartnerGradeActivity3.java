/*
 * Shows a paged member list for the type and user id given by the launching intent, with no action
 * on row taps. loadMembers(1) builds the list and adapter. onLoadMore raises pageIndex and calls
 * loadMembers(2) to append, and a failed load-more lowers pageIndex again. A response with fewer
 * than 20 entries turns off further pull-loading.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.PartnerAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.UserBrief;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 	只有一级，不能再往下点了
 *
 */
public class PartnerGradeActivity3 extends BaseActivity implements View.OnClickListener,XListView.XListViewListener {
	
	private XListView listView;
	/**
	 * members is the adapter's list, and appended pages go into it; moreMembers holds only the
	 * most recent page.
	 */
	private List<UserBrief> members,moreMembers;
	private PartnerAdapter adapter;
	private String type="";
	private int pageIndex = 1;//分页
	/**
	 * Taken from the intent rather than the session, so the list belongs to the member chosen on
	 * the previous screen.
	 */
	private String userId;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_partner_grade);
		listView = (XListView) findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// Both extras are read once here and reused for every page request.
		userId = intent.getStringExtra("userId");
		
		loadMembers(1);
	}
	
	@Override
	public void onClick(View v) {	
	}
	
	public void back(View v) {
		this.finish();
	}
	
	@Override
	public void onRefresh() {		
	}

	//异步加载
	@Override
	public void onLoadMore() {
		// With nothing loaded yet, the first page is retried and pageIndex stays unchanged.
		if (members == null) {
			loadMembers(1);
			return;
		}
		// Advanced before the request and lowered again if the request fails.
		pageIndex++;
		// Example: at pageIndex 2 a pull requests page 3; if it fails, pageIndex returns to 2.
		loadMembers(2);
	}
	
	//做接口请求，1 为首次加载，2 为加载更多
	private void loadMembers(final int loadType) {
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);

		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		String json = null;
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("pageIndex", pageIndex + "");
		// Concatenating with "" turns a missing type extra into the text null.
		maps.put("type", "" + type);
		maps.put("userId", userId);

		try {
			json = JsonUtils.toJson(maps);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.teamListUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {
						if (loadType == 2) {
							pageIndex--;
						}
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						System.out.println("级别列表结果："+responseInfo.result);
						// The footer is stopped before parsing, so it resets even when the body is
						// malformed.
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							String result = jo.getString("result");
							if ("10000".equals(result)) {
								if (loadType == 1) {
									// A first load replaces the list and the adapter together.
									members = UserBrief.parseUserBriefs(responseInfo.result);
									adapter = new PartnerAdapter(PartnerGradeActivity3.this, members);
									listView.setAdapter(adapter);
								} else if (loadType == 2) {
									moreMembers = UserBrief.parseUserBriefs(responseInfo.result);
									// Grows the list the attached adapter already holds.
									members.addAll(moreMembers);
									adapter.notifyDataSetChanged();
								}
								// Example: a page of 20 entries keeps load-more enabled, and one
								// of 7 disables it for the rest of this screen's life.
								if (UserBrief.parseUserBriefs(responseInfo.result).size() < 20) {
									listView.setPullLoadEnable(false);
								}
							} else if("10014".equals(result)){
								// Result 10014 opens the login flow; other results show the
								// server's resultDesc.
								LoginHelper.toLogin(PartnerGradeActivity3.this);
							} else {
								Toast.makeText(AppContext.getContext(), jo.getString("resultDesc"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}

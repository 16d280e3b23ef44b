/*
 * Shows a paged member list for the partner level passed in the type extra, and lets the user open
 * a member's own list. loadMembers posts pageIndex, type and the session user id. With loadType 1
 * it replaces the list and adapter, and with loadType 2 it appends to the existing list.
 * onLoadMore advances pageIndex before a load-more request, and onFailure lowers it again. A page
 * with fewer than 20 entries turns pull-to-load off.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 
 * 成员列表
 *
 */
public class PartnerGradeActivity extends BaseActivity implements View.OnClickListener,XListView.XListViewListener {
	
	private XListView listView;
	/**
	 * members is the list given to the adapter, so adding to it and notifying the adapter is how
	 * new pages appear; moreMembers only holds the latest page.
	 */
	private List<UserBrief> members,moreMembers;
	private PartnerAdapter adapter;
	private String type="";
	
	/**
	 * Page number sent to the server, starting at 1; only onLoadMore and the failure rollback
	 * change it.
	 */
	private int pageIndex = 1;//分页
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_partner_grade);
		listView = (XListView) findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		// Only load-more is enabled; onRefresh is empty to match the disabled pull-to-refresh.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		Log.d("合作伙伴", type);

		// The first request uses pageIndex 1 and builds the adapter.
		loadMembers(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PartnerGradeActivity.this,PartnerGradeActivity2.class);
				//如果点击的是3级，没有会员啊
				if(!"3".equals(type)){
					intent.putExtra("partner", type);
					intent.putExtra("type", "1");
					// The list index is one less than the clicked position; "partner" carries the
					// current level, and "type" is set to "1" for the next screen.
					intent.putExtra("userId", members.get(position-1).userId);//该用户的Id
					startActivity(intent);
				}
			}
		});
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
		// If no page has loaded yet, for example because the first request failed, the first page
		// is requested again with pageIndex unchanged.
		if (members == null) {
			loadMembers(1);
			return;
		}
		// The page number is raised before the request and lowered again if the request fails.
		pageIndex++;
		// Example: from page 1 a pull requests page 2; if that fails, pageIndex drops back to 1,
		// so the next pull asks for page 2 again.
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
		maps.put("type", type + "");
		maps.put("userId", UserSession.getUserId());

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
						LoadingDialog.dismissCurrent();
						if (loadType == 2) {
							pageIndex--;
						}
						// Resets the load-more footer so the user can pull again.
						listView.stopLoadMore();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						System.out.println("级别列表结果："+responseInfo.result);
						LoadingDialog.dismissCurrent();
						// The footer is stopped before parsing, so it resets even when the body
						// cannot be parsed.
						listView.stopLoadMore();
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							String result = jo.getString("result");
							if ("10000".equals(result)) {
								// A first load replaces both the list and the adapter, discarding
								// any earlier rows.
								if (loadType == 1) {
									members = UserBrief.parseUserBriefs(responseInfo.result);
									adapter = new PartnerAdapter(PartnerGradeActivity.this, members);
									listView.setAdapter(adapter);
								} else if (loadType == 2) {
									moreMembers = UserBrief.parseUserBriefs(responseInfo.result);
									// Appends to the list the current adapter already holds.
									members.addAll(moreMembers);
									adapter.notifyDataSetChanged();
								}
								// Example: a page of 20 keeps load-more on and a page of 15 turns
								// it off; if the last page holds exactly 20, load-more stays on
								// until a later page comes back shorter, including an empty one.
								if (UserBrief.parseUserBriefs(responseInfo.result).size() < 20) {
									listView.setPullLoadEnable(false);
								}
							}else if("10014".equals(result)){
								// Result 10014 opens the login flow and leaves the list as it was.
								LoginHelper.toLogin(PartnerGradeActivity.this);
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

/*
 * Shows the members of one group page by page and opens FriendsActivity for a tapped member.
 * groupId, masterTag and the member count arrive as intent extras, and the count is used only for
 * the title. loadMembers sends groupId with the current pageIndex: type 1 replaces the list and
 * adapter, type 2 appends, and a page shorter than 50 turns load-more off. onLoadMore advances
 * pageIndex before the request and onFailure steps it back, so a failed page is asked for again on
 * the next load-more.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ImageTextAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.UserProfile;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 群成员列表页面
 */
public class GroupsListActivity extends BaseActivity implements View.OnClickListener, XListViewListener {
	private XListView listView;
	
	/**
	 * members is the accumulated list the adapter shows; fetchedMembers is only the last page
	 * received.
	 */
	private List<UserProfile> members;
	private List<UserProfile> fetchedMembers;
	
	private ImageTextAdapter adapter;
	
	private TextView titleView;
	private String masterTag, memberCount;
	
	/**
	 * Page sent to the server; starts at 1 and is changed by onLoadMore, onFailure and onStart.
	 */
	private int pageIndex = 1;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_group_list);
		listView = (XListView) findViewById(R.id.xlistview);
		titleView = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void initData() {
		masterTag = getIntent().getStringExtra("masterTag");
		memberCount = getIntent().getStringExtra("count");
		// An empty or missing count keeps the layout's own title, as when GroudsActivity had not
		// yet loaded its details.
		if (!TextUtils.isEmpty(memberCount)) {
			titleView.setText("群成员(" + memberCount + ")");
		}
		listView.setXListViewListener(GroupsListActivity.this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		loadMembers(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupsListActivity.this, FriendsActivity.class);
				// Same position - 1 offset as the group list; groupId is read again from this
				// screen's own intent, and masterTag is passed on.
				intent.putExtra("userId", members.get(position - 1).userId);
				intent.putExtra("name", members.get(position - 1).name);
				intent.putExtra("headUrl", members.get(position - 1).headUrl);
				intent.putExtra("sex", members.get(position - 1).sex);
				intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
				intent.putExtra("masterTag", masterTag);
				startActivity(intent);
			}
			
		});
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * 从服务器请求数据
	 * @param type 1 首次加载，2 加载更多
	 */
	private void loadMembers(final int type) {
		// The progress dialog opens before every request, and both callbacks dismiss it.
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> data = new HashMap<String, String>();
			data.put("groupId", getIntent().getStringExtra("groupId"));
			// pageIndex goes as a string, for example 2 on the first load-more.
			data.put("pageIndex", "" + pageIndex);
			String bodyString = JsonUtils.toJson(data);
			StringEntity stringEntity = new StringEntity(bodyString, "utf-8");
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.appserver.example/imgroup/getGroupMember.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						listView.stopLoadMore();
						// Only a load-more failure undoes the increment made in onLoadMore; a
						// failed first load leaves pageIndex at 1.
						if (type == 2) {
							pageIndex--;
						}
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> response) {
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						try {
							JSONObject json = new JSONObject(response.result);
							String result = json.getString("result");
							if ("10000".equals(result)) {
								fetchedMembers = UserProfile.parseList(response.result);
								if (type == 1) {
									members = fetchedMembers;
									adapter = new ImageTextAdapter(GroupsListActivity.this, members);
									listView.setAdapter(adapter);
								} else if (type == 2) {
									// Appends to the same list the adapter already holds, so
									// notifyDataSetChanged is enough to show the new rows.
									members.addAll(fetchedMembers);
									adapter.notifyDataSetChanged();
								}
								// Fewer than 50 rows counts as the last page: with 120 members,
								// pages 1 and 2 return 50 each, page 3 returns 20 and load-more
								// turns off; with exactly 100, an empty page 3 is needed to stop.
								if (fetchedMembers.size() < 50) {
									listView.setPullLoadEnable(false);
								}
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(GroupsListActivity.this);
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

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// If no first load has succeeded, members is still null, so load-more retries page 1
		// instead of appending to nothing.
		if (members == null) {
			loadMembers(1);
			return;
		}
		pageIndex++;
		loadMembers(2);
	}

	@Override
	public void onClick(View v) {
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (ApiUrls.groupsChanged) {
			// A group change restarts from page 1 with a full replace; this screen does not reset
			// the shared flag.
			pageIndex = 1;
			loadMembers(1);			
		}
	}
	
}

/*
 * Lists the groups the current user belongs to and opens GroudsActivity for a tapped row.
 * loadGroups posts to the my-groups endpoint; type 1 replaces both the list and the adapter, and
 * type 2 appends. Both XListView gestures are switched off, so loads come only from initData and
 * from onStart when ApiUrls.groupsChanged is set. The static instance field lets GroudsActivity
 * finish this screen when it jumps into a chat.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ImgTextAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.GroupInfo;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 群列表
 */
public class GroudsListActivity extends BaseActivity implements View.OnClickListener, XListViewListener {
	/**
	 * Assigned in initView; GroudsActivity reads it to finish this list when a group chat is
	 * opened.
	 */
	public static Activity instance;
	
	private TextView createButton;
	private XListView listView;
	
	/**
	 * groups backs the adapter; fetchedGroups holds only the latest parsed reply.
	 */
	private List<GroupInfo> groups;
	private List<GroupInfo> fetchedGroups;
	
	private ImgTextAdapter adapter;
	
	private int pageIndex = 1;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_grouds_list);
		instance = this;
		createButton = (TextView) findViewById(R.id.tv_create_grouds);
		createButton.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.xlistview);
	}

	@Override
	protected void initData() {
		listView.setXListViewListener(GroudsListActivity.this);
		// With both gestures off, the whole group list comes from the single type 1 request.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		loadGroups(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroudsListActivity.this, GroudsActivity.class);
				// The code treats position 1 as the first group, hence position - 1: tapping the
				// first row gives groups.get(0). groups is null until a first load succeeds.
				intent.putExtra("groupId", groups.get(position - 1).groupId);
				startActivity(intent);
			}
			
		});
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * 请求数据
	 */
	private void loadGroups(final int type) {
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			// The body is built from a null map, so the request carries no groupId or page fields.
			Map<String, String> data = null;
			String bodyString = JsonUtils.toJson(data);
			StringEntity stringEntity = new StringEntity(bodyString, "utf-8");
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.appserver.example/imgroup/getMyGroup.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						listView.stopLoadMore();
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
								// The full response text is parsed again by
								// GroupInfo.parseGroupInfos; the JSONObject above is used only for
								// the result code.
								fetchedGroups = GroupInfo.parseGroupInfos(response.result);
								if (type == 1) {
									// A first load replaces the list reference and attaches a
									// fresh adapter to it.
									groups = fetchedGroups;
									adapter = new ImgTextAdapter(GroudsListActivity.this, groups);
									listView.setAdapter(adapter);
								} else if (type == 2) {
									groups.addAll(fetchedGroups);
									adapter = new ImgTextAdapter(GroudsListActivity.this, groups);
									adapter.notifyDataSetChanged();
								}
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(GroudsListActivity.this);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_create_grouds:
			// A newly created group appears only after something sets groupsChanged and this
			// screen starts again.
			startActivity(new Intent(this, CreateGroudsActivity.class));
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads after a group was quit or changed elsewhere, such as on returning from
		// GroudsActivity after a quit; clearing the flag stops later starts from reloading again.
		if (ApiUrls.groupsChanged) {
			loadGroups(1);
			ApiUrls.groupsChanged = false;
		}
	}
}

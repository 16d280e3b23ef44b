package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b_2;
import com.b.a.d.a.d;
import com.b.a.d.c;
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
	public static Activity instance;
	
	private TextView createButton;
	private XListView listView;
	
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
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		loadGroups(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroudsListActivity.this, GroudsActivity.class);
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
		b_2 httpClient = new b_2();
		httpClient.a(0L);
		c params = new c();
		try {
			Map<String, String> data = null;
			String bodyString = JsonUtils.buildRequest(data);
			StringEntity stringEntity = new StringEntity(bodyString, "utf-8");
			params.a(stringEntity);
			params.a("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.a(com.b.a.d.b.b_2.a_2.POST, "http://api.appserver.example/imgroup/getMyGroup.html", params,
				new d<String>() {

					@Override
					public void a(com.b.a.c.b error,
							String msg) {
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void a(
							com.b.a.d.d<String> response) {
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						try {
							JSONObject json = new JSONObject(response.a);
							String result = json.getString("result");
							if ("10000".equals(result)) {
								fetchedGroups = GroupInfo.parseGroupInfos(response.a);
								if (type == 1) {
									groups = fetchedGroups;
									adapter = new ImgTextAdapter(GroudsListActivity.this, groups);
									listView.setAdapter(adapter);
								} else if (type == 2) {
									groups.addAll(fetchedGroups);
									adapter = new ImgTextAdapter(GroudsListActivity.this, groups);
									adapter.notifyDataSetChanged();
								}
							} else if ("10014".equals(result)) {
								LoginHelper.showLoginConflictDialog(GroudsListActivity.this);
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
		if (ApiUrls.groupsChanged) {
			loadGroups(1);
			ApiUrls.groupsChanged = false;
		}
	}
}

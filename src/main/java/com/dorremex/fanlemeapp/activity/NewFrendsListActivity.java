/*
 * Shows incoming friend and group join requests in a pull-to-load list. loadFriends posts a JSON
 * body to the request endpoint and parses the reply into GroupApply items; on page 1 it replaces
 * the friends list and its adapter. initData starts the first load, and onStart reloads when the
 * shared ApiUrls.needRefresh flag is set. Item clicks read from friends, so they depend on a
 * successful load having filled it.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.JoinRequestAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.GroupApply;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class NewFrendsListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

	private TextView addFriendsTv;
	private XListView listView;
	/**
	 * The list the adapter shows; fetchedFriends holds only the latest page parsed.
	 */
	private List<GroupApply> friends;
	private List<GroupApply> fetchedFriends;
	private JoinRequestAdapter friendsAdapter;
	private String imMessage;

	private int pageIndex = 1;
	/**
	 *网络请求好友列表
	 */
	private void loadFriends(final int page){


		HttpUtils httpUtils = new HttpUtils();
		// A zero cache expiry stops xUtils from reusing an earlier response, so each load sees
		// current requests.
		httpUtils.configCurrentHttpCacheExpiry(0L);

		RequestParams params = new RequestParams();
		try {
			// The body is whatever JsonUtils produces for a null map. If building it fails, the
			// error is only logged and the request is still sent.
			String jsonString = JsonUtils.toJson((Map) null);
			params.setBodyEntity(new StringEntity(jsonString, "utf-8"));// 解决中文乱码问题   
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/immember/getFriendReq.html", params , new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {

				// Both outcomes stop the load-more footer and dismiss any loading dialog before
				// the result is handled.
				listView.stopLoadMore();
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {

				listView.stopLoadMore();
				LoadingDialog.dismissCurrent();
				try {
					JSONObject jsonObj = new JSONObject(responseInfo.result);

					String status = jsonObj.getString("result");
					// Result "10000" is success, "10014" means the user must log in again, and any
					// other code shows the server's resultDesc in a toast.
					if("10000".equals(status)){

						fetchedFriends = GroupApply.parseGroupApplies(responseInfo.result);

						//首次加载==>赋值
						if(page == 1){
							friends = fetchedFriends;
							friendsAdapter = new JoinRequestAdapter(NewFrendsListActivity.this,friends);
							listView.setAdapter(friendsAdapter);

							//翻页加载==>拼接
						}else if(page == 2){
							friends.addAll(fetchedFriends);
							friendsAdapter = new JoinRequestAdapter(NewFrendsListActivity.this,friends);
							friendsAdapter.notifyDataSetChanged();
						}

						// Load-more is switched off after each successful response, so the footer
						// cannot request a further page.
						listView.setPullLoadEnable(false); 

						// 重新登陆==>登陆界面
					}else if("10014".equals(status)){
						LoginHelper.toLogin(NewFrendsListActivity.this);

					}else{
						Toast.makeText(AppContext.getContext(), jsonObj.getString("resultDesc"), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					// Malformed JSON or a missing key lands here and is only logged, leaving the
					// list as it was.
					e.printStackTrace();
				}





			}

		});

	}


	@Override
	protected void initView() {

		setContentView(R.layout.activity_new_frends_list);

		addFriendsTv = (TextView) findViewById(R.id.tv_add_frends);
		addFriendsTv.setOnClickListener(this);

		listView = (XListView) findViewById(R.id.xlistview);

	}

	@Override
	protected void initData() {
		
		imMessage = getIntent().getStringExtra("immessage");

		listView.setXListViewListener(this);
		// Pull-to-load starts enabled and pull-to-refresh disabled; reloading happens through
		// onStart instead.
		listView.setPullLoadEnable(true); 
		listView.setPullRefreshEnable(false);  


		loadFriends(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(NewFrendsListActivity.this, FriendsActivity.class);

				// List positions are offset by one from friends, so tapping position 1 reads
				// friends.get(0). That request's sender and apply details go to FriendsActivity as
				// extras.
				intent.putExtra("userId", friends.get(position -1).sendId);
				intent.putExtra("name", friends.get(position -1).sendName);
				intent.putExtra("headUrl", friends.get(position -1).sendHead);
				intent.putExtra("status", friends.get(position -1).status);
				intent.putExtra("applyId", friends.get(position -1).applyId);
				intent.putExtra("applyType", friends.get(position -1).applyType);
				intent.putExtra("uGroupId", friends.get(position -1).groupId);
				startActivity(intent);
			}

		});

	}

	@Override
	protected void onStart(){
		super.onStart();

		if(ApiUrls.needRefresh){
			loadFriends(1);
			// The flag is cleared once the reload starts, so later onStart calls do not reload
			// again until something sets it anew.
			ApiUrls.needRefresh = false;
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {


		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_add_frends:
			Intent intent = new Intent(NewFrendsListActivity.this, SearchFriendsActivity.class);
			// SearchFriendsActivity receives type "1" as an extra.
			intent.putExtra("type", "1");
			startActivity(intent);
			break;

		}

	}

	@Override
	public void onRefresh() {



	}

	@Override
	public void onLoadMore() {


	}



}

/*
 * Searches either for a single user by account or for groups by keyword, depending on the "type"
 * intent extra, and shows the result on this screen. initData picks the mode and wires the list;
 * the search button then calls searchFriend or loadGroups with the trimmed text kept in searchKey.
 * Group results are paged: loadGroups(1) replaces the list and loadGroups(2) appends the page
 * counted by pageIndex, which onLoadMore advances. A found user's fields are kept in this activity
 * so that tapping the result row can pass them on to FriendsActivity.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ImgTextAdapter;
import com.dorremex.fanlemeapp.model.GroupInfo;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索好友、群组
 * 
 */
public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

	private EditText etSearchContent;

	private TextView tvTitle;

	private ImageView ivClearContent, ivIcon;

	private TextView tvClickSearch, tvName, tvSex;

	private LinearLayout llMessage;

	private XListView xListView;

	/**
	 * Page number sent with the group search; it is reset to 1 for a new search and raised by
	 * onLoadMore before each extra page is requested.
	 */
	private int pageIndex = 1;

	/**
	 * Rows the adapter shows; it is replaced on a first-page load and grown with addAll on later
	 * pages, so it must stay the same list instance that the adapter holds.
	 */
	private List<GroupInfo> groupList;

	private List<GroupInfo> newGroupList;

	private ImgTextAdapter adapter;

	/**
	 * This field and the five below it are filled only by a successful searchFriend and read by
	 * the ll_message click; they stay null until a user has been found.
	 */
	private String userId;

	private String name;

	private String headUrl;

	private String sex;

	private String account;

	private String levelName;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_friends);

		etSearchContent = (EditText) findViewById(R.id.search_content);

		tvName = (TextView) findViewById(R.id.tv_name);
		tvSex = (TextView) findViewById(R.id.tv_sex);

		tvTitle = (TextView) findViewById(R.id.tv_title);

		tvClickSearch = (TextView) findViewById(R.id.tv_click_search);
		tvClickSearch.setOnClickListener(this);

		ivClearContent = (ImageView) findViewById(R.id.clear_content);
		ivClearContent.setOnClickListener(this);

		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		llMessage = (LinearLayout) findViewById(R.id.ll_message);
		llMessage.setOnClickListener(this);

		xListView = (XListView) findViewById(R.id.xlistview);
	}

	/**
	 * Last trimmed search text; loadGroups reads it again for every later page, so paging keeps
	 * using the keyword from the last button press.
	 */
	private String searchKey = "";

	@Override
	protected void initData() {
		// Pulling focus onto the title means the search field does not start out focused when the
		// screen opens.
		tvTitle.setFocusableInTouchMode(true);
		tvTitle.requestFocusFromTouch();

		// The extra may be missing; the "1".equals(...) checks treat null like any other value and
		// fall through to group mode.
		searchType = getIntent().getStringExtra("type");
		if ("1".equals(searchType)) {
			tvTitle.setText("搜索好友");
		} else {
			// Only group mode makes the list visible; friend mode shows its single result in
			// llMessage instead.
			xListView.setVisibility(View.VISIBLE);
			tvTitle.setText("搜索群组");
		}

		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchFriendsActivity.this, GroudsActivity.class);
				// Subtracts one so that list position 1 maps to index 0 of groupList; this relies
				// on the list's first position not being a group row.
				intent.putExtra("groupId", groupList.get(position - 1).groupId);
				startActivity(intent);
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_content:
			etSearchContent.setText("");
			break;

		case R.id.tv_click_search:
			// An input of only spaces trims to "" and is rejected below with a toast, so no
			// request is sent.
			searchKey = etSearchContent.getText().toString().trim();
			if(!"".equals(searchKey)){
				if ("1".equals(searchType)) {
					searchFriend();
				} else {
					// A new keyword restarts at page 1, so the old pages are not counted on when
					// onLoadMore runs next.
					pageIndex = 1;
					loadGroups(1);
				}
				break;
			}else{
				Toast.makeText(AppContext.getContext(), "搜索账号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}


		case R.id.ll_message:
			Intent intent = new Intent(this, FriendsActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("name", name);
			intent.putExtra("headUrl", headUrl);
			intent.putExtra("sex", sex);
			intent.putExtra("account", account);
			intent.putExtra("levelName", levelName);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Set from the intent in initData; it stays "" only if this activity is used before initData
	 * has run.
	 */
	private String searchType = "";

	public void back(View v) {
		finish();
	}

	/**
	 * Type 1 loads a first page and replaces the list and adapter; type 2 appends the page to the
	 * existing list. The request body is JSON holding the key and pageIndex.
	 */
	private void loadGroups(final int type) {
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils http_utils = new HttpUtils();
		// A cache expiry of 0 means repeated searches are not answered from the xUtils response
		// cache.
		http_utils.configCurrentHttpCacheExpiry(0);

		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", searchKey);
			map.put("pageIndex", pageIndex + "");
			String json = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		http_utils.send(HttpMethod.POST, "http://api.app.example/imgroup/searchGroup.html", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(final HttpException error, final String msg) {
				// Undoes the increment that onLoadMore made, so a failed page is requested again
				// with the same number on the next pull.
				if (type == 2) {
					pageIndex--;
				}
				xListView.stopLoadMore();
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				xListView.stopLoadMore();
				LoadingDialog.dismissCurrent();
				try {
					final JSONObject object = new JSONObject(responseInfo.result);
					final String code = object.getString("result");

					// Only "10000" reads the payload; "10014" opens the login flow through
					// LoginHelper, and any other code shows the server's resultDesc.
					if ("10000".equals(code)) {
						newGroupList = GroupInfo.parseGroupInfos(responseInfo.result);

						if (type == 1) {
							groupList = newGroupList;
							adapter = new ImgTextAdapter(SearchFriendsActivity.this, groupList);
							xListView.setAdapter(adapter);
						} else if (type == 2) {
							groupList.addAll(newGroupList);
							adapter.notifyDataSetChanged();
						}

						// A page with fewer than 20 rows ends paging: 20 rows keeps pull-to-load
						// on, 7 rows turns it off.
						if (newGroupList.size() < 20) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
					} else if ("10014".equals(code)) {
						LoginHelper.toLogin(SearchFriendsActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void searchFriend() {
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils http_utils = new HttpUtils();
		http_utils.configCurrentHttpCacheExpiry(0);

		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", searchKey);
			String json = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		http_utils.send(HttpMethod.POST, "http://api.app.example/immember/searchFriend.html", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(final HttpException error, final String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				LoadingDialog.dismissCurrent();
				try {
					final JSONObject object = new JSONObject(responseInfo.result);
					final String code = object.getString("result");

					if ("10000".equals(code)) {
						llMessage.setVisibility(View.VISIBLE);

						// Only the first entry of data is shown; an empty array throws a
						// JSONException, which is caught below, so llMessage is already visible
						// but keeps its old contents.
						JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);
						com.dorremex.fanlemeapp.util.ImageLoader.getInstance().display(ivIcon, jsonObject.getString("headUrl"));

						userId = jsonObject.getString("userId");
						headUrl = jsonObject.getString("headUrl");
						name = jsonObject.getString("name");

						tvName.setText(jsonObject.getString("name"));

						sex = jsonObject.getString("sex");
						// Any sex value other than "1", including an empty one, is shown as 女.
						if ("1".equals(sex)) {
							tvSex.setText("男");
						} else {
							tvSex.setText("女");
						}

						account = jsonObject.getString("account");
						levelName = jsonObject.getString("levelName");
					} else if ("10014".equals(code)) {
						LoginHelper.toLogin(SearchFriendsActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (final JSONException e) {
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
		// Raises the page number first; if the request fails, loadGroups lowers it again.
		pageIndex++;
		loadGroups(2);
	}
}

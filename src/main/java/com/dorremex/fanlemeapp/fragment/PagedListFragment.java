/*
 * Shows a paged list of Winner records with load-more only. getState fetches the first page
 * through ItemRequest, and setupList wraps it in a ConsumptionAdapter. Each load-more raises
 * pageIndex and POSTs it as JSON to ApiUrls.integralListUrl, appending a successful page to the
 * same list. onActivityCreated calls reload to refresh the container.
 */
package com.dorremex.fanlemeapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ConsumptionAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.request.ItemRequest;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.Winner;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PagedListFragment extends BaseFragment implements
		XListView.XListViewListener {
	/**
	 * Starts at 1, so the first load-more requests page 2.
	 */
	private int pageIndex = 1;
	private View rootView;
	private XListView listView;
	private List<Winner> items;
	private List<Winner> newItems;
	private ConsumptionAdapter adapter;

	private void requestPage() {
		//加载更多
		HttpUtils httpClient = new HttpUtils();
		// Cache expiry 0 keeps xUtils from serving a cached response for a page.
		httpClient.configCurrentHttpCacheExpiry(0l);
		final com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		// The body is {"pageIndex": "n"} with n sent as a string; if building it throws, the error
		// is printed and the request still goes out.
		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("pageIndex", "" + pageIndex);
			String b = JsonUtils.toJson(hashMap);
			params.setBodyEntity(new StringEntity(b, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.integralListUrl, params,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						// Lowering pageIndex lets the next pull repeat the failed page; a failed
						// page 3 leaves it at 2.
						pageIndex--;
						listView.stopLoadMore();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						listView.stopLoadMore();
						try {
							JSONObject jsonData = new JSONObject(
									responseInfo.result);
							String status = jsonData.getString("result");
							// "10000" appends the page, "10014" sends the user to login, and any
							// other result shows resultDesc.
							if ("10000".equals(status)) {
								newItems = Winner
								.parseList(responseInfo.result);
								items.addAll(newItems);
								// The attached adapter is notified; items is the list it was
								// built with.
								adapter.notifyDataSetChanged();
								// A page shorter than 25 is taken as the last, so load-more is
								// turned off; a page of 10 rows would end paging.
								if(newItems.size()<25){
									listView.setPullLoadEnable(false);
								}
							} else if ("10014".equals(status)) {
								LoginHelper.toLogin(getActivity());
							}else{
								Toast.makeText(AppContext.getContext(),
										jsonData.getString("resultDesc"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected View createView() {
		rootView = AppContext.inflate(R.layout.fragment_xlistview);

		listView = (XListView) rootView.findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		setupList();
		return rootView;
	}

	@Override
	protected ListData.ListItems getState() {
		items = (List<Winner>) new ItemRequest().load(0);
		return stateFor(items);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// pageIndex is raised before the request and is lowered again if the request fails.
		pageIndex++;
		requestPage();
	}

	protected void setupList() {
		// Relies on getState having set items to a non-null list; a first page under 25 rows
		// disables load-more at once.
		if(items.size()<25){
			listView.setPullLoadEnable(false);
		}
		adapter = new ConsumptionAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}
}

/*
 * Lists HotelOrder items for status filter "5", loading more pages as the user pulls up. getState
 * fetches the first batch through OrderListSource into orders. setupList, run from createView,
 * needs that list to build OrderHotelAdapter. onLoadMore bumps pageNo and POSTs status and
 * pageIndex as JSON; onSuccess parses a 10000 reply and appends it to the shared orders list
 * before notifying the adapter. pageSize is the cut-off that decides whether pull-to-load remains
 * enabled.
 */
package com.dorremex.fanlemeapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.OrderHotelAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.data.OrderListSource;
import com.dorremex.fanlemeapp.model.HotelOrder;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OrderStatus5Fragment extends BaseFragment implements XListView.XListViewListener{
	private XListView listView;
	private List<HotelOrder> orders;
	private List<HotelOrder> newOrders;
	private OrderHotelAdapter adapter;
	/**
	 * The first onLoadMore raises this to 2 before sending, so the initial batch counts as page 1
	 * here.
	 */
	private int pageNo = 1;
	private String statusFilter = "5";
	/**
	 * When any batch has fewer rows than this, setupList or onSuccess turns off pull-to-load.
	 */
	private int pageSize=10;
	
	private void requestOrders() {
		HttpUtils client = new HttpUtils();
		// Zero cache expiry means each page request reaches the server rather than HttpUtils'
		// cache.
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("status", statusFilter);
			paramsMap.put("pageIndex", pageNo + "");
			String json = JsonUtils.toJson(paramsMap);
			// StringEntity can throw on its charset argument, so it is wrapped; the send below
			// runs in any case.
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.orders.example/hotel/getOrderList.html", params,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						// Roll back onLoadMore's increment: pageNo 4 fails, drops to 3, and the
						// next pull sends 4 again.
						pageNo--;
						listView.stopLoadMore();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
				}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> result) {
						// The footer is reset first so it never stays spinning after a reply.
						listView.stopLoadMore();
						try {
							JSONObject jsonObject = new JSONObject(result.result);
							String code = jsonObject.getString("result");
							// 10000 is the only code whose payload becomes orders. 10014 hands off
							// to LoginHelper.toLogin, and other codes toast resultDesc.
							if("10000".equals(code)){
								newOrders = HotelOrder.parseList(result.result);
								orders.addAll(newOrders);
								adapter.notifyDataSetChanged();
								// With pageSize 10, a page of 9 is taken as the end and
								// pull-to-load is disabled.
								if(newOrders.size()<pageSize){
									listView.setPullLoadEnable(false);
								}
							}else if("10014".equals(code)){
								LoginHelper.toLogin(getActivity());
							}else{
								Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected View createView() {
		View view = AppContext.inflate(R.layout.fragment_xlistview);
		listView = (XListView) view.findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Refresh is off, matching the empty onRefresh.
		listView.setPullRefreshEnable(false);
		setupList();
		return view;
	}
	
	@Override
	protected ListData.ListItems getState(){
		OrderListSource source = new OrderListSource(statusFilter);
		orders = (List<HotelOrder>)source.load(0);
		return stateFor(orders);
	}

	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		pageNo++;
		requestOrders();
	}

	protected void setupList(){
		// The opening batch gets the same end-of-list check as onSuccess applies to later pages.
		if(orders.size()<pageSize){
			listView.setPullLoadEnable(false);
		}
		adapter = new OrderHotelAdapter(getActivity(), orders);
		listView.setAdapter(adapter);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}
}

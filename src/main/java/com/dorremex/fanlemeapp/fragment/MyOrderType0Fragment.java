/*
 * Shows a paged list of ShopOrder items for type filter "0" and opens MyOrderDetailActivity when a
 * row is tapped. getState fills orders from MyOrderListSource. setupList, called from createView,
 * reads orders, so getState must already have run. Each further page comes from onLoadMore, which
 * advances pageNo and POSTs a JSON body; onSuccess then appends the parsed page to the same orders
 * list the adapter was given. pageNo is shared by onLoadMore and both callbacks, and the callbacks
 * step it back whenever no page was added.
 */
package com.dorremex.fanlemeapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.MyOrderDetailActivity;
import com.dorremex.fanlemeapp.adapter.OrderShopAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.request.MyOrderListSource;
import com.dorremex.fanlemeapp.model.ShopOrder;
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

public class MyOrderType0Fragment extends BaseFragment implements XListView.XListViewListener{
	private XListView listView;
	private List<ShopOrder> orders;
	private List<ShopOrder> newOrders;
	private OrderShopAdapter adapter;
	/**
	 * pageNo starts at 1 and onLoadMore increments it before requesting, so the first extra
	 * request sends pageIndex 2.
	 */
	private int pageNo = 1;
	private String typeFilter = "0";
	
	private void requestOrders() {
		HttpUtils client = new HttpUtils();
		// An expiry of 0 keeps HttpUtils from answering with a cached reply, so each page is
		// fetched anew.
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("pageIndex", pageNo + "");
			paramsMap.put("type", typeFilter);
			
			String json = JsonUtils.toJson(paramsMap);
			// Building a StringEntity with a named charset can throw, which is why this sits in a
			// try; the request is still sent after the catch.
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.myOrderUrl, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				// Undo onLoadMore's increment so the next pull asks for the same page again:
				// pageNo 3 fails, drops back to 2, and the retry sends 3.
				pageNo--;
				listView.stopLoadMore();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> result) {
				// The footer is stopped first so it resets whichever branch runs below.
				listView.stopLoadMore();
				try {
					JSONObject jsonObject = new JSONObject(result.result);
					String code = jsonObject.getString("result");
					// Only result 10000 has its payload parsed. 10014 goes to LoginHelper.toLogin,
					// and any other code shows the server's resultDesc.
					if("10000".equals(code)){
						newOrders = ShopOrder.parseList(result.result);
						orders.addAll(newOrders);
						adapter.notifyDataSetChanged();
						// A page shorter than 10 is treated as the last one. For example, 7 new
						// orders turn pull-to-load off, so onLoadMore is not fired again.
						if(newOrders.size()<10){
							listView.setPullLoadEnable(false);
						}
					}else if("10014".equals(code)){
						pageNo--;
						LoginHelper.toLogin(getActivity());
					}else{
						Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_LONG).show();
						pageNo--;
					}
				} catch (Exception e) {
					// Unparsable JSON or a missing "result" key ends up here and also rolls the
					// page number back.
					pageNo--;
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
		// Pull-to-refresh is off, which is why onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		setupList();
		return view;
	}
	
	@Override
	protected ListData.ListItems getState(){
		MyOrderListSource source = new MyOrderListSource(typeFilter);
		orders = (List<ShopOrder>)source.load(0);
		return stateFor(orders);
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		requestOrders();
	}
	
	protected void setupList(){
		// Applies the same 10-row rule as onSuccess to the first page: fewer than 10 orders means
		// there is nothing more to pull.
		if(orders.size()<10){
			listView.setPullLoadEnable(false);
		}
		adapter = new OrderShopAdapter(getActivity(), orders);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row positions count the header, so each orders lookup subtracts one; tapping
				// position 3 opens orders.get(2).
				Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
				// position 0 is the list header
				intent.putExtra("orderNo", orders.get(position-1).orderNo);
				intent.putExtra("status", orders.get(position-1).status);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}
}

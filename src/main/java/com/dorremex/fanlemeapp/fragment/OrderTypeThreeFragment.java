/*
 * Lists orders of type "3" in an XListView with on-demand paging. getState loads the first batch
 * into orders, and createView binds that list to an OrderShopAdapter, so orders must be set before
 * the view exists. Each load-more increments pageIndex and calls loadOrders, which POSTs the page
 * and type as JSON and appends the orders of a successful reply. Any failed or rejected reply
 * decrements pageIndex again, and a batch below 10 orders turns load-more off.
 */
package com.dorremex.fanlemeapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.MyOrderDetailActivity;
import com.dorremex.fanlemeapp.adapter.OrderShopAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.request.MyOrderListSource;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.ShopOrder;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Paged order list for order type "3".
 */
public class OrderTypeThreeFragment extends BaseFragment implements XListView.XListViewListener {
    private XListView listView;
    /**
     * Incremented before each request, so from 1 the first load-more fetches page 2.
     */
    private int pageIndex = 1;
    private String orderType = "3";

    private OrderShopAdapter adapter;
    /**
     * Feeds the adapter; set in getState and grown by each successful page.
     */
    private List<ShopOrder> orders;
    private List<ShopOrder> fetchedOrders;

    private void loadOrders() {
        HttpUtils client = new HttpUtils();
        // Expiry 0 stops the xUtils cache from answering, so each page is fetched from the server.
        client.configCurrentHttpCacheExpiry(0L);

        RequestParams params = new RequestParams();

        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("pageIndex", pageIndex + "");
            paramMap.put("type", orderType);

            String jsonString = JsonUtils.toJson(paramMap);

            StringEntity requestEntity = new StringEntity(jsonString, "utf-8");
            params.setBodyEntity(requestEntity);
            params.setContentType("application/json");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.myOrderUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String strMsg) {
                // Reverts onLoadMore's increment: a failed page 2 returns the counter to 1, so
                // page 2 is tried again.
                pageIndex--;
                listView.stopLoadMore();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                // Resets the loading footer before branching, so no outcome leaves it spinning.
                listView.stopLoadMore();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String result = object.getString("result");
                    // "10000" alone means success; "10014" goes to login, and other codes show
                    // resultDesc.
                    if ("10000".equals(result)) {
                        fetchedOrders = ShopOrder.parseList(responseInfo.result);
                        // Added after existing rows: 10 initial plus 3 fetched gives 13.
                        orders.addAll(fetchedOrders);
                        adapter.notifyDataSetChanged();

                        // 无更多数据需要加载
                        if (fetchedOrders.size() < 10) {
                            // A batch of 3 ends paging; a full 10 keeps load-more on, so one
                            // further call may be empty.
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(result)) {
                        pageIndex--;
                        LoginHelper.toLogin(getActivity());

                    } else {
                        Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_LONG).show();
                        pageIndex--;
                    }
                } catch (Exception ex) {
                    // Bad JSON, a missing "result" or a parse failure rolls the page back here
                    // too.
                    pageIndex--;
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected View createView() {
        View view = AppContext.inflate(R.layout.fragment_xlistview);

        // list
        listView = (XListView) view.findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);

        // Reads orders.size(), so getState must already have set orders.
        setupListView();

        return view;
    }

    @Override
    protected ListData.ListItems getState() {
        orders = (List<ShopOrder>) new MyOrderListSource(orderType).load(0);
        return stateFor(orders);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadOrders();
    }

    protected void setupListView() {
        // 无更多数据需要加载
        if (orders.size() < 10) {
            // For example, 2 initial orders disable load-more right away.
            listView.setPullLoadEnable(false);
        }

        adapter = new OrderShopAdapter(getActivity(), orders);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
                // Positions are one ahead of orders, so tapping position 1 opens orders.get(0).
                intent.putExtra("orderNo", orders.get(position - 1).orderNo);
                intent.putExtra("status", orders.get(position - 1).status);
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

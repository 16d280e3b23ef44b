/*
 * Lists hotel orders in an XListView with pull-up paging. getState fetches the first page for the
 * current status through OrderListSource into orders. createView inflates the list, and setupList
 * wraps orders in an OrderHotelAdapter. Each pull-up runs requestOrders, which posts status and
 * the next pageIndex and appends a successful reply to orders.
 */
package com.dorremex.fanlemeapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.OrderHotelAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.HotelOrder;
import com.dorremex.fanlemeapp.data.OrderListSource;
import com.dorremex.fanlemeapp.view.ListData.ListItems;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements XListView.XListViewListener {

    private XListView listView;
    private List<HotelOrder> orders;
    private List<HotelOrder> newOrders;
    private OrderHotelAdapter adapter;
    private int pageIndex = 1;
    /**
     * Order status filter, sent both to OrderListSource and in each page request; this fragment
     * never changes it from "-1".
     */
    private String status = "-1";
    /**
     * Expected rows per page. A page shorter than this is treated as the last one and stops
     * pull-up loading, so 10 rows keep loading on and 7 rows turn it off.
     */
    private int pageSize = 10;

    @Override
    protected View createView() {
        View rootView = AppContext.inflate(R.layout.fragment_xlistview);
        listView = (XListView) rootView.findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Pull-to-refresh is switched off here, and onRefresh does nothing.
        listView.setPullRefreshEnable(false);
        // setupList reads orders.size(), so getState must already have loaded orders.
        setupList();
        return rootView;
    }

    @Override
    protected ListItems getState() {
        OrderListSource requester = new OrderListSource(status);
        orders = (List<HotelOrder>) requester.load(0);
        return stateFor(orders);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Raised before the request, so the first pull-up asks for page 2; a failed HTTP request
        // lowers it again.
        pageIndex++;
        requestOrders();
    }

    protected void setupList() {
        if (orders.size() < pageSize) {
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

    private void requestOrders() {
        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            String baseStr = null;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("status", status);
            // The body is a JSON object of strings, for example {status: "-1", pageIndex: "2"} on
            // the first pull-up.
            map.put("pageIndex", pageIndex + "");
            // 调用Json Util命令，转化成String
            baseStr = JsonUtils.toJson(map);
            //给params设置参数，设置charset
            params.setBodyEntity(new StringEntity(baseStr,"utf-8"));
            //设置请求头Content-Type内容，参考HTTP的协议
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/hotel/getOrderList.html", params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                pageIndex--;
                listView.stopLoadMore();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
                // The footer is reset before parsing, so a reply that fails to parse still ends
                // the loading state.
                listView.stopLoadMore();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String result = json.getString("result");
                // A result of 10000 appends the parsed orders and redraws. A result of 10014 hands
                // the activity to LoginHelper.toLogin. Any other code shows the reply's resultDesc
                // in a toast. In the last two cases pageIndex stays raised.
                if (result.equals("10000")){
                    newOrders = HotelOrder.parseList(arg0.result);
                    orders.addAll(newOrders);
                    adapter.notifyDataSetChanged();

                    if (newOrders.size() < pageSize) {
                        listView.setPullLoadEnable(false);
                    }
                }else if (result.equals("10014")) {
                    LoginHelper.toLogin(getActivity());
                } else {
                    String resultDesc = json.getString("resultDesc");
                    Toast.makeText(AppContext.getContext(), resultDesc, Toast.LENGTH_LONG).show();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        });
    }
}

/*
 * Shares one records list among three methods. getState fills it with the first page. setupList
 * builds the ConsumptionAdapter over it and hides pull-up loading when that page is short.
 * loadPage appends each later page and notifies the adapter. pageIndex tracks the page last asked
 * for and is rolled back on an HTTP failure or on a non-success result code.
 */
package com.dorremex.fanlemeapp.fragment;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ConsumptionAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.Winner;
import com.dorremex.fanlemeapp.request.ItemRequest;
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

/**
 * List fragment for Winner records from ApiUrls.integralListUrl. ItemRequest loads the first
 * page, and later pages are appended when the user pulls up.
 */
public class RecordListFragment extends BaseFragment implements XListView.XListViewListener {

    private XListView listView;
    private List<Winner> records;
    private List<Winner> newRecords;
    private ConsumptionAdapter adapter;
    private View rootView;
    /**
     * Starts at 1, the page getState loads; onLoadMore raises it before each request.
     */
    private int pageIndex = 1;

    @Override
    protected View createView() {
        rootView = AppContext.inflate(R.layout.fragment_xlistview);
        listView = (XListView) rootView.findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Pull-to-refresh is off and onRefresh does nothing; setupList may also turn pull-up
        // loading off.
        listView.setPullRefreshEnable(false);
        // Must run after getState, since setupList reads records.size().
        setupList();
        return rootView;
    }

    @Override
    protected ListItems getState() {
        ItemRequest requester = new ItemRequest();
        records = (List<Winner>) requester.load(0);
        return stateFor(records);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Raised first so that loadPage posts the next page, for example {pageIndex: "2"} on the
        // first pull-up.
        pageIndex++;
        loadPage();
    }

    private void loadPage() {
        HttpUtils client = new HttpUtils();
        // A cache expiry of 0 keeps HttpUtils from serving a stored reply for this POST.
        client.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            String baseStr = null;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pageIndex", "" + pageIndex);
            // 调用Json Util命令，转化成String
            baseStr = JsonUtils.toJson(map);
            //给params设置参数，设置charset
            params.setBodyEntity(new StringEntity(baseStr,"utf-8"));
            //设置请求头Content-Type内容，参考HTTP的协议
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.integralListUrl, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                // Lowering the page again lets the next pull-up retry it.
                pageIndex--;
                listView.stopLoadMore();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
                // Stopped before parsing, so the footer resets even if the reply is not valid
                // JSON.
                listView.stopLoadMore();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String result = json.getString("result");
                // A result of 10000 appends the parsed rows. Every other code undoes the page
                // increment: 10014 goes to LoginHelper.toLogin, and the rest show resultDesc.
                if (result.equals("10000")){
                    newRecords = Winner.parseList(arg0.result);
                    records.addAll(newRecords);
                    adapter.notifyDataSetChanged();

                    // Fewer than 25 rows means the last page: 25 rows keep pull-up loading on, and
                    // 18 rows switch it off.
                    if (newRecords.size() < 25) {
                        listView.setPullLoadEnable(false);
                    }
                }else if (result.equals("10014")) {
                    pageIndex--;
                    LoginHelper.toLogin(getActivity());
                } else {
                    pageIndex--;
                    String resultDesc = json.getString("resultDesc");
                    Toast.makeText(AppContext.getContext(), resultDesc, Toast.LENGTH_LONG).show();
                }
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        });
    }

    protected void setupList() {
        // The first page follows the same 25-row rule, so a first page of 8 records never offers
        // pull-up loading.
        if (records.size() < 25) {
            listView.setPullLoadEnable(false);
        }
        adapter = new ConsumptionAdapter(getActivity(), records);
        listView.setAdapter(adapter);
    }
}

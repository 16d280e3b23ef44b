/*
 * Shows payment records in an XListView, page by page, by POSTing the page number and appending
 * each later page to the adapter. initData sets up the list and loads page 1. onLoadMore then
 * advances the shared pageIndex and requests the next page in append mode. loadRecords keeps
 * pageIndex in step with what actually loaded by rolling it back when an append fails, and it
 * turns off load-more once a page comes back with fewer than 20 records.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.IntegralRecordAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.WithdrawRecord;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 支付记录
 */
public class PayRecordActivity extends BaseActivity implements XListView.XListViewListener{
    private XListView listView;

    private List<WithdrawRecord> orderList;
    private List<WithdrawRecord> moreList;
    private IntegralRecordAdapter adapter;
    /**
     * 1-based page number sent to the server. It names the page most recently requested, which may
     * not have loaded, until loadRecords rolls it back.
     */
    private int pageIndex = 1;

    /**
     * paseT selects the mode: 1 replaces the list with a fresh adapter, and 2 appends to
     * orderList. Both modes dismiss the dialog and stop the load-more spinner before parsing.
     */
    private void loadRecords(final int paseT){
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("pageIndex","" + pageIndex);
            String paramStr = JsonUtils.toJson(map);
            StringEntity entity = new StringEntity(paramStr,"utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }

        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.isLinePayListUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
                System.out.println("wwwwwwwwwwww====" + httpResponse.result);
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                try {
                    JSONObject obj = new JSONObject(httpResponse.result);
                    String result = obj.getString("result");
                    // Rolls back the increment made in onLoadMore so a failed append can be
                    // retried. With page 2 loaded, load-more raises pageIndex to 3; an error
                    // result drops it back to 2, and the next pull asks for 3 again.
                    if (paseT == 2 && !"10000".equals(result)) pageIndex--;
                    if (("10000").equals(result)){
                        if (paseT == 1){
                            orderList = WithdrawRecord.parseList(httpResponse.result);
                            adapter = new IntegralRecordAdapter(PayRecordActivity.this, orderList);
                            listView.setAdapter(adapter);
                        }else if (paseT == 2){
                            moreList = WithdrawRecord.parseList(httpResponse.result);
                            // This relies on orderList already holding page 1; while it is null,
                            // onLoadMore requests page 1 again instead.
                            orderList.addAll(moreList);
                            adapter.notifyDataSetChanged();
                        }
                        // A page with fewer than 20 records is taken as the last. For example, 35
                        // records give pages of 20 and 15, so load-more is switched off after page
                        // 2. A page of exactly 20 leaves it on, and the next pull may return an
                        // empty page.
                        if (WithdrawRecord.parseList(httpResponse.result).size() < 20) {
                            listView.setPullLoadEnable(false);
                        }
                    }else if ("10014".equals(result)){
                        LoginHelper.toLogin(PayRecordActivity.this);
                    }else{
                        Toast.makeText(AppContext.getContext(), obj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception E){
                    E.printStackTrace();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                // Same rollback as for an error result, here covering network failures.
                if (paseT == 2) pageIndex--;
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_record);
        listView = (XListView)this.findViewById(R.id.xlistview);
    }

    @Override
    protected void initData() {

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        loadRecords(1);
        // Every row opens the same detail screen; the Intent carries no data about the tapped row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PayRecordActivity.this,LineOrderDetailActivity.class);
                startActivity(intent);
            }
        });
    }
    public void back(View view){
        finish();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is disabled in initData. This method only resets the counter and issues
        // no request.
        pageIndex = 1;

    }

    @Override
    public void onLoadMore() {
        // Until the first page has loaded, a load-more pull retries page 1 in replace mode rather
        // than appending.
        if (orderList == null) {
            loadRecords(1);
            return;
        }
        pageIndex ++;
        loadRecords(2);
    }
}

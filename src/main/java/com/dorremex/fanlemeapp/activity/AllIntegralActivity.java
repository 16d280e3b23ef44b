/*
 * Shows the user's integral totals and a paged log of integral entries. initData asks for the two
 * totals through loadSummary, then for the first log page through loadIntegral, and later pages
 * load as the list is pulled up. pageIndex is shared state: onLoadMore raises it before
 * loadIntegral appends the next page, and a failed append lowers it again. Loading stops once a
 * page returns fewer than 20 rows.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.IntegralLogAdapter;
import com.dorremex.fanlemeapp.model.BalanceLog;
import com.dorremex.fanlemeapp.model.BalanceRecord;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AllIntegralActivity extends BaseActivity implements XListView.XListViewListener {

    private XListView listView;
    private TextView stockText;
    private TextView rebateText;

    private List<BalanceLog> integrals;
    /**
     * Holds only the page appended last; its rows are copied into integrals, which is the list the
     * adapter shows.
     */
    private List<BalanceLog> newIntegrals;
    private IntegralLogAdapter adapter;
    /**
     * One-based number of the page requested most recently.
     */
    private int pageIndex = 1;

    /**
     * Mode 1 loads the first page and installs a new adapter. Mode 2 appends the page at pageIndex
     * to integrals and refreshes the adapter.
     */
    private void loadIntegral(final int mode) {
        LoadingDialog.showProgress(AllIntegralActivity.this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        // Sets a zero cache expiry on this client, so a cached reply is not reused for the page.
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> data = new HashMap<>();
            data.put("pageIndex", "" + pageIndex);
            String formData = JsonUtils.toJson(data);
            params.setBodyEntity(new StringEntity(formData, "utf-8"));
            params.setContentType("application/json");
            System.out.println("访问数据11111111：" + formData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.rebateIntegralListUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String error) {
                // Only an append undoes the page increment made in onLoadMore; a failed first load
                // leaves pageIndex at 1.
                if (mode == 2) {
                    pageIndex--;
                }
                listView.stopLoadMore();
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                // The load-more footer is stopped on both outcomes, so the list can be pulled
                // again.
                listView.stopLoadMore();
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject data = new JSONObject(response.result);
                    String result = data.getString("result");
                    if ("10000".equals(result)) {
                        if (mode == 1) {
                            integrals = BalanceLog.parseBalanceLogs(response.result);
                            adapter = new IntegralLogAdapter(AllIntegralActivity.this, integrals);
                            listView.setAdapter(adapter);
                        } else if (mode == 2) {
                            newIntegrals = BalanceLog.parseBalanceLogs(response.result);
                            integrals.addAll(newIntegrals);
                            adapter.notifyDataSetChanged();
                        }

                        //根据获取的结果判断是否继续加载
                        if (BalanceRecord.parseList(response.result).size() < 20) {
                            listView.setPullLoadEnable(false);
                        }

                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(AllIntegralActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), data.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the stock and rebate integral totals and writes them into the two header TextViews.
     * Unlike loadIntegral it opens no dialog of its own, yet both of its callbacks dismiss the
     * current one.
     */
    private void loadSummary() {
        HttpUtils httpClient = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            String formData = JsonUtils.toJson(null);
            params.setBodyEntity(new StringEntity(formData, "utf-8"));
            params.setContentType("application/json");
            System.out.println("访问数据：" + formData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.rebateIntegralUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String error) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject data = new JSONObject(response.result);
                    String result = data.getString("result");
                    if ("10000".equals(result)) {

                        JSONObject dataSet = data.getJSONObject("data");
                        stockText.setText(dataSet.getString("stockIntegral"));
                        rebateText.setText(dataSet.getString("rebateIntegral"));

                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(AllIntegralActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), data.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_all_integral);

        listView = (XListView) findViewById(R.id.xlistview);

        stockText = (TextView) findViewById(R.id.tv_stockintegral);
        rebateText = (TextView) findViewById(R.id.tv_rebateintegral);
    }

    @Override
    protected void initData() {
        // The summary and the first page are requested one after the other without waiting, so
        // their replies may arrive in either order.
        loadSummary();
        listView.setXListViewListener(this);
        // Only pull-up loading is used. Pull-down refresh is off, which is why onRefresh is empty.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);

        loadIntegral(1);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * The page number is raised before the request and is lowered again on failure, so a failed page
     * is requested again on the next load.
     */
    @Override
    public void onLoadMore() {
        // If no page has loaded yet, for example because the first request failed, the first page
        // is tried again instead of appending to a null list.
        if (integrals == null) {
            loadIntegral(1);
            return;
        }
        pageIndex++;
        loadIntegral(2);
    }
}

/*
 * Pages through the user's own integral exchange records from ApiUrls.integralTransactionInfoUrl
 * into an XListView. initData loads page 1 and enables only pull-to-load-more. Each onLoadMore
 * raises pageIndex and appends the next page to the items list that backs the adapter. Every
 * request posts {"pageIndex": n} as JSON, and the result code decides whether rows are shown, the
 * user is sent to login, or the server's message is shown.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.SelfIntegralAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.BalanceRecord;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

//自身积分兑换
public class IntegralChangeActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private XListView listView;

    /**
     * items is every row loaded so far and is the list the adapter draws; moreItems is only the
     * latest page.
     */
    private List<BalanceRecord> items, moreItems;

    private int pageIndex = 1;

    private SelfIntegralAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_integtal_change);
        listView = (XListView) findViewById(R.id.xlistview);
    }

    @Override
    protected void initData() {
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        loadList(1);
    }

    public void back(View view) {
        this.finish();
    }

    /**
     * Only resets the page counter and loads nothing; pull-to-refresh is disabled in initData.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
    }

    @Override
    public void onLoadMore() {
        // Without a first page there is no list to append to, so page 1 is loaded in mode 1 and
        // pageIndex is left as it is.
        if (items == null) {
            loadList(1);
            return;
        }
        pageIndex++;
        loadList(2);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Mode 1 builds a new adapter from the first page, and mode 2 appends the page at pageIndex;
     * onLoadMore sets pageIndex before calling.
     */
    private void loadList(final int mode) {
        LoadingDialog.showProgress(this, "", true, null);

        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("pageIndex", "" + pageIndex);
            String json = JsonUtils.toJson(datas);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.integralTransactionInfoUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                // Rolls back onLoadMore's increment so the failed page is requested again; for
                // example, 4 becomes 3, and the next load-more asks for 4 again.
                if (mode == 2) {
                    pageIndex--;
                }
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                try {
                    JSONObject jsonObject1 = new JSONObject(response.result);
                    String code = jsonObject1.getString("result");
                    if ("10000".equals(code)) {
                        if (mode == 1) {
                            items = BalanceRecord.parseList(response.result);

                            adapter = new SelfIntegralAdapter(IntegralChangeActivity.this, items);
                            listView.setAdapter(adapter);
                        } else if (mode == 2) {
                            moreItems = BalanceRecord.parseList(response.result);
                            // items is set by an earlier mode 1 load; while it is null,
                            // onLoadMore requests page 1 instead.
                            items.addAll(moreItems);
                            adapter.notifyDataSetChanged();
                        }

                        // Fewer than 20 rows means no further page, so pull-load is switched off;
                        // an empty first page switches it off at once.
                        if (BalanceRecord.parseList(response.result).size() < 20) {
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(code)) {
                        LoginHelper.toLogin(IntegralChangeActivity.this);
                    } else {
                        // A server error on a load-more also rolls back pageIndex, so the same
                        // page can be retried.
                        if (mode == 2) {
                            pageIndex--;
                        }
                        Toast.makeText(AppContext.getContext(), jsonObject1.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

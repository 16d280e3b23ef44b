/*
 * Shows one partner record's charity income: a total and a list of income entries loaded page by
 * page. initData sends two requests through post, one for the total and one for page 1, both
 * carrying the record's project id and user id from the intent. onLoadMore moves pageIndex on and
 * asks for the next page. Each page is appended to the records list that the adapter wraps, so the
 * list only grows. pageIndex is raised before each page request and lowered again if that page is
 * not loaded, so it always equals the last page actually shown.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.IntegralRecordAdapter2;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.IncomeRecord;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 一条合伙人记录（"userid"，项目 "id"，排名 "rank"）的公益收入：总额和分页明细
 */
public class PartnerListActivity extends BaseActivity implements XListView.XListViewListener {

    private TextView incomeText;
    private XListView listView;
    /**
     * The adapter wraps this list, so it is changed in place and then announced with
     * notifyDataSetChanged; being final, it is never replaced.
     */
    private final List<IncomeRecord> records = new ArrayList<IncomeRecord>();
    private IntegralRecordAdapter2 adapter;
    /**
     * Number of the last page requested, starting at 1 for the page that initData asks for.
     */
    private int pageIndex = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_list);
        incomeText = (TextView) findViewById(R.id.tv_income);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Pull-to-refresh is turned off, which is why onRefresh does nothing.
        listView.setPullRefreshEnable(false);
        adapter = new IntegralRecordAdapter2(records);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText("第" + getIntent().getStringExtra("rank") + "名");
        // The total and page 1 are requested in parallel; the request made with page false carries
        // no pageIndex.
        post(ApiUrls.partnerIncomeUrl, false);
        post(ApiUrls.partnerIncomeDetailUrl, true);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The number is raised first, so the request carries the next page. For example, after
        // page 1 this asks for page 2, and a failure brings it back to 1.
        pageIndex++;
        post(ApiUrls.partnerIncomeDetailUrl, true);
    }

    /**
     * The total answers data.income; a page answers data[] and fewer than 20 rows ends paging.
     */
    private void post(String url, final boolean page) {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            // Both ids are read from the intent on every call, so every page belongs to the same
            // record.
            map.put("projectId", getIntent().getStringExtra("id"));
            map.put("id", getIntent().getStringExtra("userid"));
            if (page) {
                // The page number is sent as a string, for example "2".
                map.put("pageIndex", "" + pageIndex);
            }
            params.setBodyEntity(new StringEntity(JsonUtils.toJson(map), "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // This runs for both kinds of reply, the total and a page.
                listView.stopLoadMore();
                // loaded becomes true only when a page is appended, and it decides the rollback
                // below.
                boolean loaded = false;
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String result = json.getString("result");
                    if ("10000".equals(result)) {
                        if (page) {
                            List<IncomeRecord> more = IncomeRecord.parseIncomeRecords(responseInfo.result);
                            records.addAll(more);
                            loaded = true;
                            adapter.notifyDataSetChanged();
                            // A page with fewer than 20 rows is treated as the last one. For
                            // example, 20 rows keep loading on and 7 rows turn it off. A last page
                            // of exactly 20 rows leaves loading on, and the next, empty page turns
                            // it off.
                            if (more.size() < 20) {
                                listView.setPullLoadEnable(false);
                            }
                        } else {
                            incomeText.setText(json.getJSONObject("data").getString("income"));
                        }
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(PartnerListActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any page reply that is not appended, whether an error code, a login redirect or
                // a parse failure, undoes the increment, so the next load asks for the same page
                // again.
                if (page && !loaded) {
                    pageIndex--;
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                listView.stopLoadMore();
                // The total request never changed pageIndex, so only a page request undoes it
                // here.
                if (page) {
                    pageIndex--;
                }
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

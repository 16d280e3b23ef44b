package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b_2;
import com.b.a.d.a.d;
import com.b.a.d.c;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.RankEntryAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.RankEntry;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WelfareRankingActivity extends BaseActivity implements XListView.XListViewListener {
    private List<RankEntry> rankings;
    private List<RankEntry> moreRankings;
    private TextView nameText;
    private TextView valuationText;
    private TextView totalText;
    private XListView listView;
    private RankEntryAdapter adapter;
    private String projectId;
    private String projectName;
    private int pageIndex = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welfare_ranking);
        nameText = (TextView) findViewById(R.id.tv_name);
        valuationText = (TextView) findViewById(R.id.tv_valuation);
        totalText = (TextView) findViewById(R.id.tv_total);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void initData() {
        projectId = getIntent().getStringExtra("id");
        projectName = getIntent().getStringExtra("name");

        loadAward();
        loadRanking(1);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadRanking(2);
    }

    /**
     * Loads the project's award and total. A network failure is ignored silently here, leaving
     * both fields unchanged.
     */
    private void loadAward() {
        b_2 httpclient = new b_2();
        c requestParams = new c();
        try {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("projectId", projectId);

            String jStr = JsonUtils.toJson(dataMap);
            StringEntity entity = new StringEntity(jStr, "utf-8");
            requestParams.a(entity);
            requestParams.a("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpclient.a(com.b.a.d.b.b_2.a_2.POST, ApiUrls.projectTotalUrl, requestParams, new d<String>() {
            @Override
            public void a(com.b.a.c.b e, String s) {
            }

            @Override
            public void a(com.b.a.d.d<String> rep) {
                try {
                    JSONObject jsonObject = new JSONObject(rep.a);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        valuationText.setText(dataObject.getString("award"));
                        totalText.setText("" + dataObject.getString("total"));

                    } else if ("10014".equals(result)) {
                        LoginHelper.redirectToLogin(WelfareRankingActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * refresh 1 loads the first page into a new adapter, and refresh 2 appends to rankings.
     * Appending requires the first load to have succeeded. "rank" is always sent as "0".
     */
    private void loadRanking(final int refresh) {
        LoadingDialog.showProgress(this, "", true, null);

        b_2 httpClient = new b_2();
        httpClient.a(0L);
        c requestParams = new c();
        try {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("projectId", "" + projectId);
            dataMap.put("pageIndex", "" + pageIndex);
            dataMap.put("rank", "0");


            String jStr = JsonUtils.toJson(dataMap);
            StringEntity entity = new StringEntity(jStr, "utf-8");
            requestParams.a(entity);
            requestParams.a("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.a(com.b.a.d.b.b_2.a_2.POST, ApiUrls.rankingListUrl, requestParams, new d<String>() {
            @Override
            public void a(com.b.a.c.b e, String s) {
                LoadingDialog.dismissCurrent();
                listView.stopLoading();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void a(com.b.a.d.d<String> rep) {
                // The loading dialog and indicator are cleared before parsing, so they close even
                // if the response cannot be parsed.
                LoadingDialog.dismissCurrent();
                listView.stopLoading();
                try {
                    JSONObject jsonObject = new JSONObject(rep.a);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        if (refresh == 1) {
                            rankings = RankEntry.parseRankEntries(rep.a);
                            adapter = new RankEntryAdapter(rankings);
                            listView.setAdapter(adapter);
                        } else if (refresh == 2) {
                            moreRankings = RankEntry.parseRankEntries(rep.a);
                            rankings.addAll(moreRankings);
                            adapter = new RankEntryAdapter(rankings);
                            adapter.notifyDataSetChanged();
                        }
                        // Fewer than 20 entries marks the last page and disables pull-loading. For
                        // example, 20 then 3 entries stop after the second page.
                        if (RankEntry.parseRankEntries(rep.a).size() < 20) {
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(result)) {
                        LoginHelper.redirectToLogin(WelfareRankingActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

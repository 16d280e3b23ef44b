/*
 * Shows a project's name, award and total, with a ranking list below them that is fetched page by
 * page. initData reads the id and name from the intent, then loadAward fills the header and
 * loadRanking(1) loads the first page. onLoadMore advances pageIndex and calls loadRanking(2),
 * which appends to the same list. An appended page that fails or is rejected steps pageIndex back,
 * so the same page is requested again.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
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
    /**
     * Entries behind the adapter. It stays null until a first page has loaded, which onLoadMore
     * checks.
     */
    private List<RankEntry> rankings;
    /**
     * Holds only the most recently appended page.
     */
    private List<RankEntry> moreRankings;
    private TextView nameText;
    private TextView valuationText;
    private TextView totalText;
    private XListView listView;
    private RankEntryAdapter adapter;
    private String projectId;
    private String projectName;
    /**
     * Page number sent to the server. It starts at 1 and is advanced by onLoadMore.
     */
    private int pageIndex = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_welfare_ranking);
        nameText = (TextView) findViewById(R.id.tv_name);
        valuationText = (TextView) findViewById(R.id.tv_valuation);
        totalText = (TextView) findViewById(R.id.tv_total);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);

        // Only pull-up paging is used. onRefresh is empty, matching the disabled pull-to-refresh.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void initData() {
        projectId = getIntent().getStringExtra("id");
        projectName = getIntent().getStringExtra("name");
        // The name comes from the intent and is not reloaded from the server.
        nameText.setText(projectName);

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
        // Until a first page has arrived there is nothing to append to, so page 1 is requested
        // again without advancing pageIndex.
        if (rankings == null) {
            loadRanking(1);
            return;
        }
        pageIndex++;
        loadRanking(2);
    }

    /**
     * Posts projectId to projectTotalUrl and writes data.award and data.total into the header. On
     * a network failure the header keeps its layout values and no message is shown.
     */
    private void loadAward() {
        HttpUtils httpclient = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("projectId", projectId);

            String jStr = JsonUtils.toJson(dataMap);
            StringEntity entity = new StringEntity(jStr, "utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpclient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.projectTotalUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> rep) {
                try {
                    JSONObject jsonObject = new JSONObject(rep.result);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        valuationText.setText(dataObject.getString("award"));
                        totalText.setText("" + dataObject.getString("total"));

                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(WelfareRankingActivity.this);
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
     * Shows a progress dialog, then posts projectId, pageIndex and rank "0" to rankingListUrl.
     * With refresh 1 the entries replace rankings and a new adapter is built. With refresh 2 they
     * are appended.
     */
    private void loadRanking(final int refresh) {
        LoadingDialog.showProgress(this, "", true, null);

        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("projectId", "" + projectId);
            dataMap.put("pageIndex", "" + pageIndex);
            dataMap.put("rank", "0");


            String jStr = JsonUtils.toJson(dataMap);
            StringEntity entity = new StringEntity(jStr, "utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.rankingListUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                // Undoes the step taken in onLoadMore. For example, a failed request for page 2
                // sets pageIndex back to 1 so the next pull repeats it.
                if (refresh == 2) {
                    pageIndex--;
                }
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> rep) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(rep.result);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        if (refresh == 1) {
                            rankings = RankEntry.parseRankEntries(rep.result);
                            adapter = new RankEntryAdapter(rankings);
                            listView.setAdapter(adapter);
                        } else if (refresh == 2) {
                            moreRankings = RankEntry.parseRankEntries(rep.result);
                            rankings.addAll(moreRankings);
                            adapter.notifyDataSetChanged();
                        }
                        // A page with fewer than 20 entries ends paging. For example, a first page
                        // of 8 entries turns pull-load off at once.
                        if (RankEntry.parseRankEntries(rep.result).size() < 20) {
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(result)) {
                        // A rejected appended page also steps pageIndex back, as on network
                        // failure, so a later pull repeats that page.
                        if (refresh == 2) {
                            pageIndex--;
                        }
                        LoginHelper.toLogin(WelfareRankingActivity.this);
                    } else {
                        if (refresh == 2) {
                            pageIndex--;
                        }
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

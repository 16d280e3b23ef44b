/*
 * Shows a paged list of consumption-integral records that a POST request fetches. initData loads
 * page 1 and replaces the list. Each scroll-to-bottom load-more raises pageIndex and appends the
 * next page, and it lowers pageIndex again if that load fails. records, adapter and pageIndex are
 * shared by the load callbacks and the item click handler. Load-more is switched off once a page
 * returns fewer than 25 items. Tapping a row opens IntegralListActivity unless its status is "3",
 * and the transfer row opens IntegerOptionActivity.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ApplyStateAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.EventItem;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 消费积分明细
 *
 */
public class ConIntDetailActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

	private LinearLayout transferLayout;
    private XListView listView;
    /**
     * Stays null until the first successful replace load; onLoadMore uses that null to decide
     * between a first load and an append.
     */
    private List<EventItem> records;
    private List<EventItem> moreRecords;
    private ApplyStateAdapter adapter;
    /**
     * One-based page number, sent as a string in the request body, so page 2 goes out as "2".
     */
    private int pageIndex = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_conint_detail);
        transferLayout = (LinearLayout) findViewById(R.id.ll_integral_transfer);

        transferLayout.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Pull-to-refresh is disabled here, which is why onRefresh has an empty body.
        listView.setPullRefreshEnable(false);


    }


    @Override
    protected void initData() {
        // First load with pageIndex still 1; loadType 1 builds a fresh adapter when it succeeds.
        loadRecords(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The tapped position is shifted down by one before indexing records, so tap
                // position 1 reads records[0].
                if (!"3".equals(records.get(position-1).status)) {
                    Intent intent = new Intent(ConIntDetailActivity.this, IntegralListActivity.class);
                    intent.putExtra("id", records.get(position-1).id);
                    intent.putExtra("title", records.get(position-1).title);
                    startActivity(intent);
                }
            }
        });
    }

    public void back(View v){
        finish();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // If the first page never arrived, load-more retries the replace load instead of appending
        // to a null list.
        if (records == null) {
            loadRecords(1);
            return;
        }
        // The page is raised before the request and is lowered again if the load-more fails,
        // so a failed page is requested again next time.
        pageIndex++;
        loadRecords(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_integral_transfer:
                startActivity(new Intent(ConIntDetailActivity.this, IntegerOptionActivity.class));
                break;
        }
    }

    // loadType 1 replaces the list, 2 appends the next page
    private void loadRecords(final int loadType) {
        // A new client is made for each request, and cache expiry 0 makes each page come from the
        // server rather than from the xUtils cache.
        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);

        RequestParams params = new RequestParams();
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The body holds a single field, pageIndex, as a string, for example "3" on the third
            // page.
            paramsMap.put("pageIndex", "" + pageIndex);
            String jsonParams = JsonUtils.toJson(paramsMap);
            StringEntity entity = new StringEntity(jsonParams, "utf-8");//解决中文乱码问题
            params.setBodyEntity(entity);
            params.setContentType("application/json");
        } catch (Exception e) {
            // If building the body throws, the error is only printed and the request is still sent
            // without a JSON body.
            e.printStackTrace();
        }

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.consumptionIntegralDetailUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                // Only a load-more rolls the page back, so after a failed attempt at page 3 the
                // next try asks for page 3 again.
                if (loadType == 2) {
                    pageIndex--;
                }
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> stringHttpResponse) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(stringHttpResponse.result);
                    String result = jsonObject.getString("result");
                    // A load-more that reaches the server but gets a non-10000 result also rolls
                    // back, for example pageIndex 4 becomes 3.
                    if (loadType == 2 && !"10000".equals(result)) {
                        pageIndex--;
                    }
                    if ("10000".equals(result)) {
                        if (loadType == 1) {
                            // A replace load builds a new list and a new adapter, so any appended
                            // pages are dropped.
                            records = EventItem.parseList(stringHttpResponse.result);
                            adapter = new ApplyStateAdapter(ConIntDetailActivity.this, records);
                            listView.setAdapter(adapter);
                        } else if (loadType == 2) {
                            moreRecords = EventItem.parseList(stringHttpResponse.result);
                            // Appends the new page to the same list the adapter already shows.
                            records.addAll(moreRecords);
                            adapter.notifyDataSetChanged();
                        }
                        // The response is parsed again only to count the page. For example, 12
                        // items is fewer than 25, so load-more is turned off, and nothing in this
                        // class turns it back on.
                        List<EventItem> temp = EventItem.parseList(stringHttpResponse.result);
                        if(temp.size() < 25){
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(result)) {
                        // Result 10014 sends the user to the login screen instead of showing a
                        // message.
                        LoginHelper.toLogin(ConIntDetailActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors are swallowed, but the loading dialog and the load-more footer
                    // were already stopped above, so the list does not stay in its loading state.
                    e.printStackTrace();
                }
            }
        });
    }
}

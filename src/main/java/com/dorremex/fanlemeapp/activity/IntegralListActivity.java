/*
 * Shows one list of LevelItem rows, chosen by the "id" extra and titled by the "title" extra, from
 * ApiUrls.consumptionIntegralListUrl. Each request posts the list id and pageIndex as JSON. Mode 1
 * creates the adapter, and mode 2 appends the next page and passes the whole list back to the
 * adapter. Pull-to-load-more is on and pull-to-refresh is off, both set in initView before any
 * data arrives, and a page of fewer than 25 rows is treated as the last.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.IntegralGridAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.LevelItem;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

//积分列表
public class IntegralListActivity extends BaseActivity implements XListView.XListViewListener {
    private TextView titleView;

    private XListView listView;

    /**
     * items accumulates every page shown; moreItems holds only the page most recently fetched.
     */
    private List<LevelItem> items, moreItems;

    private int pageIndex = 1;

    private IntegralGridAdapter adapter;

    /**
     * Sent with every page request, so all pages come from the same list; it is set once in
     * initData.
     */
    private String listId;

    /**
     * Points to the latest created instance, assigned in initView; nothing in this class resets
     * it.
     */
    public static Activity instance = null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_integral_list);
        instance = this;

        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);//分页不需要刷新
    }

    @Override
    protected void initData() {
        titleView.setText(getIntent().getStringExtra("title"));
        listId = getIntent().getStringExtra("id");
        loadList(1);
    }


    public void back(View view) {
        this.finish();
    }

    /**
     * Left empty because refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Until a first page has arrived there is nothing to append to, so page 1 is loaded in
        // mode 1 instead.
        if (items == null) {
            loadList(1);
            return;
        }
        pageIndex++;
        loadList(2);
    }

    /**
     * Callers set pageIndex first: initData leaves it at 1, and onLoadMore raises it by one for
     * mode 2.
     */
    private void loadList(final int mode) {
        LoadingDialog.showProgress(this, "", true, null);

        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("id", listId);
            datas.put("pageIndex", "" + pageIndex);
            String json = JsonUtils.toJson(datas);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.consumptionIntegralListUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingDialog.dismissCurrent();
                // Ends the footer's loading state even when the request fails; a failed
                // load-more steps pageIndex back so the same page is requested again.
                listView.stopLoadMore();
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
                            items = LevelItem.parseList(response.result);

                            adapter = new IntegralGridAdapter(IntegralListActivity.this, items);
                            listView.setAdapter(adapter);
                        } else if (mode == 2) {
                            moreItems = LevelItem.parseList(response.result);
                            items.addAll(moreItems);
                            // setItems passes the grown list to the adapter before
                            // notifyDataSetChanged redraws it.
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }

                        // The threshold here is 25, not the 20 used on the other integral screens;
                        // a page of 24 or fewer rows turns pull-load off, and nothing in this
                        // class turns it back on.
                        if (LevelItem.parseList(response.result).size() < 25) {
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(code)) {
                        LoginHelper.toLogin(IntegralListActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject1.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

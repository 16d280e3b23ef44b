/*
 * Lists integral transaction records page by page, for merchant points (type "mch") or consumption
 * points, chosen by the "type" extra. initData sets the title and request URL by type and loads
 * page 1. onLoadMore fetches the next page through the same loadList, which appends to the shared
 * items list. The two buttons open IntegralTransformationActivity with an option code that depends
 * on type. When ApiUrls.integralTransformed is set, onStart reloads from page 1.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ScoreAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.BalanceRecord2;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class IntegerOptionActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView listView;

    private TextView integralIntoView, integralOutView, titleView;

    /**
     * items holds every loaded row and backs the adapter; moreItems is only the latest page before
     * it is appended.
     */
    private List<BalanceRecord2> items, moreItems;

    /**
     * Page number sent in each request body; it starts at 1, is raised by onLoadMore and is
     * lowered again if a load-more request fails.
     */
    private int pageIndex = 1;

    private ScoreAdapter adapter;

    private String type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_int_option);

        titleView = (TextView) findViewById(R.id.tv_title);
        integralIntoView = (TextView) findViewById(R.id.tv_integral_into);
        integralIntoView.setOnClickListener(this);
        integralOutView = (TextView) findViewById(R.id.tv_integral_out);
        integralOutView.setOnClickListener(this);

        listView = (XListView) findViewById(R.id.xlistview);

    }

    @Override
    protected void initData() {
        // The type extra decides the screen's wording and the URL every later load uses; any value
        // other than "mch", including null, selects consumption points.
        type = getIntent().getStringExtra("type");
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);//分页不需要刷新

        if ("mch".equals(type)) {
            titleView.setText("商户积分操作");
            loadList(ApiUrls.mchIntegralListUrl, 1);
            // In merchant mode the first button becomes withdrawal, matching option "3" in
            // onClick.
            integralIntoView.setText("提 现");
        } else {
            titleView.setText("消费积分操作");
            loadList(ApiUrls.consumptionIntegralInfoUrl, 1);
        }


    }

    public void back(View view) {
        this.finish();
    }

    /**
     * Empty because pull-to-refresh is turned off in initData.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page index goes up before the request and is lowered again on failure. With no
        // first page loaded yet, page 1 is loaded instead.
        int mode = items == null ? 1 : 2;
        pageIndex = mode == 1 ? 1 : pageIndex + 1;
        if ("mch".equals(type)) {
            loadList(ApiUrls.mchIntegralListUrl, mode);
        } else {
            loadList(ApiUrls.consumptionIntegralInfoUrl, mode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_integral_into:
                //积分兑入或提现
                Intent in = new Intent(IntegerOptionActivity.this, IntegralTransformationActivity.class);
                // Option codes passed on: "1" consumption transfer-in, "2" consumption
                // transfer-out, "3" merchant withdrawal, "4" merchant transfer-out.
                if ("mch".equals(type)) {
                    //商户积分提现
                    in.putExtra("option", "3");
                } else {
                    in.putExtra("option", "1");
                }
                startActivity(in);
                break;
            case R.id.tv_integral_out:
                //积分兑出
                Intent out = new Intent(IntegerOptionActivity.this, IntegralTransformationActivity.class);
                if ("mch".equals(type)) {
                    out.putExtra("option", "4");
                } else {
                    out.putExtra("option", "2");
                }
                startActivity(out);
                break;
        }
    }

    /**
     * Mode 1 is a first load that replaces the list, and mode 2 is a load-more that appends;
     * pageIndex must already hold the page to fetch when this is called.
     */
    private void loadList(String url, final int mode) {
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

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingDialog.dismissCurrent();
                // Undoes the increment from onLoadMore so a retry requests the same page; for
                // example, a failed fetch of page 3 sets pageIndex back to 2, and the next
                // load-more asks for 3 again.
                if (mode == 2) {
                    pageIndex--;
                }
                listView.stopLoadMore();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                listView.stopLoadMore();
                System.out.println("====11111111消费积分操作111111111===="+response.result);
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject1 = new JSONObject(response.result);
                    String code = jsonObject1.getString("result");
                    if ("10000".equals(code)) {
                        // Mode 1 replaces the list with a new adapter; mode 2 appends to items and
                        // notifies the adapter already on the list.
                        if (mode == 1) {
                            items = BalanceRecord2.parseList(response.result);

                            adapter = new ScoreAdapter(IntegerOptionActivity.this, items);
                            listView.setAdapter(adapter);
                        } else if (mode == 2) {
                            moreItems = BalanceRecord2.parseList(response.result);
                            items.addAll(moreItems);
                            adapter.notifyDataSetChanged();
                        }

                        // A page with fewer than 20 rows is taken as the last one and turns
                        // pull-load off; for example, 20 rows keep it on and 7 rows turn it off.
                        // The response is parsed again here only to count the rows.
                        if (BalanceRecord2.parseList(response.result).size() < 20) {
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(code)) {
                        LoginHelper.toLogin(IntegerOptionActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject1.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // integralTransformed is a shared static flag; when it is set, this screen reloads page 1
        // on return and clears the flag, from the first page with pull-load on again.
        if (ApiUrls.integralTransformed) {
            // Resets to the first page and turns pull-load back on, since a short last page may
            // have switched it off.
            pageIndex = 1;
            listView.setPullLoadEnable(true);
            if ("mch".equals(type)) {
                loadList(ApiUrls.mchIntegralListUrl, 1);
            } else {
                loadList(ApiUrls.consumptionIntegralInfoUrl, 1);
            }
            ApiUrls.integralTransformed = false;
        }
    }
}

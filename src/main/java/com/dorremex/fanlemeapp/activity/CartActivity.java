/*
 * Shows a paged list of wallet records for one project, whose id arrives in the launching intent's
 * "id" extra. loadData posts the project id and the current page as a JSON body. It then either
 * replaces the list (lvFlag 1) or appends to it (lvFlag 2), and turns off pull-to-load once a page
 * returns fewer than 20 records. onLoadMore drives the paging, while onStart refreshes the shown
 * balance and reloads page 1 when a shared refresh flag is set. Tapping ll_to opens the exchange
 * screen with the same id.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.CartAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.WalletRecord;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CartActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private TextView tv_name;

    private TextView tv_heart;

    private TextView tv_show;

    private TextView tv_heart_desc;

    private LinearLayout ll_to;

    private XListView listView;

    /**
     * This is the 1-based page number sent to the server. onLoadMore raises it before each
     * request, and a reload in onStart sets it back.
     */
    private int pageIndex = 1;

    private List<WalletRecord> cartItems;

    private List<WalletRecord> newCartItems;

    private CartAdapter cartAdapter;

    /**
     * Project id read from the intent in initData; it is sent with every page request and passed
     * on to WelfareExchangeActivity.
     */
    private String id;

    /**
     * lvFlag 1 loads the first page and replaces both the list and the adapter; lvFlag 2 appends
     * the page at pageIndex to the existing list. Any other value still sends the request, but on
     * success it only updates the load-more flag.
     */
    private void loadData(final int lvFlag) {
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of zero makes each call fetch fresh data rather than reuse a cached
        // reply.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();

        try {
            Map map = new HashMap();
            map.put("projectId", id);
            // The page goes out as a string, e.g. page 3 becomes "3".
            map.put("pageIndex", pageIndex + "");

            String stringJson = JsonUtils.toJson(map);
            StringEntity str = new StringEntity(stringJson, "utf-8");
            params.setBodyEntity(str);
            params.setContentType("application/json");

        } catch (Exception e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.projectAccountDetailUrl, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadingDialog.dismissCurrent();
                        // A failed load-more rolls pageIndex back so the next pull asks for the
                        // same page again; e.g. onLoadMore raised it from 2 to 3, and it returns
                        // to 2 here.
                        if (lvFlag == 2) {
                            pageIndex--;
                        }
                        // Ends the footer's loading state so the user can pull again.
                        listView.stopLoadMore();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LoadingDialog.dismissCurrent();
                        listView.stopLoadMore();

                        try {

                            JSONObject obj = new JSONObject(arg0.result);
                            String result = obj.getString("result");

                            switch (result) {
                            case "10000":

                                // 首次加载数据.
                                if (lvFlag == 1) {
                                    cartItems = WalletRecord
                                            .parseWalletRecords(arg0.result);
                                    cartAdapter = new CartAdapter(cartItems);
                                    listView.setAdapter(cartAdapter);

                                }
                                // 加载较多历史数据.
                                else if (lvFlag == 2) {
                                    newCartItems = WalletRecord
                                            .parseWalletRecords(arg0.result);
                                    // cartItems already exists here, because onLoadMore sends
                                    // lvFlag 2 only after a first page has set it.
                                    cartItems.addAll(newCartItems);

                                    cartAdapter.notifyDataSetChanged();
                                }

                                // 设置数据加载完成标识.
                                List<WalletRecord> newCartItemsLogic = WalletRecord
                                        .parseWalletRecords(arg0.result);

                                // The response is parsed again just for its size. A page shorter
                                // than 20 is taken as the last: 13 records turns pull-to-load off,
                                // while exactly 20 leaves it on, and the next page may then come
                                // back empty.
                                if (newCartItemsLogic.size() < 20) {
                                    listView.setPullLoadEnable(false);
                                }

                                break;
                            case "10014":
                                // Result 10014 sends the user to the login flow instead of showing
                                // a message.
                                LoginHelper.toLogin(CartActivity.this);
                                break;
                            default:
                                // Any other result code shows the server's resultDesc text.
                                String msg = obj.getString("resultDesc");
                                Toast.makeText(AppContext.getContext(), msg,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }


                        } catch (Exception e) {
                            // Malformed JSON or a missing result key ends here with nothing shown;
                            // the loading footer was already stopped above.
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cart);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_heart = (TextView) findViewById(R.id.tv_heart);
        tv_show = (TextView) findViewById(R.id.tv_show);
        tv_heart_desc = (TextView) findViewById(R.id.tv_heart_desc);
        ll_to = (LinearLayout) findViewById(R.id.ll_to);
        ll_to.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        // Pull-to-load starts on and pull-to-refresh off, so onRefresh stays empty and reloads
        // happen only through onStart.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
    }

    @Override
    protected void initData() {
        tv_name.setText(ApiUrls.accountAlias);
        tv_show.setText(ApiUrls.accountAlias);
        tv_heart_desc.setText(ApiUrls.accountAlias + "兑换");

        // Read before the first load, since loadData sends it as projectId.
        id = getIntent().getStringExtra("id");
        loadData(1);

    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // If no first page has arrived yet, for example because it failed, a pull retries page 1
        // instead of advancing the page.
        if (cartItems == null) {
            loadData(1);
            return;
        }
        pageIndex++;
        loadData(2);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_to:
            Intent ichange = new Intent(this, WelfareExchangeActivity.class);
            ichange.putExtra("id", id);
            startActivity(ichange);
            break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on each start so that a balance changed elsewhere, such as by an exchange, is
        // shown on return.
        tv_heart.setText(UserSession.getBalance());
        if (ApiUrls.needRefresh || ApiUrls.welfareNeedsRefresh) {
            // When either flag is set (an exchange raises the welfare one), the first page is
            // reloaded with lvFlag 1; the welfare home clears its own flag.
            pageIndex = 1;
            // Turned back on because an earlier short page may have disabled it.
            listView.setPullLoadEnable(true);
            loadData(1);
        }
    }
}

/*
 * Lists the user's red packet records 20 at a time with pull-to-load-more, and opens a packet's
 * detail screen when a row is tapped. loadPackages replaces the list (loadType 1) or appends to it
 * (loadType 2), and reads the shared pageIndex that onLoadMore moves forward. A row tap fetches
 * that packet by id, builds a RedPacket from the reply and passes it to RedpackeyDetailActivity as
 * a serializable extra. Pull-to-refresh is turned off, so onRefresh stays empty.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.RedPacketAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.RedPacket;
import com.dorremex.fanlemeapp.model.RedPacketRecord;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RedpackeyActivity extends BaseActivity implements View.OnClickListener,
        XListView.XListViewListener {


    private XListView listView;
    private RedPacketAdapter adapter;
    /**
     * Page number sent to the server, starting at 1; onLoadMore raises it and a failed append
     * lowers it again.
     */
    private int pageIndex = 1;
    /**
     * pageList is the page parsed last; packageList is the list the adapter shows and the one that
     * row taps index into.
     */
    private List<RedPacketRecord> pageList;
    private List<RedPacketRecord> packageList;

    /**
     * loadType 1 builds a new adapter from the first page; loadType 2 adds the new page to
     * packageList and refreshes the adapter.
     */
    private void loadPackages(final int loadType) {
        LoadingDialog.showProgress(RedpackeyActivity.this, "", true, null);

        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Sent as a string, e.g. pageIndex 3 becomes "3".
            params.put("pageIndex", "" + pageIndex);
            String json = JsonUtils.toJson(params);
            requestParams.setBodyEntity(new StringEntity(json, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST, "https://api.app.example/redpackage/getMyPackageDetail.html",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The load-more footer is stopped on both failure and success so its
                        // spinner never stays running.
                        listView.stopLoadMore();
                        // Only an append came after pageIndex++ in onLoadMore, so only an append
                        // is undone; a failed first load leaves pageIndex at 1.
                        if (loadType == 2) {
                            pageIndex--;
                        }
                        LoadingDialog.dismissCurrent();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringHttpResponse) {
                        listView.stopLoadMore();
                        LoadingDialog.dismissCurrent();

                        try {
                            JSONObject object = new JSONObject(stringHttpResponse.result);
                            String resultCode = object.getString("result");
                            if ("10000".equals(resultCode)) {

                                // pageList is replaced on every success, so the size check below
                                // counts only this page.
                                pageList = RedPacketRecord.parseRedPacketRecords(stringHttpResponse.result);

                                if (loadType == 1) {
                                    // The first page becomes the displayed list, and the adapter
                                    // is rebuilt around it.
                                    packageList = pageList;
                                    adapter = new RedPacketAdapter(RedpackeyActivity.this, packageList, 1);
                                    listView.setAdapter(adapter);

                                } else if (loadType == 2) {
                                    // packageList is set by page 1; while it is null, onLoadMore
                                    // requests page 1 instead.
                                    packageList.addAll(pageList);
                                    adapter.notifyDataSetChanged();
                                }

                                // a page shorter than 20 items is the last one
                                if (pageList.size() < 20) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    // A last page of exactly 20 items keeps loading on; the next
                                    // request then returns fewer (for example 0) and turns it off.
                                    listView.setPullLoadEnable(true);
                                }

                            } else if ("10014".equals(resultCode)) {
                                // A 10014 result leaves the list as it is and hands off to
                                // LoginHelper.
                                LoginHelper.toLogin(RedpackeyActivity.this);
                            } else {
                                Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches one packet by id and, on a 10000 result, opens the detail screen with it; on any
     * other result or error, no screen opens.
     */
    private void loadPackageDetail(String packeyId) {
        LoadingDialog.showProgress(RedpackeyActivity.this, "", true, null);

        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("packageId", packeyId);
            String json = JsonUtils.toJson(params);
            requestParams.setBodyEntity(new StringEntity(json, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST, "https://api.app.example/redpackage/getPackageDetailById.html",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {

                        LoadingDialog.dismissCurrent();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringHttpResponse) {

                        LoadingDialog.dismissCurrent();

                        try {
                            JSONObject object = new JSONObject(stringHttpResponse.result);
                            String resultCode = object.getString("result");
                            if ("10000".equals(resultCode)) {

                                JSONObject data = object.getJSONObject("data");

                                // The packet is filled field by field; a missing key throws a
                                // JSONException, which the catch only prints, so the detail screen
                                // does not open.
                                RedPacket headInfo = new RedPacket();
                                headInfo.packageId = data.getString("packageId");
                                headInfo.revId = data.getString("revId");
                                headInfo.packageType = data.getString("packageType");
                                headInfo.totalAmount = data.getString("totalAmount");
                                headInfo.leftAmount = data.getString("leftAmount");
                                // The two counts are read as ints; the other fields are kept as
                                // strings.
                                headInfo.packageCount = data.getInt("packageCount");
                                headInfo.leftPackageCount = data.getInt("leftPackageCount");
                                headInfo.remark = data.getString("remark");
                                headInfo.sendId = data.getString("sendId");
                                headInfo.sendName = data.getString("sendName");
                                headInfo.sendHeadUrl = data.getString("sendHeadUrl");
                                headInfo.revTag = data.getString("revTag");
                                headInfo.revAmount = data.getString("revAmount");
                                headInfo.invalidTag = data.getString("invalidTag");
                                headInfo.packageDetail = data.getString("packageDetail");


                                Intent intent = new Intent(
                                        RedpackeyActivity.this,
                                        RedpackeyDetailActivity.class);
                                // This key must match the one RedpackeyDetailActivity reads with
                                // getSerializableExtra.
                                intent.putExtra("mRedpackeyHeadInfo", headInfo);
                                startActivity(intent);

                            } else if ("10014".equals(resultCode)) {
                                LoginHelper.toLogin(RedpackeyActivity.this);
                            } else {
                                Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_red_packey);
        listView = (XListView) findViewById(R.id.xlistview);
    }

    @Override
    protected void initData() {
        listView.setXListViewListener(this);
        // Load-more starts enabled until the first page shows whether more pages exist; refresh is
        // off, so onRefresh never runs.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);

        loadPackages(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // position 0 is the list header
                RedPacketRecord record = packageList.get(i - 1);
                // The detail screen opens only after this request succeeds.
                loadPackageDetail(record.packageId);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (packageList == null) {
            loadPackages(1);
            return;
        }
        // The page is bumped before the request and rolled back if it fails, so a retry asks
        // for the same page.
        pageIndex++;
        // With the list already showing, this asks for the next page and appends it in
        // loadPackages.
        loadPackages(2);
    }
}

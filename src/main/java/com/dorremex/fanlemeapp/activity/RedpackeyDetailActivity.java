/*
 * Shows one red packet: its head info comes from the intent, and its paged list of records is
 * loaded 20 at a time. headInfo is shared by every request, because its packageId keys each call.
 * Pull-to-refresh reloads page 1 and the head info together, but only while leftPackageCount is
 * not 0; load-more appends later pages the same way as the list screen. loadHeadInfo replaces
 * headInfo with a fresh copy, so the next refresh checks the new count.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.RedPacketDetailAdapter;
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

public class RedpackeyDetailActivity extends BaseActivity implements
        View.OnClickListener, XListView.XListViewListener {

    private XListView listView;

    private RedPacketDetailAdapter adapter;

    /**
     * Set from the intent in initData; must be non-null before any request, since both requests
     * read its packageId.
     */
    private RedPacket headInfo;

    private int pageIndex = 1;
    private List<RedPacketRecord> pageList;
    private List<RedPacketRecord> packageList;

    /**
     * loadType 1 replaces the list with page 1 and builds a new adapter around headInfo; loadType
     * 2 appends to it and pageIndex was already raised by onLoadMore.
     */
    private void loadDetails(final int loadType) {
        LoadingDialog.showProgress(RedpackeyDetailActivity.this, "", true, null);

        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("packageId", headInfo.packageId);
            params.put("pageIndex", "" + pageIndex);
            String json = JsonUtils.toJson(params);
            requestParams.setBodyEntity(new StringEntity(json, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST, "https://api.app.example/redpackage/getPackageDetail.html", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {

                        listView.stopLoadMore();
                        LoadingDialog.dismissCurrent();
                        // Only an append raised pageIndex, so only an append rolls it back and a
                        // retry asks for the same page.
                        if (loadType == 2) {
                            pageIndex--;
                        }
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

                                pageList = RedPacketRecord.parseRedPacketRecords(stringHttpResponse.result);

                                if (loadType == 1) {
                                    packageList = pageList;
                                    adapter = new RedPacketDetailAdapter(RedpackeyDetailActivity.this, headInfo, packageList, 0);
                                    listView.setAdapter(adapter);

                                } else if (loadType == 2) {
                                    packageList.addAll(pageList);
                                    adapter.notifyDataSetChanged();
                                }

                                // a page shorter than 20 items is the last one
                                if (pageList.size() < 20) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }

                            } else if ("10014".equals(resultCode)) {
                                LoginHelper.toLogin(RedpackeyDetailActivity.this);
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
     * Fetches the packet again by its id, replaces headInfo, and rebuilds the adapter with the
     * current packageList; it shows no progress dialog and ends the pull-to-refresh spinner
     * instead.
     */
    private void loadHeadInfo() {
        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("packageId", headInfo.packageId);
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

                        // The refresh spinner is stopped here, or in onRefresh's else branch when
                        // nothing is reloaded; loadDetails stops only the load-more footer.
                        listView.stopRefresh();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> stringHttpResponse) {

                        listView.stopRefresh();

                        try {
                            JSONObject object = new JSONObject(stringHttpResponse.result);
                            String resultCode = object.getString("result");
                            if ("10000".equals(resultCode)) {

                                JSONObject data = object.getJSONObject("data");

                                // A new object replaces headInfo, so the next onRefresh checks the
                                // fresh leftPackageCount.
                                headInfo = new RedPacket();
                                headInfo.packageId = data.getString("packageId");
                                headInfo.revId = data.getString("revId");
                                headInfo.packageType = data.getString("packageType");
                                headInfo.totalAmount = data.getString("totalAmount");
                                headInfo.leftAmount = data.getString("leftAmount");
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


                                // onRefresh starts this and loadDetails(1) together, and both
                                // rebuild the adapter; whichever reply lands last sets the list,
                                // using headInfo and packageList as they are at that moment.
                                adapter = new RedPacketDetailAdapter(RedpackeyDetailActivity.this, headInfo, packageList, 0);
                                listView.setAdapter(adapter);

                            } else if ("10014".equals(resultCode)) {
                                LoginHelper.toLogin(RedpackeyDetailActivity.this);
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

        setContentView(R.layout.activity_red_packey_detail);

        listView = (XListView) findViewById(R.id.xlistview);

    }

    @Override
    protected void initData() {

        // Same key that RedpackeyActivity puts; the extra is cast to RedPacket.
        headInfo = (RedPacket) getIntent().getSerializableExtra("mRedpackeyHeadInfo");

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Unlike the list screen, refresh is enabled here, because onRefresh reloads both the head
        // info and page 1.
        listView.setPullRefreshEnable(true);

        loadDetails(1);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // only reload while packets are left to grab
        if (headInfo.leftPackageCount != 0) {
            // Reset to page 1 so that load-more after a refresh goes on from page 2.
            pageIndex = 1;
            loadDetails(1);
            loadHeadInfo();
        } else {
            // With leftPackageCount 0 nothing is requested, so the spinner must be stopped here or
            // it would keep running.
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // A failed first load leaves packageList null and pageIndex 1, so the pull retries page 1
        // as a fresh load instead of appending.
        if (packageList == null) {
            loadDetails(1);
            return;
        }
        pageIndex++;
        loadDetails(2);
    }
}

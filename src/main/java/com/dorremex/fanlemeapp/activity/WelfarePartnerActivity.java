/*
 * Shows one project's exchange records as a paged list with the project's income total, and lets
 * the user pick records and pass their ids to PartnerToInterActivity. initData reads the project
 * id and starts loadIncome and the first loadPartners page. onLoadMore and onStart request more or
 * fresh pages through the same method, and its refresh flag decides whether the list is replaced
 * or appended. The partners list is shared by the adapter, the click handlers and the item
 * listener, which set its expanded and selected flags and then notify the adapter. manageMode
 * switches between opening a record's detail on tap and selecting records for exchange.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ExchangeAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.RankedIncomeRecord;
import com.dorremex.fanlemeapp.view.CustomDialog;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class WelfarePartnerActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener{
    private TextView descText;
    private TextView recordText;
    private TextView titleText;
    private TextView incomeText;
    private TextView manageButton;
    private TextView usedButton;
    private TextView cancelButton;
    private TextView changeAllButton;
    private TextView selectAllButton;
    private TextView totalText;
    private LinearLayout toLayout;
    private LinearLayout tabLayout;
    private XListView listView;
    private ExchangeAdapter adapter;
    /**
     * Records behind the adapter: a first-page load replaces the list and each later page is
     * appended to it. The field is static, so it belongs to the class rather than to one activity
     * instance.
     */
    private static List<RankedIncomeRecord> partners;
    /**
     * Holds only the most recently appended page, between parsing it and adding it to partners.
     */
    private static List<RankedIncomeRecord> morePartners;

    /**
     * Page number sent to the server. It starts at 1, onLoadMore advances it, and it is stepped
     * back when an appended page fails to arrive.
     */
    private int pageIndex = 1;
    private String projectId;
    private String partnerDaily;
    /**
     * True while taps open a record's detail and the selection bar is hidden. False while the user
     * is choosing records to exchange. The manage button and a confirmed exchange switch it.
     */
    private boolean manageMode = true;
    /**
     * Comma-joined ids of the selected records, rebuilt from the list on each tap of the exchange
     * button.
     */
    private String selectedIds = "";
    /**
     * Binds every view and routes the clickable views to onClick in this activity. It must run
     * before initData, which writes labels into these views.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_walfare_partner);
        descText = (TextView) findViewById(R.id.tv_desc);
        recordText = (TextView) findViewById(R.id.tv_record);
        titleText = (TextView) findViewById(R.id.tv_title);
        totalText = (TextView) findViewById(R.id.tv_show);
        incomeText = (TextView) findViewById(R.id.tv_heart_back);
        manageButton = (TextView) findViewById(R.id.tv_maneger);
        manageButton.setOnClickListener(this);
        usedButton = (TextView) findViewById(R.id.tv_used);
        usedButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.tv_cannel);
        cancelButton.setOnClickListener(this);
        changeAllButton = (TextView) findViewById(R.id.tv_change_all);
        changeAllButton.setOnClickListener(this);
        selectAllButton = (TextView) findViewById(R.id.tv_all);
        selectAllButton.setOnClickListener(this);
        toLayout = (LinearLayout) findViewById(R.id.ll_to);
        toLayout.setOnClickListener(this);
        tabLayout = (LinearLayout) findViewById(R.id.ll_tab);

        listView = (XListView) findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        // Paging works by pulling up only. Pull-to-refresh stays off, which matches the empty
        // onRefresh.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);

    }

    @Override
    protected void initData() {
        projectId = getIntent().getStringExtra("id");
        // The four labels are all built around the same ApiUrls.partnerAlias text.
        descText.setText("兑换"+ApiUrls.partnerAlias);
        recordText.setText(ApiUrls.partnerAlias+"记录");
        titleText.setText(ApiUrls.partnerAlias);
        totalText.setText(ApiUrls.partnerAlias+"回馈总额");
        // Not used on this screen, only forwarded to BecomePartnerActivity in checkPartnerStatus.
        partnerDaily = getIntent().getStringExtra("partnerDaily");
        // The two requests start independently, and either may answer first.
        loadIncome();
        loadPartners(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the detail screen only outside selection mode. While selecting, taps
                // are left to the adapter's rows.
                if(manageMode) {
                    Intent intent = new Intent(WelfarePartnerActivity.this, PartnerListActivity.class);
                    intent.putExtra("id", projectId);
                    // The record index is position - 1, so list position 1 maps to the first
                    // element of partners.
                    intent.putExtra("userid", partners.get(position -1).id);
                    intent.putExtra("rank", partners.get(position-1).rank);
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
        // The page number is advanced before the request, so the second page is requested with
        // pageIndex 2. It is reset to 1 in onStart, and the first page is requested again while
        // no first page has been shown yet.
        if(adapter == null){
            pageIndex = 1;
            loadPartners(1);
            return;
        }
        pageIndex++;
        loadPartners(2);
    }

    /**
     * Posts projectId and pageIndex as JSON to partnerRecordsUrl. With refresh 1 the response
     * replaces partners and a new adapter is built. With refresh 2 the page is appended to the
     * existing list. A cache expiry of 0 keeps repeated requests for the same page from being
     * answered out of the HTTP cache.
     */
    private void loadPartners(final int refresh){
        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);

        final RequestParams requestParams = new RequestParams();
        try{
            Map<String,String> dataMap = new HashMap<String,String>();
            // Both values are sent as strings. String concatenation turns a null projectId into
            // "null".
            dataMap.put("projectId", "" + projectId);
            dataMap.put("pageIndex", "" + pageIndex);
            String jStr = JsonUtils.toJson(dataMap);
            StringEntity entity = new StringEntity(jStr,"utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
            Log.d("合伙人1",ApiUrls.partnerRecordsUrl+"<==========>"+jStr);
        }catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,ApiUrls.partnerRecordsUrl,requestParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                // Undoes the step taken in onLoadMore so the next pull asks for the same page
                // again. For example, a failed request for page 3 sets pageIndex back to 2.
                if(refresh == 2){
                    pageIndex--;
                }
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> rep) {
                Log.d("合伙人",rep.result);
                listView.stopLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(rep.result);
                    String result = jsonObject.getString("result");
                    // Only the 10000 branch reads records. 10014 sends the user to the login flow,
                    // and any other code shows the server's resultDesc.
                    if("10000".equals(result)){
                        if(refresh == 1){
                            partners = RankedIncomeRecord.parseRankedIncomeRecords(rep.result);
                            // The bulk-exchange and manage buttons become visible once a first
                            // page has at least one record. This branch never hides them again.
                            if(partners.size()>0){
                                changeAllButton.setVisibility(View.VISIBLE);
                                manageButton.setVisibility(View.VISIBLE);
                            }
                            adapter = new ExchangeAdapter(WelfarePartnerActivity.this,partners,projectId);
                            listView.setAdapter(adapter);
                        }else if(refresh == 2){
                            morePartners = RankedIncomeRecord.parseRankedIncomeRecords(rep.result);
                            partners.addAll(morePartners);
                            adapter.notifyDataSetChanged();
                        }

                        // A page with fewer than 20 records ends paging. For example, pages of 20
                        // and then 7 records turn pull-load off after the second page. A full last
                        // page leaves it on until the next pull returns an empty page.
                        if(RankedIncomeRecord.parseRankedIncomeRecords(rep.result).size() < 20){
                            listView.setPullLoadEnable(false);
                        }

                    }else if("10014".equals(result)){
                        LoginHelper.toLogin(WelfarePartnerActivity.this);
                    }else{
                        Toast.makeText(AppContext.getContext(),jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                LoadingDialog.dismissCurrent();
            }
        });
    }

    /**
     * Posts projectId to projectAccountUrl and writes the data.income string into incomeText. A
     * failure shows the shared notice message.
     */
    private void loadIncome(){
        HttpUtils httpClient = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        try{
            Map<String,String> dataMap = new HashMap<String,String>();
            dataMap.put("projectId", projectId);

            String jStr = JsonUtils.toJson(dataMap);
            StringEntity entity = new StringEntity(jStr,"utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        }catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,ApiUrls.projectAccountUrl,requestParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> rep) {
                Log.d("合伙人个人",rep.result);
                try {
                    JSONObject jsonObject = new JSONObject(rep.result);
                    String result = jsonObject.getString("result");
                    if("10000".equals(result)){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        incomeText.setText(dataObject.getString("income"));
                    }else if("10014".equals(result)){
                        LoginHelper.toLogin(WelfarePartnerActivity.this);
                    }else{
                        Toast.makeText(AppContext.getContext(),jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                LoadingDialog.dismissCurrent();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initView. Each branch that changes record flags
        // calls notifyDataSetChanged so the rows redraw.
        switch (v.getId()){
            case R.id.tv_used:
                selectedIds="";
                // Collects every selected record in list order into a string such as "12,15,". The
                // trailing comma is removed only after the user confirms.
                for(int s=0; s<partners.size(); s++){
                    if(partners.get(s).selected){
                        selectedIds += partners.get(s).id + ",";
                    }
                }
                // With nothing selected, only a toast appears and no dialog is built.
                if("".equals(selectedIds)){
                    Toast.makeText(AppContext.getContext(),"请选择需要兑换的爱心福包",Toast.LENGTH_SHORT).show();
                }else{
                    CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(this,true);
                    dialogBuilder.setTitle("星贝温馨提示");
                    dialogBuilder.setMessage("兑换所选“"+ApiUrls.partnerAlias+"”？");
                    dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming leaves selection mode. Flags are cleared first, and the
                            // steps after startActivity mirror the closing branch of tv_maneger.
                            for(int i=0; i<partners.size();i++){
                                partners.get(i).expanded=false;
                                partners.get(i).selected = false;
                            }
                            Intent intent = new Intent(WelfarePartnerActivity.this,PartnerToInterActivity.class);
                            try {
                                // Drops the trailing comma, so "12,15," becomes "12,15".
                                // selectedIds cannot be empty here because the check above passed.
                                selectedIds = selectedIds.substring(0, selectedIds.length() - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("id",projectId);
                            intent.putExtra("idSeq",selectedIds);
                            startActivity(intent);
                            dialog.dismiss();
                            adapter.notifyDataSetChanged();
                            manageMode = true;
                            tabLayout.setVisibility(View.GONE);
                            listView.setPullLoadEnable(true);

                            manageButton.setText("打开管理");
                        }
                    });
                    dialogBuilder.create().setCanceledOnTouchOutside(true);
                    dialogBuilder.create().show();
                }
                break;
            case R.id.tv_cannel:
                // Clears every selection but stays in selection mode, so the bar stays visible.
                for(int i=0; i<partners.size(); i++){
                    partners.get(i).selected = false;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_all:
                // Marks every loaded record as selected, including records from appended pages.
                for(int i=0; i<partners.size(); i++){
                    partners.get(i).selected = true;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_maneger:
                // Entering selection mode expands each row, clears old selections and shows the
                // action bar. It also turns pull-load off, so no page can be appended while the
                // user chooses.
                if(manageMode){
                    manageButton.setText("关闭管理");
                    for(int i=0; i<partners.size();i++){
                        partners.get(i).expanded=true;
                        partners.get(i).selected = false;
                    }
                    adapter.notifyDataSetChanged();
                    manageMode=false;
                    tabLayout.setVisibility(View.VISIBLE);
                    listView.setPullLoadEnable(false);
                }else{
                    // Leaving selection mode collapses rows, clears selections, hides the bar and
                    // turns pull-load back on.
                    manageButton.setText("打开管理");
                    for(int i=0; i<partners.size();i++){
                        partners.get(i).expanded=false;
                        partners.get(i).selected = false;
                    }
                    adapter.notifyDataSetChanged();
                    manageMode=true;
                    tabLayout.setVisibility(View.GONE);
                    listView.setPullLoadEnable(true);
                }
                break;
            // Needs no selection: the exchange covers every record, not only the loaded ones.
            case R.id.tv_change_all://爱心回馈，一键兑换所有
                CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(this,true);
                dialogBuilder.setTitle("星贝温馨提示");
                dialogBuilder.setMessage("兑换所有“"+ApiUrls.partnerAlias+"”？");
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(WelfarePartnerActivity.this,PartnerToInterActivity.class);
                        intent.putExtra("id",projectId);
                        // "-1" is sent as idSeq in place of a list of ids. The list, its flags and
                        // manageMode are left as they are.
                        intent.putExtra("idSeq","-1");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().setCanceledOnTouchOutside(true);
                dialogBuilder.create().show();
                break;
            case R.id.ll_to:
                checkPartnerStatus();
                break;
        }
    }

    /**
     * Shows a progress dialog, then posts projectId to partnerNumberUrl. On 10000 it opens
     * BecomePartnerActivity with the returned data.number and the forwarded partnerDaily. On
     * another non-login code it shows resultDesc in a dialog instead of a toast.
     */
    private void checkPartnerStatus(){
        LoadingDialog.showProgress(this,"",true,null);

        HttpUtils httpClient = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        try{
            HashMap<String,String> dataMap = new HashMap<String,String>();
            dataMap.put("projectId", projectId);

            String jStr = JsonUtils.toJson(dataMap);
            StringEntity entity = new StringEntity(jStr,"utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        }catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,ApiUrls.partnerNumberUrl,requestParams,new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> rep) {
                // The progress dialog is dismissed before parsing, so it also closes when the
                // response cannot be read.
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(rep.result);
                    String result = jsonObject.getString("result");
                    if("10000".equals(result)){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Intent intent = new Intent(WelfarePartnerActivity.this,BecomePartnerActivity.class);
                        intent.putExtra("id",projectId);
                        intent.putExtra("blance",dataObject.getString("number"));
                        intent.putExtra("partnerDaily",partnerDaily);
                        startActivity(intent);
                    }else if("10014".equals(result)){
                        LoginHelper.toLogin(WelfarePartnerActivity.this);
                    }else{
                        CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(WelfarePartnerActivity.this,true);
                        dialogBuilder.setTitle("星贝温馨提示");
                        dialogBuilder.setMessage(jsonObject.getString("resultDesc"));
                        dialogBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.create().setCanceledOnTouchOutside(true);
                        dialogBuilder.create().show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from page 1 only when the shared needRefresh flag is set. pageIndex is reset
        // first so the request really asks for page 1. The flag is not cleared here.
        if(ApiUrls.needRefresh){
            pageIndex = 1;
            loadPartners(1);
        }
    }
}

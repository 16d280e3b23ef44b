/*
 * Lists withdrawal records in pages fetched from ApiUrls.withdrawalsListUrl; each request sends
 * only pageIndex. initData wires the XListView listener and requests page 1. onLoadMore raises
 * pageIndex and appends the next page to records, which the single SelfIntegralAdapter2 shows.
 * Here a page shorter than 25 ends pull-up loading.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.SelfIntegralAdapter2;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.WithdrawRecord;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 提现纪录
 */
public class WithdrawalsRecodeActivity extends BaseActivity implements XListView.XListViewListener{

	private XListView listView;
	private List<WithdrawRecord> records;
	private List<WithdrawRecord> moreRecords;
	private SelfIntegralAdapter2 adapter;
	/**
	 * 1-based page number; raised before each load-more request and lowered again if that request
	 * fails.
	 */
	private int pageIndex = 1;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdrawals_recode);
		listView = (XListView) findViewById(R.id.xlistview);
	}

	@Override
	protected void initData() {
		// Listener setup sits in initData, which BaseActivity calls after initView has found
		// listView.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		loadRecords(1);
	}
	
	private void loadRecords(final int loadType){
		
		// Both callbacks dismiss the dialog first, before any parsing.
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0l);
		RequestParams params = new RequestParams();
		
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pageIndex", pageIndex + "");
			String param = JsonUtils.toJson(map);
			
			params.setBodyEntity( new StringEntity(param, "utf-8"));
			params.setContentType("application/json");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.withdrawalsListUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
				LoadingDialog.dismissCurrent();
				// Reverts onLoadMore's increment: after a failed request for page 2, the next pull
				// asks for page 2 again.
				if (loadType == 2) {
					pageIndex--;
				}
				listView.stopLoadMore();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				
				LoadingDialog.dismissCurrent();
				listView.stopLoadMore();
				
				try{
					
					JSONObject object = new JSONObject(responseInfo.result);
					String result = object.getString("result");
					
					if( "10000".equals(result)){
						
						if( loadType == 1){//第一次加载
							records = WithdrawRecord.parseList(responseInfo.result);
							adapter = new SelfIntegralAdapter2(WithdrawalsRecodeActivity.this, records);
							listView.setAdapter(adapter);
						}else if( loadType == 2){//加载更多
							moreRecords = WithdrawRecord.parseList(responseInfo.result);
							records.addAll(moreRecords);

							adapter.notifyDataSetChanged();
						}
						
						// Counted from a fresh parse: 25 rows keep pull-up loading on, and 24
						// switch it off.
						if( WithdrawRecord.parseList(responseInfo.result).size() < 25){//判断是否需要"加载更多"
							listView.setPullLoadEnable(false);
						}
					}else if( "10014".equals(result)){
						LoginHelper.toLogin(WithdrawalsRecodeActivity.this);
					}else{
						Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@Override
	public void onRefresh() {
		// Only resets the page number and starts no request; pull-to-refresh is switched off in
		// initData.
		pageIndex = 1;
	}

	@Override
	public void onLoadMore() {
		// records is null until a first page succeeds, so page 1 is requested again, with
		// pageIndex still at 1.
		if (records == null) {
			loadRecords(1);
			return;
		}
		pageIndex++;
		loadRecords(2);
	}
	
	public void back(View v){
		finish();
	}

}

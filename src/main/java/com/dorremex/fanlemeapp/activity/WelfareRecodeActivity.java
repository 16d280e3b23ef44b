/*
 * Shows a project's award summary and a paged ranking list for the project id passed in the "id"
 * extra. initData fires two independent POSTs. loadAward fills the valuation and total texts from
 * ApiUrls.projectTotalUrl, and loadRecords fetches ranking pages from ApiUrls.rankingListUrl
 * behind a loading dialog. The two responses may arrive in either order, since each touches only
 * its own views. Pull-up raises pageIndex and appends the next page to records, and a page shorter
 * than 20 stops further loading.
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
import com.dorremex.fanlemeapp.model.RankEntry;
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

public class WelfareRecodeActivity extends BaseActivity implements XListView.XListViewListener{

	private TextView nameText;
	private TextView valuationText;
	private TextView totalText;
	private XListView listView;
	private List<RankEntry> records;
	private List<RankEntry> moreRecords;
	private RankEntryAdapter adapter;
	/**
	 * 1-based page number; onLoadMore raises it before a load-more request, and a failed load-more
	 * lowers it again.
	 */
	private int pageIndex = 1;
	private String projectId;
	private String projectName;
	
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
		loadRecords(1);
	}

	//加载奖励数据
	private void loadAward(){
		
		HttpUtils client = new HttpUtils();
		RequestParams params = new RequestParams();
		
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", projectId);
			String param = JsonUtils.toJson(map);
			
			params.setBodyEntity( new StringEntity(param, "utf-8"));
			params.setContentType("application/json");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.projectTotalUrl, params, new RequestCallBack<String>() {

			// Failures are silent here; the award and total views keep whatever text the layout
			// gave them.
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {

			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {

				try{
					
					JSONObject object = new JSONObject(responseInfo.result);
					String result = object.getString("result");
					
					if( "10000".equals(result)){ //返回成功
						
						// Each getString throws if its key is missing. Because valuation is set
						// first, a response lacking "total" still updates the valuation, leaves
						// the total unchanged and only prints the exception below.
						JSONObject data = object.getJSONObject("data");
						valuationText.setText(data.getString("award"));
						totalText.setText(data.getString("total") + "");
						
					} else if("10014".equals(result)){
						LoginHelper.toLogin(WelfareRecodeActivity.this);
					} else{
						Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	//加载排名数据
	private void loadRecords(final int loadType){

		// One dialog is shown per page request. Both callbacks dismiss it before any other step,
		// so a parsing error cannot leave it on screen.
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0l);
		RequestParams params = new RequestParams();
		
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("projectId", projectId + "");
			map.put("pageIndex", pageIndex + "");
			map.put("rank", "1");
			
			String param = JsonUtils.toJson(map);
			
			params.setBodyEntity( new StringEntity(param, "utf-8"));
			params.setContentType("application/json");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.rankingListUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
				LoadingDialog.dismissCurrent();
				if (loadType == 2) {
					// Reverts the increment from onLoadMore: a failed request for page 4 leaves
					// pageIndex at 3, and the next pull asks for page 4 again.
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

					if( "10000".equals(result)){//请求成功
						
						if( loadType == 1){
							// Only the first page creates a RankEntryAdapter over this list; later
							// pages reuse that adapter.
							records = RankEntry.parseRankEntries(responseInfo.result);
							adapter = new RankEntryAdapter(records);
							listView.setAdapter(adapter);
						}else if( loadType == 2){
							// Later pages are appended to records.
							moreRecords = RankEntry.parseRankEntries(responseInfo.result);
							records.addAll(moreRecords);

							adapter.notifyDataSetChanged();
						}
						
						// Re-parsed only for its size. A page of 20 keeps pull-up loading on, and
						// a page of 7 turns it off; nothing in this class turns it on again.
						if( RankEntry.parseRankEntries(responseInfo.result).size() < 20){
							listView.setPullLoadEnable(false);
						}
						
					}else if( "10014".equals(result)){
						LoginHelper.toLogin(WelfareRecodeActivity.this);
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
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		// records stays null until a first page succeeds, so the pull retries page 1. pageIndex is
		// still 1 at that point because the increment below was skipped.
		if (records == null) {
			loadRecords(1);
			return;
		}
		// pageIndex is bumped before the request and is lowered again if the request fails.
		pageIndex++;
		loadRecords(2);
	}
	
	public void back(View view){
		finish();
	}

}

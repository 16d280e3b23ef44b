/*
 * Shows a paged list of user entries, fetched by POSTing pageIndex, type and userId as JSON to
 * ApiUrls.teamListUrl. The type, the userId and a partner flag come from the launching intent.
 * initData requests page 1, and each pull-up in onLoadMore raises pageIndex and appends the next
 * page to partners through the same adapter. A page with fewer than 20 entries turns pull-up
 * loading off. When the partner flag is "1", tapping a row opens PartnerGradeActivity3 for that
 * entry's userId.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.PartnerAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.UserBrief;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerGradeActivity2 extends BaseActivity implements View.OnClickListener,XListView.XListViewListener{

	private XListView listView;
	private List<UserBrief> partners;
	private List<UserBrief> morePartners;
	private PartnerAdapter adapter;
	private String type = "";
	private String userId;
	/**
	 * 1-based page number sent to the server; onLoadMore raises it, and a failed load-more request
	 * lowers it again.
	 */
	private int pageIndex = 1;
	private String partnerFlag;
	
	@Override
	protected void initView() {
		
		setContentView(R.layout.activity_partner_grade);
		listView = (XListView) findViewById(R.id.xlistview);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Only pull-up loading is used; pull-to-refresh stays off, so the empty onRefresh has
		// nothing to handle.
		listView.setPullRefreshEnable(false);
	}

	@Override
	protected void initData() {
		
		type = getIntent().getStringExtra("type");
		userId = getIntent().getStringExtra("userId");
		partnerFlag = getIntent().getStringExtra("partner");
		loadPartners(1);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows react only when the "partner" extra equals "1"; a null or any other value
				// leaves taps without effect.
				if( "1".equals(partnerFlag)){
					
					Intent intent = new Intent(PartnerGradeActivity2.this, PartnerGradeActivity3.class);
					intent.putExtra("type","1");
					intent.putExtra("userId",partners.get(position - 1).userId);
					startActivity(intent);
				}
			}
		});
		
	}

	public void back(View v){
		finish();
	}
	
	/**
	 * Required by View.OnClickListener; this class registers no view with this listener.
	 */
	@Override
	public void onClick(View v) {}
	
	private void loadPartners(final int loadType){
		
		
		// No loading dialog is shown here, unlike the other list screens. Only listView.stopLoadMore() closes
		// the pull state.
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0l);
		RequestParams params = new RequestParams();
		
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			// Numbers go out as strings, e.g. page 3 is sent as "3".
			map.put("pageIndex", pageIndex + "");
			map.put("type", type + "");
			map.put("userId", userId);
			
			String param = JsonUtils.toJson(map);
			
			params.setBodyEntity( new StringEntity(param, "utf-8"));
			params.setContentType("application/json");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.teamListUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
				// Undoing the increment from onLoadMore makes the next pull ask for the same page:
				// a failed request for page 3 drops pageIndex back to 2, so the next pull requests
				// page 3 again.
				if (loadType == 2) {
					pageIndex--;
				}
				listView.stopLoadMore();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				
				System.out.println("级别列表结果："+responseInfo.result);
				
				// The footer is reset before parsing, so a JSONException below cannot leave the
				// list stuck in its loading state.
				listView.stopLoadMore();
				
				try{
					
					JSONObject object = new JSONObject(responseInfo.result);
					String result = object.getString("result");
					
					// "10000" means success, "10014" sends the user to LoginHelper.toLogin, and
					// any other code shows the server's resultDesc.
					if( "10000".equals(result)){
						
						if( loadType == 1){//第一次加载
							// Only the first page creates the adapter, from this list object.
							// Later pages are added to the same list and redrawn through
							// notifyDataSetChanged.
							partners = UserBrief.parseUserBriefs(responseInfo.result);
							adapter = new PartnerAdapter(PartnerGradeActivity2.this, partners);
							listView.setAdapter(adapter);
						}else if( loadType == 2){//加载更多
							morePartners = UserBrief.parseUserBriefs(responseInfo.result);
							partners.addAll(morePartners);
							adapter.notifyDataSetChanged();
						}
						
						// The body is parsed again only to count the page. A page of 20 keeps
						// loading on and a page of 13 turns it off. If the last page holds exactly
						// 20, one more pull is needed before loading switches off.
						if( UserBrief.parseUserBriefs(responseInfo.result).size() < 20){//判断是否需要"加载更多"
							listView.setPullLoadEnable(false);
						}
					}else if( "10014".equals(result)){
						LoginHelper.toLogin(PartnerGradeActivity2.this);
					}else{
						Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_LONG).show();
					}
					
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Pull-to-refresh is disabled in initView, so there is nothing to handle here.
	 */
	@Override
	public void onRefresh() {}

	@Override
	public void onLoadMore() {
		// While no first page has been shown, the first page is requested again.
		if (partners == null) {
			loadPartners(1);
			return;
		}
		// pageIndex is incremented before the request and is lowered again if the request fails.
		pageIndex++;
		loadPartners(2);
	}

}

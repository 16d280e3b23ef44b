/*
 * Shows a paged list of balance records, with total and valuation figures, fetched from a POST
 * endpoint. initData connects the XListView's load-more listener and requests the first page.
 * loadPage sends the shared pageIndex as JSON; on success, flag 1 replaces the list and adapter,
 * and any other flag appends to the existing records. onLoadMore raises pageIndex before calling
 * loadPage(2), and a failed append lowers it again. A page shorter than 20 rows turns load-more
 * off, and onStart reloads from page 1 when ApiUrls.reloadOnStart is set.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.adapter.ScoreAdapter;
import com.dorremex.fanlemeapp.model.BalanceRecord2;
import com.dorremex.fanlemeapp.model.IncomeSummary;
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

public class GameRecodeActivity extends BaseActivity implements XListView.XListViewListener {

	private XListView listView;
	private TextView valuationView;
	private TextView totalView, purchaseView;
	/**
	 * Callers set pageIndex before calling loadPage, which reads it only when building the request
	 * body, so the flag argument never picks the page.
	 */
	private int pageIndex = 1;// 页数;
	private List<BalanceRecord2> records;
	private ScoreAdapter adapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_soriginal);
		listView = (XListView) findViewById(R.id.xlistview);
		valuationView = (TextView) findViewById(R.id.tv_valuation);
		totalView = (TextView) findViewById(R.id.tv_total);
		purchaseView = (TextView) findViewById(R.id.tv_purchase);

	}

	@Override
	protected void initData() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is off, and onRefresh only resets pageIndex without sending a request.
		listView.setPullRefreshEnable(false);
		
		loadPage(1);
		
		purchaseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(GameRecodeActivity.this,SoriginalDetailActivity.class);
				// Passes whatever the valuation view shows, so before the first successful
				// response this is the layout's own text.
				it.putExtra("price", valuationView.getText().toString().trim());
				startActivity(it);

			}
		});
	}

	/**
	 * flag 1 means replace the list with this page; any other value means append. The page number
	 * always comes from pageIndex.
	 */
	private void loadPage(int flag) {
		LoadingDialog.showProgress(GameRecodeActivity.this, "",true, null);
		HttpUtils client = new HttpUtils();
		// A cache expiry of 0 makes every call go to the network instead of reusing an earlier
		// response.
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The page number is sent as a string, so after two load-mores the body is
			// {"pageIndex":"3"}.
			map.put("pageIndex", pageIndex+"");
			String param = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(param,"utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			// If building the body fails, the request below is still sent without this body.
			e.printStackTrace();
		}
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.originalStockDetailUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException arg0,String arg1) {
				LoadingDialog.dismissCurrent();
				// onLoadMore already raised pageIndex, so a failed append restores it and the next
				// load-more asks for the same page again; a failed first-page load leaves it
				// unchanged.
				if (flag == 2) {
					pageIndex = pageIndex - 1;
				}
				listView.stopLoadMore();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
				LoadingDialog.dismissCurrent();
				listView.stopLoadMore();
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String result = obj.getString("result");
					// "10000" is success, "10014" sends the user to log in, and any other code
					// shows the server's resultDesc. Total and valuation are refreshed on every
					// successful page.
					if ("10000".equals(result)) {
						IncomeSummary summary = IncomeSummary.parseSummary(arg0.result);
						totalView.setText(summary.total);
						valuationView.setText(summary.valuation);
						if (flag == 1) {
							// A new adapter is built over this page's list; later appends add to
							// the same list instance and then notify the adapter.
							records = summary.records;
							adapter = new ScoreAdapter(GameRecodeActivity.this, records);
							listView.setAdapter(adapter);
						} else {
							records.addAll(summary.records);
							adapter.notifyDataSetChanged();
						}
						// A short page, e.g. 12 rows, is treated as the last one; load-more stays
						// off until an onStart reload turns it back on.
						if(summary.records.size()<20){
							listView.setPullLoadEnable(false);
						}
					}else if ("10014".equals(result)) {
						LoginHelper.toLogin(GameRecodeActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), obj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});	    
	}
	
	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
	}

	@Override
	public void onLoadMore() {
		// records stays null until a first-page response succeeds, so load-more retries page 1
		// instead of appending, and pageIndex is left as it is.
		if (records == null) {
			loadPage(1);
			return;
		}
		pageIndex = pageIndex+1;
		loadPage(2);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// reloadOnStart is a shared static switch; it is cleared after one reload so later returns
		// to this screen do not request again.
		if(ApiUrls.reloadOnStart){
			pageIndex = 1;
			// Turns load-more back on, since an earlier short page may have switched it off.
			listView.setPullLoadEnable(true);
			loadPage(1);
			ApiUrls.reloadOnStart = false;
		}
	}

}

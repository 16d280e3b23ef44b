/*
 * Shows a paged list of records from ApiUrls.originalStockDetailUrl with total and valuation
 * figures, and opens SoriginalDetailActivity from the purchase text. loadData posts pageIndex as
 * JSON. With op 1 it replaces the list and header texts, and with op 2 it appends the next page to
 * the records held in stockInfo. onLoadMore raises pageIndex before an op 2 request, and the
 * callbacks lower it again when the request fails or the reply is not "10000". onStart reloads
 * from page 1 when ApiUrls.reloadOnStart is set.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ScoreAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.IncomeSummary;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SoriginalActivity extends BaseActivity  implements XListView.XListViewListener {

	private XListView listView;
	/**
	 * Holds the first page's parsed reply, and its records list is the adapter's backing list, so
	 * later pages are added to it in place. It stays null until an op 1 load succeeds, which
	 * onLoadMore checks.
	 */
	private IncomeSummary stockInfo;
	private IncomeSummary moreStockInfo;
	private ScoreAdapter adapter;
	/**
	 * One-based page number sent as pageIndex; onLoadMore raises it and the callbacks lower it
	 * again when an appended page is not taken.
	 */
	private int pageIndex=1;
	private TextView valuationText;
	private TextView totalText;
	private TextView purchaseText;

	private void loadData(final int op) {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		// httpClient.configCurrentHttpCacheExpiry(0L) is called before every request here. Its effect is not visible in this
		// file.
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams requestParams = new RequestParams();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageIndex", pageIndex+"");
			String str = JsonUtils.toJson(params);
			StringEntity entity = new StringEntity(str, "utf-8");
			requestParams.setBodyEntity(entity);
			requestParams.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.originalStockDetailUrl,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						JSONObject object;
						try {
							object = new JSONObject(arg0.result);
							String result = object.getString("result");
							// Undoes the onLoadMore increment for any reply other than "10000",
							// including "10014", so the next load-more asks for the same page
							// again: pageIndex 2 goes back to 1 and the retry requests 2.
							if (op == 2 && !"10000".equals(result)) {
								pageIndex--;
							}

							if ("10000".equals(result)) {
								if (op == 1) {
									stockInfo = IncomeSummary.parseSummary(arg0.result);
									totalText.setText(stockInfo.total);
									valuationText.setText(stockInfo.valuation);
									adapter = new ScoreAdapter(SoriginalActivity.this, stockInfo.records);
									listView.setAdapter(adapter);
								} else if (op == 2) {
									moreStockInfo =IncomeSummary.parseSummary(arg0.result);
									// Appends into the same list the adapter was built with, so
									// notifying the adapter is enough to show the new rows.
									stockInfo.records.addAll(moreStockInfo.records);
									adapter.notifyDataSetChanged();
								}
								// Parses the reply again only to count this page's rows: fewer
								// than 20, e.g. 12, turns off load-more, while exactly 20 leaves
								// it on.
								IncomeSummary page = IncomeSummary.parseSummary(arg0.result);
								if (page.records.size() < 20) {
									listView.setPullLoadEnable(false);
								}

							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(SoriginalActivity.this);
							} else {
								String resultDesc = object
										.getString("resultDesc");// 错误描述
								Toast.makeText(AppContext.getContext(), resultDesc,
										Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (op == 2) {
							pageIndex--;
						}
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_soriginal);
		listView = (XListView) findViewById(R.id.xlistview);
		valuationText=(TextView) findViewById(R.id.tv_valuation);
		totalText = (TextView) findViewById(R.id.tv_total);
		purchaseText = (TextView) findViewById(R.id.tv_purchase);
	}

	@Override
	protected void initData() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		loadData(1);

		purchaseText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent dintent=new Intent(SoriginalActivity.this, SoriginalDetailActivity.class);
				// Hands the displayed valuation text to SoriginalDetailActivity, which shows it as
				// its price.
				dintent.putExtra("price", valuationText.getText().toString().trim());
				startActivity(dintent);
			}
		});


	}


	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Only resets the page number; no request is made, and pull-to-refresh is turned off in
		// initData.
		pageIndex=1;
	}
	@Override
	public void onLoadMore() {
		// If the first load never succeeded there is no list to append to, so the first load is
		// retried with op 1 and pageIndex is left unchanged.
		if (stockInfo == null) {
			loadData(1);
			return;
		}
		pageIndex++;
		loadData(2);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// ApiUrls.reloadOnStart is set by SoriginalDetailActivity after a successful purchase. Clearing it
		// here means the list reloads only once per purchase, from the first page.
		if (ApiUrls.reloadOnStart) {
			pageIndex = 1;
			// A short page may have turned load-more off, so it is switched back on before the
			// list restarts from page 1.
			listView.setPullLoadEnable(true);
			loadData(1);
			ApiUrls.reloadOnStart = false;
		}
	}

}

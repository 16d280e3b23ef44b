/*
 * Shows the user's current amount, a priority switch and a paged list of balance records, all
 * fetched by JSON POSTs. initData starts two independent requests: loadPriority with type 1 fills
 * the amount and switch, and loadRecords with type 1 builds the list and adapter from page 1.
 * Pulling up calls onLoadMore, which moves pageIndex and appends the next page through loadRecords
 * with type 2. The priority field is shared: onClick picks the dialog text from it,
 * togglePriority's request sends its opposite, and only a successful reply flips it.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.SelfIntegralAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.BalanceRecord;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SelfIntegralActivity extends BaseActivity implements OnClickListener, XListViewListener {

	private ImageView openCloseImage;
	private TextView amountText;
	private XListView listView;
	/**
	 * Backing list of the adapter; null until the first type 1 load succeeds, and later pages are
	 * appended to it in place.
	 */
	private List<BalanceRecord> records;
	private List<BalanceRecord> newRecords;
	private SelfIntegralAdapter adapter;

	private String priority = "0"; // 1：表示优先  0：表示不优先
	private int pageIndex = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_self_integral);

		openCloseImage = (ImageView) findViewById(R.id.tv_open_close);
		openCloseImage.setOnClickListener(this);
		amountText = (TextView) findViewById(R.id.tv_currentAmount);
		listView = (XListView) findViewById(R.id.lv_selfintegral);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

	}

	@Override
	protected void initData() {
		loadPriority(ApiUrls.fixIntegralUrl, 1);
		loadRecords(1);
	}

	// 获取点击返回键的事件
	public void back(View view) {
		finish();
	}

	/**
	 * Empty; pull-to-refresh is switched off in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Appending needs both records and adapter, so while the first page has not loaded, page 1
		// is requested again with type 1 and pageIndex is left alone.
		if (records == null) {
			loadRecords(1);
			return;
		}
		// The page is advanced before the request and lowered again if the request fails.
		pageIndex++;
		loadRecords(2);
	}

	// 改变开关状态下的处理
	public void togglePriority() {
		// Posts with type 2, so the body carries the opposite of the current priority and the
		// success handler flips the local flag to match.
		loadPriority(ApiUrls.setFixIntegralPriorityUrl, 2);
	}

	// 获得资金明细
	private void loadRecords(final int loadType) {
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		Map<String, String> map;
		String datas;
		// The body is {"pageIndex": "<n>"} with the page number as a string; an error here is only
		// printed and the request is still sent.
		try {
			map = new HashMap<String, String>(); //集成传过去的数据
			map.put("pageIndex", pageIndex+"");
			datas = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(datas, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.integralListUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				LoadingDialog.dismissCurrent();
				// Only a type 2 load advanced pageIndex, so only it is undone: a failed request
				// for page 3 sets it back to 2 and the next pull asks for page 3 again.
				if (loadType == 2) {
					pageIndex--;
				}
				listView.stopLoadMore();
				Toast.makeText(AppContext.getContext(),
						ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
				LoadingDialog.dismissCurrent();
				listView.stopLoadMore();

				try {
					JSONObject jsonObj = new JSONObject(response.result);
					String result = jsonObj.getString("result");

					if ("10000".equals(result)) {
						// A type 1 load replaces both the list and the adapter, so whatever rows
						// were shown before are dropped.
						if(loadType == 1){
							records = BalanceRecord.parseList(response.result);
							adapter = new SelfIntegralAdapter(SelfIntegralActivity.this,records);
							listView.setAdapter(adapter);
						}else if(loadType == 2){
							newRecords = BalanceRecord.parseList(response.result);
							// Appends to the list the current adapter already holds, so the rows
							// shown by that adapter grow; this requires a type 1 load to have
							// succeeded first, which onLoadMore asks for while records is null.
							records.addAll(newRecords);
							adapter.notifyDataSetChanged();
						}
						// A page shorter than 20 rows ends paging: 20 rows keep pull-to-load on,
						// 12 rows turn it off, and nothing in this class turns it back on.
						if(BalanceRecord.parseList(response.result).size()<20){
							listView.setPullLoadEnable(false);
						}

					} else if ("10014".equals(result)) {
						// Result "10014" hands over to the login screen through
						// LoginHelper.toLogin and leaves the list as is.
						LoginHelper.toLogin(SelfIntegralActivity.this);

					} else {
						Toast.makeText(AppContext.getContext(),
								jsonObj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A malformed reply or missing key is only printed; the list stays as it was,
					// and a type 2 load keeps its advanced pageIndex.
					e.printStackTrace();
				}

			}
		});
	}	
	
	
	// 获得固定积分的状况  传入的参数是地址   和 加载的方式
	private void loadPriority(String localUrl, final int loadType) {
		// Type 1 reads the amount and flag from localUrl; type 2 asks localUrl to store the
		// flipped flag.
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		
		Map<String, String> map = null;
		String datas;
		
		try {
			// For type 1, map stays null and is passed to JsonUtils.toJson as is; for type 2, "0"
			// becomes "1" and "1" becomes "0", and any other value leaves the map empty.
			if (loadType == 2) {
				map = new HashMap<String, String>();
				if("0".equals(priority)){
					map.put("priority", "1");
				}else if("1".equals(priority)){
					map.put("priority", "0");
				}
			}
			datas = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(datas, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, localUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						
						try {
							JSONObject jsonObj = new JSONObject(response.result);
							String result = jsonObj.getString("result");

							if ("10000".equals(result)) {
								
								if (loadType == 1) {
									// data.currentAmount is shown as text unchanged; a
									// data.priority other than "0" or "1" leaves both image and
									// flag alone.
									JSONObject dataObj = jsonObj.getJSONObject("data");
									amountText.setText(dataObj.getString("currentAmount"));
									
									if("0".equals(dataObj.getString("priority"))){
										openCloseImage.setImageResource(R.drawable.close_img);
										priority = "0";
									}else if("1".equals(dataObj.getString("priority"))){
										openCloseImage.setImageResource(R.drawable.open_img);
										priority = "1";
									}
								
								}else if(loadType == 2){
									// Mirrors the value that was sent: a flag of "0" sent "1", so
									// success shows open_img and stores "1"; any other flag goes
									// back to "0".
									if("0".equals(priority)){
										openCloseImage.setImageResource(R.drawable.open_img);
										priority = "1";
										
									}else{
										openCloseImage.setImageResource(R.drawable.close_img);
										priority = "0";
									}
								}
								
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(SelfIntegralActivity.this);

							} else {
								// A duration of 0 equals Toast.LENGTH_SHORT.
								Toast.makeText(AppContext.getContext(),
										jsonObj.getString("resultDesc"), 0)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_open_close:
			// Opening the dialog sends nothing; the change request goes out through
			// togglePriority. The button label names the state the click would switch to.
			if("0".equals(priority)){
				LoginHelper.showConfirmDialog(this, "是否优先使用固定积分?", "取消", "优先");
			}else if("1".equals(priority)){
				LoginHelper.showConfirmDialog(this, "是否优先使用固定积分?", "取消", "不优先");
			}
			break;
		default:
			break;
		}

	}

}

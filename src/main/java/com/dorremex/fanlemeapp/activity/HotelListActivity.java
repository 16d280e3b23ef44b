/*
 * Shows a paged list of hotels for one city, with keyword search. initData reads cityId and the
 * label text from the intent, turns on pull-up loading only, and loads page 1. loadHotels posts
 * cityId, keyword and pageIndex. Type 1 replaces the list and adapter, and type 2 appends to them.
 * onLoadMore increments pageIndex before asking, and a failed or rejected load-more decrements it
 * again. Search resets the keyword, the page and load-more.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.HotelListAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.HotelItem;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HotelListActivity extends BaseActivity implements OnClickListener,XListViewListener {
	private XListView listView;
	private String cityId;
	private String hotelName;
	private TextView titleView;
	private TextView cityView;
	private TextView searchView;
	private EditText searchEdit;
	private TextView orderView;
	private HotelListAdapter hotelAdapter;
	/**
	 * Page number of the most recent request, starting at 1. It is incremented before a load-more
	 * and rolled back if that load fails.
	 */
	private int pageIndex=1;
	private List<HotelItem> hotelList;
	private List<HotelItem> moreHotelList;
	/**
	 * Starts empty, so the first load sends an empty hotelName filter. It changes only when search
	 * is clicked.
	 */
	private String keyword = "";
	@Override
	protected void initView() {
		setContentView(R.layout.activity_hotel_list);
		listView = (XListView) findViewById(R.id.xlistview);
		titleView = (TextView) findViewById(R.id.tv_title);
		cityView = (TextView) findViewById(R.id.tv_city);
		searchView = (TextView) findViewById(R.id.tv_search);
		searchView.setOnClickListener(this);
		orderView = (TextView) findViewById(R.id.iv_hotel_order);
		orderView.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.editText);
	}

	@Override
	protected void initData() {
		titleView.setFocusableInTouchMode(true);
		titleView.requestFocusFromTouch();
		cityId = getIntent().getStringExtra("cityId");
		hotelName = getIntent().getStringExtra("hotelName");
		cityView.setText(hotelName);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Only pull-up paging is on, and onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		loadHotels(1);
		//点击事件
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(HotelListActivity.this,HotelDetailActivity.class);
				// List positions are one ahead of hotelList, so position 1 opens hotelList[0].
				intent.putExtra("hotelId", hotelList.get(position-1).hotelId);
				intent.putExtra("title", hotelList.get(position-1).cnName);
				HotelListActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * @param type 1代表初始化，2代表加载更多
	 */
	private void loadHotels(final int type) {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams entity = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("cityId", cityId);
			map.put("hotelName", keyword);
			map.put("pageIndex", pageIndex+"");
			String result = JsonUtils.toJson(map);
			entity.setBodyEntity(new StringEntity(result, "utf-8"));
			entity.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.app.example/hotel/getHotelList.html", entity,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						// Undo the increment from onLoadMore so the next pull asks for the same
						// page again.
						if(type==2){
							pageIndex--;
						}
						LoadingDialog.dismissCurrent();
						// Resets the footer in both callbacks, so the list can load again.
						listView.stopLoadMore();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							String str = jsonObject.getString("result");
							// A non-success answer to a load-more also rolls the page back. A type
							// 1 failure leaves pageIndex alone.
							if(type==2 && !"10000".equals(str)){
								pageIndex--;
							}
							if ("10000".equals(str)) {
								if(type==1){
									// A fresh load, whether first open or search, builds a new
									// list and adapter, so earlier results are dropped.
									hotelList = HotelItem.parseList(response.result);
									hotelAdapter = new HotelListAdapter(HotelListActivity.this, hotelList);
									listView.setAdapter(hotelAdapter);
								}else if(type==2){
									moreHotelList = HotelItem.parseList(response.result);
									// New items are added to hotelList, the list given to the
									// adapter, and then notifyDataSetChanged redraws.
									hotelList.addAll(moreHotelList);
									hotelAdapter.notifyDataSetChanged();
								}
								// Fewer than 25 items marks the last page. For example, 24 turns
								// paging off, while exactly 25 leaves it on until the next page
								// comes back short.
								if(HotelItem.parseList(response.result).size()<25){
									listView.setPullLoadEnable(false);
								}
							} else if ("10014".equals(str)) {
								LoginHelper.toLogin(HotelListActivity.this);
							} else {
								Toast.makeText(AppContext.getContext(),
										jsonObject.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
	}
	// 点击事件处理
	public void back(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// If no load has succeeded yet, hotelList is still null, so page 1 is retried without
		// changing pageIndex.
		if (hotelList == null) {
			loadHotels(1);
			return;
		}
		pageIndex++;
		loadHotels(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			keyword = searchEdit.getText().toString().trim();
			// Search starts again from page 1 and turns paging back on, since an earlier short
			// page may have turned it off.
			pageIndex = 1;
			listView.setPullLoadEnable(true);
			loadHotels(1);
			break;
		case R.id.iv_hotel_order:
			Intent intent = new Intent(this,HotelOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}

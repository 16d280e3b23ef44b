/*
 * Lists a hotel's rooms in an XListView and opens RoomDetailActivity for the room tapped. initData
 * reads "hotelId", turns off pull-to-refresh and load-more, and calls loadRooms(1), which replaces
 * the list. onLoadMore increments page and calls loadRooms(2), which appends to rooms. The request
 * body carries only hotelId.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.RoomListAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.CollectGoods;
import com.dorremex.fanlemeapp.model.HotelRoom;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RoomlListActivity extends BaseActivity implements OnClickListener,
		XListViewListener {
	
	private XListView listView;
	
	/**
	 * rooms backs both the attached adapter and the item-click lookup. It stays null until the
	 * first successful load.
	 */
	private List<HotelRoom> rooms, moreRooms;
	private RoomListAdapter adapter;
	/**
	 * Incremented by onLoadMore but not included in the request body.
	 */
	private int page = 1;
	private String hotelName = "", hotelId = "";
	
	/**
	 * loadType 1 parses the response into a new rooms list and attaches a new adapter; loadType 2
	 * parses it again and appends the result to rooms.
	 */
	private void loadRooms(final int loadType) {
		LoadingDialog.showProgress(RoomlListActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams entity = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("hotelId", hotelId);
			String json = JsonUtils.toJson(paramsMap);
			entity.setBodyEntity(new StringEntity(json, "utf-8"));
			entity.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/hotel/getRoomList.html", entity,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject json = new JSONObject(response.result);
							String result = json.getString("result");
							if ("10000".equals(result)) {
								if (loadType == 1) {
									rooms = HotelRoom
											.parseHotelRooms(response.result);
									adapter = new RoomListAdapter(
											RoomlListActivity.this, rooms);
									listView.setAdapter(adapter);
								} else if (loadType == 2) {
									moreRooms = HotelRoom
											.parseHotelRooms(response.result);
									// Appends in place to rooms, the same list object the attached
									// adapter was built with on the first load.
									rooms.addAll(moreRooms);
									adapter = new RoomListAdapter(
											RoomlListActivity.this, rooms);
									adapter.notifyDataSetChanged();
								}
								// Load-more is switched off when CollectGoods.parseCollectGoods
								// yields fewer than 20 items. Nothing here ever turns it back on.
								if(CollectGoods.parseCollectGoods(response.result).size() < 20)
									listView.setPullLoadEnable(false);

							}  else if ("10014".equals(result)) {
								LoginHelper.toLogin(RoomlListActivity.this);
							}else {
								Toast.makeText(AppContext.getContext(),
										json.getString("resultDesc"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_room_list);
		listView = (XListView) findViewById(R.id.xlistview);
	}

	@Override
	protected void initData() {
		hotelId=getIntent().getStringExtra("hotelId");
		
		listView.setXListViewListener(this);
		// Both pull gestures start disabled, and the check in loadRooms can only keep load-more
		// off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		loadRooms(1);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RoomlListActivity.this, RoomDetailActivity.class);
				intent.putExtra("hotelId", hotelId);
				// The tapped position minus one is used as the index into rooms, so row 1 opens
				// rooms.get(0).
				intent.putExtra("roomId", rooms.get(position - 1).roomId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// page rises by one per load-more, for example from 1 to 2 on the first.
		page++;
		loadRooms(2);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}

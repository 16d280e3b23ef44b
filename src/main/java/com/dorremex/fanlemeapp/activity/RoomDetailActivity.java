/*
 * Loads one hotel room's details from the server and shows them under a banner of the room's
 * images. It also lets the user go on to fill an order. initView binds the views and stores the
 * activity in the static instance field. initData reads "hotelId" and "roomId" from the Intent and
 * calls loadRoomInfo, whose callback fills the views. The submit button passes the same two ids on
 * to HotelFillOrderActivity.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.ImageCycleView;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomDetailActivity extends BaseActivity implements OnClickListener{

	private ImageCycleView bannerView;
	private LinearLayout equipmentLayout, timeLayout;
	/**
	 * Passed unchanged to ImageCycleView.setImageResources.
	 */
	private int indicatorStyle = 2;
	private TextView roomNameText,roomSizeText,floorText,equipmentText,mediaTechText,timeText, submitButton;
	private String roomId, hotelId;
	/**
	 * imageTitles and imageUrls are rebuilt on each successful load and always have the same
	 * length, with one empty title per URL.
	 */
	private ArrayList<String> imageTitles;
	private ArrayList<String> imageUrls;
	private ArrayList<String> imageList;
	/**
	 * Static reference set in initView. It points at whichever instance last ran initView.
	 */
	public static Activity instance;
	
	/**
	 * Tapping a banner image does nothing.
	 */
	private ImageCycleView.ImageClickListener pageClickListener = new ImageCycleView.ImageClickListener() {

		@Override
		public void onImageClick(int position, final View imageView) {
		}

	};
	
	
	/**
	 * Sends the hotelId and roomId that initData sets just before calling this.
	 */
	private void loadRoomInfo() {
		LoadingDialog.showProgress(RoomDetailActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams entity = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("hotelId", hotelId);
			paramsMap.put("roomId", roomId);
			String json = JsonUtils.toJson(paramsMap);
			entity.setBodyEntity(new StringEntity(json, "utf-8"));
			entity.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/hotel/getRoomInfo.html", entity,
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
								Log.d("RoomDetailActivity", response.result);
								JSONObject hotelJson = json.getJSONObject("data");
								// "mainImg" must be an array. Each entry becomes an image URL
								// paired with an empty title.
								JSONArray mainImages = hotelJson.getJSONArray("mainImg");
								imageList = new ArrayList<String>();
								imageTitles = new ArrayList<String>();
								imageUrls = new ArrayList<String>();
								for(int i=0;i < mainImages.length(); i++){
									imageUrls.add(mainImages.getString(i));
									imageTitles.add("");
								}
								// The banner only receives images when there is at least one URL.
								if (imageUrls.size() > 0) {
									bannerView.setImageResources(imageUrls, imageTitles, pageClickListener, indicatorStyle);
								}
								
								roomNameText.setText(hotelJson.getString("roomName"));
								// The acreage is shown with a square-metre suffix appended.
								roomSizeText.setText(hotelJson.getString("acreage")+"平方米");
								floorText.setText(hotelJson.getString("floor"));
								// The facilities row is shown only when the value is non-empty. A
								// missing key makes getString throw into the catch below, so the
								// fields after it stay unset.
								if(!TextUtils.isEmpty(hotelJson.getString("roomFacilities"))){
									equipmentText.setText(hotelJson.getString("roomFacilities"));
									equipmentLayout.setVisibility(View.VISIBLE);
								}
								mediaTechText.setText(hotelJson.getString("mediaTechnologies"));
								
								// The time row is hidden only when both start and end are empty.
								// If just one is empty, both lines are still shown, each passed
								// through JsonUtils.formatTime.
								if("".equals(hotelJson.getString("startTime")) 
										&& "".equals(hotelJson.getString("endTime"))){
									timeLayout.setVisibility(View.GONE);
								}else{
									timeText.setText("开始：" + JsonUtils.formatTime(hotelJson.getString("startTime")) +
											"\n结束：" + JsonUtils.formatTime(hotelJson.getString("endTime")));
								}
								
							}  else if ("10014".equals(result)) {
								LoginHelper.toLogin(RoomDetailActivity.this);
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
		setContentView(R.layout.activity_room_detail);
		instance = this;
		bannerView = (ImageCycleView) findViewById(R.id.imagecycleview);
		equipmentLayout = (LinearLayout) findViewById(R.id.ll_equipment);
		timeLayout = (LinearLayout) findViewById(R.id.ll_room_time);
		roomNameText = (TextView) findViewById(R.id.tv_name);
		roomSizeText = (TextView) findViewById(R.id.tv_size);
		floorText = (TextView) findViewById(R.id.tv_grade);
		equipmentText = (TextView) findViewById(R.id.tv_equipment);
		mediaTechText = (TextView) findViewById(R.id.tv_tech);
		timeText = (TextView) findViewById(R.id.tv_time);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		hotelId = getIntent().getStringExtra("hotelId");
		roomId = getIntent().getStringExtra("roomId");
		
		loadRoomInfo();
	}
	
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Forwards the ids from the Intent, not anything from the response, so this works
			// whether or not the load succeeded.
			Intent intent = new Intent(RoomDetailActivity.this, HotelFillOrderActivity.class);
			intent.putExtra("hotelId", hotelId);
			intent.putExtra("roomId", roomId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}

/*
 * Shows one hotel's details and rooms, loaded from a server by the hotelId passed in the starting
 * intent. initData reads hotelId and title from the intent. loadHotelInfo then posts the id and,
 * on success, fills the image carousel, the text sections, the optional remark and the room list,
 * and reveals the more button. phone and rooms are set from that reply and read later by the call
 * dialog and the room click handler. Tapping a room opens RoomDetailActivity, the more button
 * opens RoomlListActivity, and the phone icon offers to call the hotel.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.HotelDetailAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.GenericRecord;
import com.dorremex.fanlemeapp.view.ImageCycleView;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView,hotelInfoView,facilitiesView,policyView;
	private TextView trafficView,remarkView,moreButton;
	private LinearLayout remarkLayout;
	private ImageCycleView imageCycleView;
	private ArrayList<String> imageLinks;
	private ArrayList<String> imageUrls;
	private ArrayList<String> imageTitles;
	
	private String hotelId,phone;
	/**
	 * Display style passed to ImageCycleView.setImageResources.
	 */
	private int imageStyle = 2;

	private ListView roomListView;
	private HotelDetailAdapter roomAdapter;
	private List<GenericRecord> rooms;
	private ImageView phoneButton;
	
	/**
	 * Passed to the carousel so that image taps have a handler; it takes no action.
	 */
	private ImageCycleView.ImageClickListener imageClickListener =new ImageCycleView.ImageClickListener() {
			@Override
			public void onImageClick(int position,View imageView) {
				// clicks on the images do nothing
			}
	};
	
	/**
	 * Posts {"hotelId": hotelId} as JSON and updates the views from the reply in the request
	 * callbacks. The progress dialog opened here is dismissed in both onFailure and onSuccess.
	 * hotelId must already be set, and initData sets it before calling this.
	 */
	private void loadHotelInfo(){
		LoadingDialog.showProgress(HotelDetailActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		// The cache expiry is set to 0 here.
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			// 设置post的数据
		    Map<String, String> body = new HashMap<String, String>();
		    body.put("hotelId", hotelId);	    
		    String jsonString = JsonUtils.toJson(body);
			params.setBodyEntity(new StringEntity(jsonString, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		httpClient.send(HttpRequest.HttpMethod.POST, "https://api.travel.example/hotel/getHotelInfo.html", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage ,
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingDialog.dismissCurrent();
				try {
					JSONObject jsonobj = new JSONObject(responseInfo.result);
					String errCode = jsonobj.getString("result");
					// On 10000 the data object is read field by field with getString and
					// getJSONArray. A missing key throws into the catch below and skips every
					// later step, including the room list and the more button.
					if("10000".equals(errCode)){	
						JSONObject itemObj = jsonobj.getJSONObject("data");
						phone=itemObj.getString("phone");
						
						JSONArray array = itemObj.getJSONArray("mainImg");
						imageLinks = new ArrayList<String>();
						imageTitles = new ArrayList<String>();
					    imageUrls = new ArrayList<String>();
				        // Each image URL gets an empty title so the two lists stay the same
				        // length; for example, three URLs give three titles of "". The carousel is
				        // only set when at least one URL came back.
				        for(int j=0;j<array.length();j++){
				        	String s = array.getString(j);
				        	imageUrls.add(s);		                
		                    imageTitles.add("");
			     		}			    	
					    if(imageUrls.size()>0){
						    imageCycleView.setImageResources(imageUrls, imageTitles, imageClickListener, imageStyle);
					    }
					    
						hotelInfoView.setText(itemObj.getString("hotelInfo"));
					    facilitiesView.setText(itemObj.getString("hotelFacilities"));
					    policyView.setText(itemObj.getString("hotelPolicy"));
					    trafficView.setText(itemObj.getString("hotelTraffic"));
					    
					    // The remark section is made visible only for a non-empty remark;
					    // otherwise it keeps the visibility it has in the layout.
					    if(!TextUtils.isEmpty(itemObj.getString("remark"))){
					    	remarkLayout.setVisibility(View.VISIBLE);
						    remarkView.setText(itemObj.getString("remark"));
					    }

						// Each room maps roomId to code, roomName to name, mainImg to value and
						// roomPrice to extra. rooms keeps the server's order, and both the adapter
						// and the click handler rely on that order for positions.
						rooms = new ArrayList<GenericRecord>();				
						JSONArray roomArray = itemObj.getJSONArray("roomList");
						for(int i=0;i<roomArray.length();i++){
							JSONObject obj = roomArray.getJSONObject(i);
							GenericRecord one = new GenericRecord();
							one.code = obj.getString("roomId");
							one.name = obj.getString("roomName");
							one.value = obj.getString("mainImg");
							one.extra = obj.getString("roomPrice");
							rooms.add(one);
						}	
						
						roomAdapter = new HotelDetailAdapter(HotelDetailActivity.this, rooms);
				    	roomListView.setAdapter(roomAdapter);  
				    	// The more button appears only after the whole reply has parsed.
				    	moreButton.setVisibility(View.VISIBLE);
					} else if ("10014".equals(errCode)) {
						LoginHelper.toLogin(HotelDetailActivity.this);						
					} else {						
						Toast.makeText(AppContext.getContext(), jsonobj.getString("resultDesc") ,
								Toast.LENGTH_SHORT).show();
					}		 
				} catch (Exception e) {
					e.printStackTrace();
				}			
			  }			
		});
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_hotel_detail);				
		imageCycleView = (ImageCycleView) findViewById(R.id.imagecycleview);
		titleView = (TextView)findViewById(R.id.tv_title);
		hotelInfoView = (TextView)findViewById(R.id.tv_hotelInfo);
		facilitiesView = (TextView)findViewById(R.id.tv_hotelfacilities);
		policyView = (TextView)findViewById(R.id.tv_hotelpolicy);
		trafficView = (TextView)findViewById(R.id.tv_hoteltraffic);
		remarkView = (TextView)findViewById(R.id.tv_remark);
		remarkLayout = (LinearLayout)findViewById(R.id.ll_remark);
		roomListView  = (ListView)findViewById(R.id.listview);
		moreButton  = (TextView)findViewById(R.id.tv_more);
		moreButton.setOnClickListener(this);
		phoneButton = (ImageView)findViewById(R.id.iv_phone);
		phoneButton.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
	    // Both extras are read before loadHotelInfo, which sends hotelId; if the extra is missing,
	    // hotelId is null when it is posted.
	    hotelId = getIntent().getStringExtra("hotelId");
	    titleView.setText(getIntent().getStringExtra("title"));
	    loadHotelInfo();
	    roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(HotelDetailActivity.this,RoomDetailActivity.class);
				intent.putExtra("hotelId", hotelId);
				// rooms is assigned in the same step as the adapter, so any row that can be
				// clicked has a matching entry.
				intent.putExtra("roomId", rooms.get(position).code);				
				startActivity(intent);
			}
	    }); 
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_more:
			Intent intent=new Intent(HotelDetailActivity.this,RoomlListActivity.class);
			intent.putExtra("hotelId", hotelId);				
			startActivity(intent);
			break;
		// The confirmation dialog shows phone as loaded. The call is placed only when the user
		// confirms and phone is non-empty, using ACTION_CALL, which dials at once instead of
		// opening the dialer.
		case R.id.iv_phone:
		    new AlertDialog.Builder(this)
				.setMessage("是否联系酒店方，拨打号码：" + phone + " ？")
				.setTitle("温馨提示：")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(phone)) {
							Intent it = new Intent();
							it.setAction(Intent.ACTION_CALL);
							it.setData(Uri.parse("tel:" + phone));
							startActivity(it);
							dialog.dismiss();
						}
					}})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}})		
				.show();
			break;
		default:
			break;
		}
	}
	public void back(View view) {
		finish();
	}	
}

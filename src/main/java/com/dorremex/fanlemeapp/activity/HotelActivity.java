/*
 * Shows a grid of cities fetched from a server and opens a city's listing when one is tapped.
 * initView binds the grid and the order button, then initData starts loadCities and attaches the
 * grid's click handler. initView must run first, because initData uses cityGrid. loadCities fills
 * the shared cities list from the reply and builds the grid adapter from that same list, so list
 * positions and grid positions match.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.CityAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.ThreeSlotRecord;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotelActivity extends BaseActivity implements View.OnClickListener{
	private TextView orderButton;
	private GridView cityGrid;
	private CityAdapter cityAdapter;
	private List<ThreeSlotRecord> cities;
	
	/**
	 * Posts to url and handles the reply asynchronously. type picks what to do with a successful
	 * reply, and only 1 is handled, by filling cities and the grid. The progress dialog opened
	 * here is dismissed in both callbacks.
	 */
	private void loadCities(String url,final int type){
		LoadingDialog.showProgress(HotelActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		// A cache expiry of 0 sends each call to the network instead of reusing a cached reply.
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			// The request carries no fields, since the body is JsonUtils.toJson of a null map. If
			// building the entity throws, the error is printed and the request is still sent.
			String jsonString = JsonUtils.toJson((Map) null);
			params.setBodyEntity(new StringEntity(jsonString, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}	
		httpClient.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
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
					// Result 10000 takes the success path, 10014 hands off to LoginHelper.toLogin,
					// and any other code shows the server's resultDesc as a toast.
					if ("10000".equals(errCode)) {
						if(type==1){
							List<String> names = new ArrayList<String>();
							// cities is replaced, not appended to, and each item keeps cityId in
							// slot1 and cityName in slot2. A missing key throws out of the loop
							// before the adapter is set, so the grid is not given the new list.
							cities = new ArrayList<ThreeSlotRecord>();
							JSONArray array = jsonobj.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								ThreeSlotRecord one = new ThreeSlotRecord();
								JSONObject itemObj = array.getJSONObject(i);
								one.slot1 = itemObj.getString("cityId");
								one.slot2 = itemObj.getString("cityName");			
								names.add(one.slot2);
								cities.add(one);		
							}
					    	cityAdapter =new CityAdapter(HotelActivity.this, cities);
					    	cityGrid.setAdapter(cityAdapter);
					    	
						}	
					} else if ("10014".equals(errCode)) {
						LoginHelper.toLogin(HotelActivity.this);						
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
		setContentView(R.layout.activity_hotel);
		cityGrid=(GridView) findViewById(R.id.gv_area);
		orderButton = (TextView)findViewById(R.id.iv_hotel_order);
		orderButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {	
		String url = "https://api.travel.example/hotel/getHotCityList.html";
		loadCities(url,1);
		
		cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {		
				// position indexes cities directly, which holds because the grid's adapter is
				// built from that list. The city's id and name go to the listing screen as the
				// cityId and hotelName extras.
				Intent intent  = new Intent(HotelActivity.this,HotelListActivity.class);
				intent.putExtra("cityId", cities.get(position).slot1);
				intent.putExtra("hotelName", cities.get(position).slot2);
				startActivity(intent);
			}
	    });
	}
	public void back(View view) {
		finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_hotel_order:
			Intent intent  = new Intent(HotelActivity.this,HotelOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}		
	}
}

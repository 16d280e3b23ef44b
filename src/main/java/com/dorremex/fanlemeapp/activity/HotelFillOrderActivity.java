/*
 * Loads booking details for one hotel room and submits an order for it. initData takes hotelId and
 * roomId from the launching intent and posts them as a type 1 request. The response fills the
 * hotel name, room type, breakfast text and mobile, and builds the price spinner. The date rows
 * open DateTimePickerDialog, which writes into the start and end TextViews. tv_submit copies every
 * input into fields, checks them in order, then posts a type 2 request built from those fields. A
 * successful commit opens PlayHotelOrderActivity with the returned orderId and closes this screen
 * and RoomDetailActivity.instance.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.PhoneValidator;
import com.dorremex.fanlemeapp.model.ThreeSlotRecord;
import com.dorremex.fanlemeapp.view.DateTimePickerDialog;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is split between the views and a set of String fields that onClick fills just
 * before sendRequest(type 2) reads them.
 */
public class HotelFillOrderActivity extends BaseActivity implements OnClickListener {

	private String hotelId;
	private String roomId;
	private TextView submitView;
	private TextView titleView;
	private EditText mobileEdit;
	private EditText guestNameEdit;
	private EditText guestCountEdit;
	private EditText roomCountEdit;
	private TextView breakfastView;
	private TextView roomTypeView;
	private TextView endTimeView;
	private TextView startTimeView;
	private TextView hotelNameView;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private LinearLayout hotelLayout;
	private DateTimePickerDialog datePicker;
	/**
	 * priceSpinner lists the prices from the server. timeSpinner lists fixed two-hour arrival
	 * slots.
	 */
	private Spinner priceSpinner,timeSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Holds one record per priceSpinner entry, in the same order, so a spinner position indexes
	 * straight into this list.
	 */
	private List<ThreeSlotRecord> priceList;
	/**
	 * Scratch array for splitting a yyyy-MM-dd string. It is reused by both date rows.
	 */
	private String[] dateParts;
	private String priceId;
	/**
	 * Fields from startDate through arrivalTime hold the values onClick copies out of the views on
	 * submit; sendRequest(type 2) puts them in the body.
	 */
	private String startDate;
	private String endDate;
	private String roomCount;
	private String guestCount;
	private String guestName;
	private String guestMobile;
	private String arrivalTime;

	@Override
	protected void initView() {
		// requestWindowFeature has to run before setContentView, which would otherwise have added
		// content already.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fill_order);
		submitView = (TextView) findViewById(R.id.tv_submit);
		titleView = (TextView) findViewById(R.id.tv_title);
		submitView.setOnClickListener(this);
		mobileEdit = (EditText) findViewById(R.id.edt_mobile);
		guestNameEdit = (EditText) findViewById(R.id.edt_name);
		guestCountEdit = (EditText) findViewById(R.id.edt_people);
		roomCountEdit = (EditText) findViewById(R.id.edt_room_number);
		breakfastView = (TextView) findViewById(R.id.tv_breakfast);
		roomTypeView = (TextView) findViewById(R.id.tv_room_type);
		endTimeView = (TextView) findViewById(R.id.tv_end_time);
		startTimeView = (TextView) findViewById(R.id.tv_start_time);
		hotelNameView = (TextView) findViewById(R.id.tv_hotel_name);
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
		endTimeLayout.setOnClickListener(this);
		hotelLayout = (LinearLayout) findViewById(R.id.ll_hotel);
		hotelLayout.setOnClickListener(this);
		priceSpinner = (Spinner) findViewById(R.id.spinner);
		timeSpinner = (Spinner) findViewById(R.id.spinner_time);
	}

	@Override
	protected void initData() {
		// Gives focus to the title so no EditText holds it when the screen opens.
		titleView.setFocusableInTouchMode(true);
		titleView.requestFocusFromTouch();
		hotelId = getIntent().getStringExtra("hotelId");
		roomId = getIntent().getStringExtra("roomId");
		// The request is asynchronous, so the spinner listener and time list below are set up
		// before any response arrives.
		sendRequest("http://api.app.example/hotel/fillOrder.html",1);
		priceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// slot1 holds the price id. Spinner reports its first item once an adapter is set,
				// so priceId gets the first price even if the user never touches the spinner.
				priceId = priceList.get(position).slot1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Slots start at 20:00 and wrap past midnight back to 22:00. The first entry is the
		// default arrival time.
		List<String> timeList = new ArrayList<>();
		timeList.add("20:00");
		timeList.add("00:00");
		timeList.add("02:00");
		timeList.add("04:00");
		timeList.add("06:00");
		timeList.add("08:00");
		timeList.add("10:00");
		timeList.add("12:00");
		timeList.add("14:00");
		timeList.add("16:00");
		timeList.add("18:00");
		timeList.add("22:00");
		//适配器
		spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, timeList);
		//设置样式
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//加载适配器
		timeSpinner.setAdapter(spinnerAdapter);
		// Right after setAdapter the selected item is position 0, "20:00". onClick reads the
		// spinner again on submit.
		arrivalTime = timeSpinner.getSelectedItem().toString();
	}

	/**
	 * @param type 1代表填写订单页面載入数据,2代表提交订单
	 */
	private void sendRequest(String requestUrl,final int type) {
		// The progress dialog is dismissed in both onFailure and onSuccess.
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		// A cache expiry of zero makes every POST go to the server rather than return a cached
		// answer.
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams entity = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Type 1 sends only the two ids. Type 2 sends the full order, taken from the fields
			// filled in onClick.
			if(type==1){
				map.put("hotelId", hotelId);
				map.put("roomId", roomId);
			}else if(type==2){
				map.put("hotelId", hotelId);
				map.put("roomId", roomId);
				map.put("inTime", AppContext.formatTime(startDate, 2));
				map.put("leaveTime", AppContext.formatTime(endDate, 2));
				// latestTime joins the start date text, the arrival slot and ":00" seconds. With
				// slot "20:00" this gives "<start date> 20:00:00" before formatTime mode 1 is
				// applied.
				map.put("latestTime", AppContext.formatTime(startDate+" "+arrivalTime+":00", 1));
				map.put("roomNumber", roomCount);
				map.put("guestName", guestName);
				map.put("guestNumber", guestCount);
				map.put("mobile", guestMobile);
				map.put("priceId", priceId);
			}
			
			// If anything in building the body throws, the trace is printed and the POST below is
			// still sent.
			String result = JsonUtils.toJson(map);
			
			Log.d("RoomDetailActivity",result);
			
			entity.setBodyEntity(new StringEntity(result, "utf-8"));
			entity.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, requestUrl, entity,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						LoadingDialog.dismissCurrent();
						// Network or HTTP failure shows only the shared ApiUrls.noticeMessage.
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							String str = jsonObject.getString("result");
							// Only result "10000" reads the data object. Which branch runs depends
							// on the type captured when the request was sent.
							if ("10000".equals(str)) {
								Log.d("RoomDetailActivity", response.result);
								JSONObject j = jsonObject.getJSONObject("data");
								if(type==1){
									hotelNameView.setText(j.getString("hotelName"));
									roomTypeView.setText(j.getString("roomName"));
									// breakfastTag "0" and "1" get their own texts. Any other
									// value, including a missing one read as a different string,
									// shows the two-person breakfast text.
									if("0".equals(j.getString("breakfastTag"))){
										breakfastView.setText("不含早餐");
									} else if("1".equals(j.getString("breakfastTag"))){
										breakfastView.setText("单人早餐");
									} else{
										breakfastView.setText("双人早餐");
									}
									mobileEdit.setText(j.getString("mobile"));
									priceList = new ArrayList<>();
									ThreeSlotRecord record;
									List<String> priceStr = new ArrayList<>();
									JSONObject jp;
									// prices is read as a string and then parsed as an array. Each
									// entry gives id, price and rate into slot1, slot2 and slot3.
									JSONArray data = new JSONArray(j.getString("prices"));
									for(int i=0;i<data.length();i++){
										jp = data.getJSONObject(i);
										record = new ThreeSlotRecord();
										record.slot1 = jp.getString("id");
										record.slot2 = jp.getString("price");
										record.slot3 = jp.getString("rate");
										// toPlainString drops exponent notation, so a rate such as
										// "1E-3" is shown as "0.001".
										record.slot3 = new BigDecimal(record.slot3).toPlainString();
										// Labels are added in the same loop as the records, which
										// keeps each spinner position matched to priceList.
										priceStr.add(record.slot2+"，每日返现比率："+record.slot3);
										priceList.add(record);
									}
									//适配器
									spinnerAdapter = new ArrayAdapter<>(HotelFillOrderActivity.this, android.R.layout.simple_spinner_item, priceStr);
									//设置样式
									spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									//加载适配器
									priceSpinner.setAdapter(spinnerAdapter);
								}else{
									// Type 2 success: the order id from data is handed to the
									// payment screen.
									Intent intent = new Intent(HotelFillOrderActivity.this,PlayHotelOrderActivity.class);
									intent.putExtra("orderId", j.getString("orderId"));
									HotelFillOrderActivity.this.startActivity(intent);
									// RoomDetailActivity is closed through its static instance as
									// well, so going back does not return to the room page.
									if(RoomDetailActivity.instance!=null){
										RoomDetailActivity.instance.finish();
									}
									HotelFillOrderActivity.this.finish();
								}

							} else if ("10014".equals(str)) {
								// Result "10014" sends the user to login through LoginHelper.
								LoginHelper.toLogin(HotelFillOrderActivity.this);
							} else {
								// Any other result shows the server's resultDesc.
								Toast.makeText(AppContext.getContext(),
										jsonObject.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse error is only logged; the dialog was already dismissed
							// above.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
			String st = startTimeView.getText().toString().trim();
			// "请选择" is the placeholder text until a date is picked. In that case the picker is
			// seeded with today's date.
			if("请选择".equals(st)){
				Date date = new Date();
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				calendar.add(calendar.DATE, 0);
				date=calendar.getTime();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				st = formatter.format(date);
			}
			// A yyyy-MM-dd string is turned into year年month月day日 before it reaches the picker.
			// Text without "-" is passed on unchanged.
			if(st.contains("-")){
				dateParts = st.split("-");
				st = dateParts[0]+"年"+dateParts[1]+"月"+dateParts[2]+"日";
			}
			datePicker = new DateTimePickerDialog(HotelFillOrderActivity.this, st);
			// The dialog writes the chosen date back into startTimeView. Submit later reads it
			// from there.
			datePicker.showDialog(startTimeView);
			break;
		case R.id.ll_end_time:
			String et = endTimeView.getText().toString().trim();
			if("请选择".equals(et)){
				Date date = new Date();
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				// An unset leave date defaults to one day after today.
				calendar.add(calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
				date=calendar.getTime();     //这个时间就是日期往后推一天的结果 
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				et = formatter.format(date);
			}
			if(et.contains("-")){
				dateParts = et.split("-");
				et = dateParts[0]+"年"+dateParts[1]+"月"+dateParts[2]+"日";
			}
			datePicker = new DateTimePickerDialog(HotelFillOrderActivity.this, et);
			datePicker.showDialog(endTimeView);
			break;
		case R.id.ll_hotel:
			// The detail screen gets the hotel name as its title, taken from the label filled by
			// the type 1 response.
			Intent intent = new Intent(this,HotelDetailActivity.class);
			intent.putExtra("hotelId", hotelId);
			intent.putExtra("title", hotelNameView.getText());
			startActivity(intent);
			break;
		case R.id.tv_submit:
			// Every input is copied into fields first, because sendRequest reads the fields and
			// not the views.
			startDate = startTimeView.getText().toString().trim();
			endDate = endTimeView.getText().toString().trim();
			roomCount = roomCountEdit.getText().toString().trim();
			guestCount = guestCountEdit.getText().toString().trim();
			guestName = guestNameEdit.getText().toString().trim();
			guestMobile = mobileEdit.getText().toString().trim();
			arrivalTime = timeSpinner.getSelectedItem().toString();
			// Checks run in this order, and only the first failure is shown. Room and guest counts
			// are only checked for being non-empty. The mobile must also pass
			// PhoneValidator.isValid.
			if("请选择".equals(startDate)){
				Toast.makeText(AppContext.getContext(),"请选择入店时间",Toast.LENGTH_SHORT).show();
			} else if("请选择".equals(endDate)){
				Toast.makeText(AppContext.getContext(),"请选择离店时间",Toast.LENGTH_SHORT).show();
			} else if("".equals(roomCount)){
				Toast.makeText(AppContext.getContext(),"请输入房间数量",Toast.LENGTH_SHORT).show();
			} else if(("".equals(guestMobile))||(!PhoneValidator.isValid(guestMobile))){
				Toast.makeText(AppContext.getContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
			} else if("".equals(guestName)){
				Toast.makeText(AppContext.getContext(),"请输入姓名",Toast.LENGTH_SHORT).show();
			} else if("".equals(guestCount)){
				Toast.makeText(AppContext.getContext(),"请输入入住人数",Toast.LENGTH_SHORT).show();
			} else{
				// Posts the commit request. On success this activity finishes.
				sendRequest("http://api.app.example/hotel/commitOrder.html",2);
			}
			break;
		default:
			break;
		}
	}

}

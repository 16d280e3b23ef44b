/*
 * Shows a hotel order fetched by its id and lets the user pay for it with a password; both steps
 * go through requestOrder with a mode flag. initData reads the order id from the Intent and
 * requests the order details in mode 1, which fill in the name, room type, room count and price.
 * Tapping submit checks that a password was typed, then sends it with the order id in mode 2. On
 * success the hotel order screens are closed and a fresh order list screen is opened.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PlayHotelOrderActivity extends BaseActivity implements View.OnClickListener{
    private TextView hotelName;
    private TextView roomType;
    private TextView roomCount;
    private TextView price;
    private EditText passwordInput;
    private TextView submitButton;

    private String password;
    private String orderId;

    /**
     * type picks both the body and the success handling. Mode 1 sends only orderId and fills in
     * the order views; mode 2 sends orderId and password and leaves this screen. Any other value
     * sends the serialized empty map and treats success like mode 2.
     */
    private void requestOrder(String url,final int type){

        // The progress dialog is shown before sending, and both callbacks dismiss it.
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            if (type == 1){
                map.put("orderId",orderId);
            }else if (type == 2){
                map.put("orderId",orderId);
                map.put("password",password);
            }
            String paramStr = JsonUtils.toJson(map);
            StringEntity entity = new StringEntity(paramStr,"utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }

        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject obj = new JSONObject(httpResponse.result);
                    String result = obj.getString("result");
                    if (("10000").equals(result)){
                        Log.d("RoomDetailActivity", httpResponse.result);
                        if (type == 1){
                            // Details are read from the "data" object. A missing key throws, and
                            // the catch below prints it; views set before that point keep their
                            // new text.
                            JSONObject obj2 = obj.getJSONObject("data");
                            hotelName.setText(obj2.getString("hotelName"));
                            roomType.setText(obj2.getString("roomName"));
                            // The room count is shown with a unit suffix appended.
                            roomCount.setText(obj2.getString("roomCount") + " 间");
                            price.setText(obj2.getString("orderPrice"));
                        }else{
                            // Closes the order list and detail screens held in static fields, then
                            // opens a new order list and finishes itself. The result is one new
                            // order list screen on top rather than older copies beneath it.
                            if (HotelOrderActivity.instance != null){
                                HotelOrderActivity.instance.finish();
                            }
                            if (HotelOrderDetailActivity.instance != null){
                                HotelOrderDetailActivity.instance.finish();
                            }
                            Intent intent2 = new Intent(PlayHotelOrderActivity.this, HotelOrderActivity.class);
                            startActivity(intent2);
                            PlayHotelOrderActivity.this.finish();
                        }
                    }else if ("10014".equals(result)){
                        LoginHelper.toLogin(PlayHotelOrderActivity.this);
                    }else{
                        Toast.makeText(AppContext.getContext(), obj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception E){
                    E.printStackTrace();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_play_hotel_order);
        hotelName = (TextView)this.findViewById(R.id.tv_name);
        roomType = (TextView)this.findViewById(R.id.tv_room_type);
        roomCount = (TextView)this.findViewById(R.id.tv_room);
        price = (TextView)this.findViewById(R.id.tv_price);
        passwordInput = (EditText)this.findViewById(R.id.edt_password);
        submitButton = (TextView)this.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);


    }

    @Override
    protected void initData() {

        // The id is passed through unchanged. If the extra is absent it is null, and the lookup
        // request is still sent.
        orderId = getIntent().getStringExtra("orderId");
        String url = "https://api.travelapp.example/hotel/getOrderInfo.html";
        requestOrder(url,1);
    }

    public void back(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                // Spaces are trimmed, so a whitespace-only password is rejected without a request.
                password = passwordInput.getText().toString().trim();
                if ("".equals(password)){
                    Toast.makeText(AppContext.getContext(), "支付密码不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    String url = "https://api.travelapp.example/hotel/getPaymentResult.html";
                    requestOrder(url,2);
                }
                break;
            default:
                break;

        }
    }
}

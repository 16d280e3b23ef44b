/*
 * Shows one hotel order fetched from the server by the id passed in the launching Intent. initView
 * binds the text views and the pay button, then initData reads orderId and calls loadOrderInfo.
 * loadOrderInfo posts {"orderId": id} as JSON and fills the views from the response's data object.
 * The pay button is made visible here only when the order status is "0"; tapping it opens
 * PlayHotelOrderActivity with the same orderId. A result code of "10014" sends the user to login
 * instead of showing data.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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

//酒店订单详情
public class HotelOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView hotelNameText;
    private TextView timeText;
    private TextView priceText;
    private TextView orderNoText;
    private TextView roomText;
    private TextView statusText;
    private TextView payButton;
    /**
     * Set from the "orderId" extra in initData and used both as the request body value and as the
     * extra forwarded to the payment screen, so it must be read before loadOrderInfo runs.
     */
    private String orderId;

    /**
     * Static reference to the latest instance, assigned in initView; nothing in this class resets
     * it.
     */
    public static Activity instance=null;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hotel_order_detail);
        instance=this;
        hotelNameText=(TextView)findViewById(R.id.tv_name);
        priceText=(TextView)findViewById(R.id.tv_price);
        statusText=(TextView)findViewById(R.id.tv_status);
        roomText=(TextView)findViewById(R.id.tv_room);
        timeText=(TextView)findViewById(R.id.tv_time);
        orderNoText=(TextView)findViewById(R.id.tv_order);

        payButton=(TextView)findViewById(R.id.tv_topay);
        payButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // getStringExtra returns null when the extra is absent, and that null is then put into the
        // request map unchanged.
        orderId= getIntent().getStringExtra("orderId");
        loadOrderInfo();
    }

    public void back(View view) {
        this.finish();
    }

    //加载订单详情
    private void loadOrderInfo(){
        // Shown before the request and dismissed at the start of both callbacks, so it closes on
        // success, server-error and network-failure paths alike.
        LoadingDialog.showProgress(this,"",true,null);

        HttpUtils httpClient=new HttpUtils();
        // A cache expiry of zero makes xUtils treat any cached response as already expired, so
        // each visit fetches the current order state.
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams params=new RequestParams();
        // If building the JSON body throws, the exception is only printed and the request is still
        // sent with whatever body was set so far.
        try {
            Map<String,String> datas=new HashMap<String,String>();
            datas.put("orderId",orderId);
            String json= JsonUtils.toJson(datas);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.app.example/hotel/getOrderInfo.html", params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject1 = new JSONObject(response.result);
                    // The envelope's "result" field is the status code: "10000" means success,
                    // "10014" means login is needed, and any other value shows the server's
                    // "resultDesc" text.
                    String code = jsonObject1.getString("result");
                    if ("10000".equals(code)) {
                        Log.d("RoomDetailActivity",response.result);
                        JSONObject item = jsonObject1.getJSONObject("data");
                        hotelNameText.setText(item.getString("hotelName"));
                        timeText.setText(item.getString("createTime"));
                        priceText.setText(item.getString("orderPrice"));
                        orderNoText.setText(item.getString("ordrNo"));
                        roomText.setText(item.getString("roomName"));
                        // Maps the orderStatus string to a label; for example "0" shows the
                        // awaiting-payment label and reveals the pay button, while "-1" shows the
                        // auto-cancelled label. Codes not listed, such as "3" or "4", leave the
                        // status text unchanged.
                        if("0".equals(item.getString("orderStatus"))){
                            statusText.setText("待付款");
                            payButton.setVisibility(View.VISIBLE);
                        }else if("1".equals(item.getString("orderStatus"))){
                            statusText.setText("已付款");
                        }else if("2".equals(item.getString("orderStatus"))){
                            statusText.setText("已完成");
                        }else if("5".equals(item.getString("orderStatus"))){
                            statusText.setText("退订");
                        }else if("6".equals(item.getString("orderStatus"))){
                            statusText.setText("退订成功");
                        }else if("7".equals(item.getString("orderStatus"))){
                            statusText.setText("退订失败");
                        }else if("-1".equals(item.getString("orderStatus"))){
                            statusText.setText("自动取消");
                        }

                    }else if("10014".equals(code)){
                        LoginHelper.toLogin(HotelOrderDetailActivity.this);
                    }else{
                        Toast.makeText(AppContext.getContext(), jsonObject1.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the pay button is registered with this listener, in initView.
            case R.id.tv_topay:
                Intent intent=new Intent(HotelOrderDetailActivity.this,PlayHotelOrderActivity.class);
                intent.putExtra("orderId",orderId);
                startActivity(intent);
                break;
        }
    }
}

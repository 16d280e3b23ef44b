/*
 * Collects a payment password, posts it with the order number and priority flag taken from the
 * launching Intent, and switches the screen to a success state when the server answers with result
 * code 10000. initView binds the views, initData reads the Intent extras, and onClick checks the
 * typed password before submitPayment sends it. The request uses the password, orderNo and
 * priority fields that onClick and initData fill in. On success it also finishes other payment
 * screens through their static references, and the two navigation buttons then lead home or to the
 * order list.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 支付密码
 */
public class PayPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText edtPassword;
    private TextView myOrderButton;
    private TextView homeButton;
    private TextView titleView;
    private TextView payButton;
    private LinearLayout paySuccessLayout;

    /**
     * The fields start empty. initData replaces orderNo and priority with the Intent extras, which
     * are null if the caller left them out. onClick sets password only after a non-empty check.
     */
    private String password = "";
    private String orderNo = "";
    private String priority = "";

    /**
     * Runs from onClick on the UI thread. The button is disabled and greyed first so a second tap
     * cannot send a duplicate payment while this one is in flight; both callbacks below restore
     * it.
     */
    private void submitPayment(){
        payButton.setEnabled(false);
        payButton.setText("正在支付...");
        payButton.setBackgroundResource(R.drawable.shape_cir_rect_grey);

        HttpUtils http = new HttpUtils();
        // The value 0L is passed before every request in these screens; what it controls lives in
        // HttpUtils and is not shown.
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("password",password);
            map.put("orderNo",orderNo);
            map.put("priority",priority);
            // If building the body throws, the stack trace is printed and the POST still goes out
            // with no body set.
            String paramStr = JsonUtils.buildRequestWithIds(map);
            StringEntity entity = new StringEntity(paramStr, "utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");

        }catch (Exception E){
            E.printStackTrace();
        }

        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,ApiUrls.paymentForOrderUrl,requestParams,new RequestCallBack<String>(){

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
                // The button is restored before parsing, so it is usable again even when the
                // response turns out to be unreadable and the catch below swallows the error.
                payButton.setEnabled(true);
                payButton.setText("确    定");
                payButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);

                try{
                    JSONObject obj = new JSONObject(httpResponse.result);
                    String result = obj.getString("result");
                    // Result 10000 finishes the earlier payment screens held in static fields, if
                    // they are still set, so this screen stays on top showing the success panel.
                    // Result 10014 hands over to LoginHelper.toLogin, and any other code shows the
                    // server's resultDesc.
                    if ("10000".equals(result)){
                        if (PayActivity.currentActivity5 != null){
                            PayActivity.currentActivity5.finish();
                        }
                        if (OrderToPayActivity.instance != null){
                            OrderToPayActivity.instance.finish();
                        }
                        titleView.setText("支付成功");
                        titleView.setTextColor(Color.RED);
                        paySuccessLayout.setVisibility(View.VISIBLE);
                    }else if ("10014".equals(result)){
                        LoginHelper.toLogin(PayPasswordActivity.this);
                    }else{
                        Toast.makeText(AppContext.getContext(), obj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {

                payButton.setEnabled(true);
                payButton.setText("确    定");
                payButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_pay);

        edtPassword = (EditText)this.findViewById(R.id.edt_passwor);
        myOrderButton = (TextView)this.findViewById(R.id.tv_myorder);
        myOrderButton.setOnClickListener(this);
        homeButton = (TextView)this.findViewById(R.id.tv_home);
        homeButton.setOnClickListener(this);
        titleView = (TextView)this.findViewById(R.id.tv_title);
        payButton = (TextView)this.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);
        paySuccessLayout = (LinearLayout)this.findViewById(R.id.ll_pay_success);

    }

    @Override
    protected void initData() {
        // Both extras arrive as strings: "orderNoList" fills orderNo and "isCheckBox" fills
        // priority. Each is sent unchanged in the payment body.
        orderNo = getIntent().getStringExtra("orderNoList");
        priority = getIntent().getStringExtra("isCheckBox");
    }

    public void back(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay:
                // Trimming means a password of only spaces counts as empty and is rejected here
                // without any request.
                password = edtPassword.getText().toString().trim();
                if("".equals(password)){
                    Toast.makeText(AppContext.getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                }else{
                    submitPayment();
                }
                break;
            case R.id.tv_home:
                // Tells the main screen, through the broadcast action in ApiUrls, to select tab
                // "0" before it is brought up.
                Intent intent = new Intent(ApiUrls.mainActivityBroadcast);
                intent.putExtra("tab", "0");
                sendBroadcast(intent);

                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_myorder:
                startActivity(new Intent(this, OrderActivity.class));
                // startActivity does not create the new OrderActivity right away, so
                // OrderActivity.current here still points at an earlier order screen. That screen
                // is closed so only the new one remains.
                if (OrderActivity.current != null){
                    OrderActivity.current.finish();
                }
                this.finish();
                break;
            default:
                break;
        }
    }
}

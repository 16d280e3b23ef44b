/*
 * Lets the user submit an offline payment for an order number passed in the Intent. initData reads
 * orderNo and calls loadOrderInfo, which shows the buyer's name, or disables the submit button for
 * good when the server rejects the order. onClick checks that the order name and price are filled,
 * then submitPayment posts orderNo, orderName and amount and closes the screen on success. Both
 * requests show a loading dialog, treat result "10000" as success, and treat "10014" as a prompt
 * to log in again.
 */
package com.dorremex.fanlemeapp.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

public class LinePayActivity extends BaseActivity implements View.OnClickListener{

    private TextView submitButton;
    private TextView buyerKeyView;
    private TextView buyerNameView;
    private EditText orderNameEdit;
    private EditText orderPriceEdit;
    /**
     * Read from the Intent in initData and sent with both requests; a missing extra leaves it
     * null.
     */
    private String orderNo="";//获取的订单号
    private String orderName="";//输入的订单名称
    /**
     * Kept as entered text; only emptiness is checked before sending.
     */
    private String amount="";//输入的金额数量


    /**
     * Posts {"orderNo": orderNo} to the buyer-info endpoint; cache expiry 0 makes each open fetch
     * a fresh reply.
     */
    private void loadOrderInfo(){
        LoadingDialog.showProgress(this,"",true,null);
        HttpUtils httpClient=new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams=new RequestParams();
        try{
            Map<String,Object> params=new HashMap<String,Object>();
            params.put("orderNo",orderNo);
            String jsonString= JsonUtils.toJson(params);
            StringEntity stringEntity=new StringEntity(jsonString, "utf-8");
            requestParams.setBodyEntity(stringEntity);
            requestParams.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.buyerInfoUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String errorMsg) {
                // 请求失败访问
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> httpResponse) {
                // 请求成功执行操作
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject=new JSONObject(httpResponse.result);
                    String result=jsonObject.getString("result");
                    if ("10000".equals(result)){
                        JSONObject jsonObject1=jsonObject.getJSONObject("data");
                        // The key label is set only on success, so it keeps its layout text when
                        // the order is rejected.
                        buyerKeyView.setText("买家账号:");
                        buyerNameView.setText(jsonObject1.getString("buyerName"));
                    }else if ("10014".equals(result)){//重新登录
                        LoginHelper.toLogin(LinePayActivity.this);
                    }else {
                        // Any other result greys and disables the button. submitPayment is only
                        // reached through that button, so nothing later re-enables it and the
                        // order cannot be submitted from this screen.
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.drawable.shape_cir_rect_grey);
                        Toast.makeText(AppContext.getContext(),jsonObject.getString("resultDesc"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Sends the order name and amount with orderNo. The button is disabled and relabelled while
     * the request runs, which blocks a second submission.
     */
    private void submitPayment(){
        LoadingDialog.showProgress(this,"",true,null);
        submitButton.setEnabled(false);
        submitButton.setText("正在提交...");
        submitButton.setBackgroundResource(R.drawable.shape_cir_rect_grey);
        HttpUtils httpClient=new HttpUtils();
        RequestParams requestParams=new RequestParams();
        try{
            Map<String,Object> params=new HashMap<String,Object>();
            params.put("orderNo",orderNo);
            params.put("orderName",orderName);
            params.put("amount",amount);
            String jsonString= JsonUtils.toJson(params);
            StringEntity stringEntity=new StringEntity(jsonString, "utf-8");
            requestParams.setBodyEntity(stringEntity);
            requestParams.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.offlinePayCommitOrderUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String errorMsg) {
                // 请求失败访问
                LoadingDialog.dismissCurrent();
                submitButton.setEnabled(true);
                submitButton.setText("提    交");
                submitButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> httpResponse) {
                // 请求成功执行操作
                LoadingDialog.dismissCurrent();
                // The button is restored before parsing, so after a rejected or unreadable reply
                // the user can fix the fields and try again.
                submitButton.setEnabled(true);
                submitButton.setText("提    交");
                submitButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                try {
                    JSONObject jsonObject=new JSONObject(httpResponse.result);
                    String result=jsonObject.getString("result");
                    if ("10000".equals(result)){
                        Toast.makeText(AppContext.getContext(),"提交成功",Toast.LENGTH_SHORT).show();
                        LinePayActivity.this.finish();
                    }else if ("10014".equals(result)){//重新登录
                        LoginHelper.toLogin(LinePayActivity.this);
                    }else {
                        Toast.makeText(AppContext.getContext(),jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Silences Android Lint's CutPasteId check, which flags findViewById calls that look copied
     * with the wrong id.
     */
    @SuppressLint("CutPasteId")
    @Override
    protected void initView() {
        setContentView(R.layout.activity_line_pay);
        buyerKeyView=(TextView)findViewById(R.id.tv_name_key);
        submitButton=(TextView)findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
        buyerNameView=(TextView)findViewById(R.id.tv_name);
        orderNameEdit=(EditText)findViewById(R.id.edt_order_name);
        orderPriceEdit=(EditText)findViewById(R.id.edt_order_price);
    }

    @Override
    protected void initData() {
        orderNo=getIntent().getStringExtra("orderNo");
        // The buyer lookup runs on every open; until it returns, the submit button stays enabled.
        loadOrderInfo();
    }

    public void back(View view){
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                // The name is checked before the price, so with both empty only the name toast
                // appears.
                orderName=orderNameEdit.getText().toString().trim();
                amount=orderPriceEdit.getText().toString().trim();
                if (!"".equals(orderName)){
                    if (!"".equals(amount)){
                        submitPayment();
                    }else {
                        Toast.makeText(AppContext.getContext(),"商品价格不能为空",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AppContext.getContext(),"商品名称不能为空",Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}

/*
 * Shows one consumption-integral product and lets the user pick a quantity and start an
 * application for it. initData reads the product id and a title from the Intent, then calls
 * loadDetail. loadDetail posts the id as JSON and fills the views and the fields leftAmount,
 * limitCount and buyTag from the reply. onClick uses those fields: the plus and minus icons keep
 * quantity between 1 and the smaller of the two limits, and the apply button either shows a notice
 * or opens TransactionPasswordActivity with the total cost. onStart fetches the detail again when
 * the shared ApiUrls.integralChanged flag is set, then clears it.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class IntegralListDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleView;
    private TextView nameView;
    private TextView priceView;
    private TextView countView;
    private TextView limitView;
    private TextView applyView;
    private ImageView reduceView;
    private ImageView plusView;
    private WebView webView;
    private ImageView imageView;
    /**
     * Static reference to the latest instance, set in initView; nothing in this class clears it
     * when the screen finishes.
     */
    public static Activity currentActivity2=null;
    private String productId="";
    /**
     * Stock left and per-user limit from the last detail reply. Both stay 0 until loadDetail
     * succeeds, so the plus icon cannot raise quantity before then.
     */
    private int leftAmount;
    private int limitCount;
    /**
     * Empty until the detail loads. "0" makes the apply button only show a notice, "1" makes it
     * open the payment-password screen, and any other value makes it do nothing.
     */
    private String buyTag="";
    /**
     * Chosen count, never below 1. The minus icon stops at 1 and the plus icon stops at the
     * smaller of leftAmount and limitCount.
     */
    private int quantity=1;

    /**
     * Posts {"id": productId} to the detail endpoint behind a loading dialog. When result is
     * "10000" it fills the views and the limit fields from data; "10014" sends the user to log in,
     * and any other code shows resultDesc.
     */
    private void loadDetail(){
        LoadingDialog.showProgress(this,"",true,null);
        HttpUtils httpClient=new HttpUtils();
        // Cache expiry 0 sends each call to the server, so a reload from onStart gets fresh stock
        // rather than a cached reply.
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams=new RequestParams();
        try{
            Map<String,Object> params=new HashMap<String,Object>();
            params.put("id",productId);
            String jsonString= JsonUtils.toJson(params);
            StringEntity stringEntity=new StringEntity(jsonString, "utf-8");
            requestParams.setBodyEntity(stringEntity);
            requestParams.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.consumptionIntegralDetailUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String errorMsg) {
                // 请求失败访问
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> httpResponse) {
                // 请求成功执行操作
                Log.d("html",httpResponse.result);
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject=new JSONObject(httpResponse.result);
                    String result=jsonObject.getString("result");
                    if ("10000".equals(result)){
                        JSONObject jsonObject1=jsonObject.getJSONObject("data");
                        ImageLoader.getInstance().display(imageView,jsonObject1.getString("imagePath"));
                        // Replaces the title that initData put in with the level name from the
                        // reply.
                        titleView.setText(jsonObject1.getString("levelName"));
                        nameView.setText(jsonObject1.getString("title"));
                        // onClick parses this text back to a double to compute the cost, so it
                        // must stay a bare number.
                        priceView.setText(""+jsonObject1.getDouble("price"));
                        limitView.setText("限申请："+jsonObject1.getString("limitCount")+"份");
                        buyTag=jsonObject1.getString("buyTag");
                        // With buyTag "0" the button stays enabled but grey, so a tap still
                        // reaches onClick and shows the "仅限…申请" notice instead of applying.
                        if ("0".equals(jsonObject1.getString("buyTag"))){
                            applyView.setEnabled(true);
                            applyView.setBackgroundResource(R.drawable.shape_cir_rect_grey);
                            applyView.setText("不可申请");
                        }else if ("1".equals(jsonObject1.getString("buyTag"))){//点击跳转
                            applyView.setEnabled(true);
                            applyView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                        }
                        // If either key is missing, getInt throws and the catch ends the update
                        // here, leaving the limits and the remark page unchanged.
                        leftAmount=jsonObject1.getInt("leftAmount");
                        limitCount=jsonObject1.getInt("limitCount");
                        // Renders the remark HTML directly; with a null base URL the page loads as
                        // about:blank, so relative links in it have no site to resolve against.
                        webView.loadDataWithBaseURL(null,jsonObject1.getString("remark"),"text/html","utf-8",null);
                    }else if ("10014".equals(result)){//重新登录
                        LoginHelper.toLogin(IntegralListDetailActivity.this);
                    }else {
                        Toast.makeText(AppContext.getContext(),jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void initView() {
        // Binds the views that initData and loadDetail use, so this must run before either of
        // them.
        setContentView(R.layout.activity_integral_list_detail);
        currentActivity2=this;
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.iv_name);
        priceView = (TextView) findViewById(R.id.iv_price);
        countView = (TextView) findViewById(R.id.tv_nums);
        reduceView = (ImageView) findViewById(R.id.iv_reduce);
        reduceView.setOnClickListener(this);
        plusView = (ImageView) findViewById(R.id.iv_plus);
        plusView.setOnClickListener(this);
        limitView = (TextView) findViewById(R.id.iv_max);
        applyView = (TextView) findViewById(R.id.iv_is_can);
        applyView.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.iv_img);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//webview支持javascript
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//默认居中适应
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        webSettings.setAppCacheEnabled(true);//启用缓存功能
        webSettings.setDomStorageEnabled(true);//启用localstorage功能
    }

    @Override
    protected void initData() {
        // Sent as-is to the server; a missing extra gives null, which goes into the request map.
        productId=getIntent().getStringExtra("id");
        countView.setText(""+quantity);
        // Shown until the detail arrives, and reused in the buyTag "0" notice in onClick.
        titleView.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        loadDetail();
    }

    public void back(View view){
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_reduce:
                if (quantity!=1){
                    quantity--;
                    countView.setText(""+quantity);
                }
                break;

            case R.id.iv_plus:
                // The cap is the smaller of the two limits. With leftAmount 5 and limitCount 3,
                // quantity stops at 3 silently. With leftAmount 2 and limitCount 3, the else
                // branch runs, quantity stops at 2, and the next tap shows "剩余数量为2".
                if (leftAmount>limitCount){
                    if (quantity<limitCount){
                        quantity++;
                        countView.setText(""+quantity);
                    }
                }else{
                    // Also reached when the two limits are equal, and before loading, when both
                    // are 0 and every tap only shows a remaining count of 0.
                    if (quantity<leftAmount){
                        quantity++;
                        countView.setText(""+quantity);
                    }else {
                        Toast.makeText(AppContext.getContext(),"剩余数量为"+leftAmount,Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.iv_is_can:
                if ("0".equals(buyTag)){//不可申请可见页面
                    Toast.makeText(AppContext.getContext(),"仅限"+getIntent().getStringExtra("title")+"申请",Toast.LENGTH_SHORT).show();
                }else if ("1".equals(buyTag)){//立即申请
                    Intent intent=new Intent(IntegralListDetailActivity.this,TransactionPasswordActivity.class);
                    // Total cost is quantity times the shown price; for example, 3 × 10.0 gives
                    // "所需支付积分：30.0". The product id goes as "type" and the quantity as a string.
                    Double price=Double.parseDouble(priceView.getText().toString().trim());
                    intent.putExtra("price","所需支付积分："+(quantity*price));
                    intent.putExtra("type",productId);
                    intent.putExtra("amount",""+quantity);
                    intent.putExtra("resource","applyConsumptionIntegral");
                    startActivity(intent);
                }
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // IntegralTransformationActivity sets this shared flag after a successful transfer. It is
        // cleared on every start, so a later start only reloads after another change.
        if (ApiUrls.integralChanged){
            loadDetail();
        }
        ApiUrls.integralChanged=false;
    }
}

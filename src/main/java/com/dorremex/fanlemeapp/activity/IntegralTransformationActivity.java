/*
 * Runs one of four integral operations, picked by the "option" Intent extra: 1 moves available
 * integral in, 2 moves consumption integral out to available, 3 requests a merchant withdrawal,
 * and 4 moves merchant integral to available. initData sets the labels and the shown balance for
 * the option. onClick checks that amount and password are filled, then calls submitTransfer with
 * the matching endpoint. On success submitTransfer sets the shared ApiUrls change flags and calls
 * loadIntegralInfo, which stores the new balances in UserSession and closes the screen. The submit
 * button is disabled while requests run and re-enabled when they end.
 */
package com.dorremex.fanlemeapp.activity;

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
import com.dorremex.fanlemeapp.util.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class IntegralTransformationActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleView;
    private TextView usableView;
    private TextView hintView;
    private TextView integralView;
    private TextView changeProView;
    private EditText priceEdit;
    private EditText passwordEdit;
    private TextView submitView;
    /**
     * Set once from the Intent. A value other than "1" to "4" leaves the layout's own labels and
     * makes submit do nothing.
     */
    private String optionType="";
    private String password="";
    private String usableAmount="";//可用金额
    /**
     * Read from the inputs on each tap and sent as strings; only emptiness is checked before
     * sending.
     */
    private String inputAmount="";//获取输入框的金额数量


    /**
     * Posts the amount and password to the given url: options 1 and 2 send the amount under
     * "count", and 3 and 4 send it under "amount". On success the button stays disabled until
     * loadIntegralInfo replies, so a second tap cannot send the transfer again while balances
     * refresh.
     */
    private void submitTransfer(String url){
        submitView.setEnabled(false);
        submitView.setText("正在转入...");
        submitView.setBackgroundResource(R.drawable.shape_cir_rect_grey);
        HttpUtils httpClient=new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams=new RequestParams();
        try{
            Map<String,Object> params=new HashMap<String,Object>();
            if ("1".equals(optionType)||"2".equals(optionType)){
                params.put("count",inputAmount);
            }else if ("3".equals(optionType)||"4".equals(optionType)){
                params.put("amount",inputAmount);
            }
            params.put("password",password);
            String jsonString= JsonUtils.toJson(params);
            StringEntity stringEntity=new StringEntity(jsonString, "utf-8");
            requestParams.setBodyEntity(stringEntity);
            requestParams.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String errorMsg) {
                // 请求失败访问
                submitView.setEnabled(true);
                submitView.setText("立刻转入");
                submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> httpResponse) {
                // 请求成功执行操作
                try {
                    JSONObject jsonObject=new JSONObject(httpResponse.result);
                    String result=jsonObject.getString("result");
                    if ("10000".equals(result)){
                        // Options 2 and 4 share the same toast; option 3 shows a "submitted"
                        // message rather than a transfer result.
                        if ("1".equals(optionType)){
                            Toast.makeText(AppContext.getContext(),"转入成功",Toast.LENGTH_SHORT).show();
                        }else if ("2".equals(optionType)||"4".equals(optionType)){
                            Toast.makeText(AppContext.getContext(),"转出成功",Toast.LENGTH_SHORT).show();
                        }else if ("3".equals(optionType)){
                            Toast.makeText(AppContext.getContext(),"提交成功",Toast.LENGTH_SHORT).show();
                        }
                        // Marks balances as changed for other screens; IntegralListDetailActivity
                        // reloads its detail in onStart when integralChanged is set.
                        ApiUrls.integralChanged=true;
                        ApiUrls.integralTransformed=true;
                        // The button is left disabled here; loadIntegralInfo re-enables it when
                        // its reply arrives.
                        loadIntegralInfo();
                    }else if ("10014".equals(result)){//重新登录
                        submitView.setEnabled(true);
                        submitView.setText("立刻转入");
                        submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                        LoginHelper.toLogin(IntegralTransformationActivity.this);
                    }else {
                        submitView.setEnabled(true);
                        submitView.setText("立刻转入");
                        submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                        Toast.makeText(AppContext.getContext(),jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    submitView.setEnabled(true);
                    submitView.setText("立刻转入");
                    submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Fetches the member account after a transfer, copies the three integral balances into
     * UserSession, and then finishes this screen.
     */
    private void loadIntegralInfo(){
        HttpUtils httpClient=new HttpUtils();
        RequestParams requestParams=new RequestParams();
        try{
            // No request fields are needed, so a null map is serialized as the body.
            String jsonString= JsonUtils.toJson((Map<String,Object>) null);
            StringEntity stringEntity=new StringEntity(jsonString, "utf-8");
            requestParams.setBodyEntity(stringEntity);
            requestParams.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.memberAccountUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String errorMsg) {
                // 请求失败访问
                submitView.setEnabled(true);
                submitView.setText("立刻转入");
                submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> httpResponse) {
                // 请求成功执行操作
                submitView.setEnabled(true);
                submitView.setText("立刻转入");
                submitView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                try {
                    JSONObject jsonObject=new JSONObject(httpResponse.result);
                    String result=jsonObject.getString("result");
                    if ("10000".equals(result)){
                        JSONObject jsonObject1=jsonObject.getJSONObject("data");
                        // Stored as the server's strings; initData shows them unchanged the next
                        // time this screen opens.
                        UserSession.setUserAvailableIntegral(jsonObject1.getString("availableIntegral"));
                        UserSession.setConsumptionIntegral(jsonObject1.getString("consumptionIntegral"));
                        UserSession.setMachIntegral(jsonObject1.getString("machIntegral"));
                        // Closes only after all three balances are saved. If any key is missing,
                        // getString throws and the screen stays open.
                        IntegralTransformationActivity.this.finish();
                    }else if ("10014".equals(result)){//重新登录
                        LoginHelper.toLogin(IntegralTransformationActivity.this);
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
        setContentView(R.layout.activity_integral_transformation);
        titleView = (TextView) findViewById(R.id.tv_title);
        usableView = (TextView) findViewById(R.id.tv_usable);
        hintView = (TextView) findViewById(R.id.view);
        integralView = (TextView) findViewById(R.id.tv_inte);
        changeProView = (TextView) findViewById(R.id.tv_change_pro);
        submitView = (TextView) findViewById(R.id.tv_submit);
        priceEdit = (EditText) findViewById(R.id.edt_change_price);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        submitView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        optionType=getIntent().getStringExtra("option");
        // Each option sets the title and the balance line, which is read from UserSession.
        if ("1".equals(optionType)){
            titleView.setText("从可用积分转入");
            usableAmount=UserSession.getUserAvailableIntegral();
            usableView.setText("可用积分： "+usableAmount);
        }else if ("2".equals(optionType)){
            titleView.setText("转出至可用积分");
            usableView.setText("消费积分： "+UserSession.getConsumptionIntegral());
        }else if ("3".equals(optionType)){
            // A withdrawal hides hintView and changeProView and relabels the amount field.
            hintView.setVisibility(View.GONE);
            changeProView.setVisibility(View.GONE);
            integralView.setText("提现积分：");
            titleView.setText("商户积分提现");
            usableView.setText("商户积分： "+UserSession.getMachIntegral());
        }else if ("4".equals(optionType)){
            titleView.setText("转出至可用积分");
            usableView.setText("商户积分： "+UserSession.getMachIntegral());
        }
    }
    public void back(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                // The amount is checked first, then the password; an empty field gets its own
                // toast and nothing is sent.
                inputAmount=priceEdit.getText().toString().trim();
                password=passwordEdit.getText().toString().trim();
                if (!"".equals(inputAmount)){
                    if (!"".equals(password)){
                        // The option picks the endpoint here, and submitTransfer picks the request
                        // key from the same option.
                        if ("1".equals(optionType)){
                            submitTransfer(ApiUrls.consumptionIntegralChangeIntoUrl);
                        }else if ("2".equals(optionType)){
                            submitTransfer(ApiUrls.consumptionIntegralChangeOutUrl);
                        }else if ("3".equals(optionType)){
                            submitTransfer(ApiUrls.applyMchWithdrawalsUrl);
                        }else if ("4".equals(optionType)){
                            submitTransfer(ApiUrls.transferAvailableIntegralUrl);
                        }
                    }else {
                        Toast.makeText(AppContext.getContext(),"交易密码不能为空",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AppContext.getContext(),"请输入转换数量",Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}

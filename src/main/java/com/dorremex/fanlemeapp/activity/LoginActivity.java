/*
 * Signs a user in by phone number and password. The login button reads both fields, rejects blank
 * input with a toast, and posts them as a JSON body to the login endpoint through xUtils
 * HttpUtils. On a success result, the response's user code, token and IM token go into
 * UserSession, and static refresh flags on ApiUrls are raised for other screens. The "type" extra
 * read in initData governs three paths: the back button, the hardware back key and a successful
 * login. For each, it decides whether to open MainActivity or just finish. Other taps open
 * password recovery, registration or a reset-notice web page.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView passwordResetNotice;
    private ImageView phoneClearButton;
    private LinearLayout forgetPasswordLayout;
    private LinearLayout registerLayout;

    /**
     * Trimmed field values captured on each login tap. login() reads these fields rather than the
     * views, so they must be set before it is called.
     */
    private String phone,password;
    /**
     * Value of the "type" intent extra. Only the exact string "other" makes back and successful
     * login finish this screen; anything else, including null, opens MainActivity.
     */
    private String loginType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        backButton=(ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        phoneEdit=(EditText)findViewById(R.id.edt_phone);
        passwordEdit=(EditText)findViewById(R.id.edt_password);
        loginButton=(TextView)findViewById(R.id.tv_login);
        loginButton.setOnClickListener(this);
        passwordResetNotice=(TextView)findViewById(R.id.tv_password_reset_notice);
        passwordResetNotice.setOnClickListener(this);
        phoneClearButton=(ImageView)findViewById(R.id.iv_phone_clear);
        phoneClearButton.setOnClickListener(this);
        forgetPasswordLayout=(LinearLayout)findViewById(R.id.ll_forget_password);
        forgetPasswordLayout.setOnClickListener(this);
        registerLayout=(LinearLayout)findViewById(R.id.ll_register);
        registerLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // getStringExtra returns null when the extra is absent, and the checks against "other"
        // treat null like any other non-"other" value.
        loginType=this.getIntent().getStringExtra("type");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                if(!"other".equals(loginType)){
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this,MainActivity.class));
                }else {
                    LoginActivity.this.finish();
                }
                break;
            case R.id.iv_phone_clear:
                phoneEdit.setText("");
                break;
            case R.id.tv_login:
                // Both values are trimmed, so input of only spaces counts as empty. The phone is
                // checked first, so with both fields empty only the phone toast appears.
                phone=phoneEdit.getText().toString().trim();
                password=passwordEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(phone)){
                    if(!TextUtils.isEmpty(password)){
                        login();
                    }else {
                        Toast.makeText(AppContext.getContext(),"密码不能为空",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(AppContext.getContext(),"手机号不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_forget_password:
                Intent forgetIntent=new Intent(LoginActivity.this,CheckPhoneActivity.class);
                // Marks the recovery flow with "from" set to "1" for CheckPhoneActivity.
                forgetIntent.putExtra("from","1");
                startActivity(forgetIntent);
                break;
            case R.id.ll_register:
                LoginActivity.this.startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
                break;
            case R.id.tv_password_reset_notice:
                Intent webIntent=new Intent(LoginActivity.this,SimpleWebViewActivity.class);
                webIntent.putExtra("title","老会员密码重置通知");
                webIntent.putExtra("url", WebUrls.memberNoteUrl);
                startActivity(webIntent);
                break;
        }
    }

    private void login(){
        // Disables and greys the button while the request runs so repeated taps cannot send a
        // second login; both callbacks restore it.
        loginButton.setEnabled(false);
        loginButton.setText("正在登录...");
        loginButton.setBackgroundResource(R.drawable.shape_cir_rect_grey);
        HttpUtils client=new HttpUtils();
        // A cache expiry of 0 keeps HttpUtils from answering this request from its cache.
        client.configCurrentHttpCacheExpiry(0L);
        RequestParams params=new RequestParams();
        // If building the JSON entity throws, the exception is only printed and the request is
        // still sent with whatever params then hold.
        try {
            Map<String,String> map=new HashMap<>();
            map.put("account",phone);
            map.put("password",password);
            String param= JsonUtils.toJson(map);
            params.setBodyEntity(new StringEntity(param,"utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST, ApiUrls.loginUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loginButton.setEnabled(true);
                loginButton.setText("登    录");
                loginButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                // Any network or HTTP failure shows the shared ApiUrls.noticeMessage rather than a
                // specific error.
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringHttpResponse) {
                // The response body carries the session tokens, so it is not logged
                Log.d("LoginActivity","login response received");
                // The button is restored before parsing, so it is usable again even if the JSON
                // below fails.
                loginButton.setEnabled(true);
                loginButton.setText("登    录");
                loginButton.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                JSONObject resultObject=null;
                try {
                    resultObject=new JSONObject(stringHttpResponse.result);
                    // Only a result equal to the string "10000" counts as success; any other value
                    // shows the server's resultDesc. Example: a body with result "10000" and a
                    // data object holding userCode, token and imToken stores all three in
                    // UserSession.
                    if("10000".equals(resultObject.getString("result"))){
                        //登录成功
                        ApiUrls.cartCountNeedsRefresh=true;
                        ApiUrls.headImageChanged=true;
                        ApiUrls.imNeedsConnect=true;
                        ApiUrls.conversationListNeeded=true;
                        ApiUrls.orderNeedsRefresh=true;
                        ApiUrls.cartNeedsRefresh=true;
                        ApiUrls.userInfoNeedsRefresh=true;
                        UserSession.setGroupRefreshFlag("1");
                        // Each getString throws if data or a key is missing. The catch then ends
                        // the branch, so the flags and any session fields set before the failing
                        // line stay set.
                        UserSession.setUserId(resultObject.getJSONObject("data").getString("userCode"));
                        UserSession.setUserToken(resultObject.getJSONObject("data").getString("token"));
                        UserSession.setIMToken(resultObject.getJSONObject("data").getString("imToken"));
                        // Same routing rule as the back button: only "other" returns to the
                        // caller, otherwise MainActivity is opened.
                        if(!"other".equals(loginType)){
                            Intent mainIntent=new Intent(LoginActivity.this,MainActivity.class);
                            LoginActivity.this.startActivity(mainIntent);

                        }else {
                            LoginActivity.this.finish();
                        }
                    }else {
                        Toast.makeText(AppContext.getContext(),resultObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key with the same rule as the back button and returns false without
        // calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!"other".equals(loginType)){
                LoginActivity.this.startActivity(new Intent(LoginActivity.this,MainActivity.class));
            }else {
                LoginActivity.this.finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen refills the phone field from
        // UserSession, replacing typed text, unless the stored mobile is the empty string.
        if(!"".equals(UserSession.getMobile())){
            phoneEdit.setText(UserSession.getMobile());
        }
    }
}

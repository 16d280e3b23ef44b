/*
 * Resets a password after confirming a phone number with an SMS code. The send-code button
 * validates the number, starts a 60-second countdown and posts the mobile to the validate-code
 * endpoint. The next button checks the phone, the code and two matching passwords of at least six
 * characters, posts them to the reset endpoint and finishes on success. The countdown runs as a
 * Handler message that reposts itself each second until it reaches zero. When launched with "from"
 * set to "2", the title and type come from the intent and the phone field is locked to the
 * session's mobile.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.dorremex.fanlemeapp.util.PhoneValidator;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;

    private EditText phoneEdit;

    private EditText checkCodeEdit;

    private EditText passwordEdit;

    private EditText rePasswordEdit;

    private TextView sendCodeView;

    private TextView nextView;

    private TextView titleView;

    /**
     * Sent as the type field of the reset request: the intent's value when from is "2", otherwise
     * "0".
     */
    private String type;

    /**
     * These fields are filled from the edit texts in onClick just before each request, so requests
     * carry trimmed values.
     */
    private String phone;

    private String checkCode;

    private String password;

    private String rePassword;

    /**
     * Requests an SMS code for the current phone field. The body always uses type "2", whatever
     * the type field holds. The caller starts the countdown before this runs, so the countdown
     * keeps going whether the send succeeds or fails.
     */
    private void sendCheckCode() {
        LoadingDialog.showProgress(CheckPhoneActivity.this, "", true, null);
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();

        try {
            Map map = new HashMap();
            map.put("mobile", phone);
            map.put("type", "2");
            String jsonStr = JsonUtils.toJson(map);
            StringEntity stringEntity = new StringEntity(jsonStr, "utf-8");
            params.setBodyEntity(stringEntity);
            params.setContentType("application/json");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 手机验证.
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.validateCodeUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadingDialog.dismissCurrent();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LoadingDialog.dismissCurrent();
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            String result = obj.getString("result");
                            // Only result 10000 counts as sent; any other result shows the
                            // server's resultDesc.
                            if ("10000".equals(result)) {
                                Toast.makeText(AppContext.getContext(), "发送成功",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = obj.getString("resultDesc");
                                Toast.makeText(AppContext.getContext(), msg,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts phone, password, code and type together. Nothing is validated here, so callers must
     * run the onClick checks first.
     */
    private void submitPassword() {
        LoadingDialog.showProgress(CheckPhoneActivity.this, "", true, null);
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();

        try {
            Map map = new HashMap();
            map.put("mobile", phone);
            map.put("password", password);
            // The key is sent exactly as spelled here in the JSON body.
            map.put("volidateCode", checkCode);
            map.put("type", type);
            String jsonStr = JsonUtils.toJson(map);
            StringEntity stringEntity = new StringEntity(jsonStr, "utf-8");
            params.setBodyEntity(stringEntity);
            params.setContentType("application/json");

        } catch (Exception e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.resetPasswordUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LoadingDialog.dismissCurrent();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LoadingDialog.dismissCurrent();
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            String result = obj.getString("result");


                            if ("10000".equals(result)) {

                                Toast.makeText(AppContext.getContext(), "密码设置成功",
                                        Toast.LENGTH_SHORT).show();
                                // Closing on success returns to the previous screen; on failure
                                // the form stays filled for another try.
                                finish();

                            } else {
                                String msg = obj.getString("resultDesc");
                                Toast.makeText(AppContext.getContext(), msg,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_check_phone);
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        checkCodeEdit = (EditText) findViewById(R.id.edt_check_number);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        rePasswordEdit = (EditText) findViewById(R.id.edt_repassword);
        titleView = (TextView) findViewById(R.id.tv_title);
        sendCodeView = (TextView) findViewById(R.id.iv_send_check_number);
        sendCodeView.setOnClickListener(this);
        nextView = (TextView) findViewById(R.id.tv_next);
        nextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        // Only from "2" locks the phone field. A disabled EditText still returns its text, so
        // onClick reads the session mobile from it.
        if ("2".equals(intent.getStringExtra("from"))) {
            titleView.setText(intent.getStringExtra("title"));
            type = intent.getStringExtra("type");
            phoneEdit.setEnabled(false);
            phoneEdit.setText(UserSession.getMobile());
        }else {
            type = "0";
        }
    }

    /**
     * Seconds left before the send-code button is enabled again; the Handler and the three
     * countdown methods all share it.
     */
    int countdown = 60;

    /**
     * Each message arrives one second after updateCountdown posted it. It either ticks the count
     * down and reposts, or at zero restores the button and stops reposting. Starting from 60, the
     * label shows 60 down to 0 and the button comes back after about 61 seconds.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (countdown == 0) {
                resetCountdown();
            } else {
                countdown--;
                CheckPhoneActivity.this.updateCountdown();
            }
        }
    };

    /**
     * Disables the button before the first tick, so a second tap cannot start another request and
     * a second message chain.
     */
    public void startCountdown(){
        countdown = 60;
        updateCountdown();
        sendCodeView.setBackgroundResource(R.drawable.shape_cir_rect_grey);
        sendCodeView.setClickable(false);
        sendCodeView.setEnabled(false);
    }

    /**
     * Posts no message, which ends the tick chain.
     */
    public void resetCountdown(){
        sendCodeView.setBackgroundResource(R.drawable.shape_cir_rect_blue);
        sendCodeView.setText("重获验证码");
        sendCodeView.setClickable(true);
        sendCodeView.setEnabled(true);
    }

    /*
     *  更新倒计时
     */
    public void updateCountdown() {
        sendCodeView.setText(countdown + "秒后重新获取");
        // what is set to 1, but handleMessage ignores it, so every delayed message acts as one
        // tick.
        Message message = new Message();
        message.what = 1;
        timerHandler.sendMessageDelayed(message, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.iv_send_check_number:
            phone = phoneEdit.getText().toString().trim();
            // The countdown and the request start only when the phone number is non-empty and
            // passes PhoneValidator.isValid.
            if (!TextUtils.isEmpty(phone)) {
                if (PhoneValidator.isValid(phone)) {
                    startCountdown();
                    sendCheckCode();
                } else {
                    Toast.makeText(AppContext.getContext(), "手机号错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AppContext.getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.tv_next:
            phone = phoneEdit.getText().toString().trim();
            checkCode = checkCodeEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            rePassword = rePasswordEdit.getText().toString().trim();

            // The checks run in this order and stop at the first failure, each with its own toast:
            // phone empty, phone invalid, code empty, either password empty, either shorter than
            // six characters, then a mismatch.
            if (!TextUtils.isEmpty(phone)) {
                if (PhoneValidator.isValid(phone)) {
                    if (!TextUtils.isEmpty(checkCode)) {
                        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(rePassword)) {
                            // length() > 5 means at least six characters after trimming; e.g.
                            // "abc12" fails while "abc123" passes.
                            if (password.length() > 5 && rePassword.length() > 5) {
                                if (password.equals(rePassword)) {
                                    submitPassword();
                                } else {
                                    Toast.makeText(AppContext.getContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AppContext.getContext(), "密码长度至少为6位数", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AppContext.getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AppContext.getContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppContext.getContext(), "手机号错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AppContext.getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}

/*
 * Collects a phone number, an SMS verification code, a password typed twice and an inviter code,
 * checks them on the device, and posts them as JSON to the registration endpoint. Tapping the
 * send-code view first validates the phone. It then starts a 60-second countdown, driven by a
 * main-thread Handler that keeps re-posting a delayed message to itself, and posts the mobile to
 * the verification-code endpoint. onClick copies the form values into fields that sendCheckNumber
 * and register read later, so onClick must assign them before either request is built. Both
 * requests show a LoadingDialog that their callbacks dismiss, and a successful registration saves
 * the mobile through UserSession and closes the screen.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.PhoneValidator;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * initView and initData override BaseActivity hooks. The activity itself is the click listener for
 * the back, terms link, send-code and next views.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvProtocol, tvNext, tvSendCheckNumber;
    private EditText etPassword, etRePassword, etInviterCode, etPhone, etCheckNumber;
    private CheckBox ckbRegister;

    /**
     * These are trimmed copies of the inputs, taken on each click. They hold the last values read,
     * not the live text of the EditTexts.
     */
    private String mobile, validateCode, password, rePassword, inviterMobile;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);
        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvProtocol.setOnClickListener(this);
        etPassword = (EditText) findViewById(R.id.edt_password);
        etRePassword = (EditText) findViewById(R.id.edt_repassword);
        etInviterCode = (EditText) findViewById(R.id.edt_code);

        etPhone = (EditText) findViewById(R.id.edt_phone);
        etCheckNumber = (EditText) findViewById(R.id.edt_check_number);
        tvSendCheckNumber = (TextView) findViewById(R.id.iv_send_check_number);

        ckbRegister = (CheckBox) findViewById(R.id.ckb_register);
        tvSendCheckNumber.setOnClickListener(this);

        tvNext = (TextView) findViewById(R.id.tv_next);
        tvNext.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // setChecked runs before the listener is attached, so the initial checked state does not
        // fire onCheckedChanged and tvNext keeps the look the layout gives it.
        ckbRegister.setChecked(true);
        ckbRegister.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the agreement box greys out and disables the next button, so
                // registration can only be submitted while the box is checked.
                if (isChecked) {
                    tvNext.setBackgroundResource(R.drawable.shape_cir_rect_blue);
                    LoginHelper.setButtonEnabled(tvNext, true);

                } else {
                    tvNext.setBackgroundResource(R.drawable.shape_cir_rect_grey);
                    LoginHelper.setButtonEnabled(tvNext, false);
                }
            }
        });

    }


    /**
     * Counts the seconds left before the send-code view is re-enabled. Only startCountdown resets
     * it, and only the Handler below decrements it.
     */
    int countdown = 60;

    /**
     * Locks the send-code view and shows the first tick at once. It is called before the request
     * is sent, so the countdown runs whether or not the code request succeeds.
     */
    public void startCountdown() {
        countdown = 60;
        updateCountdown();
        tvSendCheckNumber.setBackgroundResource(R.drawable.shape_cir_rect_grey);
        tvSendCheckNumber.setClickable(false);
        tvSendCheckNumber.setEnabled(false);
    }

    /**
     * Restores the send-code view to blue, clickable and enabled, with a retry label, once the
     * count has run out.
     */
    public void onCountdownFinished() {
        tvSendCheckNumber.setBackgroundResource(R.drawable.shape_cir_rect_blue);
        tvSendCheckNumber.setText("重获验证码");
        tvSendCheckNumber.setClickable(true);
        tvSendCheckNumber.setEnabled(true);
    }

    /**
     * Shows the current count and schedules the next tick one second later. handleMessage does not
     * check the message code, so any message that reaches this Handler counts as a tick.
     */
    public void updateCountdown() {
        tvSendCheckNumber.setText(countdown + "秒后重新获取");
        Message m = new Message();
        m.what = 1;
        handler.sendMessageDelayed(m, 1000);
    }


    /**
     * A Handler created with no Looper argument binds to the thread that constructs the activity,
     * so ticks run on the UI thread and may touch views. Trace: startCountdown shows 60, each tick
     * lowers the count by one down to 0, and the tick after 0 is shown calls onCountdownFinished.
     * The view stays locked for about 61 seconds.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (countdown == 0) {
                // Do countdown finished
                onCountdownFinished();
            } else {
                // Countdown interval
                countdown--;
                updateCountdown();
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Only the terms-link branch uses intent.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_send_check_number:
                // The phone is checked for emptiness first, then for format through
                // PhoneValidator. Only a valid number starts the countdown and sends the request.
                mobile = etPhone.getText().toString().trim();
                if (!TextUtils.isEmpty(mobile)) {
                    if (PhoneValidator.isValid(mobile)) {
                        startCountdown();
                        sendCheckNumber();
                    } else {
                        Toast.makeText(AppContext.getContext(), "手机号错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppContext.getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_next:
                // All five inputs are trimmed and stored before any check, because register()
                // reads these fields. Leading or trailing spaces in the passwords are dropped.
                mobile = etPhone.getText().toString().trim();
                validateCode = etCheckNumber.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                rePassword = etRePassword.getText().toString().trim();
                inviterMobile = etInviterCode.getText().toString().trim();


                // The checks run in this order: phone empty, phone format, code empty, either
                // password empty, password length, passwords match, inviter code empty. The first
                // check that fails shows its toast, and nothing is sent.
                if (!TextUtils.isEmpty(mobile)) {
                    if (PhoneValidator.isValid(mobile)) {

                        if (!TextUtils.isEmpty(validateCode)) {
                            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(rePassword)) {
                                // A length greater than 5 means at least six characters after
                                // trimming. For example, "abc12" (5) is refused and "abc123" (6)
                                // passes.
                                if (password.length() > 5 && rePassword.length() > 5) {
                                    if (password.equals(rePassword)) {
                                        if (!TextUtils.isEmpty(inviterMobile)) {
                                            register();
                                        } else {
                                            Toast.makeText(AppContext.getContext(), "邀请码不能为空", Toast.LENGTH_SHORT).show();
                                        }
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
            case R.id.tv_protocol:
                // Opens the terms page in the shared web view screen, passing the title and URL as
                // extras.
                intent = new Intent(RegisterActivity.this, CommonWebViewActivity.class);
                intent.putExtra("title", "用户条款");
                intent.putExtra("url", WebUrls.licenceUrl);
                startActivity(intent);
                break;
        }
    }

    private void sendCheckNumber() {

        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            Map<String, String> paramsInfo = new HashMap<>();
            paramsInfo.put("mobile", mobile);//用户名
            paramsInfo.put("type", "1");
            // The map is serialised to JSON and sent as a UTF-8 body with an application/json
            // content type, not as form fields. An exception here is only printed, and the send
            // below still runs.
            String jsonParams = JsonUtils.toJson(paramsInfo);
            StringEntity stringEntity = new StringEntity(jsonParams, "utf-8");
            params.setBodyEntity(stringEntity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.validateCodeUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String message) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringHttpResponse) {
                // The dialog is dismissed before parsing, so a malformed body leaves no dialog
                // open. The parse error is caught and only printed.
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(stringHttpResponse.result);
                    String result = jsonObject.getString("result");
                    // Only a result string equal to "10000" takes the success branch. Any other
                    // value shows the server's resultDesc text.
                    if ("10000".equals(result)) {
                        Toast.makeText(AppContext.getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        String resultDesc = jsonObject.getString("resultDesc");
                        Toast.makeText(AppContext.getContext(), resultDesc, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the fields stored by the last next-button click. The verification code goes under the
     * key volidateCode, spelled as in the request map.
     */
    private void register() {

        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            Map<String, String> paramsInfo = new HashMap<>();
            paramsInfo.put("mobile", mobile);//用户名
            paramsInfo.put("password", password); //密码
            paramsInfo.put("volidateCode", validateCode); //验证码
            paramsInfo.put("inviterMobile", inviterMobile); //邀请码

            String jsonParams = JsonUtils.toJson(paramsInfo);
            StringEntity stringEntity = new StringEntity(jsonParams, "utf-8");
            params.setBodyEntity(stringEntity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.registerUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String message) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringHttpResponse) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(stringHttpResponse.result);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        Toast.makeText(AppContext.getContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        // On success, the mobile is stored through UserSession before the activity
                        // is finished. Any other result keeps the form open and shows the server
                        // message.
                        UserSession.saveMobile(mobile);
                        RegisterActivity.this.finish();
                    } else {
                        String resultDesc = jsonObject.getString("resultDesc");
                        Toast.makeText(AppContext.getContext(), resultDesc, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

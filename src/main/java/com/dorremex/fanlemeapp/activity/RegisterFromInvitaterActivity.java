/*
 * Registers a user invited through a key that arrives in the launching Intent. The key is first
 * sent to a referee-info endpoint to show the inviter's name, then used as the inviter value when
 * the form is posted. Otherwise the flow matches ordinary registration: phone, SMS code and a
 * repeated password are checked on the device, the send-code view starts a 60-second countdown
 * driven by a self-re-posting Handler, and the requests post JSON bodies. onClick copies the
 * inputs into fields that register() reads, and initData must set inviterKey before
 * loadInviterName or register use it.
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
 * This screen has no inviter input field; the inviter comes only from the Intent extra.
 */
public class RegisterFromInvitaterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    /**
     * tvInviter only displays the name returned for inviterKey. It takes no input and has no click
     * listener.
     */
    private TextView tvProtocol, tvNext, tvSendCheckNumber, tvInviter;
    private EditText etPassword, etRePassword, etPhone, etCheckNumber;
    private CheckBox ckbRegister;

    /**
     * inviterKey is set once from the Intent. The other four fields are overwritten on each
     * next-button click.
     */
    private String inviterKey, mobile, validateCode, password, rePassword;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_register_invitater);
        ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(this);

        tvInviter = (TextView) findViewById(R.id.tv_invitater);

        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvProtocol.setOnClickListener(this);
        etPassword = (EditText) findViewById(R.id.edt_password);
        etRePassword = (EditText) findViewById(R.id.edt_repassword);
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
        // getStringExtra returns null when the launching Intent has no inviterKey extra. That
        // value then goes into both the lookup body and the register body.
        inviterKey = getIntent().getStringExtra("inviterKey");

        // Runs before the checkbox is set up. The request is asynchronous, so the rest of initData
        // continues while the name loads.
        loadInviterName();

        // The listener is attached after setChecked, so the initial checked state does not fire
        // it.
        ckbRegister.setChecked(true);
        ckbRegister.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The next button is blue and enabled only while the agreement box is checked.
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
     * Holds the seconds remaining. startCountdown resets it, and only handleMessage decrements it.
     */
    int countdown = 60;

    /**
     * Locks the send-code view and shows the first tick immediately. Here only the text and the
     * enabled state change; the background is left as it is.
     */
    public void startCountdown() {
        countdown = 60;
        updateCountdown();
        tvSendCheckNumber.setClickable(false);
        tvSendCheckNumber.setEnabled(false);
    }

    /**
     * Re-enables the send-code view with a retry label, on the tick that finds countdown at 0.
     */
    public void onCountdownFinished() {
        tvSendCheckNumber.setText("重获验证码");
        tvSendCheckNumber.setClickable(true);
        tvSendCheckNumber.setEnabled(true);
    }

    /**
     * Each call queues exactly one delayed message, so the chain continues only while
     * handleMessage keeps calling back here.
     */
    public void updateCountdown() {
        tvSendCheckNumber.setText(countdown + "秒后重新获取");
        Message m = new Message();
        m.what = 1;
        handler.sendMessageDelayed(m, 1000);
    }


    /**
     * Bound to the Looper of the constructing thread, so ticks run on the UI thread. Trace: 60 is
     * shown at the start, ticks then show 59 down to 0 one second apart, and the next tick calls
     * onCountdownFinished, about 61 seconds in all.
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
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_send_check_number:
                // A non-empty, valid phone starts the countdown before the code request is sent,
                // so the view stays locked even if the request fails.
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
                // No inviter input is read here; register() sends inviterKey instead.
                mobile = etPhone.getText().toString().trim();
                validateCode = etCheckNumber.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                rePassword = etRePassword.getText().toString().trim();


                // The checks run in this order: phone empty, phone format, code empty, either
                // password empty, length, match. The first failure shows its toast and no request
                // is made.
                if (!TextUtils.isEmpty(mobile)) {
                    if (PhoneValidator.isValid(mobile)) {

                        if (!TextUtils.isEmpty(validateCode)) {
                            if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(rePassword)) {
                                // Both passwords need more than five characters after trimming.
                                // For example, "pass1" (5) is refused and "pass12" (6) is
                                // accepted.
                                if (password.length() > 5 && rePassword.length() > 5) {
                                    if (password.equals(rePassword)) {
                                        register();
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
                // Opens the terms page in the shared web view with title and URL extras.
                intent = new Intent(RegisterFromInvitaterActivity.this, CommonWebViewActivity.class);
                intent.putExtra("title", "用户条款");
                intent.putExtra("url", WebUrls.licenceUrl);
                startActivity(intent);
                break;
        }
    }

    private void sendCheckNumber() {

        // The dialog shown here is dismissed in both callbacks below.
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            Map<String, String> paramsInfo = new HashMap<>();
            paramsInfo.put("mobile", mobile);//用户名
            paramsInfo.put("type", "1");
            // The body is JSON encoded as UTF-8 with an application/json content type. An
            // exception while building it is printed, and the send still goes ahead.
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
                // Dismissed before parsing, so a parse failure, which is caught and printed,
                // leaves no dialog on screen.
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(stringHttpResponse.result);
                    String result = jsonObject.getString("result");
                    // Only a result of "10000" takes the success branch. Otherwise the resultDesc
                    // from the response is shown.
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
     * Sends the fields stored by the last next-button click, plus inviterKey under the
     * inviterMobile key. The code goes under volidateCode, spelled as in the map.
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
            paramsInfo.put("inviterMobile", inviterKey); //邀请码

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
                    // Success shows a toast, stores the mobile through UserSession and closes this
                    // activity. Any other result keeps the form open with the server message.
                    if ("10000".equals(result)) {
                        Toast.makeText(AppContext.getContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        UserSession.saveMobile(mobile);
                        RegisterFromInvitaterActivity.this.finish();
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
     * Looks up the inviter for inviterKey and, on success, fills tvInviter with data.name. It runs
     * once, from initData.
     */
    private void loadInviterName() {
        {

            LoadingDialog.showProgress(this, "", true, null);
            HttpUtils httpClient = new HttpUtils();
            RequestParams params = new RequestParams();
            try {
                Map<String, String> paramsInfo = new HashMap<>();
                paramsInfo.put("key", inviterKey);

                String jsonParams = JsonUtils.toJson(paramsInfo);
                StringEntity stringEntity = new StringEntity(jsonParams, "utf-8");
                params.setBodyEntity(stringEntity);
                params.setContentType("application/json");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The body carries only the key. The endpoint URL is written inline here instead of
            // coming from ApiUrls.
            httpClient.send(HttpRequest.HttpMethod.POST, "http://api.service.example/sales/getrefereeInfo.html", params, new RequestCallBack<String>() {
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

                            // A success response must contain a data object with a name string. If
                            // either is missing, the JSONException is caught and tvInviter keeps
                            // its layout text.
                            JSONObject object = jsonObject.getJSONObject("data");
                            tvInviter.setText(object.getString("name"));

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
}

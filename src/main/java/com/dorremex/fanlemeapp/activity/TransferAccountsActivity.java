/*
 * Transfers part of the member's available balance to another member, found by mobile number.
 * initData shows the balance stored in UserSession. onClick checks the three fields in order and
 * passes them to transfer, which posts them as JSON behind a loading dialog. On success the
 * returned balance replaces the stored one and the screen closes; result 10014 opens login, and
 * any other result shows the server's resultDesc.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 预存款转账：转给另一会员（按手机号）
 */
public class TransferAccountsActivity extends BaseActivity implements View.OnClickListener {

    private TextView balanceText;
    private EditText mobileEdit;
    private EditText priceEdit;
    private EditText passwordEdit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_transfer_accounts);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        priceEdit = (EditText) findViewById(R.id.edt_price);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The balance comes from the stored session value, not from the server, so it is only as
        // current as the last screen that stored it.
        balanceText.setText(UserSession.getUserAvailableIntegral());
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        String mobile = mobileEdit.getText().toString().trim();
        String amount = priceEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Only the first empty field is reported. For example, an empty mobile and an empty amount
        // show only the mobile message.
        if ("".equals(mobile)) {
            Toast.makeText(AppContext.getContext(), "请输入对方手机号", Toast.LENGTH_SHORT).show();
        } else if ("".equals(amount)) {
            Toast.makeText(AppContext.getContext(), "请输入转账金额", Toast.LENGTH_SHORT).show();
        } else if ("".equals(password)) {
            Toast.makeText(AppContext.getContext(), "交易密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The amount is sent as typed; its format and range are left to the server.
            transfer(mobile, amount, password);
        }
    }

    /**
     * On success the balance the reply gives is stored, so HandCardActivity shows it on return.
     */
    private void transfer(String mobile, String amount, String password) {
        LoadingDialog.showProgress(this, "", false, null);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobile", mobile);
            map.put("amount", amount);
            map.put("password", password);
            params.setBodyEntity(new StringEntity(JsonUtils.toJson(map), "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, ApiUrls.transferAccountsUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed first, so every reply closes it, a parse error included.
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String result = json.getString("result");
                    if ("10000".equals(result)) {
                        // If data or availableIntegral is missing, the catch skips the toast and
                        // finish, and the screen stays open with the stored balance unchanged.
                        UserSession.setUserAvailableIntegral(json.getJSONObject("data").getString("availableIntegral"));
                        Toast.makeText(AppContext.getContext(), "转账成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(TransferAccountsActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A network failure keeps the entered values, so the transfer can be sent again.
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

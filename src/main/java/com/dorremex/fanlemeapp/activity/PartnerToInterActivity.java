/*
 * Exchanges partner records for points. After checking that a trading password was typed, onClick
 * posts the project id, the id sequence from the intent and the password to the exchange endpoint.
 * The submit button is disabled before the request and enabled again in both callbacks. On success
 * the shared ApiUrls.needRefresh flag is raised and the screen closes; result 10014 opens login,
 * and any other result shows the server's resultDesc.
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
 * 合伙人记录兑换积分：项目 "id"，记录 "idSeq"（逗号分隔，"-1" 为全部），凭交易密码
 */
public class PartnerToInterActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit;
    private TextView submitButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_exchange);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        String password = passwordEdit.getText().toString().trim();
        // Only emptiness is checked here; the server decides whether the password is right.
        if ("".equals(password)) {
            Toast.makeText(AppContext.getContext(), "交易密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled until the reply, so one exchange is not sent twice.
        submitButton.setEnabled(false);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            // Both extras are passed through as they are; a missing extra puts a null value in the
            // map, and JsonUtils decides how it is written.
            map.put("projectId", getIntent().getStringExtra("id"));
            map.put("idSeq", getIntent().getStringExtra("idSeq"));
            map.put("password", password);
            params.setBodyEntity(new StringEntity(JsonUtils.toJson(map), "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, ApiUrls.exchangePartnerToIntegralUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The button is enabled again before parsing, so a malformed reply also leaves it
                // usable.
                submitButton.setEnabled(true);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String result = json.getString("result");
                    if ("10000".equals(result)) {
                        // WelfarePartnerActivity reloads its records on its next start.
                        ApiUrls.needRefresh = true;
                        Toast.makeText(AppContext.getContext(), "兑换成功", Toast.LENGTH_SHORT).show();
                        // The screen closes only after the flag is raised, so the records screen
                        // reloads as the user returns to it.
                        finish();
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(PartnerToInterActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A network failure enables the button again, so the same exchange can be retried.
                submitButton.setEnabled(true);
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

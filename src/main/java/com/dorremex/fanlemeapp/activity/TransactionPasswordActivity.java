/*
 * Collects a trading password and sends it to one of four endpoints, chosen by the "resource"
 * extra. submit builds the body, locks the button through setSubmitting and posts the request. On
 * success it raises the matching shared flag or closes WithdrawalsActivity; then
 * storeFiguresAndFinish fetches member info, stores the balances and rank in UserSession and
 * closes the screen. Every error path unlocks the button again, while the success path keeps it
 * locked until the screen is gone.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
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
 * 输入交易密码并确认。"resource" 决定操作：upgrade 升级，LinePay 线下付款（type 为订单号），
 * Withdrawals 提现（type 为金额），applyConsumptionIntegral 申领消费券（type 为商品 Id，amount 为数量）
 */
public class TransactionPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitButton;
    private EditText passwordEdit;
    /**
     * Read once in initData, then used both to build the request and to choose the follow-up on
     * success.
     */
    private String resource;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_transaction_password);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        resource = getIntent().getStringExtra("resource");
        ((TextView) findViewById(R.id.tv_price)).setText(getIntent().getStringExtra("price"));
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        String password = passwordEdit.getText().toString().trim();
        if ("".equals(password)) {
            Toast.makeText(AppContext.getContext(), "请输入交易密码", Toast.LENGTH_SHORT).show();
        } else {
            submit(password);
        }
    }

    /**
     * The button's enabled state, label and background always change together, so the single flag
     * describes the whole look.
     */
    private void setSubmitting(boolean submitting) {
        submitButton.setEnabled(!submitting);
        submitButton.setText(submitting ? "正在提交..." : "确    定");
        submitButton.setBackgroundResource(submitting ? R.drawable.shape_cir_rect_grey : R.drawable.shape_cir_rect_blue);
    }

    /**
     * The button stays disabled while the request runs, so a second tap cannot send it twice.
     */
    private void submit(String password) {
        Intent intent = getIntent();
        // Upgrade is the default: any resource not matched below, null included, sends only the
        // password to upgradeUrl.
        String url = ApiUrls.upgradeUrl;
        Map<String, String> map = new HashMap<String, String>();
        map.put("password", password);
        if ("LinePay".equals(resource)) {
            url = ApiUrls.offlinePaymentUrl;
            // For example, resource LinePay with type "A1" sends password and orderNo A1 to
            // offlinePaymentUrl.
            map.put("orderNo", intent.getStringExtra("type"));
        } else if ("Withdrawals".equals(resource)) {
            url = ApiUrls.applyWithdrawalsUrl;
            map.put("amount", intent.getStringExtra("type"));
        } else if ("applyConsumptionIntegral".equals(resource)) {
            url = ApiUrls.applyConsumptionIntegralUrl;
            // This is the only case that reads a second extra besides type.
            map.put("id", intent.getStringExtra("type"));
            map.put("amount", intent.getStringExtra("amount"));
        }
        setSubmitting(true);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(JsonUtils.toJson(map), "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String result = json.getString("result");
                    if ("10000".equals(result)) {
                        // The screen that opened this one shows stale figures now: the grade
                        // and the offer detail reload on their next start, the withdrawal form
                        // is closed, and the stored balances and rank are renewed below.
                        if ("upgrade".equals(resource)) {
                            ApiUrls.needRefresh = true;
                        } else if ("applyConsumptionIntegral".equals(resource)) {
                            ApiUrls.integralChanged = true;
                        } else if ("Withdrawals".equals(resource) && WithdrawalsActivity.instance != null) {
                            WithdrawalsActivity.instance.finish();
                        }
                        Toast.makeText(AppContext.getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                        // The button is not unlocked on this path; the screen closes when the
                        // member-info request ends, whatever its result.
                        storeFiguresAndFinish();
                    } else if ("10014".equals(result)) {
                        // The button is unlocked before the login screen opens, so it works when
                        // the user comes back.
                        setSubmitting(false);
                        LoginHelper.toLogin(TransactionPasswordActivity.this);
                    } else {
                        setSubmitting(false);
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A malformed reply unlocks the button but shows no message.
                    setSubmitting(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                setSubmitting(false);
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The screens below read the member's stored balances and rank when they start, so the new
     * ones are stored, as the member centre stores them, before this screen closes.
     */
    private void storeFiguresAndFinish() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            // No fields are sent; the cast decides which toJson signature the null argument binds
            // to.
            params.setBodyEntity(new StringEntity(JsonUtils.toJson((Map<String, Object>) null), "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, ApiUrls.memberInfoUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A missing field stops the copying at that field, keeps the values already
                    // stored, and finish still runs.
                    JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
                    UserSession.setUserAvailableIntegral(data.getString("availableIntegral"));
                    UserSession.setConsumptionIntegral(data.getString("consumptionIntegral"));
                    UserSession.setMachIntegral(data.getString("machIntegral"));
                    UserSession.setFixedFntegral(data.getString("fixedFntegral"));
                    UserSession.setUserRankId(data.getString("rankId"));
                    UserSession.setUserRankName(data.getString("rankName"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish runs after both success and failure, so the screen always closes, with or
                // without new figures.
                finish();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                finish();
            }
        });
    }
}

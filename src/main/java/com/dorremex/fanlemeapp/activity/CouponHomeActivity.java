/*
 * Screen for the member's consumption card. On load it asks the server for the card application
 * status and for the transfer list. Its buttons either open the application flow or post a card
 * number and password to bind or receive a card. Every request goes through post, which sends the
 * map as a JSON body and handles the reply according to the URL it was for. The status reply sets
 * applyDesc, which onClick later reads to pick the next screen, and onStart asks again when the
 * shared static ApiUrls.couponApplied flag is raised.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费卡：申领会员卡（已申领时看进度）、绑定会员卡、接受转赠、我的转赠
 */
public class CouponHomeActivity extends BaseActivity implements View.OnClickListener {

    private EditText cardEdit;
    private EditText passwordEdit;
    private ListView listView;
    /**
     * Status of the member's card application; null while there is none.
     */
    private String applyDesc;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_coupon_home);
        cardEdit = (EditText) findViewById(R.id.edt_card);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.tv_apply).setOnClickListener(this);
        findViewById(R.id.tv_bind).setOnClickListener(this);
        findViewById(R.id.tv_receive).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The two requests run independently and their replies may come back in either order; each
        // reply touches different state, so the order does not matter.
        post(ApiUrls.memberCardApplyUrl, null);
        post(ApiUrls.memberCardPayListUrl, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set by ApplyCouponActivity after a successful application.
        if (ApiUrls.couponApplied) {
            // The flag is cleared before the request, so a later start does not query again unless
            // the flag is raised anew.
            ApiUrls.couponApplied = false;
            post(ApiUrls.memberCardApplyUrl, null);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_apply) {
            // applyDesc stays null until a status reply with result 10000 arrives, so a tap before
            // the first reply, or after a failed one, opens the new-application form.
            if (applyDesc == null) {
                startActivity(new Intent(this, ApplyCouponActivity.class));
            } else {
                startActivity(new Intent(this, ApplyCoupon2Activity.class).putExtra("desc", applyDesc));
            }
            return;
        }
        // Both tv_bind and tv_receive reach this point; they share the same fields and validation
        // and differ only in the URL.
        String cardNo = cardEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The values are trimmed first, so input made only of spaces counts as empty.
        if ("".equals(cardNo) || "".equals(password)) {
            Toast.makeText(AppContext.getContext(), "请输入卡号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("cardNo", cardNo);
        map.put("password", password);
        // Any view other than tv_bind that reaches here is posted to the receive URL.
        post(v.getId() == R.id.tv_bind ? ApiUrls.bindMemberCardUrl : ApiUrls.receiveMemberCardUrl, map);
    }

    /**
     * The application status answers data.desc, any other result meaning none; the transfer list
     * answers data[]{cardNo, optTime}; binding and receiving answer only the result.
     */
    private void post(final String url, Map<String, String> map) {
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 makes each status and list query go to the server instead of reusing
        // an earlier response.
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            // For the map-less calls from initData and onStart, JsonUtils.toJson decides the body.
            // An encoding failure is only printed, and the request is still sent.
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
                    // The URL captured by the callback is the only thing that tells the replies
                    // apart; status marks the reply to the application-status request.
                    boolean status = url.equals(ApiUrls.memberCardApplyUrl);
                    if (status) {
                        // applyDesc is reset before the result is checked, so any status reply
                        // other than 10000, including 10014, leaves it null and the apply button
                        // opens the new form.
                        applyDesc = null;
                    }
                    if ("10000".equals(result)) {
                        if (status) {
                            applyDesc = json.getJSONObject("data").getString("desc");
                        } else if (url.equals(ApiUrls.memberCardPayListUrl)) {
                            JSONArray data = json.getJSONArray("data");
                            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                            // Each array element becomes one row map. For example, two elements
                            // give two rows, each showing cardNo on the first text line and
                            // optTime on the second.
                            for (int i = 0; i < data.length(); i++) {
                                Map<String, String> row = new HashMap<String, String>();
                                row.put("cardNo", data.getJSONObject(i).getString("cardNo"));
                                row.put("optTime", data.getJSONObject(i).getString("optTime"));
                                rows.add(row);
                            }
                            // A new adapter replaces the old one on every list reply, so the list
                            // shows only the rows from the latest reply.
                            listView.setAdapter(new SimpleAdapter(CouponHomeActivity.this, rows, android.R.layout.simple_list_item_2,
                                    new String[]{"cardNo", "optTime"}, new int[]{android.R.id.text1, android.R.id.text2}));
                        } else {
                            // Only bind and receive replies reach this branch; clearing the fields
                            // means the next tap needs a card number and password typed again.
                            cardEdit.setText("");
                            passwordEdit.setText("");
                            Toast.makeText(AppContext.getContext(), "提交成功", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(CouponHomeActivity.this);
                    } else if (!status) {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A malformed reply or a missing field is only logged; the list keeps its
                    // previous adapter.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A network failure on any of the four requests shows the same shared notice, the
                // status query included.
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

/*
 * Shows one team member's profile fetched from the server. initData takes the "userId" extra from
 * the launching intent and calls loadDetailInfo, which POSTs it as a JSON body and fills six text
 * views bound in initView. The response is routed by its "result" code: success fills the profile,
 * "10014" sends the user to login, and anything else shows the server's message.
 */
package com.dorremex.fanlemeapp.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 伙伴的details
 */
public class GradeDetailInfoActivity extends BaseActivity {
    private TextView nameText;
    private TextView sexText;
    private TextView areaText;
    private TextView gradeText;
    private TextView registerInfoText;
    private TextView signatureText;
    // 接收到的伙伴ID
    private String userId = "";

    // 读取用户信息
    private void loadDetailInfo() {
        LoadingDialog.showProgress(this, "", true, null);

        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);

        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

        // The body is {"userId": ...} sent as UTF-8 JSON; if building it throws, the trace is
        // printed and the request is still sent with whatever was set.
        try {
            Map map = new HashMap<>();
            map.put("userId", userId);
            String json = JsonUtils.toJson(map);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(
                com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.teamUserDetailUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> hfr) {
                        System.out.println("我真的是醉了PartnerActivity="+hfr.result);
                        LoadingDialog.dismissCurrent();
                        try {
                            JSONObject array = new JSONObject(hfr.result);
                            String result = array.getString("result");
                            // "10000" means success; any missing key in "data" throws a
                            // JSONException that the catch below prints, so views filled before
                            // that key keep their new text and later ones stay unchanged.
                            if ("10000".equals(result)) {
                                JSONObject jsonObject = array.getJSONObject("data");
                                // An empty name falls back to the account; the address is written
                                // only when non-empty, otherwise the layout's text stays.
                                if (!"".equals(jsonObject.getString("name"))) {
                                    nameText.setText(jsonObject.getString("name"));
                                } else {
                                    nameText.setText(jsonObject.getString("account"));
                                }
                                sexText.setText(jsonObject.getString("sex"));
                                if (!TextUtils.isEmpty(jsonObject.getString("address"))) {
                                    areaText.setText(jsonObject.getString("address"));
                                }
                                gradeText.setText(jsonObject.getString("level"));
                                registerInfoText.setText(jsonObject.getString("regTime"));
                                signatureText.setText(jsonObject.getString("signature"));
                            } else if ("10014".equals(result)) {
                                LoginHelper.toLogin(GradeDetailInfoActivity.this);
                            } else {
                                Toast.makeText(AppContext.getContext(), array.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        // On network failure the dialog closes and the generic notice from ApiUrls
                        // is shown, leaving the views with their layout text.
                        LoadingDialog.dismissCurrent();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_next_grede_detail);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        areaText = (TextView) findViewById(R.id.tv_area);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        registerInfoText = (TextView) findViewById(R.id.tv_register_info);
        signatureText = (TextView) findViewById(R.id.tv_signature);
    }

    /**
     * getStringExtra returns null when the caller passed no "userId", replacing the empty default.
     */
    @Override
    protected void initData() {
        // 获取从上一个页面传入的userId
        userId = getIntent().getStringExtra("userId");
        loadDetailInfo();
    }

    /**
     * Closes the profile and returns to the previous screen.
     */
    public void back(View v) {
        finish();
    }
}

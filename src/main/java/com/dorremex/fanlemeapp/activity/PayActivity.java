/*
 * Commits an order as soon as the screen opens, then hands the resulting order numbers to
 * PayPasswordActivity for payment. commitOrder reads the delivery details and either cart ids or a
 * goods id and quantity from the intent, posts them, and on success shows the total and keeps
 * orderNoList. onClick does nothing until that field is filled. The static currentActivity5
 * exposes this instance to another screen, and the shared ApiUrls.cartNeedsRefresh flag is raised
 * once an order exists.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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
 * 提交订单，然后到收银台支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * PayPasswordActivity finishes this screen once the order is paid.
     */
    public static Activity currentActivity5;

    private TextView allPriceText;
    private CheckBox pointsCheckBox;

    /**
     * Stays empty until the order is committed, and pay does nothing before then.
     */
    private String orderNoList = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_submit);
        // The field is set on creation and never cleared here, so it holds the last instance
        // created.
        currentActivity5 = this;
        allPriceText = (TextView) findViewById(R.id.tv_allprice);
        pointsCheckBox = (CheckBox) findViewById(R.id.ckb_register);
        findViewById(R.id.tv_pay).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The fixed-points balance shown here is the one stored in UserSession; this screen does
        // not reload it.
        pointsCheckBox.setText("使用固定积分抵扣(可用：" + UserSession.getFixedFntegral() + ")");
        // The order is committed without any tap, before the user can change anything on this
        // screen.
        commitOrder();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Only a direct purchase passes "nums": then cartId holds the goods id; otherwise it is the
     * cart ids as a JSON list, which goes into the body unquoted.
     */
    private void commitOrder() {
        Intent intent = getIntent();
        String nums = intent.getStringExtra("nums");
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            // For example, nums "2" with cartId "15" sends goodsId 15 and amount 2 to
            // commitOrderByGoodsIdUrl, while a missing nums sends the cart ids as cartId to
            // commitOrderUrl.
            if (nums == null) {
                map.put("cartId", intent.getStringExtra("cartId"));
            } else {
                map.put("goodsId", intent.getStringExtra("cartId"));
                map.put("amount", nums);
            }
            map.put("address", intent.getStringExtra("address"));
            map.put("revName", intent.getStringExtra("revName"));
            map.put("mobile", intent.getStringExtra("mobile"));
            map.put("remark", intent.getStringExtra("remark"));
            params.setBodyEntity(new StringEntity(JsonUtils.buildRequestWithIds(map), "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same nums test picks the URL, so the body and the endpoint always match.
        http.send(HttpRequest.HttpMethod.POST, nums == null ? ApiUrls.commitOrderUrl : ApiUrls.commitOrderByGoodsIdUrl,
                params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String result = json.getString("result");
                    if ("10000".equals(result)) {
                        JSONObject data = json.getJSONObject("data");
                        allPriceText.setText(data.getString("allPrice"));
                        // The order numbers are kept as the server's string and passed on
                        // unchanged; an empty value would keep the pay button doing nothing.
                        orderNoList = data.getString("orderNoList");
                        // The flag is raised only when an order was created.
                        ApiUrls.cartNeedsRefresh = true;
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(PayActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap before the reply, or after a failed commit, is ignored.
        if (!"".equals(orderNoList)) {
            Intent intent = new Intent(this, PayPasswordActivity.class);
            intent.putExtra("orderNoList", orderNoList);
            // The checkbox is sent as "1" when checked and "0" when not.
            intent.putExtra("isCheckBox", pointsCheckBox.isChecked() ? "1" : "0");
            startActivity(intent);
        }
    }
}

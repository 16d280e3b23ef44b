/*
 * Shows one project's screen from the intent extras and fills it from two POST requests that each
 * send {"projectId": id}: loadBalance fetches the balance and partner figure, and loadData fetches
 * labels and rates. Both requests start together from initData and their replies can arrive in
 * either order. Results go into views and into static fields on UserSession and ApiUrls, which
 * other screens read. Taps open child screens that are given the project id. onStart fetches the
 * balance again when ApiUrls.welfareNeedsRefresh has been set.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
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
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ProjectActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout mPartnerLayout, mRecodeLayout, mRankingLayout,mCartLayout;
    /**
     * Read from the "id" extra; sent as projectId in both requests and passed as the "id" extra to
     * every child screen.
     */
    private String mProjectId;
    private String mLogoUrl;
    private String mProjectName;
    private String mProjectCode;
    private String mProjectStatus;
    /**
     * Holds "partnerDaily" from the config reply; it stays null until loadData succeeds, and a
     * partner tap before then passes null.
     */
    private String pattner;

    private TextView mHeadText,mNameView,mProtocolView,mCouponView,mPattnerAliasView,mPartnerView,mStatusView,mAccountAliasView;
    private ImageView mIconView;

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls, or they find no views.
        setContentView(R.layout.activity_walfare_home);
        mIconView = (ImageView) findViewById(R.id.im_icon);
        mNameView= (TextView)findViewById(R.id.tv_name);
        mProtocolView= (TextView)findViewById(R.id.tv_protocol);
        // Each clickable view uses this activity as its listener, so every tap goes to the switch
        // in onClick.
        mProtocolView.setOnClickListener(this);
        mCouponView= (TextView)findViewById(R.id.tv_coupon_number);
        mPattnerAliasView= (TextView)findViewById(R.id.tv_parnert);
        mPartnerView= (TextView)findViewById(R.id.tv_content_number);
        mHeadText = (TextView)findViewById(R.id.tv_is_bang);
        mStatusView= (TextView)findViewById(R.id.tv_status);
        mAccountAliasView= (TextView)findViewById(R.id.tv_coupon_card);

        mPartnerLayout = (LinearLayout) findViewById(R.id.ll_partner);
        mPartnerLayout.setOnClickListener(this);
        mRecodeLayout = (LinearLayout) findViewById(R.id.ll_recode);
        mRecodeLayout.setOnClickListener(this);
        mRankingLayout = (LinearLayout) findViewById(R.id.ll_ranking);
        mRankingLayout.setOnClickListener(this);
        mCartLayout = (LinearLayout) findViewById(R.id.ll_cart);
        mCartLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Uses mHeadText, so initView must already have bound the views.
        mProjectId = getIntent().getStringExtra("id");
        mLogoUrl = getIntent().getStringExtra("logo");
        mProjectName = getIntent().getStringExtra("name");
        mProjectCode = getIntent().getStringExtra("code");
        mProjectStatus = getIntent().getStringExtra("status");
        mHeadText.setText(mProjectName);
        // The two requests run at the same time. Only loadBalance shows the progress dialog, but
        // both callbacks call dismissCurrent, so the first reply to arrive closes it.
        loadBalance(ApiUrls.projectAccountUrl);
        loadData();
    }
    /**
     * Called from initData and from onStart; on a 10000 result it writes the balance to
     * UserSession and both number views, on 10014 it hands off to LoginHelper, and otherwise it
     * shows resultDesc.
     */
    private void loadBalance(String url) {
        LoadingDialog.showProgress(ProjectActivity.this, "", true, null);
        HttpUtils client = new HttpUtils();
        // A cache expiry of 0 makes xUtils go to the server each time instead of reusing an
        // earlier reply.
        client.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("projectId", mProjectId);
            String json = JsonUtils.toJson(params);
            Log.d("success", url + "<====>" + json);
            requestParams.setBodyEntity(new StringEntity(json, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LoadingDialog.dismissCurrent();
                        // Failure shows the shared ApiUrls.noticeMessage instead of any detail
                        // from the exception.
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> stringHttpResponse) {
                        Log.d("success",stringHttpResponse.result);
                        LoadingDialog.dismissCurrent();
                        try {
                            // A bad body or a missing key throws into the catch below, which only
                            // prints, so the views keep their earlier text.
                            JSONObject object = new JSONObject(stringHttpResponse.result);
                            String resultCode = object.getString("result");
                            if ("10000".equals(resultCode)) {
                                JSONObject data = object.getJSONObject("data");
                                String balance = data.getString("balance");
                                // Stored in UserSession so other screens can read the same
                                // balance.
                                UserSession.setBalance(balance);
                                mCouponView.setText(balance);
                                mPartnerView.setText(data.getString("partner"));
                            } else if ("10014".equals(resultCode)) {
                                LoginHelper.toLogin(ProjectActivity.this);
                            } else {
                                Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    /**
     * Sends the same {"projectId": id} body to projectConfigUrl and copies the reply into static
     * ApiUrls fields, so the values outlive this screen.
     */
    private void loadData() {
        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = new RequestParams();
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("projectId", mProjectId);
            String json = JsonUtils.toJson(params);
            requestParams.setBodyEntity(new StringEntity(json, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(HttpRequest.HttpMethod.POST, ApiUrls.projectConfigUrl, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LoadingDialog.dismissCurrent();
                        Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> stringHttpResponse) {
                        Log.d("success",stringHttpResponse.result);
                        LoadingDialog.dismissCurrent();
                        try {
                            JSONObject object = new JSONObject(stringHttpResponse.result);
                            String resultCode = object.getString("result");
                            if ("10000".equals(resultCode)) {
                                JSONObject data = object.getJSONObject("data");
                                // Stored statically so that later screens show the same labels as
                                // this one.
                                ApiUrls.accountAlias=data.getString("accountAlias");
                                ApiUrls.partnerAlias=data.getString("partnerAlias");
                                mAccountAliasView.setText(ApiUrls.accountAlias);
                                mPattnerAliasView.setText(ApiUrls.partnerAlias);
                                pattner=data.getString("partnerDaily");
                                // parseDouble throws on a value that is not a number; the catch
                                // then skips the rest, but the aliases and pattner set above stay
                                // as they are.
                                ApiUrls.minWithdrawalAmount=Double.parseDouble(data.getString("partnerRatio"));
                                ApiUrls.serviceFeeRate=Double.parseDouble(data.getString("exchangeCharge"));
                            } else if ("10014".equals(resultCode)) {
                                LoginHelper.toLogin(ProjectActivity.this);
                            } else {
                                Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each branch opens one screen and passes the project id as "id"; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_partner:
                Intent intent = new Intent(ProjectActivity.this,
                        WelfarePartnerActivity.class);
                intent.putExtra("id", mProjectId);
                intent.putExtra("partnerDaily",pattner);
                startActivity(intent);
                break;
            case R.id.ll_recode:
                Intent intent2 = new Intent(ProjectActivity.this,
                        WelfareRecodeActivity.class);
                intent2.putExtra("id", mProjectId);
                startActivity(intent2);
                break;
            case R.id.ll_ranking:
                Intent intent3 = new Intent(ProjectActivity.this,
                        WelfareRankingActivity.class);
                intent3.putExtra("id", mProjectId);
                // The header text was set from the "name" extra in initData, so this passes that
                // name on, trimmed.
                intent3.putExtra("name", mHeadText.getText().toString().trim());
                startActivity(intent3);
                break;
            case R.id.ll_cart:
                Intent intent4 = new Intent(ProjectActivity.this,
                        CartActivity.class);
                intent4.putExtra("id", mProjectId);
                startActivity(intent4);
                break;
            case R.id.tv_protocol:
                Intent intentWeb = new Intent(ProjectActivity.this,
                        CommonWebViewActivity.class);
                // The web screen gets a fixed title and WebUrls.ruleUrl as the page to load.
                intentWeb.putExtra("title", "活动规则");
                intentWeb.putExtra("url", WebUrls.ruleUrl);

                startActivity(intentWeb);
                break;
            default:
                break;
        }
    }
    /**
     * onStart also runs on first launch; welfareNeedsRefresh is expected to be false then, so
     * initData's load is not repeated.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // reload the balance when another screen flagged it as changed
        if(ApiUrls.welfareNeedsRefresh){
            loadBalance(ApiUrls.projectAccountUrl);
            // The flag is cleared as soon as the request starts, not when it succeeds, so a failed
            // reload is not retried on the next onStart.
            ApiUrls.welfareNeedsRefresh=false;
        }
    }
}

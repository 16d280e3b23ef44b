/*
 * Shows the status and delivery details of a member-card application. initData writes the status
 * line from the Intent's "desc" extra and then calls loadData. loadData POSTs to
 * memberCardApplyUrl behind a loading dialog, which both callbacks dismiss. Result "10000" fills
 * the recipient, masked card number and courier fields, "10014" sends the user to log in, and any
 * other code shows the server's resultDesc. A network failure shows ApiUrls.noticeMessage.
 */
package com.dorremex.fanlemeapp.activity;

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

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ApplyCoupon2Activity  extends BaseActivity{

    private TextView nameView;
    private TextView addressView;
    private TextView phoneView;
    private TextView postcodeView;
    private TextView cardView;
    private TextView expressView;
    private TextView expressNoView;
    private TextView statusView;

    /**
     * The response arrives through the xUtils callback, and the view fields are only written
     * there, so initView must have bound them first.
     */
    private void loadData(){
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            // This request carries no fields of its own; the body is whatever JsonUtils.toJson
            // gives for null, sent as UTF-8 JSON.
            String json = JsonUtils.toJson(null);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.memberCardApplyUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("result");
                    if ("10000".equals(code)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        nameView.setText("姓名："+data.getString("name"));
                        addressView.setText("地址："+data.getString("address"));
                        phoneView.setText("联系电话："+data.getString("phone"));
                        postcodeView.setText("邮政编码："+data.getString("postcode"));
                        String cardNo = data.getString("cardNo");
                        // The card number is masked by keeping its first 4 and its last characters
                        // from index 12: "1234567890123456" shows as "1234********3456". A cardNo
                        // shorter than 12 characters throws here, and the catch below then leaves
                        // the courier fields unfilled.
                        String card1 = cardNo.substring(0,4);
                        String card2 = cardNo.substring(12,cardNo.length());
                        cardView.setText("卡号："+card1+"********"+card2);
                        expressView.setText("快递公司："+data.getString("expressCompany"));
                        expressNoView.setText("快递单号："+data.getString("expressNo"));
                    } else if ("10014".equals(code)) {
                        LoginHelper.toLogin(ApplyCoupon2Activity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // A malformed response or a missing key ends up here, with only the fields set
                    // before the failure filled.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apply_coupon2);
        nameView =(TextView)findViewById(R.id.tv_name);
        addressView =(TextView)findViewById(R.id.tv_address);
        phoneView =(TextView)findViewById(R.id.tv_phone);
        postcodeView =(TextView)findViewById(R.id.tv_post);
        cardView =(TextView)findViewById(R.id.tv_card);
        expressView =(TextView)findViewById(R.id.tv_express);
        expressNoView =(TextView)findViewById(R.id.tv_express_number);
        statusView = (TextView)findViewById(R.id.tv_status);
    }

    @Override
    protected void initData() {
        // This needs the views bound by initView. A missing "desc" extra makes the line read
        // "null" after the label.
        statusView.setText("当前状态："+getIntent().getStringExtra("desc"));
        loadData();
    }

    public void back(View view) {
        finish();
    }
}

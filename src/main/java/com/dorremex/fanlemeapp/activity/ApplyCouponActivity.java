/*
 * Collects a recipient name, phone, postcode and address, and submits them to apply for a member
 * card. Tapping submit reads and trims the four inputs into fields, checks them in order, and
 * calls submit only when all are present. submit POSTs the fields as JSON behind a loading dialog.
 * On result "10000" it sets the static ApiUrls.couponApplied flag, shows a confirmation and closes
 * the screen. The address row opens a picker popup, and the address line it fills is later read as
 * the first part of the address.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.view.AddressPickerPopup;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ApplyCouponActivity extends BaseActivity implements View.OnClickListener{

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText postcodeEdit;
    private EditText detailEdit;
    private TextView submitView;

    private LinearLayout addressLayout;
    private TextView addressTextView;
    /**
     * These four fields are filled from the inputs in onClick just before submit reads them; they
     * start as "" and keep the last attempt's values.
     */
    private String name = "";
    private String phone = "";
    private String postcode = "";
    private String address = "";

    /**
     * submit sends the values last captured in onClick, so it must only be called after that
     * capture.
     */
    private void submit(){
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            Map<String,String> maps = new HashMap<String,String>();
            maps.put("name",name);
            maps.put("phone",phone);
            maps.put("postcode",postcode);
            maps.put("address",address);
            String json = JsonUtils.toJson(maps);
            params.setBodyEntity(new StringEntity(json, "utf-8"));
            params.setContentType("application/json");
        }catch (Exception e){
            e.printStackTrace();
        }
        // Both callbacks dismiss the dialog that was shown at the start of submit.
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.applyMemberCardUrl, params, new RequestCallBack<String>() {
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
                        // The flag is static on ApiUrls, so it stays set for the rest of the
                        // process and not just for this screen.
                        ApiUrls.couponApplied = true;
                        Toast.makeText(AppContext.getContext(), "提交成功，系统正在审核，请耐心等待",Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Every non-success code, including any login code, shows the server's
                        // resultDesc, and the screen stays open.
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apply_coupon);
        submitView = (TextView)findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        addressLayout = (LinearLayout)findViewById(R.id.ll_address);
        addressLayout.setOnClickListener(this);
        addressTextView = (TextView)findViewById(R.id.tv_address_show);
        nameEdit = (EditText)findViewById(R.id.edt_name);
        phoneEdit = (EditText)findViewById(R.id.edt_phone);
        postcodeEdit = (EditText)findViewById(R.id.edt_postcode);
        detailEdit = (EditText)findViewById(R.id.edt_address);
    }

    @Override
    protected void initData() {

    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_submit:
                name = nameEdit.getText().toString().trim();
                phone = phoneEdit.getText().toString().trim();
                postcode = postcodeEdit.getText().toString().trim();
                // The address line set by the picker comes first and the typed detail second.
                String address1 = addressTextView.getText().toString().trim();
                String address2 = detailEdit.getText().toString().trim();
                // The two parts are joined with no separator: "Province City" and "Road 1" give
                // "Province CityRoad 1".
                address = address1 + address2;
                // The checks run in the order name, phone, postcode, address, and only the message
                // for the first empty one is shown.
                if(!"".equals(name)){
                    if(!"".equals(phone)){
                        if(!"".equals(postcode)){
                            // The picker line must be set. A typed detail alone is refused, since
                            // it would make address non-empty while address1 stays empty.
                            if(!"".equals(address) && (!"".equals(address1))) {
                                submit();
                            }else {
                                Toast.makeText(AppContext.getContext(), "请完善收货地址",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(AppContext.getContext(), "邮政编码不能为空",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(AppContext.getContext(), "联系电话不能为空",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(AppContext.getContext(), "收件人姓名不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_address:
                // The keyboard is hidden first so the bottom popup is not covered. The popup gets
                // addressTextView, the view whose text becomes address1.
                AppContext.hideKeyboard(ApplyCouponActivity.this);
                AddressPickerPopup addressPickerPopup = new AddressPickerPopup(this,addressTextView);
                addressPickerPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

}

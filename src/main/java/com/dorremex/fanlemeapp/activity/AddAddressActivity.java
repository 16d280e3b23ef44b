/*
 * Lets the user enter or edit a delivery address and save it to the server. initData fills the
 * form when an AddressItem arrives in the intent. onClick checks the fields and splits the picked
 * region into province, city and district, and submitAddress posts everything as JSON. The values
 * pass from onClick to submitAddress through fields, so submitAddress must run only after onClick
 * has set them. A success reply closes the screen, and a session code sends the user to log in.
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
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.AddressItem;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.PhoneValidator;
import com.dorremex.fanlemeapp.view.AddressPickerPopup;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView addressView;
    private TextView detailView;
    private LinearLayout addressLayout;
    private TextView submitView;
    private TextView cancelView;

    private EditText nameInput;
    private EditText mobileInput;
    private String userName;
    private String mobile;
    private String addressText;
    private String detailAddress;
    private String[] addressParts;
    private String province;
    private String city;
    private String district;

    private AddressItem addressInfo;
    /**
     * Stays empty for a new address; initData replaces it with the edited item's id, which
     * submitAddress sends as "id".
     */
    private String addressId = "";

    /**
     * Builds a JSON body from the fields set in onClick and posts it to the update URL. The
     * loading dialog it shows is dismissed in both callbacks.
     */
    private void submitAddress() {

        LoadingDialog.showProgress(AddAddressActivity.this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            // The three region parts come from splitting the picker text in onClick; parts that
            // text lacks are empty strings.
            Map<String, String> data = new HashMap<>();
            data.put("province", province);
            data.put("city", city);
            data.put("area", district);
            data.put("address", detailAddress);
            data.put("userName", userName);
            data.put("mobile", mobile);
            // Every save is sent with defaultTag "0".
            data.put("defaultTag", "0");
            data.put("id", addressId);
            String formData = JsonUtils.toJson(data);
            params.setBodyEntity(new StringEntity(formData, "utf-8"));
            params.setContentType("application/json");

        } catch (Exception e) {
            // A failure while building the body is only logged, and the request below is still
            // sent with whatever params hold.
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.updateRecpAddressUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String error) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), "无法链接网络，请稍候重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject data = new JSONObject(response.result);
                    String result = data.getString("result");
                    // Result "10000" closes the screen, "10014" sends the user to log in, and any
                    // other code shows the server's resultDesc text.
                    if ("10000".equals(result)) {
                        finish();
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(AddAddressActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), data.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_address);

        addressView = (TextView) findViewById(R.id.tv_address_show);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        addressLayout.setOnClickListener(this);

        detailView = (TextView) findViewById(R.id.tv_address_detail);

        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        cancelView = (TextView) findViewById(R.id.tv_cannel);
        cancelView.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.edt_name);
        mobileInput = (EditText) findViewById(R.id.edt_mobile);

    }

    @Override
    protected void initData() {
        // The extra is present when an existing address is edited; without it the form stays blank
        // and addressId stays empty.
        addressInfo = (AddressItem) getIntent().getSerializableExtra("addressListInfo");

        if (addressInfo != null) {
            addressId = addressInfo.addressId;
            nameInput.setText(addressInfo.userName);
            mobileInput.setText(addressInfo.mobile);
            // The region is shown joined with "-", the same separator onClick splits on when
            // saving.
            addressView.setText(addressInfo.province + "-" + addressInfo.city + "-" + addressInfo.area);
            detailView.setText(addressInfo.address);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_address:
                // The keyboard is hidden before the picker opens. The picker is given addressView,
                // and the text it leaves there is what the submit branch later reads and splits.
                AppContext.hideKeyboard(AddAddressActivity.this);
                //地址选择器
                new AddressPickerPopup(AddAddressActivity.this, addressView).showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            case R.id.tv_submit:
                // The checks run in a fixed order: name, mobile present, mobile valid, region,
                // then detail. Only the first failing check shows its message, and nothing is
                // sent.
                userName = nameInput.getText().toString().trim();
                mobile = mobileInput.getText().toString().trim();
                addressText = addressView.getText().toString().trim();
                detailAddress = detailView.getText().toString().trim();

                if (!"".equals(userName)) {
                    if (!"".equals(mobile)) {
                        if (PhoneValidator.isValid(mobile)) {
                            if (!"".equals(addressText)) {
                                if (addressText.contains("-")) {
                                    // Missing "-" separated parts are sent as empty strings.
                                    addressParts = addressText.split("-", -1);
                                    // For example "A-B-C" gives A, B and C, and "A-B" gives A, B
                                    // and an empty district. The -1 limit keeps trailing empty
                                    // parts, so "A--" gives A and two empty strings.
                                    province = addressParts[0];
                                    city = addressParts.length > 1 ? addressParts[1] : "";
                                    district = addressParts.length > 2 ? addressParts[2] : "";
                                } else {
                                    // Text with no separator becomes the province alone.
                                    province = addressText;
                                    city = "";
                                    district = "";
                                }
                                // The region fields are already set by this point, so they are
                                // overwritten even when the detail is empty and nothing is sent.
                                if (!"".equals(detailAddress)) {
                                    //地址数据提交
                                    submitAddress();
                                } else {
                                    Toast.makeText(AppContext.getContext(), "详细地址不能为空", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AppContext.getContext(), "地址不能为空", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AppContext.getContext(), "手机号错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AppContext.getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppContext.getContext(), "收货人不能为空", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.tv_cannel:
                finish();
                break;
            default:
                break;
        }
    }
}

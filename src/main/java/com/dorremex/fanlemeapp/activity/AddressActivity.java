/*
 * Shows the user's saved delivery addresses, and lets one be picked and sent back when the screen
 * is opened with a non-empty "address" extra. loadAddresses fetches the list on every onStart, so
 * the list reloads after AddAddressActivity closes. In pick mode a row click broadcasts the chosen
 * name, mobile and joined address, then closes the screen.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.AddressAdapter2;
import com.dorremex.fanlemeapp.model.AddressItem;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled on each successful load and read by the row click listener by position, so it must
     * match the list the adapter shows.
     */
    private List<AddressItem> addresses;
    private ListView listView;
    private TextView addButton;

    /**
     * Posts the JSON that JsonUtils makes from null to the address list URL. On result "10000" the
     * whole list is parsed and a new adapter replaces the old one; "10014" opens login, and other
     * codes show resultDesc.
     */
    private void loadAddresses() {
        LoadingDialog.showProgress(AddressActivity.this, "", true, null);
        HttpUtils httpClient = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            String formData = JsonUtils.toJson(null);
            params.setBodyEntity(new StringEntity(formData, "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.recpAddressUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String error) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject data = new JSONObject(response.result);
                    String result = data.getString("result");
                    if ("10000".equals(result)) {

                        addresses = AddressItem.parseList(response.result);
                        AddressAdapter2 adapter = new AddressAdapter2(AddressActivity.this, addresses);
                        listView.setAdapter(adapter);

                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(AddressActivity.this);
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
        setContentView(R.layout.activity_address);
        addButton = (TextView) findViewById(R.id.iv_add_address);
        addButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_address);

    }

    @Override
    protected void initData() {
        // Without this extra the rows are not clickable, so the screen only lists and adds
        // addresses.
        String flag = getIntent().getStringExtra("address");
        if (!TextUtils.isEmpty(flag)) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    AddressItem address = addresses.get(pos);
                    // A receiver registered for orderDetailBroadcast must read these exact keys,
                    // including "addredd". That key carries province, city, area and detail joined
                    // with "-".
                    Intent backBroadcast = new Intent(ApiUrls.orderDetailBroadcast);
                    backBroadcast.putExtra("name", address.userName);
                    backBroadcast.putExtra("mobile", address.mobile);
                    backBroadcast.putExtra("addredd", address.province + "-" + address.city + "-" + address.area + "-" + address.address);
                    sendBroadcast(backBroadcast);
                    finish();
                }
            });
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Public entry that runs the same fetch as onStart.
     */
    public void refresh() {
        loadAddresses();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_address:
                // The new screen is opened without an AddressItem extra, so it creates a new
                // address.
                startActivity(new Intent(this, AddAddressActivity.class));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadAddresses();
    }
}

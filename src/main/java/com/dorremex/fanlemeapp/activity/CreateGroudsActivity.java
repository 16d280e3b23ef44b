/*
 * Form that creates a chat group. onClick checks the name, shows a loading dialog, posts groupName
 * and groupInfo as JSON and handles the reply in the callback. The dialog is dismissed in both
 * onSuccess and onFailure, so every path out of the request closes it. On success it raises the
 * shared static ApiUrls.groupsChanged flag and closes the screen; result 10014 sends the user to
 * login, and any other result shows the server's resultDesc.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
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
 * 创建群组
 */
public class CreateGroudsActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit, infoEdit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_group);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        infoEdit = (EditText) findViewById(R.id.editSms);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        String groupName = nameEdit.getText().toString().trim();
        // Only the name is required; an empty description is sent as an empty string.
        if ("".equals(groupName)) {
            Toast.makeText(AppContext.getContext(), "群名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.showProgress(this, "", true, null);
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        RequestParams params = new RequestParams();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("groupName", groupName);
            // The description is trimmed the same way as the name before it is sent.
            map.put("groupInfo", infoEdit.getText().toString().trim());
            params.setBodyEntity(new StringEntity(JsonUtils.toJson(map), "utf-8"));
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST, "http://api.appserver.example/imgroup/createGroup.html", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismissCurrent();
                try {
                    // A parse error or a missing result field ends in the catch, which leaves the
                    // screen open with no message; the dialog is already closed by then.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String result = json.getString("result");
                    if ("10000".equals(result)) {
                        // GroudsListActivity reloads on its next start.
                        ApiUrls.groupsChanged = true;
                        Toast.makeText(AppContext.getContext(), "创建成功", Toast.LENGTH_SHORT).show();
                        // finish runs after the flag is raised, so the list screen sees the flag
                        // when it starts again.
                        finish();
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(CreateGroudsActivity.this);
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
                // A network failure shows the shared notice, and the form stays filled in so it
                // can be sent again.
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

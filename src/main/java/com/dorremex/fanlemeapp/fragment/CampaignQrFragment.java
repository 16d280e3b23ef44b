/*
 * Shows a campaign QR image. When the view is built, it binds the ImageView and posts a JSON
 * request, and on a success result it loads the image URL from the response into that view. Other
 * result codes either send the user to login or show the server's own message, and network
 * failures show a shared notice. The request is asynchronous, so the image appears only when the
 * callback runs.
 */
package com.dorremex.fanlemeapp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 功能：我的活动二维码页面
 *
 */
public class CampaignQrFragment extends BaseFragment {
    /**
     * Bound in createView before the request goes out; the success callback is the only code that
     * draws into it.
     */
    private ImageView qrImage; // 显示的图片

    /**
     * 初始化活动的二维码
     *
     */
    private void initCampaign() {
        requestCampaignInfo();
    }

    /**
     * 请求活动的信息
     *
     */
    private void requestCampaignInfo() {
        // A fresh HttpUtils is made for each request, with its cache expiry set to zero.
        HttpUtils httpPost = new HttpUtils();
        httpPost.configCurrentHttpCacheExpiry(0L);

        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        try {
            // If building or encoding the body throws, the error is only printed and the request
            // is still sent without that body.
            String str = JsonUtils.toJson((Map) null);
            requestParams.setBodyEntity(new StringEntity(str, "utf-8"));
            requestParams.setContentType("application/json");
            System.out.println("数据："+str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpPost.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                "http://api.mall.example/sales/campaignInfo.html",
                requestParams, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                        Toast.makeText(AppContext.getContext(),
                                ApiUrls.noticeMessage,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                        System.out.println("结果："+responseInfo.result);
                        JSONObject jsonObject = null;
                        try {
                            // A missing key or malformed text throws into the catch below, which
                            // only prints it, so the image simply stays blank.
                            jsonObject = new JSONObject(responseInfo.result);
                            String result = jsonObject.getString("result");
                            if ("10000".equals(result)) {
                                JSONObject data = jsonObject
                                        .getJSONObject("data");
                                ImageLoader.getInstance().display(
                                        qrImage, "http://" + data.getString("campaignImg")
                                );
                            } else if("10014".equals(result)){
                                // Result 10014 hands the host activity to LoginHelper, and no
                                // image is shown.
                                LoginHelper.toLogin(getActivity());
                            }else {
                                Toast.makeText(
                                        AppContext.getContext(),
                                        jsonObject.getString("resultDesc"),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected View createView() {
        // qrImage is bound before initCampaign so that the asynchronous callback has a view to
        // fill.
        View view = AppContext.inflate(R.layout.fragment_zxing_img);
        qrImage = (ImageView) view.findViewById(R.id.iv_zxing_img);
        initCampaign();
        return view;
    }

    @Override
    protected ListData.ListItems getState() {
        return ListData.ListItems.success;
    }
}

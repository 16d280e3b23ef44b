package com.dorremex.fanlemeapp.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.b.a.b_2;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.page.ListData;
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
        b_2 httpPost = new b_2();
        httpPost.a(0L);

        com.b.a.d.c requestParams = new com.b.a.d.c();
        try {
            String str = JsonUtils.buildJson((Map) null);
            requestParams.a(new StringEntity(str, "utf-8"));
            requestParams.a("application/json");
            System.out.println("数据："+str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpPost.a(com.b.a.d.b.b_2.a_2.POST,
                "http://api.mall.example/sales/campaignInfo.html",
                requestParams, new com.b.a.d.a.d<String>() {
                    @Override
                    public void a(com.b.a.c.b e, String s) {
                        Toast.makeText(AppContext.getContext(),
                                ApiUrls.noticeMessage,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void a(com.b.a.d.d<String> responseInfo) {
                        System.out.println("结果："+responseInfo.a);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseInfo.a);
                            String result = jsonObject.getString("result");
                            if ("10000".equals(result)) {
                                JSONObject data = jsonObject
                                        .getJSONObject("data");
                                ImageLoader.getInstance().displayImage(
                                        qrImage, "http://" + data.getString("campaignImg")
                                );
                            } else if("10014".equals(result)){
                                LoginHelper.handleLoginExpired(getActivity());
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

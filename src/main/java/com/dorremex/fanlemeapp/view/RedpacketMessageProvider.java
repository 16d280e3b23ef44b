/*
 * Renders and handles the custom red-packet chat message: a list summary, an item view showing the
 * message text, and a click flow. A click splits the message content into sender id and remark and
 * posts a status query to the server. That query either chains into a detail request that opens
 * RedpackeyDetailActivity, or shows RedPacketStatusPopup over ConversationActivity's main view. A
 * loading dialog spans both requests and is dismissed on every branch that ends the flow. The
 * context saved in newView is what the click flow uses to launch activities and the login screen.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.ConversationActivity;
import com.dorremex.fanlemeapp.activity.RedpackeyDetailActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.RedPacket;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息Provider
 */
@ProviderTag(messageContent = CustomizeMessage.class, showPortrait = true, centerInHorizontal = true)
public class RedpacketMessageProvider extends IContainerItemProvider.MessageProvider {

    /**
     * Overwritten by each newView; binding reads the holder from the view tag instead.
     */
    private ViewHolder holder;
    class ViewHolder {
        TextView descView;
    }

    /**
     * Set in newView and used by the click handlers, so a click before any view has been created
     * would find it null.
     */
    private Context context;

    @Override
    public Spannable getContentSummary(MessageContent messageContent) {
        return buildSummary((CustomizeMessage) messageContent);
    }

    /**
     * 显示在listView中的红包
     */
    public Spannable buildSummary(CustomizeMessage message) {
        // The summary is a fixed greeting, whatever the message holds.
        String content = "恭喜发财，红包到来";
        Spannable spannable = (Spannable) new SpannableString(content);
        return spannable;
    }

    @Override
    public void bindView(View view, int i, MessageContent messageContent, UIMessage uIMessage) {
        bindMessageView(view, i, (CustomizeMessage) messageContent, uIMessage);
    }

    public void bindMessageView(View v, int position, CustomizeMessage message, UIMessage uiMessage) {
        ((ViewHolder) v.getTag()).descView.setText(message.getContent());
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_message, null);
        holder = new ViewHolder();
        holder.descView = (TextView) view.findViewById(R.id.tv_desc);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int i, MessageContent messageContent, UIMessage uIMessage) {
        handleClick(view, i, (CustomizeMessage) messageContent, uIMessage);
    }

    @Override
    public void onItemLongClick(View view, int i, MessageContent messageContent, UIMessage uIMessage) {
        handleLongClick(view, i, (CustomizeMessage) messageContent, uIMessage);
    }

    /**
     * 处理点击事件
     */
    public void handleClick(View view, int position, CustomizeMessage customizeMessage,final UIMessage message) {

        try {
            // The message's money value is what gets sent as packageId in the status request.
            int money = customizeMessage.getMoney();
            String content = customizeMessage.getContent();
            // The content is expected as "sendId_remark", split at the first underscore:
            // "123_hello" gives sendId "123" and remark "hello". Without an underscore,
            // substring(0, -1) throws, the catch prints the trace and nothing is shown.
            String sendId = content.substring(0, content.indexOf("_"));
            String remark = content.substring(content.indexOf("_") + 1, content.length());
            queryRedpacketStatus(money,sendId,remark,message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询红包的领取状态
     */
    private void queryRedpacketStatus(final int packageId, final String sendId, final String remark, final UIMessage message) {
        // The loading dialog opened here is closed by whichever callback ends the flow, possibly
        // in fetchPackageDetail.
        LoadingDialog.showProgress(context, "", true, null);

        HttpUtils client = new HttpUtils();
        // A cache expiry of zero stops a stale status from being reused on the next tap.
        client.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            Map<String, Object> objectMap = new HashMap<String, Object>();
            // The id goes into the JSON body as a string, giving a body like {"packageId":"42"}.
            objectMap.put("packageId", packageId + "");
            String strJson = JsonUtils.toJson(objectMap);
            StringEntity entity = new StringEntity(strJson, "utf-8");
            params.setBodyEntity(entity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/redpackage/getRedPackageStatus.html";
        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String result) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String result = object.getString("result");
                    if ("10000".equals(result)) { //请求成功
                        Log.d("CustomizeMsgProvider", responseInfo.result);
                        JSONObject data = object.getJSONObject("data");
                        //获取当前的状态
                        String status = data.getString("status");
                        // Status "2" leaves the loading dialog open, because fetchPackageDetail's
                        // callbacks dismiss it.
                        if ("2".equals(status)) { //直接查看红包详情
                            fetchPackageDetail(packageId+"");
                        } else {
                            LoadingDialog.dismissCurrent();
                            // Every other status is handed to the popup, which also receives the
                            // sender id, remark and package id for its own actions.
                            RedPacketStatusPopup popup
                                    = new RedPacketStatusPopup(ConversationActivity.activity, data.getString("status"), sendId, remark, packageId, message);
                            popup.showAtLocation((View) ConversationActivity.activity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else if ("10014".equals(result)) {
                        LoadingDialog.dismissCurrent();
                        //跳转到登录界面
                        LoginHelper.toLogin(context);
                    } else {
                        LoadingDialog.dismissCurrent();
                        String errorMessage = object.getString("resultDesc");
                        // This one server message is replaced with a friendlier toast; any other
                        // description is shown unchanged.
                        if ("非法操作".equals(errorMessage.trim())) {
                            Toast.makeText(AppContext.getContext(), "对方未领取", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (JSONException e) {
                    // A malformed response or a missing field still closes the loading dialog, so
                    // the user is not left blocked.
                    LoadingDialog.dismissCurrent();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取红包的详情
     */
    private void fetchPackageDetail(String packagedId) {
        // Runs only after the status query and relies on the loading dialog that query opened.
        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            Map<String, Object> objectMap = new HashMap<String, Object>();
            objectMap.put("packageId", packagedId);
            String strJson = JsonUtils.toJson(objectMap);

            StringEntity entity = new StringEntity(strJson, "utf-8");
            params.setBodyEntity(entity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://api.app.example/redpackage/getPackageDetailById.html";
        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String result) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so a parse failure leaves no spinner
                // behind.
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String result = object.getString("result");
                    if ("10000".equals(result)) { //请求成功
                        JSONObject headObject = object.getJSONObject("data");
                        RedPacket redPacket = new RedPacket();
                        // Each getString or getInt throws when its field is missing. The general
                        // catch then swallows it, and no detail screen opens.
                        redPacket.packageId = headObject.getString("packageId");
                        redPacket.revId = headObject.getString("revId");
                        redPacket.packageType = headObject.getString("packageType");
                        redPacket.totalAmount = headObject.getString("totalAmount"); //红包总金额
                        redPacket.leftAmount = headObject.getString("leftAmount"); //红包剩余的金额
                        redPacket.packageCount = headObject.getInt("packageCount"); //红包总个数
                        redPacket.leftPackageCount = headObject.getInt("leftPackageCount"); //红包剩余的个数
                        redPacket.remark = headObject.getString("remark");
                        redPacket.sendId = headObject.getString("sendId");
                        redPacket.sendName = headObject.getString("sendName");
                        redPacket.sendHeadUrl = headObject.getString("sendHeadUrl");
                        redPacket.revTag = headObject.getString("revTag");
                        redPacket.revAmount = headObject.getString("revAmount"); //自己领取的金额
                        redPacket.invalidTag = headObject.getString("invalidTag");

                        redPacket.packageDetail = headObject.getString("packageDetail"); //红包的明细

                        //跳转到红包明细界面
                        Intent intent = new Intent(context, RedpackeyDetailActivity.class);
                        // The whole RedPacket travels as one extra under this key, which the
                        // detail activity reads.
                        intent.putExtra("mRedpackeyHeadInfo", redPacket);
                        context.startActivity(intent);
                    } else if ("10014".equals(result)) {
                        //跳转到登录界面
                        LoginHelper.toLogin(context);
                    } else {
                        String errorResult = object.getString("resultDesc");
                        Toast.makeText(AppContext.getContext(), errorResult, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A long press only logs and has no visible effect.
     */
    public void handleLongClick(View view, int position, CustomizeMessage customizeMessage, UIMessage message) {
        Log.i("CustomizeMsgProvider", "自定义消息长按事件");
    }
}

/*
 * Adds a red-packet button to the chat input. It supplies the icon and title, and on click opens
 * RedPacketSendPopup at the bottom of ConversationActivity's main view for the current
 * conversation.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.ConversationActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class RedpacketPluginModule implements IPluginModule {
    private Context context;
    @Override
    public Drawable obtainDrawable(Context context) {
        // The context kept here is assigned but not read by any other member of this class.
        this.context=context;
        return context.getResources().getDrawable(R.drawable.red_packey);
    }

    @Override
    public String obtainTitle(Context context) {
        return "积分红包";
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        // Activity results are only logged.
        Log.d("MyPlugin", "4");
    }

    @Override
    public void onClick(Fragment fragment, RongExtension extension) {
        //弹出红包的发布界面
        Log.d("CustomizeMsgProvider", extension.getConversationType().name());
        // The target id is passed twice, along with the conversation type name, for example
        // "PRIVATE" or "GROUP". The popup is anchored through the static
        // ConversationActivity.activity.
        RedPacketSendPopup popup = new RedPacketSendPopup(ConversationActivity.activity,
                extension.getTargetId(), extension.getConversationType().name(),extension.getTargetId());
        popup.showAtLocation((android.view.View) ConversationActivity.activity.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}

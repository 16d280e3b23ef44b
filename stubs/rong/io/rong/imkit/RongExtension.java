// Stand-in for RongCloud IMKit 2.x: the conversation screen's input bar. A text field with a send
// button (sends a TextMessage), and below it one button per plugin of the registered extension
// modules; a tap hands the plugin the fragment and this bar, which names the conversation.
package io.rong.imkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

public class RongExtension extends LinearLayout {
    private final Conversation.ConversationType conversationType;
    private final String targetId;

    /**
     * The kit's RongExtension is a view made from a Context and attribute set. This stub instead
     * takes the fragment and builds its own plain rows.
     */
    public RongExtension(final Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        super(fragment.getActivity());
        this.conversationType = conversationType;
        this.targetId = targetId;
        setOrientation(VERTICAL);
        Context context = getContext();

        LinearLayout inputRow = new LinearLayout(context);
        final EditText input = new EditText(context);
        inputRow.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() == 0) {
                    return;
                }
                input.setText("");
                Message message = Message.obtain(RongExtension.this.targetId,
                        RongExtension.this.conversationType, TextMessage.obtain(text));
                RongIM.getInstance().sendMessage(message, null, null, null);
            }
        });
        inputRow.addView(send);
        addView(inputRow);

        LinearLayout pluginRow = new LinearLayout(context);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> plugins = module.getPluginModules(conversationType);
            if (plugins == null) {
                continue;
            }
            for (final IPluginModule plugin : plugins) {
                Button button = new Button(context);
                button.setText(plugin.obtainTitle(context));
                Drawable icon = plugin.obtainDrawable(context);
                if (icon != null) {
                    button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        plugin.onClick(fragment, RongExtension.this);
                    }
                });
                pluginRow.addView(button);
            }
        }
        addView(pluginRow);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}

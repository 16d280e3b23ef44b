// Stand-in for RongCloud IMKit 2.x: the conversation screen, a plain support Fragment built in
// code. It reads its conversation from the activity's rong:// data (last path segment = type,
// query targetId), lists the messages stored for it in this process and puts the input bar
// (RongExtension) below. A message whose content class has a registered provider is drawn by that
// provider; text messages and notices are plain text. Taps go to the app's
// ConversationBehaviorListener first, then to the provider.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.MessageStore;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;

import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ScrollView scrollView;
    private LinearLayout rows;

    private final MessageStore.Observer observer = new MessageStore.Observer() {
        @Override
        public void onChanged() {
            showMessages();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readConversation();
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        scrollView = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rows);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (conversationType != null) {
            root.addView(new RongExtension(this, conversationType, targetId));
        }
        MessageStore.addObserver(observer);
        showMessages();
        return root;
    }

    @Override
    public void onDestroyView() {
        MessageStore.removeObserver(observer);
        rows = null;
        super.onDestroyView();
    }

    /** The stand-in has no panel to close, so back always goes to the activity. */
    public boolean onBackPressed() {
        return false;
    }

    private void readConversation() {
        Uri data = getActivity().getIntent().getData();
        if (data == null || data.getLastPathSegment() == null) {
            return;
        }
        try {
            conversationType = Conversation.ConversationType.valueOf(
                    data.getLastPathSegment().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return;
        }
        targetId = data.getQueryParameter("targetId");
    }

    private void showMessages() {
        if (rows == null || conversationType == null) {
            return;
        }
        // Every change to the store rebuilds all rows here, while IMKit's screen updates its list
        // adapter row by row and loads older history as the user scrolls up.
        rows.removeAllViews();
        List<Message> messages = MessageStore.getMessages(conversationType, targetId);
        for (int i = 0; i < messages.size(); i++) {
            View row = makeRow(i, messages.get(i));
            if (row != null) {
                rows.addView(row);
            }
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private View makeRow(final int position, final Message message) {
        final Context context = getActivity();
        final MessageContent content = message.getContent();
        if (content == null) {
            return null;
        }
        final UIMessage uiMessage = UIMessage.obtain(message);
        final IContainerItemProvider.MessageProvider provider =
                RongIM.getInstance().getMessageTemplate(content.getClass());
        final RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(16, 8, 16, 8);
        View body;
        boolean center;
        boolean portrait;
        if (provider != null) {
            ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
            center = tag.centerInHorizontal();
            portrait = tag.showPortrait();
            body = provider.newView(context, row);
            provider.bindView(body, position, content, uiMessage);
        } else {
            CharSequence text = MessageStore.plainText(content);
            if (text == null) {
                return null;
            }
            TextView textView = new TextView(context);
            textView.setText(text);
            center = content instanceof InformationNotificationMessage;
            portrait = !center;
            body = textView;
        }
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.onMessageClick(context, v, message)) {
                    return;
                }
                if (provider != null) {
                    provider.onItemClick(v, position, content, uiMessage);
                }
            }
        });
        body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null && listener.onMessageLongClick(context, v, message)) {
                    return true;
                }
                if (provider != null) {
                    provider.onItemLongClick(v, position, content, uiMessage);
                    return true;
                }
                return false;
            }
        });
        boolean mine = message.getSenderUserId() != null
                && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId());
        row.setGravity(center ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        if (portrait) {
            row.addView(makeSenderView(context, message, listener));
        }
        if (body.getParent() == null) {
            row.addView(body);
        }
        return row;
    }

    /** The sender's name, standing where a portrait would; a tap is a portrait tap. */
    private View makeSenderView(final Context context, Message message,
            final RongIM.ConversationBehaviorListener listener) {
        UserInfo info = message.getContent().getUserInfo();
        if (info == null) {
            info = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        }
        if (info == null) {
            info = new UserInfo(message.getSenderUserId(), message.getSenderUserId(), null);
        }
        final UserInfo sender = info;
        TextView name = new TextView(context);
        name.setText(sender.getName() != null ? sender.getName() : "");
        name.setTextSize(12);
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserPortraitClick(context, conversationType, sender);
                }
            }
        });
        name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener != null && listener.onUserPortraitLongClick(context, conversationType, sender);
            }
        });
        return name;
    }
}

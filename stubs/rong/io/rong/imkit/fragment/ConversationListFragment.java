// Stand-in for RongCloud IMKit 2.x: the conversation list, a plain support Fragment built in
// code. It lists the conversations that have messages in this process, newest first, each with
// its title (the group's or member's name the app provided, else the target id) and a summary of
// its last message; a tap opens the conversation. The URI given to setUri names the conversation
// types to list as query parameters (their values are not used); with none, all types are listed.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.MessageStore;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private LinearLayout rows;

    private final MessageStore.Observer observer = new MessageStore.Observer() {
        @Override
        public void onChanged() {
            showConversations();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rows);
        MessageStore.addObserver(observer);
        showConversations();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        MessageStore.removeObserver(observer);
        rows = null;
        super.onDestroyView();
    }

    private boolean lists(Conversation.ConversationType type) {
        if (uri == null || uri.getQueryParameterNames().isEmpty()) {
            return true;
        }
        // In IMKit the value of each parameter matters, as true folds all conversations of that
        // type into one row; this stub ignores the value and lists each conversation separately.
        return uri.getQueryParameter(type.getName()) != null;
    }

    private void showConversations() {
        if (rows == null) {
            return;
        }
        rows.removeAllViews();
        for (Message last : MessageStore.getLatestMessages()) {
            if (lists(last.getConversationType())) {
                rows.addView(makeRow(last));
            }
        }
    }

    private View makeRow(Message last) {
        final Context context = getActivity();
        final Conversation.ConversationType type = last.getConversationType();
        final String targetId = last.getTargetId();
        final String title = titleOf(type, targetId);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(16, 12, 16, 12);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        row.addView(titleView);
        TextView summaryView = new TextView(context);
        summaryView.setText(summaryOf(last.getContent()));
        row.addView(summaryView);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().startConversation(context, type, targetId, title);
            }
        });
        return row;
    }

    private static String titleOf(Conversation.ConversationType type, String targetId) {
        String name = null;
        if (type == Conversation.ConversationType.GROUP) {
            Group group = RongIM.getInstance().getGroupInfo(targetId);
            name = group == null ? null : group.getName();
        } else {
            UserInfo user = RongIM.getInstance().getUserInfo(targetId);
            name = user == null ? null : user.getName();
        }
        return name == null || name.length() == 0 ? targetId : name;
    }

    @SuppressWarnings("unchecked")
    private static CharSequence summaryOf(MessageContent content) {
        if (content == null) {
            return "";
        }
        IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(content.getClass());
        CharSequence summary = provider != null ? provider.getContentSummary(content) : MessageStore.plainText(content);
        return summary == null ? "" : summary;
    }
}

// Stand-in for RongCloud IMKit 2.x: the kit's entry point. It keeps the providers and listeners
// the app gives it, keeps messages in memory (MessageStore) and opens the conversation screen.
// There is no cloud: connect checks nothing remote, sends and inserts stay in this process, and
// no message ever arrives from another member. Callbacks come on the main looper.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RongIM {
    private static RongIM instance = new RongIM();

    private Context context;
    private String currentUserId;
    private RongIMClient.OnReceiveMessageListener receiveMessageListener;
    private OnSendMessageListener sendMessageListener;
    private ConversationBehaviorListener conversationBehaviorListener;
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;
    private GroupInfoProvider groupInfoProvider;
    private boolean cacheGroupInfo;
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private final Map<String, Group> groupInfoCache = new HashMap<String, Group>();
    private final Set<Class<? extends MessageContent>> messageTypes = new HashSet<Class<? extends MessageContent>>();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider> messageTemplates =
            new HashMap<Class<?>, IContainerItemProvider.MessageProvider>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** Taps in the conversation screen; returning true means the app handled the tap. */
    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** onSend may change the message before it is sent, or return null to stop it. */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        /** errorCode is null when the message was sent. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    /** Why a send failed. The stand-in's sends all succeed. */
    public enum SentMessageErrorCode {
        /**
         * Only UNKNOWN in this stub; the kit's enum has several codes for refused sends, such as
         * not being in the group.
         */
        UNKNOWN
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** Starts the kit with empty memory, as a new process has. */
    public static void init(Context context) {
        RongIM fresh = new RongIM();
        Context app = context.getApplicationContext();
        fresh.context = app != null ? app : context;
        instance = fresh;
        MessageStore.reset();
        RongExtensionManager.getInstance().reset();
    }

    /**
     * Signs in. Without a cloud the token can't be checked: an empty one is refused, any other is
     * accepted, and the user id is the token's text before its first ':' (the whole token if it
     * has none).
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        final RongIM im = getInstance();
        final boolean valid = token != null && token.length() > 0;
        if (valid) {
            int colon = token.indexOf(':');
            im.currentUserId = colon > 0 ? token.substring(0, colon) : token;
        } else {
            im.currentUserId = null;
        }
        final String userId = im.currentUserId;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (valid) {
                    callback.onSuccess(userId);
                } else {
                    callback.onTokenIncorrect();
                }
            }
        });
    }

    public void logout() {
        // Only forgets the user id in this stub; the kit's logout also disconnects from the server
        // and stops push.
        currentUserId = null;
    }

    /** Kept; never called, since no message arrives from other members. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        getInstance().receiveMessageListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        getInstance().userInfoProvider = provider;
        getInstance().cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        getInstance().groupInfoProvider = provider;
        getInstance().cacheGroupInfo = isCacheGroupInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        getInstance().conversationBehaviorListener = listener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    /** The provider draws the content class its @ProviderTag names. */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
        MessageStore.changed();
    }

    public void refreshGroupInfoCache(Group group) {
        groupInfoCache.put(group.getId(), group);
        MessageStore.changed();
    }

    /** Opens the conversation screen: the activity that takes this rong:// data. */
    public void startConversation(Context context, Conversation.ConversationType conversationType,
            String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId == null ? "" : targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends as the signed-in user: the send listener sees the message first, then it is stored in
     * its conversation (onAttached) and reported sent. Push texts are unused: there is no push.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
            final IRongCallback.ISendMessageCallback callback) {
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                return;
            }
        }
        final Message sent = message;
        sent.setSenderUserId(currentUserId);
        MessageStore.add(sent);
        if (callback != null) {
            callback.onAttached(sent);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(sent);
                }
                if (listener != null) {
                    listener.onSent(sent, null);
                }
            }
        });
    }

    /** Stores a message in a conversation without sending it. */
    public void insertMessage(Conversation.ConversationType conversationType, String targetId, String senderUserId,
            MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        final Message message = Message.obtain(targetId, conversationType, content);
        message.setSenderUserId(senderUserId);
        MessageStore.add(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        });
    }

    public void clearMessages(Conversation.ConversationType conversationType, String targetId,
            final RongIMClient.ResultCallback<Boolean> callback) {
        MessageStore.clear(conversationType, targetId);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(Boolean.TRUE);
                }
            }
        });
    }

    // The stand-in's own lookups for its screens (not calls the app makes).

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** From the cache, else from the app's provider (cached if the app asked for that). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null && userId != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    /** From the cache, else from the app's provider (cached if the app asked for that). */
    public Group getGroupInfo(String groupId) {
        Group group = groupInfoCache.get(groupId);
        if (group == null && groupInfoProvider != null && groupId != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroupInfo) {
                groupInfoCache.put(groupId, group);
            }
        }
        return group;
    }

    /** The provider registered for this content class or its nearest superclass; null if none. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> contentClass) {
        for (Class<?> c = contentClass; c != null; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider provider = messageTemplates.get(c);
            if (provider != null) {
                return provider;
            }
        }
        return null;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

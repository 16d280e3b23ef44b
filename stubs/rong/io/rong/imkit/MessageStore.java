// Part of the stand-in for RongCloud IMKit 2.x (not an API of the real kit): the messages sent
// or inserted in this process, kept in memory per conversation (type + target id), and the views
// that want to hear when they change. There is no cloud, so nothing else ever arrives.
package io.rong.imkit;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MessageStore {

    /** Told on the main thread after any conversation changed. */
    public interface Observer {
        void onChanged();
    }

    private static final Map<String, List<Message>> CONVERSATIONS = new LinkedHashMap<String, List<Message>>();
    private static final List<Observer> OBSERVERS = new ArrayList<Observer>();
    private static int lastMessageId;

    private MessageStore() {
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + "/" + targetId;
    }

    /** Stores the message at the end of its conversation, giving it an id and a time. */
    public static void add(Message message) {
        synchronized (MessageStore.class) {
            message.setMessageId(++lastMessageId);
            message.setSentTime(System.currentTimeMillis());
            String key = key(message.getConversationType(), message.getTargetId());
            List<Message> messages = CONVERSATIONS.get(key);
            if (messages == null) {
                messages = new ArrayList<Message>();
                CONVERSATIONS.put(key, messages);
            }
            messages.add(message);
        }
        changed();
    }

    /** The conversation's messages, oldest first. */
    public static synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = CONVERSATIONS.get(key(type, targetId));
        return messages == null ? new ArrayList<Message>() : new ArrayList<Message>(messages);
    }

    public static void clear(Conversation.ConversationType type, String targetId) {
        synchronized (MessageStore.class) {
            CONVERSATIONS.remove(key(type, targetId));
        }
        changed();
    }

    /** The last message of each conversation that has messages, the newest first. */
    public static synchronized List<Message> getLatestMessages() {
        List<Message> latest = new ArrayList<Message>();
        for (List<Message> messages : CONVERSATIONS.values()) {
            if (!messages.isEmpty()) {
                latest.add(messages.get(messages.size() - 1));
            }
        }
        Collections.sort(latest, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return b.getMessageId() - a.getMessageId();
            }
        });
        return latest;
    }

    /** Forgets every message and observer: RongIM.init calls it when the app starts. */
    static synchronized void reset() {
        CONVERSATIONS.clear();
        OBSERVERS.clear();
    }

    public static synchronized void addObserver(Observer observer) {
        if (!OBSERVERS.contains(observer)) {
            OBSERVERS.add(observer);
        }
    }

    public static synchronized void removeObserver(Observer observer) {
        OBSERVERS.remove(observer);
    }

    /** Tells the observers, on the main thread. */
    public static void changed() {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                List<Observer> observers;
                synchronized (MessageStore.class) {
                    observers = new ArrayList<Observer>(OBSERVERS);
                }
                for (Observer observer : observers) {
                    observer.onChanged();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    /** The text of the built-in contents, which have no message provider; null for others. */
    public static CharSequence plainText(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        }
        return null;
    }
}

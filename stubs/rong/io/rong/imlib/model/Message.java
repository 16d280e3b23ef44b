// Stand-in for RongCloud IMKit 2.x: one message of a conversation (type and target id), with its
// content, its sender and the time it was stored.
package io.rong.imlib.model;

/**
 * IMKit's Message also carries direction, sent and received status, object name and received time;
 * this stub keeps only these six fields.
 */
public class Message {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageContent content;
    private String senderUserId;
    private int messageId;
    private long sentTime;

    public static Message obtain(String targetId, Conversation.ConversationType conversationType,
            MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = conversationType;
        message.content = content;
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /** Set when the message is stored; 0 before. */
    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}

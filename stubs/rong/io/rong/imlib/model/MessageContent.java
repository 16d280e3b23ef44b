// Stand-in for RongCloud IMKit 2.x: the base of every message content. A subclass carries a
// @MessageTag, encodes itself to bytes, is rebuilt from them by its byte[] constructor, and is
// Parcelable (writeToParcel and a CREATOR of its own).
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    protected MessageContent() {
    }

    /** For subclasses that decode themselves; the base keeps nothing from the bytes. */
    public MessageContent(byte[] data) {
    }

    /** The sender's details, when the sender attached them. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The content as bytes, the form the byte[] constructor reads back. */
    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }
}

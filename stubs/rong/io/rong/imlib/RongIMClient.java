// Stand-in for RongCloud IMKit 2.x: the callback and listener types of the IM client, as the
// project implements them. The client itself lives in io.rong.imkit.RongIM.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public final class RongIMClient {

    private RongIMClient() {
    }

    /** Why a call failed. The stand-in's calls all succeed, so it never hands one out. */
    public enum ErrorCode {
        /**
         * IMKit's ErrorCode has many values, each with a numeric code and message; this stub has
         * only UNKNOWN.
         */
        UNKNOWN
    }

    /** Answer to RongIM.connect. */
    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    /** Answer to a call that yields one value. */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Told of each message that arrives from another member. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}

// Stand-in for RongCloud IMKit 2.x: a notice shown in the middle of a conversation (for example
// "you left the group"). Encoded as JSON {"message": text}.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RongCloud's InformationNotificationMessage is tagged RC:InfoNtf, not app:information. Its JSON
 * and parcel also carry the extra and user fields, which this stub drops.
 */
@MessageTag(value = "app:information", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
    private String message;

    public static InformationNotificationMessage obtain(String text) {
        InformationNotificationMessage notice = new InformationNotificationMessage();
        notice.message = text;
        return notice;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    public static final Parcelable.Creator<InformationNotificationMessage> CREATOR =
            new Parcelable.Creator<InformationNotificationMessage>() {
        @Override
        public InformationNotificationMessage createFromParcel(Parcel source) {
            return obtain(source.readString());
        }

        @Override
        public InformationNotificationMessage[] newArray(int size) {
            return new InformationNotificationMessage[size];
        }
    };
}

/*
 * Defines the red packet chat message for the Rong IM library. obtain builds one to send, encode
 * turns it into UTF-8 JSON bytes, the byte constructor reads those bytes back, and the Parcel
 * methods carry it across processes. content and money are the only state; they are set once and
 * read through the getters.
 */
package com.dorremex.fanlemeapp.view;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包消息
 * 
 * content is "sendId_remark" and money is the red packet's id. Encoded as JSON
 * {"content": content, "money": money}.
 */
@MessageTag(value = "app:redpacket", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CustomizeMessage extends MessageContent {
	private String content;
	private int money;

	public static CustomizeMessage obtain(String content, int money) {
		CustomizeMessage message = new CustomizeMessage();
		message.content = content;
		message.money = money;
		return message;
	}

	/**
	 * Private, so new messages come only through obtain or the byte and Parcel paths.
	 */
	private CustomizeMessage() {
	}

	public CustomizeMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
			content = json.getString("content");
			money = json.getInt("money");
		} catch (JSONException e) {
			// Missing keys or a non-integer money make the bytes unreadable as this message, and
			// this is reported as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public byte[] encode() {
		try {
			return new JSONObject().put("content", content).put("money", money).toString()
					.getBytes(Charset.forName("UTF-8"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContent() {
		return content;
	}

	public int getMoney() {
		return money;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes content, then money. createFromParcel reads them in the same order, so the two
		// must change together.
		dest.writeString(content);
		dest.writeInt(money);
	}

	public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {
		@Override
		public CustomizeMessage createFromParcel(Parcel source) {
			return obtain(source.readString(), source.readInt());
		}

		@Override
		public CustomizeMessage[] newArray(int size) {
			return new CustomizeMessage[size];
		}
	};
}

/*
 * Collects a red packet's points, count and remark in a bottom popup and asks the server to create
 * the packet. sendPacket builds a JSON body from the inputs and the constructor's ids and posts it
 * with xUtils HttpUtils while a loading dialog shows. On success it sends a CustomizeMessage
 * carrying the sender's id, the remark and the new package id into the Rong conversation. Only a
 * successful answer dismisses the popup; every other outcome leaves it open.
 */
package com.dorremex.fanlemeapp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发红包的popup
 * 
 * The server makes the packet from the points, count and remark entered here; its id then goes
 * into the red packet message sent to the conversation.
 */
public class RedPacketSendPopup extends PopupWindow implements OnClickListener {

	private Activity activity;
	private String targetId, conversationType, revId;
	/**
	 * The texts are sent as typed, with no checks here.
	 */
	private EditText amountEdit, countEdit, remarkEdit;

	/**
	 * conversationType is a ConversationType name; revId is the receiver the server records, the
	 * same id as targetId.
	 */
	public RedPacketSendPopup(Activity activity, String targetId, String conversationType, String revId) {
		super(activity);
		this.activity = activity;
		this.targetId = targetId;
		this.conversationType = conversationType;
		this.revId = revId;
		View contentView = View.inflate(activity, R.layout.popup_red_packet_send, null);
		amountEdit = (EditText) contentView.findViewById(R.id.edt_integral);
		countEdit = (EditText) contentView.findViewById(R.id.edt_number);
		remarkEdit = (EditText) contentView.findViewById(R.id.edt_remarks);
		contentView.findViewById(R.id.tv_submit).setOnClickListener(this);
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View v) {
		// Any other click, which is the cancel button, only closes the popup.
		if (v.getId() == R.id.tv_submit) {
			sendPacket();
		} else {
			dismiss();
		}
	}

	private void sendPacket() {
		// Final so the success callback can put the same remark the server stored into the
		// message.
		final String remark = remarkEdit.getText().toString();
		HttpUtils client = new HttpUtils();
		// Cache expiry 0, so no cached answer is reused for this request.
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("revId", revId);
			// The conversation type name goes to the server as packageType, the same string
			// valueOf reads below.
			map.put("packageType", conversationType);
			map.put("totalAmount", amountEdit.getText().toString());
			map.put("packageCount", countEdit.getText().toString());
			map.put("remark", remark);
			params.setBodyEntity(new StringEntity(JsonUtils.toJson(map), "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown before the send and dismissed first in both callbacks, so it never outlives the
		// request.
		LoadingDialog.showProgress(activity, "", true, null);
		client.send(HttpRequest.HttpMethod.POST, "https://api.app.example/redpackage/sendRedPackage.html", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							String result = object.getString("result");
							// On "10000" the packet exists on the server. Its id travels as the
							// message's money, which RedPacketStatusPopup posts back when the
							// packet is grabbed.
							if ("10000".equals(result)) {
								// The message carries "sendId_remark" and the new packet's id.
								CustomizeMessage message = CustomizeMessage.obtain(UserSession.getUserId() + "_" + remark,
										object.getJSONObject("data").getInt("packageId"));
								// valueOf throws if conversationType is not an exact
								// ConversationType name; the catch below only prints it, and the
								// popup stays open.
								RongIM.getInstance().sendMessage(Message.obtain(targetId,
										Conversation.ConversationType.valueOf(conversationType), message), null, null, null);
								dismiss();
							} else if ("10014".equals(result)) {
								// This result opens the login screen and leaves the popup up.
								LoginHelper.toLogin(activity);
							} else {
								// Any other result shows the server's resultDesc text.
								Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}

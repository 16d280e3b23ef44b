/*
 * Shows an unopened red packet's sender and remark in a bottom popup and, when the user taps open,
 * asks the server to grab it. grabPacket posts the packageId from the constructor as JSON. A
 * successful answer is copied field by field into a RedPacket, which goes as an extra to
 * RedpackeyDetailActivity. The popup is dismissed on any click before the request goes out, so the
 * answer is handled through the activity and toasts, not the popup.
 */
package com.dorremex.fanlemeapp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.RedpackeyDetailActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.RedPacket;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 未拆开的红包popup：显示发送人和留言，点“开”抢红包
 * 
 * A grabbed packet's header comes back with the grab answer and opens the detail screen.
 */
public class RedPacketStatusPopup extends PopupWindow implements OnClickListener {

	private Activity activity;
	/**
	 * Posted as text in the grab request, so 42 is sent as "42".
	 */
	private int packageId;

	/**
	 * The sender shows by the name the message carries, else by sendId. The status is not
	 * shown: the server's answer to the grab says whether it worked.
	 */
	public RedPacketStatusPopup(Activity activity, String status, String sendId, String remark, int packageId,
			UIMessage message) {
		super(activity);
		this.activity = activity;
		this.packageId = packageId;
		View contentView = View.inflate(activity, R.layout.popup_red_packet_status, null);
		// getUserInfo can be null when the message carries no sender info; sendId is then shown
		// instead.
		UserInfo sender = message.getContent().getUserInfo();
		((TextView) contentView.findViewById(R.id.tv_name)).setText((sender != null ? sender.getName() : sendId) + "的红包");
		((TextView) contentView.findViewById(R.id.tv_remark)).setText(remark);
		contentView.findViewById(R.id.tv_open).setOnClickListener(this);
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
		// Closes first for both buttons; only open then starts the grab.
		dismiss();
		if (v.getId() == R.id.tv_open) {
			grabPacket();
		}
	}

	private void grabPacket() {
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("packageId", packageId + "");
			params.setBodyEntity(new StringEntity(JsonUtils.toJson(map), "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shown on the activity, which outlives the dismissed popup, and closed first in both
		// callbacks.
		LoadingDialog.showProgress(activity, "", true, null);
		client.send(HttpRequest.HttpMethod.POST, "https://api.app.example/redpackage/grabRedPackage.html", params,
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
							// Only this result opens the detail screen.
							if ("10000".equals(result)) {
								// The same header keys as getPackageDetailById answers.
								JSONObject data = object.getJSONObject("data");
								// Every key is read with getString or getInt, so one missing key
								// throws before startActivity. The exception is only printed, and
								// nothing more appears after the loading dialog closes.
								RedPacket redPacket = new RedPacket();
								redPacket.packageId = data.getString("packageId");
								redPacket.revId = data.getString("revId");
								redPacket.packageType = data.getString("packageType");
								redPacket.totalAmount = data.getString("totalAmount");
								redPacket.leftAmount = data.getString("leftAmount");
								// Only the two counts are read as ints; every other value, the
								// amounts included, is a string.
								redPacket.packageCount = data.getInt("packageCount");
								redPacket.leftPackageCount = data.getInt("leftPackageCount");
								redPacket.remark = data.getString("remark");
								redPacket.sendId = data.getString("sendId");
								redPacket.sendName = data.getString("sendName");
								redPacket.sendHeadUrl = data.getString("sendHeadUrl");
								redPacket.revTag = data.getString("revTag");
								redPacket.revAmount = data.getString("revAmount");
								redPacket.invalidTag = data.getString("invalidTag");
								redPacket.packageDetail = data.getString("packageDetail");
								Intent intent = new Intent(activity, RedpackeyDetailActivity.class);
								// putExtra with an object compiles only if RedPacket is
								// Serializable or Parcelable. The key must match the one the
								// detail screen reads.
								intent.putExtra("mRedpackeyHeadInfo", redPacket);
								activity.startActivity(intent);
							} else if ("10014".equals(result)) {
								// As when sending, this result opens the login screen.
								LoginHelper.toLogin(activity);
							} else {
								// Any other result shows the server's resultDesc text.
								Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A parse error is only printed. The dialog is already closed, so the
							// screen stays as it was.
							e.printStackTrace();
						}
					}
				});
	}
}

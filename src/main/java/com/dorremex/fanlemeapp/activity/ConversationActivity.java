/*
 * Hosts a RongIM conversation screen whose target, title and type all come from the launching
 * Intent's data URI. The target id is also copied into the static ApiUrls.currentTargetId. A
 * behaviour listener registered on RongIM opens FriendsActivity when a user portrait is clicked.
 * The message button opens the group screen for GROUP conversations and the friend screen for
 * PRIVATE ones. The back key goes to the embedded ConversationFragment first.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.provider.NotificationReceiver;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

/**
 * 融云，会话界面
 *
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static reference to the running instance, set in initView.
	 */
	public static Activity activity;
	private TextView titleText;
	private ImageView messageButton;
	private String targetId;
	private String title;
	private Conversation.ConversationType conversationType;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_conversation);

		activity = this;
		titleText = (TextView) findViewById(R.id.txt1);
		messageButton = (ImageView) findViewById(R.id.iv_message);
		messageButton.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		//点击进入后删除通知栏消息
		if (NotificationReceiver.notificationManager != null) {
			// Clears the notification with id 0, but only when the receiver has already created
			// its manager.
			NotificationReceiver.notificationManager.cancel(0);
		}
		Intent intent = getIntent();
		//获取target id
		targetId = intent.getData().getQueryParameter("targetId");
		// Stored in a static field that the rest of the app shares.
		ApiUrls.currentTargetId = targetId;
		//获取title
		title = intent.getData().getQueryParameter("title");
		titleText.setText(title);
		//获取会话类型
		conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
		if ("GROUP".equals(conversationType.toString())) {

		}
		// The listener is set on RongIM itself, not on this activity's views.
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				Intent intent = new Intent(ConversationActivity.this, FriendsActivity.class);
				intent.putExtra("userId", userInfo.getUserId());
				startActivity(intent);
				// Every callback returns false, so none of them reports the event as handled.
				return false;
			}

			@Override
			public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				return false;
			}

			@Override
			public boolean onMessageClick(Context context, View view, Message message) {
				return false;
			}

			@Override
			public boolean onMessageLinkClick(Context context, String s) {
				return false;
			}

			@Override
			public boolean onMessageLongClick(Context context, View view, Message message) {
				return false;
			}
		});
	}


	//返回
	public void back(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when the conversation fragment reports that it did not handle
		// back itself.
		if (!((ConversationFragment)getSupportFragmentManager().findFragmentById(R.id.conversation)).onBackPressed()) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 消息按钮对应的操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_message:
				// The type is compared by its enum name; any type other than GROUP or PRIVATE
				// makes the button do nothing.
				if ("GROUP".equals(conversationType.toString())) {
					Intent intent = new Intent(ConversationActivity.this, GroudsActivity.class);
					intent.putExtra("groupId", targetId);
					startActivity(intent);
				} else if ("PRIVATE".equals(conversationType.toString())) {
					Intent intent = new Intent(ConversationActivity.this, FriendsActivity.class);
					intent.putExtra("userId", targetId);
					// Only the user id is known here, so the profile extras are passed as empty
					// strings.
					intent.putExtra("name", "");
					intent.putExtra("headUrl", "");
					intent.putExtra("sex", "");
					intent.putExtra("account", "");
					intent.putExtra("levelName", "");
					startActivity(intent);
				}
				break;

		}
	}
}

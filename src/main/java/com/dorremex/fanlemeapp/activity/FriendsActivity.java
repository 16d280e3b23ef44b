/*
 * Shows another chat user's profile and runs the friend actions on it: loading the profile,
 * opening a chat or sending a friend request, setting a backup name, clearing chat history,
 * deleting the friend, removing them from a group, and accepting or rejecting an application.
 * initData first fills the views from intent extras and then fires request 1, whose reply
 * overwrites them with server data and sets friendTag, which later decides what the submit button
 * does. Every server call goes through postRequest, where an integer id picks both the JSON body
 * and what a successful reply does. onClick sets fields such as backupName and replyStatus before
 * calling postRequest, which reads them when it builds the body.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener {
	private TextView clearDataButton;
	private EditText requestMessageEdit;
	private EditText backupNameEdit;
	private TextView submitButton;
	private LinearLayout resetNameLayout;// 展示该处后设置备注名
	private TextView confirmButton;// 确认按钮
	private LinearLayout showLayout;// 控制展示入口
	// 用户id
	private String userId;
	// 昵称
	private String userName;
	// 用户头像
	private ImageView avatarView;
	// 昵称显示
	private TextView nameView;
	// backup name
	private String backupName;
	// 账户显示
	private TextView accountView;
	// 性别
	private TextView sexView;
	// 等级显示
	private TextView gradeView;
	// 设置
	private TextView settingButton;
	private TextView nickView;
	private String headUrl;
	private String sex;
	private String account;
	private String levelName;
	private String groupId;
	private String uGroupId;
	// 同意申请
	private FrameLayout okButton;
	// 拒绝申请
	private FrameLayout noButton;
	private TextView deleteButton;
	private TextView removeGroupButton;
	/**
	 * Comes from the intent; "0" shows showLayout, keeps the submit, delete and clear buttons
	 * hidden when the profile reply arrives, and stops tv_set from toggling the backup-name area.
	 */
	private String status;

	/**
	 * Set only from the reply to request 1; "1" makes submit open a private chat, while null
	 * (before that reply) or any other value makes it send a friend request.
	 */
	private String friendTag;
	/**
	 * Only the value "ConversationListActivity" makes a successful delete raise
	 * ApiUrls.needRefresh.
	 */
	private String fromPage;
	// 同意与拒绝请求的参数
	private String applyId;
	// 1是好友2是群组
	private String applyType;
	// 状态1同意
	private String replyStatus;
	/**
	 * "1" shows the remove-from-group button, but only when the viewed user is not the logged-in
	 * user.
	 */
	private String masterTag;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_friends);
		clearDataButton = (TextView) findViewById(R.id.tv_clear_data);
		clearDataButton.setOnClickListener(this);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tv_name);
		nickView = (TextView) findViewById(R.id.tv_nick);
		accountView = (TextView) findViewById(R.id.tv_account);
		sexView = (TextView) findViewById(R.id.tv_sex);
		gradeView = (TextView) findViewById(R.id.tv_grade);
		settingButton = (TextView) findViewById(R.id.tv_set);
		settingButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton.setOnClickListener(this);
		deleteButton = (TextView) findViewById(R.id.tv_delete);
		deleteButton.setOnClickListener(this);
		removeGroupButton = (TextView) findViewById(R.id.tv_remove_groud);
		removeGroupButton.setOnClickListener(this);
		requestMessageEdit = (EditText) findViewById(R.id.edt_sond);
		backupNameEdit = (EditText) findViewById(R.id.edt_set_content);
		avatarView = (ImageView) findViewById(R.id.iv_icon);
		resetNameLayout = (LinearLayout) findViewById(R.id.ll_reset_name);
		showLayout = (LinearLayout) findViewById(R.id.ll_show);
		okButton = (FrameLayout) findViewById(R.id.fl_ok);
		okButton.setOnClickListener(this);
		noButton = (FrameLayout) findViewById(R.id.fl_no);
		noButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// All extras may be absent and are then null; userId is later replaced by the value the
		// server returns for request 1.
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("name");
		headUrl = getIntent().getStringExtra("headUrl");
		sex = getIntent().getStringExtra("sex");
		account = getIntent().getStringExtra("account");
		levelName = getIntent().getStringExtra("levelName");
		groupId = getIntent().getStringExtra("groupId");
		uGroupId = getIntent().getStringExtra("uGroupId");
		applyId = getIntent().getStringExtra("applyId");
		applyType = getIntent().getStringExtra("applyType");
		masterTag = getIntent().getStringExtra("masterTag");
		fromPage = getIntent().getStringExtra("from");
		status = getIntent().getStringExtra("status");
		// With status "0" the showLayout area is shown; the same value also blocks the other
		// status-dependent UI below.
		if ("0".equals(status)) {
			showLayout.setVisibility(View.VISIBLE);
		}
		if ("1".equals(masterTag) && !UserSession.getUserId().equals(userId)) {
			removeGroupButton.setVisibility(View.VISIBLE);
		}
		// The reply comes back asynchronously, so the intent values set below are shown first and
		// then replaced when request 1 succeeds.
		postRequest("http://api.shop.example/immember/getUserInfo.html", 1);
		ImageLoader.getInstance().display(avatarView, headUrl);
		accountView.setText("账号：" + account);
		gradeView.setText(levelName);
		nickView.setText("昵称：" + userName);
		nameView.setText("昵称：" + userName);
		// Any sex value other than "1", including null, is shown as 女.
		if ("1".equals(sex)) {
			sexView.setText("男");
		} else {
			sexView.setText("女");
		}
		// Viewing your own profile greys out and disables the submit button, so you can neither
		// add nor message yourself.
		if (userId.equals(UserSession.getUserId())) {
			submitButton.setBackgroundResource(R.drawable.shape_cir_rect_grey);
			submitButton.setEnabled(false);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// friendTag is still null until request 1 succeeds, so a click before that takes the
			// friend-request branch.
			if ("1".equals(friendTag)) {
				RongIM.getInstance().startConversation(FriendsActivity.this, Conversation.ConversationType.PRIVATE,
						userId, userName);
				// Besides closing itself, it finishes the two activities held in static fields, so
				// the new chat is not stacked on top of them; each is skipped when its reference
				// is null.
				finish();
				// 关闭前面两个界面
				if (ConversationListActivity.activity != null) {
					ConversationListActivity.activity.finish();
				}
				if (ConversationActivity.activity != null) {
					ConversationActivity.activity.finish();
				}
			} else {
				// Request 3 sends requestMessageEdit's trimmed text as the request remark.
				postRequest("http://api.shop.example/immember/sentAddFriendReq.html", 3);
			}
			break;
		case R.id.tv_confirm:
			// 确认保存好友备注名
			backupName = backupNameEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(backupName)) {
				postRequest("http://api.shop.example/immember/setBackupName.html", 2);
			} else {
				Toast.makeText(AppContext.getContext(), "请输入备注名", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_clear_data:
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("温馨提示");
			alert.setMessage("确定删除该聊天数据吗？");
			// The negative button has an empty listener, so it only closes the dialog.
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the stored private-conversation messages with this user; on success
					// the clear button is hidden, and an error is ignored with no message.
					RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, userId,
							new RongIMClient.ResultCallback() {
								@Override
								public void onSuccess(Object b) {
									handleCleared((Boolean) b);
								}

								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
								}

								private void handleCleared(Boolean b) {
									Toast.makeText(AppContext.getContext(), "数据已清除", Toast.LENGTH_SHORT).show();
									clearDataButton.setVisibility(View.GONE);
								}
							});
				}
			});
			alert.show();
			break;
		case R.id.tv_set:
			// 状态为0时不切换备注名设置区
			if (!"0".equals(status)) {
				// Toggles the backup-name area between shown and gone on each click.
				if (resetNameLayout.getVisibility() == View.GONE) {
					resetNameLayout.setVisibility(View.VISIBLE);
				} else {
					resetNameLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.tv_remove_groud:
			new AlertDialog.Builder(this).setMessage("是否将该成员移出群？").setTitle("温馨提示：")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Request 6 removes userId from groupId; on success the shared
							// groupsChanged flag is raised and the screen closes.
							postRequest("http://api.shop.example/imgroup/removeUserFromGroup.html", 6);
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.tv_delete:
			new AlertDialog.Builder(this).setMessage("是否删除该好友？").setTitle("温馨提示：")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Request 4 deletes the friend with type "1"; on success the screen
							// closes.
							postRequest("http://api.shop.example/immember/removeFriend.html", 4);
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.fl_no:
			// replyStatus must be set before postRequest, because the id 5 body reads it; "2"
			// rejects and "1" accepts.
			replyStatus = "2";
			// 拒绝申请
			if ("1".equals(applyType)) {
				postRequest("http://api.shop.example/immember/replyFriendReq.html", 5);
			} else {
				postRequest("http://api.shop.example/imgroup/replyjoinGroup.html", 5);
			}
			break;
		case R.id.fl_ok:
			// 同意申请
			replyStatus = "1";
			if ("1".equals(applyType)) {
				postRequest("http://api.shop.example/immember/replyFriendReq.html", 5);
			} else {
				postRequest("http://api.shop.example/imgroup/replyjoinGroup.html", 5);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one JSON POST whose body and success handling are chosen by id: 1 loads the profile, 2
	 * sets the backup name, 3 sends a friend request, 4 deletes the friend, 5 answers an
	 * application, 6 removes from a group. A loading dialog stays up until either callback
	 * dismisses it.
	 */
	private void postRequest(String url, int id) {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		// Cache expiry 0 on this client keeps a repeated call from being answered from the xUtils
		// cache.
		httpClient.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			String datas = null;
			Map<String, String> map = new HashMap<String, String>();
			// For example, id 2 builds a map of friendId=userId and backupName=the trimmed edit
			// text, which JsonUtils.toJson turns into the body; an id outside 1 to 6 sends an
			// empty map.
			if (id == 1) {
				map.put("userId", userId);
			} else if (id == 2) {
				map.put("friendId", userId);
				map.put("backupName", backupName);
			} else if (id == 3) {
				map.put("friendId", userId);
				map.put("remark", requestMessageEdit.getText().toString().trim());
			} else if (id == 4) {
				map.put("friendId", userId);
				map.put("type", "1");
			} else if (id == 5) {
				map.put("applyId", applyId);
				map.put("status", replyStatus);
				// Only a friend reply gets an empty remark field; a group reply sends just applyId
				// and status.
				if ("1".equals(applyType)) {
					map.put("remark", "");
				}
			} else if (id == 6) {
				map.put("groupId", groupId);
				map.put("userId", userId);
			}
			datas = JsonUtils.toJson(map);
			Log.d("删除好友是不是？", "datas=" + datas + "<==>" + url);
			params.setBodyEntity(new StringEntity(datas, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Final copies let the callback know which action and which endpoint this reply belongs
		// to.
		final int j = id;
		final String k = url;
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				// Both callbacks dismiss the dialog first, so it never stays up after a reply or a
				// failure.
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> t) {
				LoadingDialog.dismissCurrent();
				// A missing key or a malformed body throws JSONException, which is only printed,
				// so no toast or screen change follows.
				try {
					JSONObject job = new JSONObject(t.result);
					String string = job.getString("result");
					// Only result "10000" runs the per-request actions; "10014" sends the user to
					// login, and any other code shows the server's resultDesc.
					if ("10000".equals(string)) {
						if (j == 1) {
							JSONObject job1 = job.getJSONObject("data");
							headUrl = job1.getString("headUrl");
							ImageLoader.getInstance().display(avatarView, headUrl);
							userId = job1.getString("userId");
							accountView.setText("账号：" + job1.getString("account"));
							gradeView.setText(job1.getString("levelName"));
							friendTag = job1.getString("friendTag");
							// With status "0" none of these buttons are shown, whatever friendTag
							// is.
							if (!"0".equals(status)) {
								submitButton.setVisibility(View.VISIBLE);
								if ("1".equals(friendTag)) {
									deleteButton.setVisibility(View.VISIBLE);
									clearDataButton.setVisibility(View.VISIBLE);
									requestMessageEdit.setVisibility(View.GONE);
									submitButton.setText("发送消息");
								} else {
									settingButton.setVisibility(View.GONE);
									requestMessageEdit.setVisibility(View.VISIBLE);
									submitButton.setText("添加好友");
								}
							}
							userName = job1.getString("name");
							nameView.setText("昵称：" + userName);
							if ("1".equals(job1.getString("sex"))) {
								sexView.setText("男");
							} else {
								sexView.setText("女");
							}
							// The provider answers only for this profile's userId and returns null
							// for everyone else; a null headUrl becomes "" before Uri.parse.
							RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
								@Override
								public UserInfo getUserInfo(String arg0) {
									if (headUrl == null) {
										headUrl = "";
									}
									if (!userId.equals(arg0)) {
										return null;
									}
									return new UserInfo(userId, userName, Uri.parse(headUrl));
								}
							}, true);
							// Pushes the freshly loaded name and avatar into the chat SDK's cache,
							// so open conversations can show them.
							RongIM.getInstance().refreshUserInfoCache(
									new UserInfo(userId, userName, Uri.parse(headUrl)));
						} else if (j == 2) {
							// Only the on-screen name changes; userName stays the account name.
							nameView.setText("昵称：" + backupName);
						} else if (j == 3) {
							Toast.makeText(AppContext.getContext(), "好友请求已发送", Toast.LENGTH_SHORT).show();
						} else if (j == 4) {
							if ("ConversationListActivity".equals(fromPage)) {
								ApiUrls.needRefresh = true;
							}
							Toast.makeText(AppContext.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (j == 5) {
							// needRefresh is raised for both accept and reject, so another screen
							// that checks it reloads.
							ApiUrls.needRefresh = true;
							// 后台加入好友(同意后)
							if ("1".equals(replyStatus)
									&& "http://api.shop.example/immember/replyFriendReq.html".equals(k)) {
								// 定义消息内容
								TextMessage textMessage = TextMessage.obtain("你好，我们已是好友关系");
								// 构建消息实体
								Message myMessage = Message.obtain(userId, Conversation.ConversationType.PRIVATE,
										textMessage);
								// 发送消息
								RongIM.getInstance().sendMessage(myMessage, null, null,
										new IRongCallback.ISendMessageCallback() {
											@Override
											public void onAttached(Message message) {
											}

											@Override
											public void onSuccess(Message message) {
											}

											@Override
											public void onError(Message message, RongIMClient.ErrorCode errorCode) {
											}
										});
							} else if ("1".equals(replyStatus)
									&& "http://api.shop.example/imgroup/replyjoinGroup.html".equals(k)) {// 同意入群
								// 定义消息内容
								TextMessage textMessage = TextMessage.obtain("欢迎\"" + userName + "\"加入本群");
								// 构建消息实体
								Message myMessage = Message.obtain(uGroupId, Conversation.ConversationType.GROUP,
										textMessage);
								// 发送消息
								RongIM.getInstance().sendMessage(myMessage, null, null,
										new IRongCallback.ISendMessageCallback() {

											@Override
											public void onAttached(Message arg0) {
											}

											@Override
											public void onSuccess(Message arg0) {
											}

											@Override
											public void onError(Message arg0, RongIMClient.ErrorCode arg1) {
											}
										});
							}
							// The screen closes after any successful reply, whether accept or
							// reject.
							finish();
						} else if (j == 6) {
							ApiUrls.groupsChanged = true;
							finish();
						}
					} else if ("10014".equals(string)) {
						LoginHelper.toLogin(FriendsActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), job.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}

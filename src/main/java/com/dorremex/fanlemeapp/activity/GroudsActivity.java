/*
 * Shows one chat group's details, fetched for the groupId intent extra, and lets the user apply to
 * join, open the chat, leave, edit the group or clear its history. Every server call goes through
 * sendRequest, whose type argument (1 details, 2 join, 3 quit) picks both the JSON body and what
 * onSuccess does with a 10000 result. The detail reply sets joinTag and masterTag, which onClick
 * reads later to choose between chatting and applying, and to allow editing. The static
 * ApiUrls.groupsChanged flag is shared with other screens: a quit sets it, and onStart reloads the
 * details and clears it when it is set.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.message.InformationNotificationMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 群资料页面
 */
public class GroudsActivity extends BaseActivity implements View.OnClickListener {
	private TextView createrView, nameView, maxCountView, timeView,
			messageView, submitView, accountView, updateView, countView, deleteView;
	private LinearLayout accountLayout, clearDataLayout;
	
	private EditText messageEdit;
	
	/**
	 * Read once from the intent in initData and sent in every request body, so it must be set
	 * before any sendRequest call.
	 */
	private String groupId;
	/**
	 * Null until the details load, and "1".equals(null) is false, so tapping tv_submit before then
	 * sends a join request.
	 */
	private String joinTag;	//是否已加入，1是
	private String masterTag;		//1群主
	/**
	 * Starts empty so the member list gets an empty count, and skips its title, if opened before
	 * the details arrive.
	 */
	private String memberCount = "";
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_grouds);
		countView = (TextView) findViewById(R.id.tv_count);
		createrView = (TextView) findViewById(R.id.tv_creater);
		nameView = (TextView) findViewById(R.id.tv_name);
		updateView = (TextView) findViewById(R.id.tv_update);
		updateView.setOnClickListener(this);
		deleteView = (TextView) findViewById(R.id.tv_delete);
		deleteView.setOnClickListener(this);
		maxCountView = (TextView) findViewById(R.id.tv_max);
		timeView = (TextView) findViewById(R.id.tv_time);
		messageView = (TextView) findViewById(R.id.tv_message);
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
		accountView = (TextView) findViewById(R.id.tv_account);
		accountView.setOnClickListener(this);
		accountLayout = (LinearLayout) findViewById(R.id.ll_account);
		accountLayout.setOnClickListener(this);
		clearDataLayout = (LinearLayout) findViewById(R.id.ll_clear_data);
		clearDataLayout.setOnClickListener(this);
		
		messageEdit = (EditText) findViewById(R.id.edt_message);
	}

	@Override
	protected void initData() {
		groupId = getIntent().getStringExtra("groupId");
		// Type 1 fetches the details that fill every field and decide which controls appear.
		sendRequest("http://api.appserver.example/imgroup/getGroupDetail.html", 1);
	}

	public void back(View view) {
		finish();
	}
	
	/**
	 * 发送请求获取数据
	 * @param url
	 * @param type 1 群详情，2 申请加入，3 退出该群
	 */
	private void sendRequest(String url, final int type) {
		HttpUtils httpClient = new HttpUtils();
		// A new client with cache expiry 0 on each call makes repeated detail loads go to the
		// server, so a reload in onStart sees edits made elsewhere.
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> data = new HashMap<String, String>();
			// Types 1 and 3 send only groupId; type 2 also sends the trimmed edt_message text as
			// remark, which may be empty.
			if (type == 1) {
				data.put("groupId", groupId);
			} else if (type == 2) {
				data.put("groupId", groupId);
				data.put("remark", messageEdit.getText().toString().trim());
			} else if (type == 3) {
				data.put("groupId", groupId);
			}
			String bodyString = JsonUtils.toJson(data);
			StringEntity stringEntity = new StringEntity(bodyString, "utf-8");
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
		} catch (Exception e) {
			// A failure while building the body is only printed, and the POST below is still sent
			// with whatever params hold.
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,
							String msg) {
						// A transport failure only calls LoadingDialog.dismissCurrent and shows
						// ApiUrls.noticeMessage; no field changes, so the user can simply tap
						// again.
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(
							com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						// A malformed body or a missing key makes the JSON getters throw, and the
						// catch only prints it, so views filled before the failing key keep their
						// new text.
						try {
							JSONObject json = new JSONObject(response.result);
							String result = json.getString("result");
							// Only result 10000 applies the reply; 10014 goes to
							// LoginHelper.toLogin and any other code shows resultDesc.
							if ("10000".equals(result)) {
								if (type == 1) {
									JSONObject data = json.getJSONObject("data");
									 // Kept as the raw string: a count of 12 shows as 12名 here and
									 // is passed unchanged to the member list.
									 memberCount = data.getString("memberCount");
									countView.setText(memberCount + "名");
									createrView.setText(data.getString("creater"));
									nameView.setText(data.getString("groupName"));
									accountView.setText(data.getString("account"));
									maxCountView.setText(data.getString("maxMemberCount"));
									timeView.setText(data.getString("createTime"));
									messageView.setText(data.getString("groupInfo"));
									joinTag = data.getString("joinTag");
									// Members get the quit and clear-history controls and a
									// send-message button; non-members get the remark box and an
									// apply button.
									if ("1".equals(joinTag)) {
										deleteView.setVisibility(View.VISIBLE);
										clearDataLayout.setVisibility(View.VISIBLE);
										submitView.setText("发消息");
									} else {
										messageEdit.setVisibility(View.VISIBLE);
										submitView.setText("申请加入");
									}
									masterTag = data.getString("masterTag");
									if ("1".equals(masterTag)) {
										updateView.setVisibility(View.VISIBLE);
									}
									// Called only after nameView is filled, so RongIM receives the
									// fetched group name.
									initGroupInfoProvider();
								} else if (type == 2) {
									Toast.makeText(AppContext.getContext(), "请求已发送", Toast.LENGTH_SHORT).show();
								} else if (type == 3) {
									// Quitting inserts a local notice into this group's RongIM
									// conversation, sets groupsChanged so the group screens reload
									// in onStart, then closes this screen.
									InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain("您已退出该群");
									 RongIM.getInstance().insertMessage(Conversation.ConversationType.GROUP, groupId, UserSession.getUserId(), informationNotificationMessage, null);
									 ApiUrls.groupsChanged = true;
									finish();
								}
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(GroudsActivity.this);
							} else {
								Toast.makeText(AppContext.getContext(),
										json.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 初始化群组
	 */
	private void initGroupInfoProvider() {
		// Registers a provider bound to this one group and also pushes the same Group into
		// RongIM's cache at once; both use the name now in nameView and a fixed avatar image.
		RongIM.setGroupInfoProvider(groupInfoProvider(groupId, nameView.getText().toString().trim()), true);
		
		RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, nameView.getText().toString().trim(), Uri.parse("http://img-slave.appserver.example/im/groupChart.jpg")));
	}

	/**
	 * Static, so the returned provider captures only id and name and holds no reference to the
	 * activity.
	 */
	private static RongIM.GroupInfoProvider groupInfoProvider(final String id, final String name) {
		return new RongIM.GroupInfoProvider() {

            @Override
            public Group getGroupInfo(String groupId) {
                // Answers only for the captured id: a provider built for g1 returns null when
                // asked for g2 or for null.
                if (groupId == null || !groupId.equals(id)) {
                    return null;
                }
                return new Group(id, name, Uri.parse("http://img-slave.appserver.example/im/groupChart.jpg"));
            }

        };
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the ResetGroupInfoActivity editor started from tv_update; its result
		// carries the new name and message, which are shown without refetching, and a null intent
		// leaves the views as they are.
		switch (requestCode) {
		case 1:
			if (data != null) {
				String name = data.getStringExtra("name");
				String message = data.getStringExtra("message");
				nameView.setText(name);
				messageView.setText(message);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// A member opens the RongIM group conversation, then finishes this screen and, through
			// their static references, GroudsListActivity and ConversationActivity when they are
			// set.
			if ("1".equals(joinTag)) {
				RongIM.getInstance().startConversation(GroudsActivity.this, Conversation.ConversationType.GROUP, groupId, nameView.getText().toString().trim());
				finish();
				if (GroudsListActivity.instance != null) {
					GroudsListActivity.instance.finish();
				}
				if (ConversationActivity.activity != null) {
					ConversationActivity.activity.finish();
				}
			} else {
				sendRequest("http://api.appserver.example/imgroup/AppjoinGroup.html", 2);
			}
			break;
		case R.id.tv_delete:
			// Leaving needs a confirmation; only the positive button sends the type 3 request.
			new AlertDialog.Builder(this)
					.setMessage("是否退出该群？")
					.setTitle("温馨提示：")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sendRequest("http://api.appserver.example/imgroup/quitGroup.html", 3);
						}
					})
					.setNegativeButton("否",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			break;
		case R.id.tv_update:
			// Checked again here because tv_update is shown only for the owner after the details
			// load.
			if ("1".equals(masterTag)) {
				Intent intent = new Intent(this, ResetGroupInfoActivity.class);
				intent.putExtra("message", messageView.getText().toString().trim());
				intent.putExtra("name", nameView.getText().toString().trim());
				intent.putExtra("groupId", groupId);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.ll_account:
			// The member list gets groupId, masterTag and the memberCount string for its title.
			Intent intent = new Intent(this, GroupsListActivity.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("masterTag", masterTag);
			intent.putExtra("count", memberCount);
			startActivity(intent);
			break;
		case R.id.ll_clear_data:
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMessage("确定删除该群聊数据？");
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Clears only the local RongIM history of this group; on success the clear row
					// is hidden, and onError does nothing.
					RongIM.getInstance().clearMessages(
							Conversation.ConversationType.GROUP, groupId,
							new RongIMClient.ResultCallback() {
								@Override
								public void onSuccess(Object o) {
									Toast.makeText(AppContext.getContext(), "数据已清除", Toast.LENGTH_SHORT).show();
									clearDataLayout.setVisibility(View.GONE);
								}

								@Override
								public void onError(RongIMClient.ErrorCode code) {
								}
							});
				}
			});
			alertDialog.show();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A quit or change elsewhere sets this flag; the first screen to start afterwards reloads
		// and clears it, so a second screen watching the same flag will not see it.
		if (ApiUrls.groupsChanged) {
			sendRequest("http://api.appserver.example/imgroup/getGroupDetail.html", 1);
			ApiUrls.groupsChanged = false;
		}
	}
}

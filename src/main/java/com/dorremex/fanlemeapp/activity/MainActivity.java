/*
 * Hosts the app's main screen: five tab pages in a ViewPager, kept in step with a RadioGroup tab
 * bar, plus a title bar, a cart badge and a chat tip. On startup it loads cart and group data,
 * checks for an app update and, when a user id is stored, connects RongIM. It also installs the
 * RongIM receive and send listeners. Incoming messages are handed to messageHandler, which updates
 * the views and the shared ApiUrls flags. Other screens steer it through static ApiUrls flags read
 * in onStart, and through broadcasts to tabReceiver that switch pages or update the badges.
 * initData uses views looked up in initView.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.application.BaseApplication;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.model.GroupInfo;
import com.dorremex.fanlemeapp.provider.NotificationReceiver;
import com.dorremex.fanlemeapp.view.CustomExtensionModule;
import com.dorremex.fanlemeapp.view.CustomizeMessage;
import com.dorremex.fanlemeapp.view.RedpacketMessageProvider;
import com.dorremex.fanlemeapp.view.SnowView;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Its checked button mirrors the pager. onCheckedChanged moves the pager, and
	 * PageChangeListener checks the matching button back.
	 */
	private RadioGroup tabGroup;
	private ViewPager viewPager;
	/**
	 * cartCountText is hidden whenever the amount is "0". chatTip is shown by any incoming IM
	 * message and hidden by a broadcast whose "menber" extra is "0".
	 */
	private TextView cartCountText, chatTip;
	private TextView titleText;
	private String TAG = "MainActivity";
	private LinearLayout titleBarLayout;
	private FrameLayout contentFrame;
	private FrameLayout titleBarFrame;
	private ImageView searchIcon, searchButton;
	private ImageView cartIcon;
	private ImageView numberIcon;
	private List<GroupInfo> groupInfos;
	private String toChat;
	/**
	 * Static reference assigned in initView, so it holds the most recently created instance until
	 * another one replaces it.
	 */
	public static Activity currentActivity3;
	/**
	 * Written in the receive listener just before message 3 is sent, then read by messageHandler
	 * case 3 to refresh RongIM's user cache.
	 */
	private String userId, userName;
	private Uri portraitUri;
	/**
	 * Assigned only when a notification is posted; onCheckedChanged cancels notification id 0
	 * through it when it is non-null.
	 */
	private android.app.NotificationManager notificationManager;

	private SnowView snowView;
	Handler handler = new Handler();
	// Adds snow flakes every 10 seconds until there are more than 70
	Runnable flakeRunnable = new Runnable() {
		@Override
		public void run() {
			snowView.addFlakes(7);
			// The run is reposted before the count check, so removeCallbacks cancels that pending
			// post; the run that pushes the count above 70 is the last one.
			handler.postDelayed(flakeRunnable, 10000);
			if (snowView.getNumFlakes() > 70) {
				handler.removeCallbacks(flakeRunnable);
			}
		}
	};

	@Override
	protected void initView() {
		// ADJUST_PAN pans the window to keep a focused field visible instead of resizing the
		// layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		currentActivity3 = this;
		titleBarFrame = (FrameLayout) findViewById(R.id.ff_title_bar);
		contentFrame = (FrameLayout) findViewById(R.id.fl_content);

		viewPager = (ViewPager) findViewById(R.id.vp_main);
		tabGroup = (RadioGroup) findViewById(R.id.rdg_main);
		titleText = (TextView) findViewById(R.id.tv_main_title);
		cartCountText = (TextView) findViewById(R.id.tv_cart_number);
		chatTip = (TextView) findViewById(R.id.tv_chat);
		titleBarLayout = (LinearLayout) findViewById(R.id.ll_hone_title_bar);
		searchIcon = (ImageView) findViewById(R.id.iv_search_icon);
		searchIcon.setOnClickListener(this);
		searchButton = (ImageView) findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);
		cartIcon = (ImageView) findViewById(R.id.iv_shopping_cart);
		cartIcon.setOnClickListener(this);
		numberIcon = (ImageView) findViewById(R.id.iv_number);
		numberIcon.setOnClickListener(this);
		
		// The cart count is requested only when UserSession holds a non-empty user id; otherwise
		// the badge keeps its layout state.
		if (!"".equals(UserSession.getUserId())) {
			loadCartCount();
		}
	}

	@Override
	protected void initData() {
		// The view is always created, but it is attached and animated only inside the date window
		// below.
		snowView = new SnowView(this);
		Calendar date = Calendar.getInstance();
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based, hence the +1 above: the test is true for all of month 1
		// and for days 1–11 of month 2; for example, month 2 day 12 adds no snow.
		if ((month == 2 && day <= 11) || month == 1) {
			contentFrame.addView(snowView);
			handler.postDelayed(flakeRunnable, 0);
		}

		// Checked before the listener is attached on the next lines, so this initial check does
		// not call onCheckedChanged.
		tabGroup.check(R.id.rdb_home);
		FragmentFactory.clearHomeTabs();
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		tabGroup.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ApiUrls.mainActivityBroadcast);
		// Registered once here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(tabReceiver, filter);

		checkUpdate();

		if (!"".equals(UserSession.getUserId())) {
			connectIM();
		}

		// View changes are not made in this callback but routed through messageHandler, which was
		// created on the thread that built the activity.
		RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(io.rong.imlib.model.Message message, int left) {
				if (null != message.getContent().getUserInfo()) {
					userId = message.getContent().getUserInfo().getUserId();
					userName = message.getContent().getUserInfo().getName();
					portraitUri = message.getContent().getUserInfo()
							.getPortraitUri();
					// Every message also sends 1 or 2 below, so a message carrying user info
					// queues two handler messages.
					messageHandler.sendEmptyMessage(3);
				}
				if ("system".equals(message.getConversationType().getName())) {
					messageHandler.sendEmptyMessage(2);
				} else {
					messageHandler.sendEmptyMessage(1);
				}
				// A notification is posted only when the message setting is not "-1" and
				// ApiUrls.enabledFlag is true. Otherwise nothing is posted and the flag is set
				// true, so a later message can notify.
				if (!"-1".equals(UserSession.getMessageSetting()) && ApiUrls.enabledFlag ) {
					notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							MainActivity.this);
					builder.setSmallIcon(R.drawable.logo_50);
					builder.setContentTitle("星辰商城新消息提醒");
					builder.setContentText("您有未读消息哦~");
					builder.setAutoCancel(true);
					// Sound and vibrate both allowed gives DEFAULT_ALL; only vibrate gives
					// DEFAULT_VIBRATE; only sound gives DEFAULT_SOUND; both "-1" sets no defaults.
					if (!"-1".equals(UserSession.getSoundSetting())
							&& !"-1".equals(UserSession.getVibrateSetting())) {
						builder.setDefaults(Notification.DEFAULT_ALL);
					} else if ("-1".equals(UserSession.getSoundSetting())
							&& !"-1".equals(UserSession.getVibrateSetting())) {
						builder.setDefaults(Notification.DEFAULT_VIBRATE);
					} else if (!"-1".equals(UserSession.getSoundSetting())
							&& "-1".equals(UserSession.getVibrateSetting())) {
						builder.setDefaults(Notification.DEFAULT_SOUND);
					}
					Intent intent = new Intent(MainActivity.this,
							MainActivity.class);
					// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent,
					// and notify id 0 replaces the earlier notification, so at most one is shown.
					builder.setContentIntent(PendingIntent.getActivity(MainActivity.this, 0,
							intent, PendingIntent.FLAG_CANCEL_CURRENT));
					notificationManager.notify(0, builder.build());
				}else{
					ApiUrls.enabledFlag = true;
				}
				return true;
			}
		});
		RongIM.getInstance().setSendMessageListener(
				new RongIM.OnSendMessageListener() {
					@Override
					public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {
						MessageContent content = message.getContent();
						// Resolves to the nickname when it is non-empty, otherwise the account
						// name.
						String cName = !"".equals(UserSession.getNickname()) ? UserSession
								.getNickname() : !"".equals(UserSession.getNickname()) ? UserSession
								.getNickname() : UserSession.getName();
						// Stamps every outgoing message with the local user's id, name and head
						// image, which is what the receive listener reads from getUserInfo on the
						// other side.
						content.setUserInfo(new UserInfo(UserSession.getUserId(),
								cName, Uri.parse(UserSession.getHeadImg())));
						message.setContent(content);
						return message;
					}

					@Override
					public boolean onSent(io.rong.imlib.model.Message message,
							RongIM.SentMessageErrorCode sentMessageErrorCode) {
						return false;
					}
				});

		// A "tochat" extra of "1" shows the chat tip as soon as the screen opens.
		toChat = getIntent().getStringExtra("tochat");
		if ("1".equals(toChat)) {
			chatTip.setVisibility(View.VISIBLE);
		}
		// The flag is reset right after the request starts, not when it succeeds, so this path
		// loads groups once per setting of the flag.
		if ("1".equals(UserSession.getGroupRefreshFlag())) {
			loadGroups();
			UserSession.setGroupRefreshFlag("0");
		}
	}

	/**
	 * Every case falls through to showing chatTip and setting chatMessageArrived; case 1 does
	 * nothing else.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				Intent it = new Intent(ApiUrls.activityFragmentAction);
				it.putExtra("friends", "1");
				sendBroadcast(it);
				UserSession.setNewFriendFlag("1");
				break;
			case 3:
				RongIM.getInstance().refreshUserInfoCache(
						new UserInfo(userId, userName, portraitUri));
			}

			chatTip.setVisibility(View.VISIBLE);
			ApiUrls.chatMessageArrived = true;
		}
	};

	private void connectIM() {
		// Connects only when the current process name equals the package name, so any other
		// process of the app skips the connection.
		if (getApplicationInfo().packageName.equals(BaseApplication
				.getProcessName(getApplicationContext()))) {
			RongIM.connect(UserSession.getIMToken(),
					new RongIMClient.ConnectCallback() {
						@Override
						public void onSuccess(String s) {
							// Clearing imNeedsConnect stops onStart from reconnecting. onError and
							// onTokenIncorrect leave the flag unchanged, so a true flag makes the
							// next onStart try again.
							UserSession.setImUserId(s);
							ApiUrls.imNeedsConnect = false;
							// The extension module swap and the custom message type and template
							// are registered only after a successful connect.
							replaceExtensionModule();
							RongIM.getInstance().registerMessageType(
									CustomizeMessage.class);
							RongIM.getInstance().registerMessageTemplate(
									new RedpacketMessageProvider());
							UserSession.setChatUserId(s);
							RongIM.setUserInfoProvider(
									new RongIM.UserInfoProvider() {
										@Override
										public UserInfo getUserInfo(
												String userId) {
											// Answers only for the local user; any other id gets
											// null from this provider.
											if (!TextUtils.equals(userId, UserSession.getUserId())) {
												return null;
											}
											String nickname = UserSession.getNickname();
											String cName = TextUtils.isEmpty(nickname) ? UserSession
													.getName() : nickname;
											return new UserInfo(
													UserSession.getUserId(), cName,
													Uri.parse(UserSession.getHeadImg()));
										}
									}, true);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}

						@Override
						public void onTokenIncorrect() {
						}
					});
		}
	}

	private void checkUpdate() {
		HttpUtils httpClient = new HttpUtils();
		// Cache expiry 0 keeps xUtils from serving this response from its HTTP cache.
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams rp = new RequestParams();
		try {
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			jsonMap.put("appType", "Android");
			jsonMap.put("version", AppContext.getPackageInfo().versionName);
			String jsonParams = JsonUtils.toJson(jsonMap);
			rp.setBodyEntity(new StringEntity(jsonParams, "utf-8"));
			rp.setContentType("application/json");
			System.out.println(ApiUrls.appUpdateUrl + "=update=" + jsonParams);
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.appUpdateUrl,
				rp, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						System.out.println("111111====>" + responseInfo.result);
						JSONObject res;
						try {
							res = new JSONObject(responseInfo.result);
							// "10000" in the result field is treated as success by all three
							// requests here.
							if ("10000".equals(res.getString("result"))) {
								JSONObject json = res.getJSONObject("data");
								String title = json.getString("changeLog");
								String downloadUrl = json
										.getString("updateUrl");
								// Versions are compared by stripping dots and parsing as int. For
								// example, server "1.2.4" gives 124 and local "1.2.3" gives 123,
								// so the dialog shows. A non-numeric part throws and is caught
								// below, so no dialog appears.
								String version = json.getString("version")
										.replace(".", "");
								int latestVersion = Integer
										.parseInt(version);
								int currentVersion = Integer
										.parseInt(AppContext.getPackageInfo().versionName
												.replace(".", ""));
								// Only a strictly larger server number shows the dialog; equal
								// numbers do nothing.
								if (currentVersion < latestVersion) {
									LoginHelper.showUpdateDialog(MainActivity.this,
											title, false, true, downloadUrl);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored; no retry or message follows.
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					}
				});
	}

	private void loadCartCount() {
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams rp = new RequestParams("");
		try {
			String jsonParams = JsonUtils.toJson(null);
			rp.setBodyEntity(new StringEntity(jsonParams, "utf-8"));
			rp.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				"http://api.app.example/shopingcart/getCartCount.html", rp, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						JSONObject res;
						try {
							res = new JSONObject(responseInfo.result);
							if ("10000".equals(res.getString("result"))) {
								JSONObject msg = res.getJSONObject("data");
								// A non-zero amount shows it on the badge and clears
								// cartCountNeedsRefresh. "0" only hides the badge and leaves the
								// flag set, so onStart may request again.
								if (!"0".equals(msg.getString("amount"))) {
									cartCountText.setVisibility(View.VISIBLE);
									cartCountText.setText(msg
											.getString("amount"));
									ApiUrls.cartCountNeedsRefresh = false;
								} else {
									cartCountText.setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					}
				});
	}

	private void loadGroups() {
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams rp = new RequestParams();
		try {
			String jsonParams = JsonUtils.toJson((Map) null);
			rp.setBodyEntity(new StringEntity(jsonParams, "utf-8"));
			rp.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				"http://api.app.example/imgroup/getMyGroup.html", rp, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
						JSONObject res;
						try {
							res = new JSONObject(responseInfo.result);
							if ("10000".equals(res.getString("result"))) {
								// The whole response body is parsed, and each group is pushed into
								// RongIM's group cache with the same fixed portrait image.
								groupInfos = GroupInfo.parseGroupInfos(responseInfo.result);
								for (int i = 0; i < groupInfos.size(); i++) {
									GroupInfo group = groupInfos.get(i);
									RongIM.getInstance().refreshGroupInfoCache(
											new Group(group.groupId, group.groupName,
													Uri.parse("http://img-slave.app.example/im/groupChart.jpg")));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					}
				});
	}
	
	/**
	 * 自定义替换 RongExtensionModule
	 */
	public void replaceExtensionModule() {
		// Finds the first DefaultExtensionModule and swaps it for a CustomExtensionModule; with a
		// null list or no default module registered, nothing changes.
		List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
            	 RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                 RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
            }
        }
	}

	/**
	 * Reads three independent extras: "tab" from "0" to "4" selects that page, and any other value
	 * is ignored. "amount" updates the cart badge like loadCartCount but leaves
	 * cartCountNeedsRefresh alone. "menber" of "0" hides the chat tip.
	 */
	private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tab = intent.getStringExtra("tab");
			if ("0".equals(tab)) {
				// This triggers PageChangeListener, which sets the title and checks the matching
				// tab.
				viewPager.setCurrentItem(0);
			} else if ("1".equals(tab)) {
				viewPager.setCurrentItem(1);
			} else if ("2".equals(tab)) {
				viewPager.setCurrentItem(2);
			} else if ("3".equals(tab)) {
				viewPager.setCurrentItem(3);
			} else if ("4".equals(tab)) {
				viewPager.setCurrentItem(4);
			}
			String amount = intent.getStringExtra("amount");
			if (!TextUtils.isEmpty(amount)) {
				if (!"0".equals(amount)) {
					cartCountText.setVisibility(View.VISIBLE);
					cartCountText.setText(amount);
				} else {
					cartCountText.setVisibility(View.GONE);
				}
			}
			if ("0".equals(intent.getStringExtra("menber"))) {
				chatTip.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Page 0 shows titleBarLayout, and the other pages make it INVISIBLE, so its space is kept.
	 * titleBarFrame is hidden on pages 2–4. searchButton shows on page 1 and, through case 4
	 * overriding the earlier GONE, on page 4.
	 */
	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			if (position == 2 || position == 3 || position == 4) {
				titleBarFrame.setVisibility(View.GONE);
			} else {
				titleBarFrame.setVisibility(View.VISIBLE);
			}
			if (position == 0) {
				titleBarLayout.setVisibility(View.VISIBLE);
			} else {
				titleBarLayout.setVisibility(View.INVISIBLE);
			}
			if (position == 1) {
				searchButton.setVisibility(View.VISIBLE);
			} else {
				searchButton.setVisibility(View.GONE);
			}
			switch (position) {
			case 0:
				titleText.setText("");
				// Checking the tab keeps the bar in step after a swipe or broadcast;
				// onCheckedChanged then asks for the page that is already current.
				tabGroup.check(R.id.rdb_home);
				break;
			case 1:
				titleText.setText("酒店预定");
				tabGroup.check(R.id.rdb_classification);
				break;
			case 2:
				titleText.setText("一元购");
				tabGroup.check(R.id.rdb_activity);
				break;
			case 3:
				titleText.setText("购物车");
				tabGroup.check(R.id.rdb_shoppingcart);
				break;
			case 4:
				titleText.setText("会员中心");
				searchButton.setVisibility(View.VISIBLE);
				tabGroup.check(R.id.rdb_membercenter);
				break;
			}
			// Every selection, including a return to a page already visited, calls reload on that
			// page's fragment.
			FragmentFactory.getHomeTab(position).reload();
			super.onPageSelected(position);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rdb_home:
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.rdb_classification:
			viewPager.setCurrentItem(1, false);
			break;
		case R.id.rdb_activity:
			// Opening page 2 cancels notification id 0 from both this activity's manager and
			// NotificationReceiver's static one, each only if it is non-null.
			if (notificationManager != null) {
				notificationManager.cancel(0);
			}
			if (NotificationReceiver.notificationManager != null) {
				NotificationReceiver.notificationManager.cancel(0);
			}
			viewPager.setCurrentItem(2, false);
			break;
		case R.id.rdb_shoppingcart:
			viewPager.setCurrentItem(3, false);
			break;
		case R.id.rdb_membercenter:
			viewPager.setCurrentItem(4, false);
			break;
		}
	}

	/**
	 * Supplies a fixed five pages from FragmentFactory; indices 0–4 match those used by the tab
	 * bar, the click handler and tabReceiver.
	 */
	class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentFactory.getHomeTab(position);
		}

		@Override
		public int getCount() {
			return 5;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(tabReceiver);
	}

	/**
	 * Starts at 0, so the first back press always shows the toast instead of exiting.
	 */
	private long lastBackPressTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == event.ACTION_DOWN) {
			long currentTime = System.currentTimeMillis();
			// The second press must come within 2000 ms of the first. Presses at 10000 and 11500
			// ms exit; a second press at 12500 ms shows the toast again and restarts the window.
			if ((currentTime - lastBackPressTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentTime;
			} else {
				exitApp();
			}
			// Consuming the back press keeps the default handling from finishing the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Both search views open the same search screen; the cart and number icons jump straight
		// to pages 3 and 4 without animation.
		switch (v.getId()) {
		case R.id.iv_search_icon:
			startActivity(new Intent(MainActivity.this,
					SearchContentActivity.class));
			break;
		case R.id.iv_shopping_cart:
			viewPager.setCurrentItem(3, false);
			break;
		case R.id.iv_number:
			viewPager.setCurrentItem(4, false);
			break;
		case R.id.iv_search:
			startActivity(new Intent(MainActivity.this,
					SearchContentActivity.class));
			break;
		}
	}

	/**
	 * Other screens request work through these static flags. groupsNeedReload is cleared as soon
	 * as loading starts; cartCountNeedsRefresh is cleared only by a non-zero count; imNeedsConnect
	 * is cleared only by a successful connect.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (ApiUrls.cartCountNeedsRefresh) {
			loadCartCount();
		}
		if (ApiUrls.imNeedsConnect) {
			connectIM();
		}
		if (ApiUrls.groupsNeedReload) {
			loadGroups();
			ApiUrls.groupsNeedReload = false;
		}
	}
}

/*
 * Builds the member-center screen: a header with the signed-in member's name, number, rank and
 * point balances, a row of shortcut views, and a 16-cell grid of feature shortcuts. Every click
 * first checks UserSession's user id. An empty id sends the user to LoginActivity; otherwise the
 * click opens the matching activity or a notice dialog. Member data comes from loadMemberInfo,
 * which runs when the view is built, on onStart once the view exists, and on pull-to-refresh. A
 * success reply is written into UserSession and shown, while reply code 10014 resets the header
 * and broadcasts a zero amount. Logging out clears the session, broadcasts, opens the login screen
 * and logs out of RongIM.
 */
package com.dorremex.fanlemeapp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.CaptureActivity;
import com.dorremex.fanlemeapp.activity.CommentActivity;
import com.dorremex.fanlemeapp.activity.ConsumptionIntActivity;
import com.dorremex.fanlemeapp.activity.CouponHomeActivity;
import com.dorremex.fanlemeapp.activity.GameActivity;
import com.dorremex.fanlemeapp.activity.GradeActivity;
import com.dorremex.fanlemeapp.activity.HandCardActivity;
import com.dorremex.fanlemeapp.activity.HotelActivity;
import com.dorremex.fanlemeapp.activity.LoginActivity;
import com.dorremex.fanlemeapp.activity.MySettingActivity;
import com.dorremex.fanlemeapp.activity.NumberGradeActivity;
import com.dorremex.fanlemeapp.activity.NumberMessageActivity;
import com.dorremex.fanlemeapp.activity.OayActivity;
import com.dorremex.fanlemeapp.activity.OrderActivity;
import com.dorremex.fanlemeapp.activity.PartnerActivity;
import com.dorremex.fanlemeapp.activity.SelfIntegralActivity;
import com.dorremex.fanlemeapp.activity.SetUserIconActivity;
import com.dorremex.fanlemeapp.activity.ShopMenaActivity;
import com.dorremex.fanlemeapp.activity.SoriginalActivity;
import com.dorremex.fanlemeapp.activity.NumberUseIntActivity;
import com.dorremex.fanlemeapp.activity.WelfareDetailActivity;
import com.dorremex.fanlemeapp.activity.ZxingActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.PhoneValidator;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.recycleview.SwipyRefreshLayout;
import com.dorremex.fanlemeapp.view.CustomDialog;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Acts as its own listener for both the header clicks and the swipe refresh, so onClick and
 * onRefresh serve every view wired in createView.
 */
public class MemberCenterFragment extends BaseFragment implements View.OnClickListener,SwipyRefreshLayout.OnRefreshListener {
	// 用户头像
	private ImageView userIcon;
	// 设置图标
	private ImageView settingIcon;
	// 升级图标
	private ImageView upgradeIcon;
	// 二维码
	private ImageView zxingIcon;
	// 会员升级
	private LinearLayout numberUpgradeLayout;
	// 使用积分
	private LinearLayout useIntegralLayout;
	// 自用积分
	private LinearLayout selfIntegralLayout;
	// 消费积分
	private LinearLayout consumptionIntLayout;
	// 原积基金
	private LinearLayout soriginalLayout;
	// 会员姓名
	private TextView nameText;
	// 会员编号
	private TextView nikeNameText;
	// 会员等级
	private TextView rankNameText;
	// 固定积分
	private TextView fixedIntegralText;
	// 可用积分
	private TextView availableIntegralText;
	// 消费积分
	private TextView consumptionIntegralText;
	// 原积
	private TextView  machIntegralText;
	// 退出
	private TextView  existText;
	// 九宫格
	private GridView memberGrid;
	// 标题
	private String[] menuTitles = new String[] {"我的订单", "线下支付","充值/转账", "扫码推广", "消费卡", "我的收藏",
			"军创酒店","附近实体店","店铺管理","我要开店" ,"积分游戏","积分理财","合作伙伴",
			"我的消息","全返公益","车房全返",};
			// 图标
	private int[] menuIcons = new int[] { R.drawable.my_order, R.drawable.my_oay,
			R.drawable.my_hand_card, R.drawable.my_zxing, R.drawable.my_coupon,R.drawable.my_comment,
			R.drawable.hotel_icon,R.drawable.my_shop,R.drawable.my_shop_mena,
			R.drawable.my_open_shop,R.drawable.my_game,R.drawable.my_integral,
			R.drawable.my_partner,R.drawable.my_message,R.drawable.my_welfare,
			R.drawable.my_car };
	/**
	 * Container of the logout/login label existText; a click on it reaches exitDialog only when a
	 * user id is present, and otherwise the shared guard in onClick opens the login screen.
	 */
	private FrameLayout  existLayout;
	// QQ布局
	private FrameLayout qqLayout;
	/**
	 * The refresh spinner is stopped in both request callbacks and in the logged-out branch of
	 * onRefresh; a path that skips these leaves it spinning.
	 */
	private SwipyRefreshLayout refreshLayout;

	@Override
	protected View createView() {
		// Every view field is assigned here, so the other methods that touch these fields depend
		// on this having run first.
		View view = AppContext.inflate(R.layout.ftagemnt_membercenter);
		nameText = (TextView) view.findViewById(R.id.tv_name);
		nikeNameText = (TextView) view.findViewById(R.id.tv_nike_name);
		rankNameText = (TextView) view.findViewById(R.id.tv_ran_name);
		fixedIntegralText = (TextView) view.findViewById(R.id.tv_fixed_fntegral);
		availableIntegralText = (TextView) view.findViewById(R.id.tv_availableIntegral);
		consumptionIntegralText = (TextView) view.findViewById(R.id.tv_consumptionIntegral);
		machIntegralText = (TextView) view.findViewById(R.id.tv_machIntegral);
		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
		// 添加监听
		refreshLayout.setOnRefreshListener(this);
		// Raising this shared flag makes the next successful load draw the avatar once;
		// loadMemberInfo lowers it after drawing, so later refreshes reuse the image already
		// shown.
		ApiUrls.headImageChanged=true;
		existText = (TextView) view.findViewById(R.id.tv_exist);
		userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
		userIcon.setOnClickListener(this);
		zxingIcon = (ImageView) view.findViewById(R.id.iv_zxing);
		zxingIcon.setOnClickListener(this);
		upgradeIcon = (ImageView) view.findViewById(R.id.iv_upgrade);
		upgradeIcon.setOnClickListener(this);
		settingIcon = (ImageView) view.findViewById(R.id.iv_setting);
		settingIcon.setOnClickListener(this);
		numberUpgradeLayout = (LinearLayout) view.findViewById(R.id.ll_number_upgrade);
		numberUpgradeLayout.setOnClickListener(this);
		useIntegralLayout = (LinearLayout) view.findViewById(R.id.ll_use_integral);
		useIntegralLayout.setOnClickListener(this);
		selfIntegralLayout= (LinearLayout) view.findViewById(R.id.ll_self_integral);
		selfIntegralLayout.setOnClickListener(this);
		consumptionIntLayout= (LinearLayout) view.findViewById(R.id.ll_consumption_int);
		consumptionIntLayout.setOnClickListener(this);
		soriginalLayout = (LinearLayout) view.findViewById(R.id.ll_soriginal);
		soriginalLayout.setOnClickListener(this);
		existLayout= (FrameLayout) view.findViewById(R.id.fl_exist);
		existLayout.setOnClickListener(this);
		qqLayout = (FrameLayout) view.findViewById(R.id.fl_qq);
		qqLayout.setOnClickListener(this);
		memberGrid = (GridView) view.findViewById(R.id.gv_menber);
		// The adapter reads menuIcons and menuTitles by position, and the click switch below
		// relies on that same order.
		memberGrid.setAdapter(new MemberGridAdapter());
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// An empty user id stands for "not logged in", the same test used in onClick,
				// onRefresh and onStart.
				if ("".equals(UserSession.getUserId())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					// Positions follow the menuTitles order, so moving or adding a title means
					// updating this switch, menuIcons, getCount and the greyed positions in the
					// adapter together.
					switch (position) {
					case 0:// 我的订单
						Intent  intetn=new Intent(getActivity(), OrderActivity.class);
						getActivity().startActivity(intetn);
						break;
					case 1:// 线下支付
						Intent  intetn1=new Intent(getActivity(), OayActivity.class);
						getActivity().startActivity(intetn1);
						break;
					case 2:// 充值/转账
						Intent  intetn8=new Intent(getActivity(), HandCardActivity.class);
						getActivity().startActivity(intetn8);
						break;
					case 3:// 扫码推广
						Intent  intetn2=new Intent(getActivity(), ZxingActivity.class);
						getActivity().startActivity(intetn2);
						break;
					case 4:// 消费卡
						Intent  intetn3=new Intent(getActivity(), CouponHomeActivity.class);
						getActivity().startActivity(intetn3);
						break;
					case 5:// 我的收藏
						Intent  intetn4=new Intent(getActivity(), CommentActivity.class);
						getActivity().startActivity(intetn4);
						break;
					case 6:// 军创酒店
						Intent  intetn5=new Intent(getActivity(), HotelActivity.class);
						getActivity().startActivity(intetn5);
						break;
					case 7:// 附近实体店
						// Positions 7, 9, 11 and 15 only show this notice dialog, and they are the
						// same cells the adapter greys out.
						LoginHelper.showMessageDialog(getActivity(),
								"本功能正在升级中，期待您的参与！",false,true);
						break;
					case 8:// 店铺管理
						// Only a level of exactly "1" is blocked; any other value, including an
						// empty one, opens shop management.
						if("1".equals(UserSession.getUserLevel())){
							LoginHelper.showMessageDialog(getActivity(),
									"您好，本功能需级别为认证会员以上的用户才能操作", false, true);
						}else {
							Intent  intetn6=new Intent(getActivity(), ShopMenaActivity.class);
							getActivity().startActivity(intetn6);
						}
						break;
					case 9:// 我要开店
						LoginHelper.showMessageDialog(getActivity(),
								"本功能正在升级中，期待您的参与！",false,true);
						break;
					case 10:// 积分游戏
						Intent  intetn7=new Intent(getActivity(), GameActivity.class);
						getActivity().startActivity(intetn7);
						break;
					case 11:// 积分理财
						LoginHelper.showMessageDialog(getActivity(),
								"本功能正在升级中，期待您的参与！" ,false,true);
						break;
					case 12:// 合作伙伴
						Intent  intetn9=new Intent(getActivity(), PartnerActivity.class);
						getActivity().startActivity(intetn9);
						break;
					case 13:// 我的消息
						Intent intetn10=new Intent(getActivity(), NumberMessageActivity.class);
						// NumberMessageActivity is reused by the customer-service button with a
						// different title extra, so the title is what tells the two uses apart.
						intetn10.putExtra("title","我的消息");
						getActivity().startActivity(intetn10);
						break;
					case 14:// 全返公益
						Intent intetn12=new Intent(getActivity(), WelfareDetailActivity.class);
						getActivity().startActivity(intetn12);
						break;
					case 15:// 车房全返
						LoginHelper.showMessageDialog(getActivity(),
								"本功能正在升级中，期待您的参与！" ,false,true);
						break;
					}
				}
			}
		});

		// Placeholder labels are shown until a load succeeds; the point fields start out empty.
		nameText.setText("会员姓名");
		nikeNameText.setText("会员编号");
		fixedIntegralText.setText("");
		availableIntegralText.setText("");
		consumptionIntegralText.setText("");
		machIntegralText.setText("");
		// The rank shown before any reply is the one cached in UserSession from an earlier load,
		// or the placeholder when none was cached.
		if("".equals(UserSession.getRankName())) {
			rankNameText.setText("会员等级");
		}else {
			rankNameText.setText(UserSession.getRankName());
			}
		// Here the upgrade icon can only be hidden; loadMemberInfo is what shows it again for
		// other ranks.
		if("区代理".equals(rankNameText.getText().toString().trim())){
			upgradeIcon.setVisibility(View.GONE);
		}
		// The login state chooses both whether to fetch member data and which label the exit
		// button shows.
		if (!"".equals(UserSession.getUserId())) {
			loadMemberInfo();
			existText.setText("退出登录");
		}else{
			existText.setText("登    录");
		}
		return view;
	}

	/**
	 * 获取会员信息
	 */
	private void loadMemberInfo() {
		// A new client is made per call, and a cache expiry of 0 keeps the reply from being served
		// from the HTTP cache, so each refresh reaches the server.
		final HttpUtils hc = new HttpUtils();
		hc.configCurrentHttpCacheExpiry(0);
		RequestParams params = new RequestParams();
		// The body is what JsonUtils.toJson produces for this null map, sent as application/json;
		// if building it throws, the error is only printed and the POST still goes out without a
		// body.
		Map<String, Object> map = null;
		try {
			String jsonString = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(jsonString, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply handling below touches views directly; only code 10000 and 10014 change the
		// screen, and any other result code just stops the spinner.
		hc.send(HttpRequest.HttpMethod.POST, ApiUrls.memberInfoUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the header keeps its current text, and only the
						// avatar is redrawn from the cached session image or the default picture.
						refreshLayout.setRefreshing(false);
						if (!"".equals(UserSession.getHeadImg())) {
							ImageLoader.getInstance().display(userIcon,
									UserSession.getHeadImg());
						} else {
							userIcon.setImageResource(R.drawable.user_bg);
						}
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage,
								Toast.LENGTH_LONG).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("MemberCenterFragment", responseInfo.result);
						refreshLayout.setRefreshing(false);
						try {
							// Each data key is read with getString, which throws on a missing key;
							// the catch then prints it, so session fields written before the
							// missing key keep their new values while the views stay unchanged.
							JSONObject obj = new JSONObject(responseInfo.result);
							String result = obj.getString("result");
							if ("10000".equals(result)) {
								JSONObject data = obj.getJSONObject("data");
								UserSession.setName(data.getString("name"));
								UserSession.setHeadImg(data.getString("headImg"));
								UserSession.saveMobile(data.getString("mobile"));

								UserSession.setUserRankName(data.getString("rankName"));
								UserSession.setUserNikeName(data.getString("nikeName"));
								UserSession.setUserRankId(data.getString("rankId"));
								UserSession.setUserVipNo(data.getString("vipNo"));
								UserSession.setConsumptionIntegral(data.getString("consumptionIntegral"));
								UserSession.setUserUpgradeTag(data.getString("upgradeTag"));
								UserSession.setUserAddTag(data.getString("recpAddTag"));
								UserSession.setMachIntegral(data.getString("machIntegral"));
								UserSession.setUserRealNameTag(data.getString("realNameTag"));
								UserSession.setUserBankTag(data.getString("bankTag"));
								// The avatar is redrawn only while headImageChanged is set, so a
								// changed headImg from the server is not shown until some code
								// raises the flag again.
								if (!"".equals(UserSession.getHeadImg())) {
									if(ApiUrls.headImageChanged) {
										ImageLoader.getInstance().display(userIcon,
												UserSession.getHeadImg());
										ApiUrls.headImageChanged=false;
									}

								} else {
									userIcon.setImageResource(R.drawable.user_bg);
								}
								// The displayed name falls back from the real name to the nickname
								// to the member number; with name "", nickname "" and vipNo "A1",
								// the label reads the prefix followed by "A1".
								if (!"".equals(UserSession.getName())) {
									nameText.setText("会员姓名：" +
											UserSession.getName());
								}else if (!"".equals(UserSession.getNickname())) {
									nameText.setText("会员姓名：" +
											UserSession.getNickname());
								} else {
									nameText.setText("会员姓名：" +
											data.getString("vipNo"));
								}
								nikeNameText.setText("会员编号：" + data.getString("vipNo"));
								rankNameText.setText(UserSession.getRankName());
								UserSession.setUserAvailableIntegral(data.getString("availableIntegral"));
								UserSession.setConsumptionIntegral(data.getString("consumptionIntegral"));
								// The fixed points come from the key "fixedFntegral" as spelled,
								// and the last balance label shows "originalStock", not the
								// "machIntegral" value stored above.
								fixedIntegralText.setText(data.getString("fixedFntegral"));
								UserSession.setFixedFntegral(data.getString("fixedFntegral"));
								availableIntegralText.setText(data.getString("availableIntegral"));
								consumptionIntegralText.setText(data.getString("consumptionIntegral"));
								machIntegralText.setText(data.getString("originalStock"));
								// The rank label was just set from the session, so the upgrade
								// icon tracks the newest rank and is shown again for any rank but
								// the one compared here.
								if("区代理".equals(rankNameText.getText().toString().trim())){
									upgradeIcon.setVisibility(View.GONE);
								}else {
									upgradeIcon.setVisibility(View.VISIBLE);
								}

								// TextUtils.isEmpty treats null and "" alike, so RongIM gets the
								// nickname whenever the real name is missing.
								String  name = UserSession.getName();
								if (TextUtils.isEmpty(name)) {
									name = UserSession.getNickname();
								}
								RongIM.getInstance().refreshUserInfoCache(new UserInfo(
										UserSession.getUserId(),name, Uri.parse(UserSession.getHeadImg())
								));
							}else if("10014".equals(result)){
								LoginHelper.toLogin(getActivity());
								nameText.setText("会员姓名");
								userIcon.setImageResource(R.drawable.user_bg2);
								nikeNameText.setText("会员编号");
								rankNameText.setText("会员等级");
								fixedIntegralText.setText("");
								availableIntegralText.setText("");
								consumptionIntegralText.setText("");
								machIntegralText.setText("");
								Intent intent2 = new Intent(ApiUrls.mainActivityBroadcast);
								intent2.putExtra("amount", "0");
								getActivity().sendBroadcast(intent2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected ListData.ListItems getState() {
		// Reports a fixed success state, so no loading or error state is ever reported for this
		// screen.
		return ListData.ListItems.success;
	}

	@Override
	public void onRefresh(int direction) {
		// The refresh direction is ignored; any swipe reloads while logged in.
		if (!"".equals(UserSession.getUserId())) {
			loadMemberInfo();
		}else{
			userIcon.setImageResource(R.drawable.user_bg2);
			nameText.setText("会员姓名");
			nikeNameText.setText("会员编号");
			rankNameText.setText("会员等级");
			fixedIntegralText.setText("");
			availableIntegralText.setText("");
			consumptionIntegralText.setText("");
			machIntegralText.setText("");
			// No request is made on this path, so the spinner has to be stopped here by hand.
			refreshLayout.setRefreshing(false);
			existText.setText("登    录");
		}
	}

	@Override
	public void onRefreshFinished(int direction) {

	}

	@Override
	public void onClick(View v) {
		// Each header click shares the grid's guard, so the exit button opens the login screen
		// when nobody is logged in.
		if ("".equals(UserSession.getUserId())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.ll_number_upgrade:// 会员升级
				Intent intent2 = new Intent(getActivity(), GradeActivity.class);
				getActivity().startActivity(intent2);
				break;
			case R.id.iv_zxing:// 二维码
				// The camera check comes before the progress dialog, so a missing camera
				// permission only shows a toast and opens nothing.
				if (PhoneValidator.isCameraAvailable()) {
					LoadingDialog.showProgress(getActivity(), "", true, null);
					Intent  intent5= new Intent(getActivity(), CaptureActivity.class);
					getActivity().startActivity(intent5);
				} else {
					Toast.makeText(AppContext.getContext(), "打开失败，请打开系统摄像头权限" , Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_user_icon:// 设置头像
				Intent  intent3= new Intent(getActivity(), SetUserIconActivity.class);
				getActivity().startActivity(intent3);
				break;
			case R.id.iv_upgrade:// 升级
				Intent  intent= new Intent(getActivity(), NumberGradeActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.iv_setting:// 设置
				Intent  intent4= new Intent(getActivity(), MySettingActivity.class);
				getActivity().startActivity(intent4);
				break;
			case R.id.ll_self_integral: // 自用积分
				Intent  intent5= new Intent(getActivity(), SelfIntegralActivity.class);
				getActivity().startActivity(intent5);
				break;
			case R.id.ll_use_integral: // 使用积分
				Intent  intent6= new Intent(getActivity(), NumberUseIntActivity.class);
				getActivity().startActivity(intent6);
				break;
			case R.id.ll_consumption_int: // 消费积分
				Intent  intent7= new Intent(getActivity(), ConsumptionIntActivity.class);
				// The value passed on is the text currently shown, which is "" until a load has
				// succeeded.
				intent7.putExtra("inte", consumptionIntegralText.getText().toString().trim());
				getActivity().startActivity(intent7);
				break;
			case R.id.ll_soriginal: // 原积基金
				Intent  intent8= new Intent(getActivity(), SoriginalActivity.class);
				getActivity().startActivity(intent8);
				break;
			case R.id.fl_exist: // 退出
                 exitDialog();
				break;
			case R.id.fl_qq: // qq客服咨询
				Intent intent9 = new Intent(getActivity(), NumberMessageActivity.class);
				// Same activity as the grid's message cell, told apart only by this title.
				intent9.putExtra("title", "咨询客服");
				getActivity().startActivity(intent9);
				break;
			}
		}
	}
    // 退出
	private void exitDialog() {
		// Builds a two-button confirm dialog; the positive "stay" button only dismisses, and the
		// negative "yes" button performs the logout.
		final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
				getActivity(), true);
		builder.setTitle("悦享温馨提示");
		builder.setMessage("确定退出登录吗？");
		builder.setPositiveButton("留下", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("是的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The session is cleared first so screens reacting to the broadcast see a
				// logged-out state. ApiUrls.loggedOut is set for readers elsewhere.
				UserSession.clear();
				ApiUrls.loggedOut = true;
				// Same broadcast and amount as the 10014 path in loadMemberInfo, so the main
				// screen resets the same way either way.
				Intent intent2 = new Intent(ApiUrls.mainActivityBroadcast);
				intent2.putExtra("amount", "0");
				getActivity().sendBroadcast(intent2);
				dialog.dismiss();
				Intent  intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				// The RongIM logout runs after the login screen has been started.
				RongIM.getInstance().logout();
			}
		});
		builder.create().setCanceledOnTouchOutside(true);
		builder.create().show();
	}
	@Override
	public void onStart() {
		super.onStart();
		// memberGrid is null until createView has run, so a start before the view exists does
		// nothing and leaves loading to createView.
		if (memberGrid != null) {
			// Running on each start lets the header show session changes made in screens opened
			// from here, such as a new avatar or a logout.
			if (!"".equals(UserSession.getUserId())) {
				loadMemberInfo();
				existText.setText("退出登录");
			}else{
				userIcon.setImageResource(R.drawable.user_bg2);
				nameText.setText("会员姓名");
				nikeNameText.setText("会员编号");
				rankNameText.setText("会员等级");
				fixedIntegralText.setText("");
				availableIntegralText.setText("");
				consumptionIntegralText.setText("");
				machIntegralText.setText("");
				existText.setText("登    录");
			}
		}
	}

	/**
	 * The grid has a fixed number of cells; getItem and getItemId return placeholders because the
	 * click listener works only from the position.
	 */
	class MemberGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// This must not exceed the lengths of menuTitles and menuIcons (16 each); a higher
			// position would throw ArrayIndexOutOfBoundsException in getView.
			return 16;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse the holder kept in the view's tag, so findViewById runs only
			// when a cell is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = AppContext.inflate(R.layout.item_member_gridview);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_member);
				holder.text = (TextView) convertView
						.findViewById(R.id.tv_member);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 暂未开放的功能显示为灰色
			if(position==7 || position==9 || position==11  || position==15) {
				// Only the greyed positions set a text color here; other positions leave the color
				// as it is on the cell view.
				holder.text.setTextColor(AppContext.getColor(R.color.grey));
			}
			holder.icon.setImageResource(menuIcons[position]);
			holder.text.setText(menuTitles[position]);
			return convertView;
		}
		/**
		 * Holds the two child views of a grid cell so that getView can reuse them.
		 */
		class ViewHolder {
			public ImageView icon;
			public TextView text;
		}}
}

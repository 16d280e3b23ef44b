/*
 * Drives the app's IM screens end to end under Robolectric, logging members in through the real
 * login screen and checking results both on screen and in the rows of StubServer.store. Tests go
 * through six areas: settings and the IM tab, friends, groups, the chat screen, point packets, and
 * the message hub. The helpers at the end do the shared work: as() switches the session, member()
 * registers a member once, open() follows a started intent into the next screen, and yes()
 * confirms the latest dialog. Many lists are counted with two extra rows besides their items, so
 * item n sits at position n + 1.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.xutils.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM: settings, friends, groups, the chat screen, red packets, messages. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	/**
	 * Password of every member these tests register through member() and log in through as().
	 */
	static final String PW = "123456";

	/**
	 * Runs before every test, so each test starts from whatever Robo.server() sets up before any
	 * member, login or store lookup.
	 */
	@Before
	public void server() {
		Robo.server();
	}

	// ---- job 1: IM settings, read by MainActivity's receive listener

	@Test
	public void imTabEntriesAndSettingsThatSilenceTheMessageNotification() throws Exception {
		// The session must be in place before MainActivity is built so that the IM tab opens
		// logged in.
		as(Robo.MOBILE);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		// Switches to the IM tab; the settings entry exists only once that tab's content is shown,
		// hence the wait.
		main.findViewById(R.id.rdb_activity).performClick();
		Robo.waitFor(() -> main.findViewById(R.id.tv_im_setting) != null);
		// A return to the screen adds no second conversation list.
		screen.pause().stop().restart().start().resume();
		// An always-true condition, kept only for what Robo.waitFor does before it checks, so the
		// fragment count is read afterwards.
		Robo.waitFor(() -> true);
		assertEquals(1, conversationLists(main));
		// Three parallel arrays, read by index: entries[i] is clicked and must start screens[i]
		// with "type" extra types[i]. For example, i = 1 clicks tv_add_groud and expects
		// SearchFriendsActivity with "2"; a null entry means no "type" extra at all.
		int[] entries = { R.id.tv_add_frends, R.id.tv_add_groud, R.id.tv_my_groud, R.id.tv_my_message,
				R.id.tv_create_groud, R.id.tv_red_packey, R.id.tv_new_friend };
		Class<?>[] screens = { SearchFriendsActivity.class, SearchFriendsActivity.class, GroudsListActivity.class,
				ConversationListActivity.class, CreateGroudsActivity.class, RedpackeyActivity.class, NewFrendsListActivity.class };
		String[] types = { "1", "2", null, null, null, null, null };
		for (int i = 0; i < entries.length; i++) {
			// Drains earlier started intents so the one read after the click belongs to that
			// click.
			while (shadowOf(main).getNextStartedActivity() != null)
				;
			main.findViewById(entries[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getStringExtra("type"));
		}
		main.findViewById(R.id.tv_im_setting).performClick();
		ImSeetingActivity set = open(main, ImSeetingActivity.class);
		// Puts the setting in a known state: if it is already "-1", one click moves it off, so the
		// click below always lands on "-1".
		if ("-1".equals(UserSession.getMessageSetting()))
			Robo.click(set, R.id.tv_message);
		Robo.click(set, R.id.tv_message);
		assertEquals("-1", UserSession.getMessageSetting());
		assertEquals(View.GONE, set.findViewById(R.id.ll_grade_1).getVisibility());

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts notifications before a message arrives: with the setting at "-1" the count stays
		// the same, and after one more click turns it back, a single message adds exactly one.
		int before = shadowOf(nm).size();
		receive();
		assertEquals(before, shadowOf(nm).size());
		Robo.click(set, R.id.tv_message);
		receive();
		assertEquals(before + 1, shadowOf(nm).size());
	}

	/** Logged out on the IM tab, then logged in on another screen: back on the tab, one conversation list. */
	@Test
	public void imTabAfterALoginElsewhereShowsOneConversationList() {
		// Starts logged out, so the IM tab must show no conversation list until a login happens
		// elsewhere and the screen resumes.
		UserSession.clear();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.rdb_activity).performClick();
		Robo.waitFor(() -> main.findViewById(R.id.tv_im_setting) != null);
		assertEquals(0, conversationLists(main));
		as(Robo.MOBILE);
		screen.pause().stop().restart().start().resume();
		Robo.waitFor(() -> conversationLists(main) > 0);
		// A second round trip, which must not add another list beside the one the first resume
		// created.
		screen.pause().stop().restart().start().resume();
		Robo.waitFor(() -> true);
		assertEquals(1, conversationLists(main));
	}

	/**
	 * Counts ConversationListFragment instances among the support fragments; 0 when the tab has
	 * added none.
	 */
	static int conversationLists(MainActivity main) {
		int n = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof ConversationListFragment)
				n++;
		return n;
	}

	/** A message as the chat cloud would deliver it to the listener MainActivity gave the kit. */
	private static void receive() throws Exception {
		// The listener sits in a non-public field of the kit's singleton, so it is read by
		// reflection from RongIM.getInstance().
		Field f = io.rong.imkit.RongIM.class.getDeclaredField("receiveMessageListener");
		f.setAccessible(true);
		RongIMClient.OnReceiveMessageListener l = (RongIMClient.OnReceiveMessageListener) f
				.get(io.rong.imkit.RongIM.getInstance());
		// Delivers a private text message from sender "9" with 0 messages left, as a single
		// arriving message.
		l.onReceived(Message.obtain("9", Conversation.ConversationType.PRIVATE, TextMessage.obtain("hi")), 0);
		Robo.waitFor(() -> true);
	}

	// ---- job 2: friends

	@Test
	public void friendRequestAcceptedThenListedRemarkedAndDeleted() {
		// befriend returns the new member's userCode; a row under that code with friendId "1000"
		// shows the request was accepted on the new member's side.
		String b = befriend("13900000021");
		assertNotNull(friendRow(b, "1000"));
		String c = befriend("13900000022");

		as(Robo.MOBILE);
		ConversationListActivity contacts = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		ListView friends = (ListView) contacts.findViewById(R.id.school_friend_member);
		// Both friends made above must be listed before the search narrows the list.
		Robo.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		// The second friend, found by the search, opens from the first row of the shown list.
		Robo.type(contacts, R.id.school_friend_member_search_input, "13900000022");
		assertEquals(1, friends.getAdapter().getCount());
		friends.performItemClick(null, 0, 0);
		FriendsActivity friend = open(contacts, FriendsActivity.class);
		assertEquals(c, friend.getIntent().getStringExtra("userId"));
		Robo.waitFor(() -> "发送消息".equals(text(friend, R.id.tv_submit)));
		Robo.click(friend, R.id.tv_set);
		// Confirming with no remark typed must be refused with a toast and change nothing.
		Robo.click(friend, R.id.tv_confirm);
		assertEquals("请输入备注名", ShadowToast.getTextOfLatestToast());
		Robo.type(friend, R.id.edt_set_content, "小贝");
		Robo.click(friend, R.id.tv_confirm);
		Robo.waitFor(() -> "昵称：小贝".equals(text(friend, R.id.tv_name)));
		// The remark is stored on the "1000" side of the friendship, as backupName.
		assertEquals("小贝", friendRow("1000", c).optString("backupName"));
		Robo.click(friend, R.id.tv_clear_data);
		yes();
		Robo.waitFor(() -> friend.findViewById(R.id.tv_clear_data).getVisibility() == View.GONE);
		assertEquals("数据已清除", ShadowToast.getTextOfLatestToast());
		Robo.click(friend, R.id.tv_delete);
		yes();
		Robo.waitFor(friend::isFinishing);
		// Deleting removes the friendship in both directions, so neither row remains.
		assertNull(friendRow("1000", c));
		assertNull(friendRow(c, "1000"));
	}

	/** The seeded member finds a new member by account and asks; the new member agrees. */
	private static String befriend(String mobile) {
		// Registers the member first, or reuses it if an earlier call already did.
		String userCode = member(mobile);
		as(Robo.MOBILE);
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class,
				new Intent().putExtra("type", "1")).setup().get();
		Robo.type(search, R.id.search_content, mobile);
		Robo.click(search, R.id.tv_click_search);
		// ll_message appears only once the search has found the account.
		Robo.waitFor(() -> search.findViewById(R.id.ll_message).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.ll_message).performClick();
		FriendsActivity profile = open(search, FriendsActivity.class);
		Robo.waitFor(() -> "添加好友".equals(text(profile, R.id.tv_submit)));
		Robo.type(profile, R.id.edt_sond, "你好");
		Robo.click(profile, R.id.tv_submit);
		Robo.waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));

		as(mobile);
		NewFrendsListActivity requests = Robolectric.buildActivity(NewFrendsListActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.xlistview);
		// The adapter holds two rows besides the requests, so more than 2 means at least one
		// request, and position 1 is the first.
		Robo.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 0);
		FriendsActivity request = open(requests, FriendsActivity.class);
		// "0" in "status" marks the request as not yet answered, which is why fl_ok is offered.
		assertEquals("0", request.getIntent().getStringExtra("status"));
		Robo.click(request, R.id.fl_ok);
		Robo.waitFor(request::isFinishing);
		// The accepting member's code, so the caller can look up friend rows from either side.
		return userCode;
	}

	@Test
	public void errorPaths() {
		as(Robo.MOBILE);
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class,
				new Intent().putExtra("type", "1")).setup().get();
		// Searching with an empty field is refused at once, without waiting for a reply.
		Robo.click(search, R.id.tv_click_search);
		assertEquals("搜索账号不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(search, R.id.search_content, "13911111111");
		Robo.click(search, R.id.tv_click_search);
		Robo.waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		CreateGroudsActivity create = Robolectric.buildActivity(CreateGroudsActivity.class).setup().get();
		Robo.click(create, R.id.tv_submit);
		assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());

		// The session ends elsewhere: the next call answers 10014 and the screen goes to login.
		StubServer.store.find("members", "mobile", Robo.MOBILE).remove("token");
		GroudsListActivity groups = Robolectric.buildActivity(GroudsListActivity.class).setup().get();
		Robo.waitFor(() -> !Robo.loggedIn());
		// Besides the logout, a dialog must be showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- job 3: groups

	@Test
	public void groupCreatedEditedJoinedAndQuit() throws Exception {
		member("13900000031");
		String c = member("13900000032");
		as(Robo.MOBILE);
		ActivityController<GroudsListActivity> screen = Robolectric.buildActivity(GroudsListActivity.class).setup();
		GroudsListActivity mine = screen.get();
		Robo.click(mine, R.id.tv_create_grouds);
		CreateGroudsActivity create = open(mine, CreateGroudsActivity.class);
		Robo.type(create, R.id.edt_name, "测试群31");
		Robo.type(create, R.id.editSms, "群公告");
		Robo.click(create, R.id.tv_submit);
		Robo.waitFor(create::isFinishing);
		screen.pause().stop().restart().start().resume();
		ListView list = (ListView) mine.findViewById(R.id.xlistview);
		// Counted after the new group exists, so count includes it; the list must show count + 2
		// rows.
		int count = StubServer.store.where("groupMembers", "userCode", "1000").length();
		Robo.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
		// getCount() - 2 equals count, the position of the last item, where the newly created
		// group is expected.
		list.performItemClick(null, list.getAdapter().getCount() - 2, 0);
		GroudsActivity page = open(mine, GroudsActivity.class);
		String groupId = page.getIntent().getStringExtra("groupId");
		// tv_update appears only for the group's owner once the page has loaded.
		Robo.waitFor(() -> page.findViewById(R.id.tv_update).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.tv_update).performClick();
		ResetGroupInfoActivity edit = open(page, ResetGroupInfoActivity.class);
		Robo.click(edit, R.id.tv_submit);
		// Submitting with nothing changed is refused before any request is sent.
		assertEquals("请修改信息后再提交", ShadowToast.getTextOfLatestToast());
		Robo.type(edit, R.id.edt_name, "新群名31");
		Robo.click(edit, R.id.tv_submit);
		Robo.waitFor(edit::isFinishing);
		assertEquals("新群名31", StubServer.store.find("groups", "groupId", groupId).optString("groupName"));
		// An icon alone is a change too: taken with the camera, it goes up with the unchanged texts.
		ResetGroupInfoActivity icon = Robolectric.buildActivity(ResetGroupInfoActivity.class,
				edit.getIntent().putExtra("name", "新群名31")).setup().get();
		Robo.click(icon, R.id.tv_select_icon);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_camera).performClick();
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes an 8x8 JPEG
		// there before returning RESULT_OK, so the screen finds a real image.
		Intent camera = shadowOf(icon).getNextStartedActivity();
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.FileOutputStream file = new java.io.FileOutputStream(out.getPath());
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
		file.close();
		shadowOf(icon).receiveResult(camera, Activity.RESULT_OK, null);
		Robo.click(icon, R.id.tv_submit);
		Robo.waitFor(icon::isFinishing);
		assertTrue(StubServer.store.find("groups", "groupId", groupId).optString("imgStr").length() > 0);

		askToJoin("13900000031", "新群名31");
		askToJoin("13900000032", "新群名31");
		as(Robo.MOBILE);
		// Requests are listed newest first, so row 1 is 13900000032's request and row 2 is
		// 13900000031's.
		acceptRequest(1);
		acceptRequest(2);

		GroudsActivity owner = Robolectric.buildActivity(GroudsActivity.class,
				new Intent().putExtra("groupId", groupId)).setup().get();
		// The owner plus the two accepted members.
		Robo.waitFor(() -> "3名".equals(text(owner, R.id.tv_count)));
		owner.findViewById(R.id.ll_account).performClick();
		org.robolectric.android.controller.ActivityController<GroupsListActivity> members = Robolectric.buildActivity(
				GroupsListActivity.class, shadowOf(owner).getNextStartedActivity()).setup();
		ListView ml = (ListView) members.get().findViewById(R.id.xlistview);
		// Three members plus the two extra rows gives 5.
		Robo.waitFor(() -> ml.getAdapter() != null && ml.getAdapter().getCount() == 5);
		// The owner takes the member who joined first out of the group; the list reloads on return.
		ml.performItemClick(null, 2, 0);
		FriendsActivity removed = open(members.get(), FriendsActivity.class);
		assertEquals(c, removed.getIntent().getStringExtra("userId"));
		Robo.click(removed, R.id.tv_remove_groud);
		yes();
		Robo.waitFor(removed::isFinishing);
		members.pause().stop().restart().start().resume();
		// Two members remain after the removal, so 2 + 2 rows.
		Robo.waitFor(() -> ml.getAdapter().getCount() == 4);

		as("13900000031");
		GroudsActivity quit = Robolectric.buildActivity(GroudsActivity.class,
				new Intent().putExtra("groupId", groupId)).setup().get();
		Robo.waitFor(() -> "发消息".equals(text(quit, R.id.tv_submit)));
		Robo.click(quit, R.id.tv_delete);
		yes();
		Robo.waitFor(quit::isFinishing);
		// After 13900000031 leaves, only one member row remains for the group.
		assertEquals(1, StubServer.store.where("groupMembers", "groupId", groupId).length());
	}

	/** The member finds the group by name and asks to join it. */
	private static void askToJoin(String mobile, String groupName) {
		as(mobile);
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class,
				new Intent().putExtra("type", "2")).setup().get();
		Robo.type(search, R.id.search_content, groupName);
		Robo.click(search, R.id.tv_click_search);
		ListView found = (ListView) search.findViewById(R.id.xlistview);
		// One matching group plus two extra rows gives 3, so the name must match a single group.
		Robo.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		found.performItemClick(null, 1, 0);
		GroudsActivity join = open(search, GroudsActivity.class);
		Robo.waitFor(() -> "申请加入".equals(text(join, R.id.tv_submit)));
		Robo.click(join, R.id.tv_submit);
		Robo.waitFor(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The owner agrees to the join request at this row of the requests list (newest first). */
	private static void acceptRequest(int row) {
		NewFrendsListActivity requests = Robolectric.buildActivity(NewFrendsListActivity.class).setup().get();
		ListView rl = (ListView) requests.findViewById(R.id.xlistview);
		// The requests need more than row + 1 rows so that position row is a request.
		Robo.waitFor(() -> rl.getAdapter() != null && rl.getAdapter().getCount() > row + 1);
		rl.performItemClick(null, row, 0);
		FriendsActivity request = open(requests, FriendsActivity.class);
		// "2" in "applyType" marks a request to join a group, as opposed to a friend request.
		assertEquals("2", request.getIntent().getStringExtra("applyType"));
		Robo.click(request, R.id.fl_ok);
		Robo.waitFor(request::isFinishing);
	}

	@Test
	public void groupSearchPagesByTwenty() {
		as(Robo.MOBILE);
		// 21 groups: one more than a first page holds.
		for (int i = 0; i < 21; i++) {
			CreateGroudsActivity create = Robolectric.buildActivity(CreateGroudsActivity.class).setup().get();
			Robo.type(create, R.id.edt_name, "翻页群" + i);
			Robo.click(create, R.id.tv_submit);
			Robo.waitFor(create::isFinishing);
		}
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class,
				new Intent().putExtra("type", "2")).setup().get();
		Robo.type(search, R.id.search_content, "翻页群");
		Robo.click(search, R.id.tv_click_search);
		XListView list = (XListView) search.findViewById(R.id.xlistview);
		// The first page shows 20 groups plus two extra rows, so 22; loading more adds the 21st,
		// giving 23.
		Robo.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		search.onLoadMore();
		Robo.waitFor(() -> list.getAdapter().getCount() == 23);
		// Position 21 is the 21st item, the group created last with i = 20, so its id must be the
		// one started.
		list.performItemClick(null, 21, 0);
		assertEquals(StubServer.store.find("groups", "groupName", "翻页群20").optString("groupId"),
				shadowOf(search).getNextStartedActivity().getStringExtra("groupId"));
	}

	// ---- job 4: the chat screen and its header button

	@Test
	public void groupChatOpensThroughTheKitAndLeadsBackToTheGroup() {
		as(Robo.MOBILE);
		GroudsActivity page = Robolectric.buildActivity(GroudsActivity.class,
				new Intent().putExtra("groupId", "1")).setup().get();
		// The button shows this label once the page has loaded for a member of group "1".
		Robo.waitFor(() -> "发消息".equals(text(page, R.id.tv_submit)));
		Robo.click(page, R.id.tv_submit);
		Intent chat = shadowOf(page).getNextStartedActivity();
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertEquals("乐友交流群", text(conversation, R.id.txt1));
		conversation.findViewById(R.id.iv_message).performClick();
		// The header button must lead back to the group page for the same groupId.
		Intent back = shadowOf(conversation).getNextStartedActivity();
		assertEquals(GroudsActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("groupId"));
	}

	// ---- job 5: red packets

	@Test
	public void redPacketSentInAGroupChatIsGrabbedAndListed() {
		as(Robo.MOBILE);
		JSONObject me = StubServer.store.find("members", "mobile", Robo.MOBILE);
		// Balance before sending; the asserts below are differences from it.
		double before = me.optDouble("availableIntegral");
		Robolectric.buildActivity(MainActivity.class).setup();
		Robo.waitFor(() -> true);
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
				"rong://com.dorremex.fanlemeapp/conversation/group?targetId=2&title=x"));
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		withText(chat.getWindow().getDecorView(), "积分红包").performClick();
		PopupWindow send = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View form = send.getContentView();
		((TextView) form.findViewById(R.id.edt_integral)).setText("9999999");
		((TextView) form.findViewById(R.id.edt_number)).setText("2");
		form.findViewById(R.id.tv_submit).performClick();
		// An amount above the balance is refused and the form stays open for a new amount.
		Robo.waitFor(() -> "可用积分不足".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) form.findViewById(R.id.edt_integral)).setText("10");
		((TextView) form.findViewById(R.id.edt_remarks)).setText("恭喜");
		form.findViewById(R.id.tv_submit).performClick();
		Robo.waitFor(() -> !send.isShowing());
		// Sending 10 points in 2 packets takes all 10 at once.
		assertEquals(before - 10, StubServer.store.find("members", "mobile", Robo.MOBILE).optDouble("availableIntegral"), 0.001);

		((View) withText(chat.getWindow().getDecorView(), "1000_恭喜").getParent()).performClick();
		// A new popup, not the send form, shows the packet's state.
		Robo.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != send);
		PopupWindow status = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		status.getContentView().findViewById(R.id.tv_open).performClick();
		Robo.waitFor(() -> {
			Intent next = shadowOf(chat).getNextStartedActivity();
			return next != null && RedpackeyDetailActivity.class.getName().equals(next.getComponent().getClassName());
		});
		// The sender grabs one of the two packets: 10 split in 2 returns 5, so the balance ends at
		// before - 5.
		assertEquals(before - 5, StubServer.store.find("members", "mobile", Robo.MOBILE).optDouble("availableIntegral"), 0.001);
		// Grabbed once: a second tap goes straight to the detail.
		((View) withText(chat.getWindow().getDecorView(), "1000_恭喜").getParent()).performClick();
		Robo.waitFor(() -> {
			Intent next = shadowOf(chat).getNextStartedActivity();
			return next != null && RedpackeyDetailActivity.class.getName().equals(next.getComponent().getClassName());
		});

		RedpackeyActivity mine = Robolectric.buildActivity(RedpackeyActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.xlistview);
		Robo.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 0);
		// peek leaves the intent in place so open() can still take it.
		Robo.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
		RedpackeyDetailActivity detail = open(mine, RedpackeyDetailActivity.class);
		ListView dl = (ListView) detail.findViewById(R.id.xlistview);
		// Two packet rows plus the two extra rows gives 4; row 1 shows 2 packets with 1 grabbed
		// and row 2 the grabbed 5.00.
		Robo.waitFor(() -> dl.getAdapter() != null && dl.getAdapter().getCount() == 4);
		assertTrue(Robo.texts(dl.getAdapter().getView(1, null, dl)).contains("个数/已抢: 2/1"));
		assertTrue(Robo.texts(dl.getAdapter().getView(2, null, dl)).contains("5.00"));
	}

	@Test
	public void privatePacketSenderIsToldItIsNotGrabbedYet() {
		String b = member("13900000051");
		as(Robo.MOBILE);
		Robolectric.buildActivity(MainActivity.class).setup();
		Robo.waitFor(() -> true);
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("rong://com.dorremex.fanlemeapp/conversation/private?targetId=" + b + "&title=b"))).setup().get();
		withText(chat.getWindow().getDecorView(), "积分红包").performClick();
		PopupWindow send = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((TextView) send.getContentView().findViewById(R.id.edt_integral)).setText("1");
		((TextView) send.getContentView().findViewById(R.id.edt_number)).setText("1");
		((TextView) send.getContentView().findViewById(R.id.edt_remarks)).setText("私");
		send.getContentView().findViewById(R.id.tv_submit).performClick();
		Robo.waitFor(() -> !send.isShowing());
		((View) withText(chat.getWindow().getDecorView(), "1000_私").getParent()).performClick();
		// Tapping one's own private packet that nobody has opened yet only shows this toast.
		Robo.waitFor(() -> "对方未领取".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- job 6: messages and customer service

	@Test
	public void messageHubOpensNoticesAndAnswers() {
		NumberMessageActivity hub = Robolectric.buildActivity(NumberMessageActivity.class,
				new Intent().putExtra("title", "我的消息")).setup().get();
		assertEquals("我的消息", text(hub, R.id.tv_title));
		hub.findViewById(R.id.ll_system_notify).performClick();
		assertEquals(SystemNotifyActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.ll_service_answ_que).performClick();
		Intent answers = shadowOf(hub).getNextStartedActivity();
		assertEquals(ServiceAnswQueActivity.class.getName(), answers.getComponent().getClassName());
		// Set up only to check that the answers screen builds from the hub's intent.
		Robolectric.buildActivity(ServiceAnswQueActivity.class, answers).setup();
	}

	// ---- helpers

	/** Logs in through the login screen and waits until the session is that member's. */
	private static void as(String mobile) {
		// Login replies arrive later, so the wait needs both the new userCode and the logged-in
		// state; a session left from another member would pass the logged-in check alone.
		Robo.login(mobile, PW);
		final String code = StubServer.store.find("members", "mobile", mobile).optString("userCode");
		Robo.waitFor(() -> code.equals(UserSession.getUserId()) && Robo.loggedIn());
	}

	/** A member made through the register screen (once per run); its userCode. */
	private static String member(final String mobile) {
		// Registers only when no member has this number, so repeated calls in one run return the
		// same code.
		if (StubServer.store.find("members", "mobile", mobile) == null) {
			RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			Robo.type(r, R.id.edt_phone, mobile);
			Robo.click(r, R.id.iv_send_check_number);
			Robo.waitFor(() -> StubServer.store.where("codes", "mobile", mobile).length() > 0);
			JSONArray codes = StubServer.store.where("codes", "mobile", mobile);
			// Uses the last code row, the one the click just asked for.
			Robo.type(r, R.id.edt_check_number, codes.optJSONObject(codes.length() - 1).optString("code"));
			Robo.type(r, R.id.edt_password, PW);
			Robo.type(r, R.id.edt_repassword, PW);
			// The seeded member's number is given as the inviter.
			Robo.type(r, R.id.edt_code, Robo.MOBILE);
			Robo.click(r, R.id.tv_next);
			Robo.waitFor(() -> StubServer.store.find("members", "mobile", mobile) != null);
		}
		return StubServer.store.find("members", "mobile", mobile).optString("userCode");
	}

	/**
	 * Linear scan of the member's friend rows; null when none names friendId.
	 */
	private static JSONObject friendRow(String userCode, String friendId) {
		JSONArray rows = StubServer.store.where("friends", "userCode", userCode);
		for (int i = 0; i < rows.length(); i++)
			if (rows.optJSONObject(i).optString("friendId").equals(friendId))
				return rows.optJSONObject(i);
		return null;
	}

	/** Presses the positive button of the confirm dialog shown last. */
	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the confirmed action's work proceed before the caller checks.
		Robo.waitFor(() -> true);
	}

	/** The next screen the activity started (skipping others), made as Android would. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes started intents in order and discards those for other screens; fails if none is of
		// the wanted type.
		Intent next = shadowOf(from).getNextStartedActivity();
		while (next != null && !type.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Built from the started intent, so the new screen sees its extras.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// null when the view is absent or is not a TextView.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/**
	 * Depth-first in child order; returns the first view whose whole text equals text exactly, or
	 * null.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}

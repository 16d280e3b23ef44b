/*
 * Robolectric tests drive MainActivity against StubServer's data store and compare what the
 * screens show or start with rows read straight from that store. Before each test,
 * FragmentFactory's static homeCache is cleared through reflection and Robo.server() is called, so
 * every test builds fresh tab fragments for its new activity. Helpers wait for the home ListView's
 * asynchronous load, unwrap its header-view adapter, search a view tree for a type, and pick the
 * most or least sold goods and the newest release from the store. Because of this, expectations
 * follow the seed data rather than fixed names. The one test that trims the goods table puts its
 * rows back in a finally block.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.service.UpdateService;
import com.dorremex.fanlemeapp.util.ImageUtils;
import com.dorremex.fanlemeapp.view.CustomizeMessage;
import com.dorremex.fanlemeapp.view.ImageCycleView;
import com.dorremex.fanlemeapp.view.RedpacketMessageProvider;

import io.rong.imkit.RongIM;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MainActivity's home tab, its search icons, back to exit and its start-up calls. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A new process each time: the tab fragments are cached for the life of the process. */
	@Before
	public void newProcess() throws Exception {
		// getDeclaredField with setAccessible reaches the field whatever its visibility, and
		// get(null) works because the field is static. If homeCache is renamed, this throws
		// NoSuchFieldException and every test in the class fails in setup.
		Field cache = FragmentFactory.class.getDeclaredField("homeCache");
		cache.setAccessible(true);
		((android.support.v4.util.SparseArrayCompat<?>) cache.get(null)).clear();
		Robo.server();
	}

	/**
	 * setup() drives the activity through create, start, post-create, resume and visible, so the
	 * returned activity has its views laid out and its start-up requests already sent.
	 */
	static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The home list's own rows (the pull header and load-more footer left out) once its goods came. */
	static ListAdapter homeRows(final MainActivity main) {
		// The wait ends once the list exists, has an adapter and holds more than two wrapped rows.
		// That means at least one goods row follows the two leading rows, which the tests treat as
		// the banner block and skip by starting at index 2. Without it, reads would see an empty
		// adapter before the server answer arrives.
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView home = (ListView) main.findViewById(R.id.lv_home);
				return home != null && home.getAdapter() != null && rows(home).getCount() > 2;
			}
		});
		// The adapter is looked up again after the wait, since the callable can only hand back a
		// Boolean.
		return rows((ListView) main.findViewById(R.id.lv_home));
	}

	static ListAdapter rows(ListView list) {
		// The cast holds only while the ListView has a header or footer, which is when ListView
		// wraps its adapter in HeaderViewListAdapter. getWrappedAdapter then gives positions
		// without the header offset.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void homeTabShowsBannersShopsAndGoodsOfTheStandIn() {
		MainActivity main = open();
		ListAdapter rows = homeRows(main);
		List<String> texts = Robo.texts(main.getWindow().getDecorView());
		// The notice comes from the banner whose place is "message" and is matched as a substring
		// of the whole text list's string form, so it passes even inside a longer text. The shop
		// name on the next line must equal one text exactly.
		String notice = StubServer.store.where("banners", "place", "message").optJSONObject(0).optString("title");
		assertTrue(texts.toString(), String.valueOf(texts).contains(notice));
		assertTrue(texts.contains(StubServer.store.table("shops").optJSONObject(0).optString("name")));
		// The first top banner opens its page.
		ViewGroup cycle = (ViewGroup) find(main.getWindow().getDecorView(), ImageCycleView.class);
		((ViewGroup) cycle.getChildAt(0)).getChildAt(0).performClick();
		// getNextStartedActivity pops the latest recorded start, here the one caused by clicking
		// the first child of the cycle view's first page.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(StubServer.store.where("banners", "place", "topBanner").optJSONObject(0).optString("linkUrl"),
				page.getStringExtra("url"));
		// The goods rows below the banner block, most sold first.
		assertTrue(Robo.texts(rows.getView(2, null, null)).contains(hottest().optString("name")));
		// "加载更多" goes on with the next page of the most sold goods, so that every goods shows.
		final ListView home = (ListView) main.findViewById(R.id.lv_home);
		// before holds the row count, so the wait below ends only after a further page has been
		// appended. The footer is the last position of the outer adapter, and its first child is
		// the button clicked.
		final int before = rows.getCount();
		((ViewGroup) home.getAdapter().getView(home.getAdapter().getCount() - 1, null, home)).getChildAt(0).performClick();
		Robo.waitFor(() -> rows(home).getCount() > before);
		List<String> shown = new ArrayList<String>();
		// Starting at 2 skips the two leading rows. Every goods name in the table must then appear
		// in the rows after one extra page, so the seeded table must fit in the pages loaded so
		// far.
		for (int i = 2; i < rows(home).getCount(); i++)
			shown.addAll(Robo.texts(rows(home).getView(i, null, null)));
		JSONArray goods = StubServer.store.table("goods");
		for (int i = 0; i < goods.length(); i++)
			assertTrue(shown.toString(), shown.contains(goods.optJSONObject(i).optString("name")));
	}

	@Test
	public void anOddHotGoodsListKeepsItsLastGoods() {
		// The removals below act on the array the store returned, so kept copies its entries first
		// so the finally block can rebuild it.
		JSONArray goods = StubServer.store.table("goods");
		JSONArray kept = new JSONArray();
		for (int i = 0; i < goods.length(); i++)
			kept.put(goods.opt(i));
		try {
			// Trimming to five goods gives three rows of two (2, 2, 1). With the two leading rows
			// the wrapped adapter holds 2 + 3 = 5, so position 4 is the last row, holding the
			// single least-sold goods.
			while (goods.length() > 5)
				goods.remove(goods.length() - 1);
			ListAdapter rows = homeRows(open());
			assertEquals(2 + 3, rows.getCount());
			// Rows of two, most sold first: the least sold goods is alone in the last row.
			List<String> last = Robo.texts(rows.getView(4, null, null));
			assertTrue(last.toString(), last.contains(leastSold(goods).optString("name")));
		} finally {
			// Emptying and re-adding restores the original order, and it runs even when an
			// assertion fails, so later tests see the full table.
			while (goods.length() > 0)
				goods.remove(0);
			for (int i = 0; i < kept.length(); i++)
				goods.put(kept.opt(i));
		}
	}

	@Test
	public void searchIconsOpenTheSearchAndBackTwiceExits() {
		MainActivity main = open();
		Robo.click(main, R.id.iv_search_icon);
		assertEquals(SearchContentActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Switching to the classification tab makes its own search icon visible, and that icon
		// must also start SearchContentActivity.
		Robo.click(main, R.id.rdb_classification);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search).getVisibility());
		Robo.click(main, R.id.iv_search);
		assertEquals(SearchContentActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first back press only shows the toast and leaves the activity running. The second
		// finishes it and kills the process, which ShadowProcess records for myPid instead of
		// ending the test JVM.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void startUpCallsOfAMember() throws Exception {
		// Logging in first makes MainActivity's start-up requests go out as member 1000, the
		// seeded member's code used throughout these tests.
		Robo.login();
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Robo.loggedIn();
			}
		});
		final MainActivity main = open();
		// The cart badge: the member's cart lines.
		final TextView badge = (TextView) main.findViewById(R.id.tv_cart_number);
		// Both the badge and a dialog are awaited together, since the cart request and the release
		// check answer independently.
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && ShadowDialog.getLatestDialog() != null;
			}
		});
		// The expected count is the number of cart rows with userCode "1000"; for example, three
		// such rows mean the badge reads "3".
		assertEquals(String.valueOf(StubServer.store.where("cart", "userCode", "1000").length()),
				badge.getText().toString());
		// IM connected under the member's user id, with the app's red-packet messages; its groups cached.
		assertEquals("1000", RongIM.getInstance().getCurrentUserId());
		// The template lookup proves start-up registered CustomizeMessage with
		// RedpacketMessageProvider.
		assertTrue(RongIM.getInstance().getMessageTemplate(CustomizeMessage.class) instanceof RedpacketMessageProvider);
		// For each group membership of user 1000, the cached group name must equal the groups
		// table's groupName for that groupId.
		JSONArray mine = StubServer.store.where("groupMembers", "userCode", "1000");
		for (int i = 0; i < mine.length(); i++) {
			String id = mine.optJSONObject(i).optString("groupId");
			assertEquals(StubServer.store.find("groups", "groupId", id).optString("groupName"),
					RongIM.getInstance().getGroupInfo(id).getName());
		}
		// The stand-in's newest release is newer than this build: the update dialog, then the download.
		Dialog dialog = ShadowDialog.getLatestDialog();
		JSONObject release = newestRelease();
		assertTrue(Robo.texts(dialog.getWindow().getDecorView()).contains(release.optString("changeLog")));
		// As the assertions below show, negativeButton in this dialog is the one that starts
		// UpdateService with the release's updateUrl.
		dialog.findViewById(R.id.negativeButton).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(release.optString("updateUrl"), service.getStringExtra("Key_Down_Url"));
		// External storage is marked mounted before the service is created and started with flags
		// 0 and startId 1.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		// The served file is the updateUrl's path resolved under stubs/server/data. The wait
		// compares lengths, so it ends only once ImageUtils.apkFile holds the whole download.
		final File served = new File("stubs/server/data" + new java.net.URL(release.optString("updateUrl")).getPath());
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ImageUtils.apkFile != null && ImageUtils.apkFile.length() == served.length();
			}
		});
		// The non-empty check keeps the length comparison from passing on two empty files.
		assertTrue(served.length() > 0);
	}

	/**
	 * Depth-first, pre-order search that returns the first view, the start view included, that is
	 * an instance of type, or null if none is. The loop condition ends at once for views that are
	 * not ViewGroups.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Only a strictly greater sale replaces best, so ties keep the earlier row. An empty table
	 * gives null.
	 */
	static JSONObject hottest() {
		JSONArray goods = StubServer.store.table("goods");
		JSONObject best = null;
		for (int i = 0; i < goods.length(); i++)
			if (best == null || goods.optJSONObject(i).optDouble("sale") > best.optDouble("sale"))
				best = goods.optJSONObject(i);
		return best;
	}

	/**
	 * Mirror of hottest: a strictly smaller sale wins and ties keep the earlier row, so among
	 * equals the first listed counts as least sold.
	 */
	static JSONObject leastSold(JSONArray goods) {
		JSONObject least = null;
		for (int i = 0; i < goods.length(); i++)
			if (least == null || goods.optJSONObject(i).optDouble("sale") < least.optDouble("sale"))
				least = goods.optJSONObject(i);
		return least;
	}

	/**
	 * Versions are compared as plain strings with compareTo, character by character; for example,
	 * "1.2" beats "1.1". The first Android row is the starting candidate.
	 */
	static JSONObject newestRelease() {
		JSONArray all = StubServer.store.where("releases", "appType", "Android");
		JSONObject newest = all.optJSONObject(0);
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString("version").compareTo(newest.optString("version")) > 0)
				newest = all.optJSONObject(i);
		return newest;
	}
}

/*
 * Robolectric tests that open MainActivity, tap its bottom tabs and compare what each tab shows
 * with the records in StubServer.store. Loading is asynchronous, so each test polls with
 * Robo.waitFor until a view reflects the data, and only then asserts. Taps are checked through the
 * intent Robolectric records as the next started activity. Tab fragments and the home tab's hot
 * goods live in static fields, so newProcess empties them before each test, and again inside the
 * IM test between its logged-out and logged-in halves.
 */
package com.dorremex.fanlemeapp.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.activity.GroudsListActivity;
import com.dorremex.fanlemeapp.activity.LoginActivity;
import com.dorremex.fanlemeapp.activity.MainActivity;
import com.dorremex.fanlemeapp.activity.OrderActivity;
import com.dorremex.fanlemeapp.activity.SearchResultActivity;
import com.dorremex.fanlemeapp.activity.ShopMenaActivity;
import com.dorremex.fanlemeapp.activity.WelfareDetailActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.util.UserSession;

import io.rong.imkit.fragment.ConversationListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's category, IM, cart and member-centre tabs against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * The activity under test. Each test builds it, directly or through loginAndOpen, before the
	 * text and started helpers read it.
	 */
	private MainActivity main;

	/** A new process each time: the tab fragments are cached for the life of the process. */
	@Before
	public void newProcess() throws Exception {
		// Emptied so that the cart test's wait for the home tab's hot goods can only end on goods
		// loaded in that test, not on a list an earlier test left.
		ApiUrls.productList = null;
		// The private static homeCache is reached by reflection and cleared. A tab is then built
		// anew instead of reusing a fragment an earlier test created under another session.
		Field cache = FragmentFactory.class.getDeclaredField("homeCache");
		cache.setAccessible(true);
		((android.support.v4.util.SparseArrayCompat<?>) cache.get(null)).clear();
		Robo.server();
	}

	/**
	 * Waits until the session holds the login before building the activity, so MainActivity starts
	 * logged in. Building first would give the tabs the logged-out state.
	 */
	private void loginAndOpen() {
		Robo.login();
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Robo.loggedIn();
			}
		});
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the class name of the next activity started from main, or null if none. Each call
	 * takes that intent off Robolectric's queue, so taps in a row are checked one at a time.
	 */
	private String started() {
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private void waitFor(Callable<Boolean> condition) {
		Robo.waitFor(condition);
	}

	@Test
	public void categoryTabListsTheSectionsOfTheTappedCategory() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robo.click(main, R.id.rdb_classification);
		final JSONArray categories = StubServer.store.table("categories");
		// Waits until the category bar holds one child per category in the store, meaning the list
		// has arrived and been drawn.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				LinearLayout nav = (LinearLayout) main.findViewById(R.id.tools);
				return nav != null && nav.getChildCount() == categories.length();
			}
		});
		LinearLayout nav = (LinearLayout) main.findViewById(R.id.tools);
		// Picks the last category with more than one section, or the last category if none has
		// more. Example: section counts 1, 3, 2 give index 2; counts 1, 1 give index 1.
		int pick = categories.length() - 1;
		for (int i = 0; i < categories.length(); i++)
			if (categories.optJSONObject(i).optJSONArray("sections").length() > 1)
				pick = i;
		final JSONObject category = categories.optJSONObject(pick);
		assertEquals(category.optString("name"), Robo.texts(nav.getChildAt(pick)).get(0));
		nav.getChildAt(pick).performClick();
		final ListView sections = (ListView) main.findViewById(R.id.list_content);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Ready once the list has one row per section and the first row's texts include
				// the first section's subtitle.
				return sections.getAdapter().getCount() == category.optJSONArray("sections").length()
						&& Robo.texts(sections.getAdapter().getView(0, null, sections))
								.contains(category.optJSONArray("sections").optJSONObject(0).optString("subtitle"));
			}
		});
		// A tap on an entry's picture opens the goods list of that entry.
		GridView grid = (GridView) sections.getAdapter().getView(0, null, sections).findViewById(R.id.item_gv);
		JSONObject entry = category.optJSONArray("sections").optJSONObject(0).optJSONArray("items").optJSONObject(0);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(entry.optString("name"), ((TextView) cell.findViewById(R.id.des)).getText().toString());
		cell.findViewById(R.id.img).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(entry.optString("id"), list.getStringExtra("goodsType"));
		assertEquals("1", list.getStringExtra("type"));
	}

	@Test
	public void imTabShowsItsEntriesAndTheConversationList() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robo.click(main, R.id.rdb_activity);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.tv_my_groud) != null;
			}
		});
		// Logged out, an entry leads to login.
		Robo.click(main, R.id.tv_my_groud);
		assertEquals(LoginActivity.class.getName(), started());

		// Clears the cached fragments before logging in, so the IM tab is created again with the
		// session instead of reusing the logged-out fragment.
		newProcess();
		loginAndOpen();
		Robo.click(main, R.id.rdb_activity);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(R.id.fl_con) instanceof ConversationListFragment;
			}
		});
		List<String> texts = Robo.texts(main.findViewById(R.id.main));
		assertTrue(texts.toString(), texts.contains("新的朋友") && texts.contains("我的群组") && texts.contains("我的好友"));
		Robo.click(main, R.id.tv_my_groud);
		assertEquals(GroudsListActivity.class.getName(), started());
		Robo.click(main, R.id.iv_refresh);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_show).getVisibility());
	}

	@Test
	public void cartTabListsTheMembersCartByShopWithRecommendedGoods() {
		loginAndOpen();
		// The home tab shows first, with its hot goods.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The home tab loads productList by itself, and the cart's recommended grid shows
				// those goods. The test must therefore wait for them before switching tabs.
				return ApiUrls.productList != null;
			}
		});
		Robo.click(main, R.id.rdb_shoppingcart);
		// The cart lines of member "1000", the member these tests take as logged in. The title
		// counts these lines.
		final JSONArray lines = StubServer.store.where("cart", "userCode", "1000");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView title = (TextView) main.findViewById(R.id.title);
				// Example: with three lines in the store, the title must read 购物车(3).
				return title != null && ("购物车(" + lines.length() + ")").equals(title.getText().toString());
			}
		});
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exListView);
		ExpandableListAdapter cart = list.getExpandableListAdapter();
		StringBuilder shown = new StringBuilder();
		// Collects the texts of every group header and every child row into one string. The last
		// child of each group is built with isLastChild true.
		for (int g = 0; g < cart.getGroupCount(); g++) {
			shown.append(Robo.texts(cart.getGroupView(g, true, null, list)));
			for (int c = 0; c < cart.getChildrenCount(g); c++)
				shown.append(Robo.texts(cart.getChildView(g, c, c == cart.getChildrenCount(g) - 1, null, list)));
		}
		// Each line's goods name and its shop's name must appear somewhere in the cart. Only
		// presence is checked, not which group a row sits in.
		for (int i = 0; i < lines.length(); i++) {
			JSONObject goods = StubServer.store.find("goods", "id", lines.optJSONObject(i).optString("goodsId"));
			assertTrue(shown.toString(), shown.toString().contains(goods.optString("name")));
			assertTrue(shown.toString().contains(StubServer.store.find("shops", "shopId",
					goods.optString("shopId")).optString("name")));
		}
		// The recommended goods are the hot goods the home tab loaded.
		GridView recommended = (GridView) main.findViewById(R.id.gv_shop_list);
		assertTrue(recommended.getAdapter().getCount() > 0);
		assertTrue(Robo.texts(recommended.getAdapter().getView(0, null, recommended))
				.contains(ApiUrls.productList.get(0).name));
	}

	@Test
	public void memberCentreShowsTheMembersInfoAndItsMenuOpensItsScreens() {
		loginAndOpen();
		Robo.click(main, R.id.rdb_membercenter);
		final JSONObject member = StubServer.store.find("members", "userCode", "1000");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView name = (TextView) main.findViewById(R.id.tv_name);
				return name != null && name.getText().toString().equals("会员姓名：" + member.optString("name"));
			}
		});
		assertEquals("会员编号：" + Store.or(member, "vipNo", "1000"), text(R.id.tv_nike_name));
		assertEquals(member.optString("availableIntegral"), text(R.id.tv_availableIntegral));
		assertEquals(member.optString("originalStock"), text(R.id.tv_machIntegral));
		// The session keeps the member's name, which other screens show.
		assertEquals(member.optString("name"), UserSession.getName());

		// Menu positions used: 0 opens orders, 8 the shop menu, 14 welfare detail, and 7 only a
		// dialog. started() takes each intent in turn, so every assertion sees just the tap before
		// it.
		GridView menu = (GridView) main.findViewById(R.id.gv_menber);
		tap(menu, 0);
		assertEquals(OrderActivity.class.getName(), started());
		tap(menu, 8);
		assertEquals(ShopMenaActivity.class.getName(), started());
		tap(menu, 14);
		assertEquals(WelfareDetailActivity.class.getName(), started());
		tap(menu, 7);
		Dialog upgrading = ShadowDialog.getLatestDialog();
		assertTrue(Robo.texts(upgrading.getWindow().getDecorView()).contains("本功能正在升级中，期待您的参与！"));
	}

	@Test
	public void aMemberWithoutANameIsShownByNickname() {
		// The store's record is changed in place, so the original name is kept here and restored
		// in finally, even when the wait fails.
		JSONObject member = StubServer.store.find("members", "userCode", "1000");
		String name = member.optString("name");
		Store.set(member, "name", "");
		try {
			loginAndOpen();
			Robo.click(main, R.id.rdb_membercenter);
			// With the name blank, the label is expected to show nikeName after the same prefix.
			final String expected = "会员姓名：" + member.optString("nikeName");
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					TextView shown = (TextView) main.findViewById(R.id.tv_name);
					return shown != null && shown.getText().toString().equals(expected);
				}
			});
		} finally {
			Store.set(member, "name", name);
		}
	}

	@Test
	public void anExpiredLoginLeadsToTheLoginDialog() {
		loginAndOpen();
		// The member logs in on another device: the token this one holds is no longer valid.
		Store.set(StubServer.store.find("members", "userCode", "1000"), "token", "another-device");
		// Opening the member centre makes a request with the token the store no longer matches.
		Robo.click(main, R.id.rdb_membercenter);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				return latest != null && Robo.texts(latest.getWindow().getDecorView()).contains("去登录");
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The rejection also clears the session token to "" and leaves the name label with no
		// name.
		assertEquals("", UserSession.getToken());
		assertEquals("会员姓名", text(R.id.tv_name));
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(LoginActivity.class.getName(), started());
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Fires the grid's item click with a view freshly made by the adapter. The position is passed
	 * as the id too, so a listener reading either gets the same number.
	 */
	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, (ViewGroup) grid), position, position);
	}
}

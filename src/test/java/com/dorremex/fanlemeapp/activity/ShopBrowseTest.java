/*
 * Drives the browsing screens (home categories, search, goods detail, shop home and shop lists)
 * under Robolectric and checks the rows they draw against data in StubServer's store. The static
 * helpers at the top are shared with CartOrderTest. row and count reach through a
 * HeaderViewListAdapter to the data adapter, text reads a TextView, open builds an activity with
 * setup, and next builds whatever activity the given one last started. freshTabs clears
 * FragmentFactory's kept fragments by reflection before a new host is built, and layout gives the
 * window a fixed screen size.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.thread.BackgroundExecutor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing, search, goods detail and shops against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
	/** The rows an adapter view shows (headers and footers left out), each drawn afresh. */
	static View row(AdapterView<?> list, int i) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// i counts data rows only, so 0 is the first one even behind a header; with null as
		// convertView, a click on the returned view acts on that copy, not on a row on screen.
		return a.getView(i, null, (ViewGroup) list);
	}

	static int count(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// A list without an adapter returns -1, which keeps waits on a count false until an
		// adapter is set and lets find stop at once.
		return a == null ? -1 : a.getCount();
	}

	static String text(View v, int id) {
		// Throws if the id is missing from v or is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so it
		// is on screen when returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity the given one started last, built from the same Intent. */
	static Activity next(Activity from) {
		// Takes the Intent off the shadow's queue of started activities; if none was started,
		// intent is null and the call fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void waitCount(final AdapterView<?> list, final int n) {
		Robo.waitFor(() -> count(list) == n);
	}

	@Test
	public void categoryFromHomeBannerOpensItsGoods() {
		Robo.server();
		freshTabs();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for more than two home rows before using row 0's category entry.
		Robo.waitFor(() -> main.findViewById(R.id.lv_home) != null && count((ListView) main.findViewById(R.id.lv_home)) > 2);
		row((ListView) main.findViewById(R.id.lv_home), 0).findViewById(R.id.ll_classification).performClick();
		final ClassificationActivity c = (ClassificationActivity) next(main);
		final ListView sections = (ListView) c.findViewById(R.id.list_content);
		Robo.waitFor(() -> count(sections) > 0);
		ViewGroup tabs = (ViewGroup) c.findViewById(R.id.tools);
		// Quick taps: the sections shown are those of the category tapped last.
		for (int n = 0; n < 10; n++)
			for (int i = 0; i < tabs.getChildCount(); i++)
				if ((n % 2 == 0 ? "服饰" : "美食").equals(text(tabs.getChildAt(i), R.id.text)))
					tabs.getChildAt(i).performClick();
		// n runs from 0 to 9, tapping "服饰" on even n and "美食" on odd n, so the last tap (n = 9) is
		// "美食", whose first section the wait below expects; a marker task run on
		// BackgroundExecutor is awaited before that check.
		final AtomicBoolean loaded = new AtomicBoolean();
		BackgroundExecutor.getInstance().execute(() -> loaded.set(true));
		Robo.waitFor(() -> loaded.get());
		Robo.waitFor(() -> count(sections) > 0 && "休闲零食".equals(text(row(sections, 0), R.id.typetext)));
		// Each section row holds a grid of subcategories; tapping the first cell's image opens its
		// goods list.
		GridView cells = (GridView) row(sections, 0).findViewById(R.id.item_gv);
		View nuts = row(cells, 0);
		assertEquals("坚果炒货", text(nuts, R.id.des));
		nuts.findViewById(R.id.img).performClick();
		SearchResultActivity list = (SearchResultActivity) next(c);
		ListView goods = (ListView) list.findViewById(R.id.xlistview);
		// The subcategory's list must hold exactly these two goods, in this order.
		waitCount(goods, 2);
		assertEquals("每日坚果 30袋", text(row(goods, 0), R.id.tv_name));
		assertEquals("坚果礼盒 1kg", text(row(goods, 1), R.id.tv_name));
	}

	@Test
	public void searchSortsAndPagesGoodsAndFindsShops() {
		Robo.server();
		// Adds 25 goods once per store, ids 9001 to 9025 priced 1.00 to 25.00. The check on 9001
		// stops a repeat run from adding them twice, and the store's monitor covers the check and
		// the puts together.
		JSONArray table = StubServer.store.table("goods");
		synchronized (StubServer.store) {
			if (StubServer.store.find("goods", "id", "9001") == null)
				for (int i = 1; i <= 25; i++)
					table.put(Store.row("id", String.valueOf(9000 + i), "shopId", "4", "name", "搜索样品" + i,
							"price", i + ".00", "sale", "1", "stock", "9", "goodsType", "9999", "logo", ""));
		}
		// MainActivity's search icons open it without extras.
		SearchContentActivity s = open(SearchContentActivity.class, new Intent());
		final ListView list = (ListView) s.findViewById(R.id.xlistview);
		Robo.type(s, R.id.search_content, "搜索样品");
		Robo.click(s, R.id.tv_click_search);
		// The first page holds 20 rows starting with the 1.00 item; price-down reverses the order,
		// so "搜索样品25" leads.
		Robo.waitFor(() -> count(list) == 20 && "搜索样品1".equals(text(row(list, 0), R.id.tv_name)));
		Robo.click(s, R.id.ll_price_down);
		Robo.waitFor(() -> count(list) == 20 && "搜索样品25".equals(text(row(list, 0), R.id.tv_name)));
		// The footer's "加载更多" brings the next page under the first, whatever the spinner now says.
		((android.widget.Spinner) s.findViewById(R.id.spinner)).setSelection(1);
		layout(s);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		// getCount() includes the header and the footer, hence the minus 2: all 25 now show.
		// Sorted by price down, index 24 is the last row, "搜索样品1" at 1.00.
		Robo.waitFor(() -> list.getCount() - 2 == 25);
		assertEquals("搜索样品1", text(row(list, 24), R.id.tv_name));
		// With every match shown, the footer's load-more control is no longer visible.
		assertFalse(((ViewGroup) footer).getChildAt(0).getVisibility() == View.VISIBLE);

		// The hot goods list (HomeAdapter's opener) pages the same way.
		SearchResultActivity hot = open(SearchResultActivity.class,
				new Intent().putExtra("goodsType", "0").putExtra("type", "1"));
		final ListView hotList = (ListView) hot.findViewById(R.id.xlistview);
		waitCount(hotList, 20);
		// The list itself (its header and footer aside) shows each added page.
		for (int shown = 20; shown < table.length(); shown += 20) {
			((ViewGroup) hotList.getAdapter().getView(hotList.getAdapter().getCount() - 1, null, hotList)).getChildAt(0).performClick();
			// Each press waits for 20 more rows, capped at the table size: with 53 goods, shown =
			// 20 waits for 40, shown = 40 waits for 53, and shown = 60 ends the loop.
			final int n = Math.min(shown + 20, table.length());
			Robo.waitFor(() -> hotList.getCount() - 2 == n);
		}

		((android.widget.Spinner) s.findViewById(R.id.spinner)).setSelection(1);
		layout(s);
		Robo.type(s, R.id.search_content, "店");
		Robo.click(s, R.id.tv_click_search);
		// Three shops hold the word: two rows, the last with its left half only.
		Robo.waitFor(() -> count(list) == 2 && "乐享食品旗舰店".equals(text(row(list, 0), R.id.tv_name_left)));
		assertEquals("好邻居便利店", text(row(list, 0), R.id.tv_name_rigth));
		assertEquals("潮流服饰店", text(row(list, 1), R.id.tv_name_left));
		// Row 0's right half is "好邻居便利店", which opens shop "4".
		row(list, 0).findViewById(R.id.ll_right).performClick();
		assertEquals("4", shadowOf(s).getNextStartedActivity().getStringExtra("shopId"));
		// The row's own halves open the shops; a tap on the row itself opens nothing.
		list.performItemClick(row(list, 1), 2, 0);
		// Position 2 is row 1 plus the header, as in CartOrderTest.
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void goodsDetailAddsToCartAndFavouritesAndBuys() {
		CartOrderTest.login();
		// The amount already in the cart is read first so the check after joining is relative.
		int before = amountInCart("105");
		final GoodsDetailActivity d = open(GoodsDetailActivity.class,
				new Intent().putExtra("goodsId", "105"));
		Robo.waitFor(() -> "碎花连衣裙".equals(text(d.getWindow().getDecorView(), R.id.tv_name)));
		List<String> shown = Robo.texts(d.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("199.00") && shown.contains("库存：60件") && shown.contains("衣品生活馆"));
		// One press of plus makes the quantity 2, the amount both added to the cart and later
		// passed as nums when buying.
		Robo.click(d, R.id.iv_plus);
		Robo.click(d, R.id.tv_join_purchase);
		Robo.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 2, amountInCart("105"));

		// The second press must report the goods as already collected rather than remove the
		// favourite.
		Robo.click(d, R.id.iv_is_collection);
		Robo.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		Robo.click(d, R.id.iv_is_collection);
		Robo.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

		Robo.click(d, R.id.tv_purchase);
		Intent buy = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), buy.getComponent().getClassName());
		// Buying directly passes the goods id as cartId, with the chosen quantity in nums.
		assertEquals("105", buy.getStringExtra("cartId"));
		assertEquals("2", buy.getStringExtra("nums"));
		Robo.click(d, R.id.iv_enter_shop);
		assertEquals("2", shadowOf(d).getNextStartedActivity().getStringExtra("shopId"));
	}

	static int amountInCart(String goodsId) {
		// Returns the amount of the seeded member's first cart line for the goods, or 0 when there
		// is none.
		JSONArray lines = StubServer.store.where("cart", "userCode", "1000");
		for (int i = 0; i < lines.length(); i++)
			if (goodsId.equals(lines.optJSONObject(i).optString("goodsId")))
				return lines.optJSONObject(i).optInt("amount");
		return 0;
	}

	@Test
	public void shopHomeSortsItsGoodsAndTheShopListsOrderShops() {
		Robo.server();
		// Shop 1's home is a single list row holding its details, the advert banner and a grid of
		// its 4 goods.
		final ShopHomeActivity h = open(ShopHomeActivity.class, new Intent().putExtra("shopId", "1"));
		final ListView page = (ListView) h.findViewById(R.id.lv_shop_home);
		Robo.waitFor(() -> count(page) == 1);
		final View shop = row(page, 0);
		assertEquals("乐享食品旗舰店", text(shop, R.id.tv_shop_name));
		assertEquals("02088880001", text(shop, R.id.tv_shop_phone));
		// One dot under the banner for each of the shop's two adverts.
		assertEquals(2, ((ViewGroup) ((ViewGroup) shop.findViewById(R.id.imagecycleview)).getChildAt(1)).getChildCount());
		final GridView grid = (GridView) shop.findViewById(R.id.gv_shop_home);
		Robo.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		((RadioGroup) shop.findViewById(R.id.rdg_order)).check(R.id.rdb_order_not_pay);
		// Checking rdb_order_not_pay reorders the same 4 goods; the wait expects "每日坚果 30袋" to
		// become the first cell.
		Robo.waitFor(() -> grid.getAdapter().getCount() == 4 && "每日坚果 30袋".equals(text(row(grid, 0), R.id.tv_home_text)));
		shop.findViewById(R.id.tv_shop_all).performClick();
		// The all-goods link passes mchId "2001" for shop 1.
		assertEquals("2001", shadowOf(h).getNextStartedActivity().getStringExtra("mchId"));

		// Both list types show 6 shops in one row's grid; the checks cover the first shop and, for
		// type 2, the sixth.
		CommodityCommentActivity good = open(CommodityCommentActivity.class, new Intent().putExtra("type", "1"));
		final GridView shops = waitShops(good);
		assertEquals("数码家电城", text(row(shops, 0), R.id.tv_shop_name));
		CommodityCommentActivity fresh = open(CommodityCommentActivity.class, new Intent().putExtra("type", "2"));
		assertEquals("数码家电城", text(row(waitShops(fresh), 0), R.id.tv_shop_name));
		assertEquals("乐享食品旗舰店", text(row(waitShops(fresh), 5), R.id.tv_shop_name));
	}

	static GridView waitShops(CommodityCommentActivity a) {
		final ListView list = (ListView) a.findViewById(R.id.lv_commodity_comment);
		// A count of 1 means the row holding the shop grid has arrived; the grid is then expected
		// to hold exactly 6 shops.
		Robo.waitFor(() -> count(list) == 1);
		GridView grid = (GridView) row(list, 0).findViewById(R.id.gv_integral_list);
		assertEquals(6, grid.getAdapter().getCount());
		return grid;
	}

	/** FragmentFactory keeps each tab group's fragments for good; a new host in this JVM needs new ones. */
	static void freshTabs() {
		try {
			// Every SparseArrayCompat field is cleared; f.get(null) reads each one as a static
			// field.
			for (java.lang.reflect.Field f : com.dorremex.fanlemeapp.fragment.FragmentFactory.class.getDeclaredFields())
				if (f.getType() == android.support.v4.util.SparseArrayCompat.class) {
					f.setAccessible(true);
					((android.support.v4.util.SparseArrayCompat<?>) f.get(null)).clear();
				}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Lays the window out as a screen would, so lists hold their rows as children. */
	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		// Exact measure specs of 720 by 1280 pixels fix the decor view's size, and layout then
		// places its children within that area.
		root.layout(0, 0, 720, 1280);
		Robo.waitFor(() -> true);
	}
}

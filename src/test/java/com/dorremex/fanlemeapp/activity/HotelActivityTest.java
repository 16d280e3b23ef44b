/*
 * Tests the hotel browsing screens reached from the member-centre grid, and defines helpers that
 * the other hotel tests import. Unlike the versions in HandCardActivityTest, row and tap here take
 * raw adapter positions. On an XListView position 0 is the header and 1 the first hotel, while
 * plain ListViews and GridViews start at 0. rows returns -1 until an adapter exists, so a wait on
 * an exact count can start before the list is built. loadMore reports a hidden footer as false,
 * which is how the tests see that paging has ended.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.config.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hot cities from the member centre, a city's hotels with keyword search and paging. */
@RunWith(RobolectricTestRunner.class)
public class HotelActivityTest {
	/**
	 * Same sign-in as HandCardActivityTest.signIn, without reading the member row. The loop drains
	 * the Intents login started, so next sees only each screen's own.
	 */
	@Before
	public void login() {
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** The screen the last one started, built from the Intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the cell or row at position as a person would. */
	static void tap(AdapterView<?> list, int position) {
		// The clicked view is the one the adapter draws for that position, so a listener reading
		// it gets real row content.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		// Called with a condition already true, so the method returns only after that call.
		Robo.waitFor(() -> true);
	}

	/** The row's texts as the list's adapter draws it (position counts from the list's first view). */
	static String row(AdapterView<?> list, int position) {
		// No header offset is added here, unlike in HandCardActivityTest.row.
		return String.join(" ", Robo.texts(list.getAdapter().getView(position, null, (ViewGroup) list)));
	}

	/** The rows an XListView shows: its count less the header and the footer. */
	static int rows(ListView list) {
		// Gives -1 while there is no adapter. Otherwise it is the count less the header and the
		// footer, so 27 hotels give a count of 29.
		return list.getAdapter() == null ? -1 : list.getCount() - 2;
	}

	/** Taps the XListView's "加载更多" footer, or says it is hidden. */
	static boolean loadMore(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The last adapter item is the footer wrapper, and its first child is the load-more view.
		View footer = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
		if (footer.getVisibility() != View.VISIBLE)
			return false;
		footer.performClick();
		return true;
	}

	@Test
	public void hotCitiesThenACitysHotelsSearchedAndPaged() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robo.click(main, R.id.rdb_membercenter);
		Robo.waitFor(() -> main.findViewById(R.id.gv_menber) != null);
		// Cell 6 of the member-centre grid opens the hotel screen.
		tap((GridView) main.findViewById(R.id.gv_menber), 6);
		HotelActivity hot = next(main, HotelActivity.class);
		GridView cities = (GridView) hot.findViewById(R.id.gv_area);
		Robo.waitFor(() -> cities.getAdapter() != null);
		// A GridView has no header, so cells 0 to 3 are the four hot cities in order.
		assertEquals("北京 上海 广州 深圳", row(cities, 0) + " " + row(cities, 1) + " " + row(cities, 2) + " " + row(cities, 3));
		tap(cities, 0);
		HotelListActivity list = next(hot, HotelListActivity.class);
		assertEquals("北京", text(list, R.id.tv_city));
		ListView hotels = (ListView) list.findViewById(R.id.xlistview);
		// 25 hotels make the first page for the first city.
		Robo.waitFor(() -> rows(hotels) == 25);
		// Position 1 is the first hotel because 0 is the header.
		assertTrue(row(hotels, 1), row(hotels, 1).startsWith("京城1号酒店 Capital Hotel No.1 北京市东城区长安街1号"));
		// A load-more that fails on the network leaves the next one asking for the same page.
		String proxyPort = System.getProperty("http.proxyPort");
		// Port 1 makes the next request fail, which must show ApiUrls.noticeMessage.
		System.setProperty("http.proxyPort", "1");
		assertTrue(loadMore(hotels));
		Robo.waitFor(() -> ApiUrls.noticeMessage.equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", proxyPort);
		// The retry must bring the last 2 hotels for 27 in all, showing the failed page was asked
		// for again and not skipped.
		assertTrue(loadMore(hotels));
		Robo.waitFor(() -> rows(hotels) == 27);
		// Raw position 27 is the 27th hotel. With every hotel loaded, the footer is hidden and
		// loadMore returns false.
		assertTrue(row(hotels, 27).startsWith("京城27号酒店"));
		assertTrue(!loadMore(hotels));

		// A keyword search with a short answer ends paging; a new search pages again.
		Robo.type(list, R.id.editText, "京城1");
		Robo.click(list, R.id.tv_search);
		// 11 rows is less than a page of 25, so the footer hides and paging ends.
		Robo.waitFor(() -> rows(hotels) == 11);
		assertTrue(!loadMore(hotels));
		Robo.type(list, R.id.editText, "");
		// An empty keyword brings back the full list and paging from the first page.
		Robo.click(list, R.id.tv_search);
		Robo.waitFor(() -> rows(hotels) == 25);
		assertTrue(loadMore(hotels));
		Robo.waitFor(() -> rows(hotels) == 27);

		// Raw position 3 is the third hotel.
		tap(hotels, 3);
		HotelDetailActivity detail = next(list, HotelDetailActivity.class);
		assertEquals("京城3号酒店", text(detail, R.id.tv_title));
	}

	/** The hotel screen as HotelListActivity opens it, for the n-th hotel of city n of the hot cities. */
	static HotelDetailActivity hotel(int city, int position) {
		// Builds HotelActivity directly, without the member centre. The city is a grid index and
		// the hotel a raw XListView position, so position 1 is the first hotel.
		HotelActivity hot = Robolectric.buildActivity(HotelActivity.class).setup().get();
		GridView cities = (GridView) hot.findViewById(R.id.gv_area);
		Robo.waitFor(() -> cities.getAdapter() != null);
		tap(cities, city);
		HotelListActivity list = next(hot, HotelListActivity.class);
		ListView hotels = (ListView) list.findViewById(R.id.xlistview);
		Robo.waitFor(() -> rows(hotels) > 0);
		tap(hotels, position);
		return next(list, HotelDetailActivity.class);
	}

	@Test
	public void hotelDetailWithBannerRoomsAndARoomsDetail() {
		// City index 2, first hotel.
		HotelDetailActivity detail = hotel(2, 1);
		// The room list has no header, so row 0 is the first room.
		ListView rooms = (ListView) detail.findViewById(R.id.listview);
		Robo.waitFor(() -> rooms.getAdapter() != null);
		assertEquals("珠江畔酒店", text(detail, R.id.tv_title));
		// The banner's first child is a ViewPager whose adapter count is the number of images,
		// here 2.
		assertEquals(2, ((android.support.v4.view.ViewPager) ((ViewGroup) detail.findViewById(R.id.imagecycleview))
				.getChildAt(0)).getAdapter().getCount());
		assertEquals("免费WiFi、停车场、餐厅、健身房", text(detail, R.id.tv_hotelfacilities));
		// The remark block must be visible and show the hotel's note.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_remark).getVisibility());
		assertEquals("需出示有效证件办理入住", text(detail, R.id.tv_remark));
		assertEquals("豪华大床房 行政双床房 家庭套房", row(rooms, 0) + " " + row(rooms, 1) + " " + row(rooms, 2));

		// Index 1 is the second room, whose screen hides the time row.
		tap(rooms, 1);
		RoomDetailActivity room = next(detail, RoomDetailActivity.class);
		Robo.waitFor(() -> text(room, R.id.tv_name).length() > 0);
		assertEquals("行政双床房 42平方米 15-20层", text(room, R.id.tv_name) + " " + text(room, R.id.tv_size) + " "
				+ text(room, R.id.tv_grade));
		assertEquals(View.GONE, room.findViewById(R.id.ll_room_time).getVisibility());

		Robo.click(detail, R.id.tv_more);
		RoomlListActivity all = next(detail, RoomlListActivity.class);
		ListView list = (ListView) all.findViewById(R.id.xlistview);
		// The full room list is an XListView, so row 1 is its first room and its count excludes
		// header and footer.
		Robo.waitFor(() -> rows(list) == 3);
		assertEquals("豪华大床房 建筑面积：35 是否可加床：是 价格：158.00 入住人数：2", row(list, 1));
		tap(list, 1);
		RoomDetailActivity first = next(all, RoomDetailActivity.class);
		Robo.waitFor(() -> text(first, R.id.tv_name).length() > 0);
		assertEquals("空调、电视、独立卫浴", text(first, R.id.tv_equipment));
		// The first room's detail shows a start and an end, joined by a line break.
		assertEquals("开始：2026-01-01 00:00:00\n结束：2027-12-31 23:59:59", text(first, R.id.tv_time));
		// The booking screen is not built; only the Intent is checked for hotel 1 and room 1.
		Robo.click(first, R.id.tv_submit);
		Intent book = shadowOf(first).getNextStartedActivity();
		assertEquals(HotelFillOrderActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("1", book.getStringExtra("hotelId"));
		assertEquals("1", book.getStringExtra("roomId"));
	}
}

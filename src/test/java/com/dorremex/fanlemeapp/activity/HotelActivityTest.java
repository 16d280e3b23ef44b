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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hot cities from the member centre, a city's hotels with keyword search and paging. */
@RunWith(RobolectricTestRunner.class)
public class HotelActivityTest {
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
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Robo.waitFor(() -> true);
	}

	/** The row's texts as the list's adapter draws it (position counts from the list's first view). */
	static String row(AdapterView<?> list, int position) {
		return String.join(" ", Robo.texts(list.getAdapter().getView(position, null, (ViewGroup) list)));
	}

	/** The rows an XListView shows: its count less the header and the footer. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getCount() - 2;
	}

	/** Taps the XListView's "加载更多" footer, or says it is hidden. */
	static boolean loadMore(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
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
		tap((GridView) main.findViewById(R.id.gv_menber), 6);
		HotelActivity hot = next(main, HotelActivity.class);
		GridView cities = (GridView) hot.findViewById(R.id.gv_area);
		Robo.waitFor(() -> cities.getAdapter() != null);
		assertEquals("北京 上海 广州 深圳", row(cities, 0) + " " + row(cities, 1) + " " + row(cities, 2) + " " + row(cities, 3));
		tap(cities, 0);
		HotelListActivity list = next(hot, HotelListActivity.class);
		assertEquals("北京", text(list, R.id.tv_city));
		ListView hotels = (ListView) list.findViewById(R.id.xlistview);
		Robo.waitFor(() -> rows(hotels) == 25);
		assertTrue(row(hotels, 1), row(hotels, 1).startsWith("京城1号酒店 Capital Hotel No.1 北京市东城区长安街1号"));
		assertTrue(loadMore(hotels));
		Robo.waitFor(() -> rows(hotels) == 27);
		assertTrue(row(hotels, 27).startsWith("京城27号酒店"));
		assertTrue(!loadMore(hotels));

		// A keyword search with a short answer ends paging; a new search pages again.
		Robo.type(list, R.id.editText, "京城1");
		Robo.click(list, R.id.tv_search);
		Robo.waitFor(() -> rows(hotels) == 11);
		assertTrue(!loadMore(hotels));
		Robo.type(list, R.id.editText, "");
		Robo.click(list, R.id.tv_search);
		Robo.waitFor(() -> rows(hotels) == 25);
		assertTrue(loadMore(hotels));
		Robo.waitFor(() -> rows(hotels) == 27);

		tap(hotels, 3);
		HotelDetailActivity detail = next(list, HotelDetailActivity.class);
		assertEquals("京城3号酒店", text(detail, R.id.tv_title));
	}
}

/*
 * Tests the hotel order list by status tab, an order's detail, paying from the detail and asking
 * to withdraw a paid order. mine() builds the expected list from StubServer.store, newest first.
 * It holds the same JSONObjects the server updates, so later reads of status or remark show what
 * the request did. shown() finds the list inside whichever tab fragment is visible. The tests
 * compare that list's row count with mine() for the same status.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.dorremex.fanlemeapp.activity.HotelActivityTest.loadMore;
import static com.dorremex.fanlemeapp.activity.HotelActivityTest.next;
import static com.dorremex.fanlemeapp.activity.HotelActivityTest.row;
import static com.dorremex.fanlemeapp.activity.HotelActivityTest.rows;
import static com.dorremex.fanlemeapp.activity.HotelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The member's hotel orders by status with paging, an order's detail, paying it, asking to withdraw one. */
@RunWith(RobolectricTestRunner.class)
public class HotelOrderActivityTest {
	@Before
	public void login() {
		new HotelActivityTest().login();
	}

	/** The member's orders with the status ("-1" for all), newest first, as the stand-in holds them. */
	static JSONArray mine(String status) {
		// userCode "1000" selects the member's orders. Walking from the end reverses the store's
		// order to give newest first.
		JSONArray all = StubServer.store.where("hotelOrders", "userCode", "1000"), out = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--)
			if ("-1".equals(status) || status.equals(all.optJSONObject(i).optString("status")))
				out.put(all.optJSONObject(i));
		return out;
	}

	/** The list of the tab the pager shows, once its first page is there. */
	static ListView shown(HotelOrderActivity orders) {
		// A one-element array, because the lambda can only capture an effectively final variable.
		ListView[] list = new ListView[1];
		Robo.waitFor(() -> {
			// Only a fragment marked visible and having a view counts, so a newly picked tab is
			// found once its fragment exists.
			for (Fragment f : orders.getSupportFragmentManager().getFragments())
				if (f.getUserVisibleHint() && f.getView() != null)
					list[0] = (ListView) f.getView().findViewById(R.id.xlistview);
			return list[0] != null && list[0].getAdapter() != null;
		});
		return list[0];
	}

	/** Taps a button of the row at position (from 1) as a person would. */
	static void press(ListView list, int position, int button) {
		// No header offset is added, so position 1 is the first order row.
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
	}

	static HotelOrderActivity orders() {
		HotelActivity hot = Robolectric.buildActivity(HotelActivity.class).setup().get();
		Robo.click(hot, R.id.iv_hotel_order);
		return next(hot, HotelOrderActivity.class);
	}

	@Test
	public void ordersByStatusPagedThenPayAnUnpaidOneFromItsDetail() {
		JSONObject me = StubServer.store.find("members", "mobile", Robo.MOBILE);
		// 1000 is added so the balance covers the order paid below.
		Store.set(me, "availableIntegral", new BigDecimal(me.optString("availableIntegral")).add(new BigDecimal(1000)).toPlainString());
		HotelOrderActivity orders = orders();
		ListView all = shown(orders);
		JSONArray every = mine("-1");
		// More than 10 orders, so the first page of 10 is full and a second page is needed.
		assertTrue(every.length() > 10);
		assertEquals(10, rows(all));
		// Row 1 must begin with the name of the newest order's hotel, found through its hotelId.
		assertTrue(row(all, 1), row(all, 1).startsWith(StubServer.store.find("hotels", "hotelId",
				every.optJSONObject(0).optString("hotelId")).optString("cnName")));
		assertTrue(loadMore(all));
		// The second page brings the rest, after which the footer is hidden.
		Robo.waitFor(() -> rows(all) == every.length());
		assertFalse(loadMore(all));

		Robo.click(orders, R.id.rdb_order_not_pay);
		ListView unpaid = shown(orders);
		JSONArray due = mine("0");
		// All unpaid orders fit on the first page.
		assertEquals(due.length(), rows(unpaid));
		// The newest unpaid order, which row 1 shows.
		JSONObject order = due.optJSONObject(0);
		assertTrue(row(unpaid, 1), row(unpaid, 1).contains("待付款"));
		press(unpaid, 1, R.id.tv_order_detail);
		HotelOrderDetailActivity detail = next(orders, HotelOrderDetailActivity.class);
		Robo.waitFor(() -> text(detail, R.id.tv_status).length() > 0);
		assertEquals("待付款 " + order.optString("orderNo") + " " + order.optString("price"),
				text(detail, R.id.tv_status) + " " + text(detail, R.id.tv_order) + " " + text(detail, R.id.tv_price));
		Robo.click(detail, R.id.tv_topay);
		PlayHotelOrderActivity pay = next(detail, PlayHotelOrderActivity.class);
		Robo.type(pay, R.id.edt_password, "123456");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(pay::isFinishing);
		// order is the row the server updated, so its status shows the payment at once.
		assertEquals("1", order.optString("status"));
		// Paying closes both the detail and the list beneath it.
		assertTrue(detail.isFinishing() && orders.isFinishing());

		// The payment screen opens a fresh order list, whose unpaid tab must hold one order fewer.
		HotelOrderActivity again = next(pay, HotelOrderActivity.class);
		Robo.click(again, R.id.rdb_order_not_pay);
		assertEquals(due.length() - 1, rows(shown(again)));
	}

	@Test
	public void askToWithdrawAPaidOrderWithAReason() {
		HotelOrderActivity orders = orders();
		Robo.click(orders, R.id.rdb_order_pay);
		ListView paid = shown(orders);
		JSONObject order = mine("1").optJSONObject(0);
		// Status "5" count before the request, to check for exactly one more after it.
		int withdrawing = mine("5").length();
		press(paid, 1, R.id.tv_order_comfirmrecv);
		// The button on a paid row starts ReturnBackActivity with the orderId under the "orderNo"
		// key.
		Intent intent = org.robolectric.Shadows.shadowOf(orders).getNextStartedActivity();
		assertEquals(order.optString("orderId"), intent.getStringExtra("orderNo"));
		ReturnBackActivity back = Robolectric.buildActivity(ReturnBackActivity.class, intent).setup().get();
		Robo.click(back, R.id.tv_submit);
		// An empty reason is refused on the screen.
		assertEquals("请输入退货理由", ShadowToast.getTextOfLatestToast());
		Robo.type(back, R.id.editSms, "行程有变");
		Robo.click(back, R.id.tv_submit);
		Robo.waitFor(back::isFinishing);
		// The request sets status "5" and stores the reason as the remark.
		assertEquals("5 行程有变", order.optString("status") + " " + order.optString("remark"));
		HotelOrderActivity again = next(back, HotelOrderActivity.class);
		// This tab lists status "5" orders, which must now hold one more, with row 1 showing the
		// withdrawal text.
		Robo.click(again, R.id.rdb_order_not_receiver_goods);
		ListView asked = shown(again);
		assertEquals(withdrawing + 1, rows(asked));
		assertTrue(row(asked, 1), row(asked, 1).contains("退订"));
	}

	@Test
	public void anExpiredLoginGoesToLogin() {
		// Here the token in the member row changes, while the session keeps its own.
		Store.set(StubServer.store.find("members", "mobile", Robo.MOBILE), "token", "expired");
		Intent intent = new Intent().putExtra("orderId", "501");
		// Order 501's detail is opened with that token. The login ends, the user id becomes empty,
		// a dialog shows and tv_status stays blank.
		HotelOrderDetailActivity detail = Robolectric.buildActivity(HotelOrderDetailActivity.class, intent).setup().get();
		Robo.waitFor(() -> !Robo.loggedIn());
		assertEquals("", UserSession.getUserId());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(detail, R.id.tv_status));
	}
}

/*
 * Tests the hotel booking form and the payment screen it leads to. form() reaches the form through
 * the room detail for room 1 of hotel 1, then waits until the price-plan spinner has its adapter.
 * fill() sets both dates through their dialogs, the plan, the arrival time, the room count, the
 * guests and the name. The booking test reads the new order by the table length taken just before
 * submit, because a new order lands at that index. That JSONObject then shows the status change
 * made by payment.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.dorremex.fanlemeapp.activity.HotelActivityTest.next;
import static com.dorremex.fanlemeapp.activity.HotelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Booking a room (dates, rooms, guests, price plan, arrival time) and paying it with the payment password. */
@RunWith(RobolectricTestRunner.class)
public class HotelFillOrderActivityTest {
	@Before
	public void login() {
		// Reuses HotelActivityTest's sign-in.
		new HotelActivityTest().login();
	}

	/** The booking form as RoomDetailActivity opens it for room 1 of hotel 1. */
	static HotelFillOrderActivity form() {
		Intent intent = new Intent().putExtra("hotelId", "1").putExtra("roomId", "1");
		RoomDetailActivity room = Robolectric.buildActivity(RoomDetailActivity.class, intent).setup().get();
		Robo.click(room, R.id.tv_submit);
		HotelFillOrderActivity form = next(room, HotelFillOrderActivity.class);
		// The spinner gets its adapter once the price plans have loaded, so this wait means the
		// form is ready.
		Robo.waitFor(() -> ((Spinner) form.findViewById(R.id.spinner)).getAdapter() != null);
		return form;
	}

	/** Picks a date in the picker the row opens and sets it. */
	static void pick(HotelFillOrderActivity form, int row, int year, int month, int day) {
		Robo.click(form, row);
		// Android's DatePicker counts months from 0, so month - 1 turns 12 into 11.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		// The positive button commits the date. Waiting until the dialog is gone makes sure the
		// row has taken it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robo.waitFor(() -> !dialog.isShowing());
	}

	/** Fills the form for two rooms, two nights, the second price plan, arriving at 22:00. */
	static void fill(HotelFillOrderActivity form) {
		// Day 20 to day 22 is two nights.
		pick(form, R.id.ll_start_time, 2026, 12, 20);
		pick(form, R.id.ll_end_time, 2026, 12, 22);
		((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
		((Spinner) form.findViewById(R.id.spinner_time)).setSelection(11);
		// The spinner picks just made are the second price plan and arrival entry 11, which the
		// order stores as 22:00. Two rooms for two guests follow.
		Robo.type(form, R.id.edt_room_number, "2");
		Robo.type(form, R.id.edt_people, "2");
		Robo.type(form, R.id.edt_name, "张三");
		// Called with a condition already true, so this returns only after that call.
		Robo.waitFor(() -> true);
	}

	@Test
	public void bookARoomThenPayItWithThePaymentPassword() {
		JSONObject me = StubServer.store.find("members", "mobile", Robo.MOBILE);
		HotelFillOrderActivity form = form();
		assertEquals("珠江畔酒店 豪华大床房 单人早餐", text(form, R.id.tv_hotel_name) + " " + text(form, R.id.tv_room_type) + " "
				+ text(form, R.id.tv_breakfast));
		assertEquals(Robo.MOBILE, text(form, R.id.edt_mobile));
		// The second plan's item is its price of 188.00 followed by its ratio text.
		assertEquals("188.00，每日返现比率：0.0080", ((Spinner) form.findViewById(R.id.spinner)).getAdapter().getItem(1));
		fill(form);
		assertEquals("2026-12-20", text(form, R.id.tv_start_time));
		// Count before submit; the new order will sit at this index.
		int orders = StubServer.store.table("hotelOrders").length();
		Robo.click(form, R.id.tv_submit);
		Robo.waitFor(form::isFinishing);
		PlayHotelOrderActivity pay = next(form, PlayHotelOrderActivity.class);
		JSONObject order = StubServer.store.table("hotelOrders").optJSONObject(orders);
		// 188.00 × 2 rooms × 2 nights = 752.00. Status is "0" before payment, and the latest time
		// joins the start day with 22:00.
		assertEquals("0 752.00 2 2026-12-20 2026-12-22 2026-12-20 22:00:00 张三", order.optString("status") + " "
				+ order.optString("price") + " " + order.optString("roomCount") + " " + order.optString("inTime") + " "
				+ order.optString("leaveTime") + " " + order.optString("latestTime") + " " + order.optString("guestName"));
		Robo.waitFor(() -> text(pay, R.id.tv_price).length() > 0);
		assertEquals("珠江畔酒店 豪华大床房 2 间 752.00", text(pay, R.id.tv_name) + " " + text(pay, R.id.tv_room_type) + " "
				+ text(pay, R.id.tv_room) + " " + text(pay, R.id.tv_price));

		// 700.00 is under 752.00, so paying fails with the not-enough toast. 1700.00 is then
		// enough.
		Store.set(me, "availableIntegral", "700.00");
		Robo.type(pay, R.id.edt_password, "123456");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(() -> "可用积分不足".equals(ShadowToast.getTextOfLatestToast()));
		Store.set(me, "availableIntegral", "1700.00");
		BigDecimal before = new BigDecimal(me.optString("availableIntegral"));
		// An empty password is caught on the screen. 000000 is refused by the server without any
		// charge.
		Robo.type(pay, R.id.edt_password, "");
		Robo.click(pay, R.id.tv_submit);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(pay, R.id.edt_password, "000000");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, new BigDecimal(me.optString("availableIntegral")));
		Robo.type(pay, R.id.edt_password, "123456");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(pay::isFinishing);
		// 1700.00 − 752.00 leaves 948.00, with the two-decimal scale that BigDecimal equality
		// needs.
		assertEquals(before.subtract(new BigDecimal("752.00")), new BigDecimal(me.optString("availableIntegral")));
		assertEquals("1", order.optString("status"));
		// After payment the order list opens. next fails if anything else was started.
		next(pay, HotelOrderActivity.class);
	}

	@Test
	public void theFormRefusesEmptyOrWrongFieldsAndALeaveDayNotAfterTheStay() {
		HotelFillOrderActivity form = form();
		int orders = StubServer.store.table("hotelOrders").length();
		// The checks run in order, so without dates the first toast is about the check-in date.
		Robo.click(form, R.id.tv_submit);
		assertEquals("请选择入店时间", ShadowToast.getTextOfLatestToast());
		fill(form);
		// Each correction exposes the next check: an empty room count, then a seven-digit number
		// refused as a phone number.
		Robo.type(form, R.id.edt_room_number, "");
		Robo.click(form, R.id.tv_submit);
		assertEquals("请输入房间数量", ShadowToast.getTextOfLatestToast());
		Robo.type(form, R.id.edt_room_number, "1");
		Robo.type(form, R.id.edt_mobile, "1380000");
		Robo.click(form, R.id.tv_submit);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		Robo.type(form, R.id.edt_mobile, Robo.MOBILE);
		// An end day equal to start day 20 is refused. Only this check is awaited, unlike the
		// earlier ones.
		pick(form, R.id.ll_end_time, 2026, 12, 20);
		Robo.click(form, R.id.tv_submit);
		Robo.waitFor(() -> "离店日期须晚于入店日期".equals(ShadowToast.getTextOfLatestToast()));
		// No order was created and the form stays open.
		assertEquals(orders, StubServer.store.table("hotelOrders").length());
		assertTrue(!form.isFinishing());
	}
}

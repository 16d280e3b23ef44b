/*
 * Drives the member's shopping screens under Robolectric against StubServer's in-memory store.
 * Each test logs in through login(), opens an activity with ShopBrowseTest's open or next helpers,
 * and acts on its views. It then waits with Robo.waitFor until the screen or the store's rows show
 * the expected result. The static helpers here are also used by ShopBrowseTest: find and child
 * look up rows by the text they show, confirm presses the latest alert's positive button, and
 * cartTab reaches the cart list inside the main screen's home tab 3. Tests that build MainActivity
 * or OrderActivity call ShopBrowseTest.freshTabs first, because FragmentFactory keeps tab
 * fragments between hosts.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorremex.fanlemeapp.activity.ShopBrowseTest.count;
import static com.dorremex.fanlemeapp.activity.ShopBrowseTest.next;
import static com.dorremex.fanlemeapp.activity.ShopBrowseTest.open;
import static com.dorremex.fanlemeapp.activity.ShopBrowseTest.row;
import static com.dorremex.fanlemeapp.activity.ShopBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, cart, checkout and payment, and the member's orders against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
	/**
	 * Reads the seeded member row (userCode "1000") from the store at each call, so balances and
	 * token are current; payment tests compare values read before and after.
	 */
	static JSONObject member() {
		return StubServer.store.find("members", "userCode", "1000");
	}

	/** Logs the seeded member in and waits for this login's token. */
	static void login() {
		login("1000", Robo.MOBILE, Robo.PASSWORD);
	}

	/** Logs a member in through the login screen and waits for the new token. */
	static void login(String userCode, String mobile, String password) {
		Robo.server();
		// The token is read before logging in so the wait below can tell this login's token from
		// one left by an earlier login; a stale token that already matched the session would
		// otherwise pass at once.
		final String before = StubServer.store.find("members", "userCode", userCode).optString("token");
		Robo.login(mobile, password);
		Robo.waitFor(() -> {
			String token = StubServer.store.find("members", "userCode", userCode).optString("token");
			// Both must hold: the store has issued a different token, and the app's UserSession
			// now carries that same token.
			return !token.equals(before) && token.equals(UserSession.getToken());
		});
		// What the login screen opened after logging in is not under test here.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/**
	 * Callers use this right after a click that asks for confirmation; with no dialog shown,
	 * getButton is called on null and the test fails.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The position of the row whose view shows text under id, or -1. */
	static int find(ListView list, int id, String text) {
		// The null check, together with count's -1 for a list without an adapter, ends the loop at
		// once, so a list not yet set up yields -1 rather than an exception; positions index the
		// wrapped adapter, so 0 is the first data row.
		for (int i = 0; list != null && i < count(list); i++)
			if (text.equals(text(row(list, i), id)))
				return i;
		return -1;
	}

	/**
	 * Deletes a favourite goods entry through its row button and the confirm dialog and checks
	 * that collection row 103 is gone from the store; it then opens the favourite shops and checks
	 * that a tap opens shop "2".
	 */
	@Test
	public void favouritesListOpenAndRemove() {
		login();
		CommentActivity menu = open(CommentActivity.class, new Intent());
		Robo.click(menu, R.id.ll_commodity_comment);
		ShopCommentActivity goods = (ShopCommentActivity) next(menu);
		final ListView list = (ListView) goods.findViewById(R.id.xlistview);
		Robo.waitFor(() -> count(list) > 0 && find(list, R.id.tv_name, "明前龙井 250g") >= 0);
		row(list, find(list, R.id.tv_name, "明前龙井 250g")).findViewById(R.id.tv_delect).performClick();
		confirm();
		// count(list) >= 0 only requires the adapter to be in place, so a list left empty by the
		// removal still ends the wait.
		Robo.waitFor(() -> count(list) >= 0 && find(list, R.id.tv_name, "明前龙井 250g") < 0);
		assertNull(StubServer.store.find("collections", "collectId", "103"));

		Robo.click(menu, R.id.ll_shop_comment);
		ShopCommentActivity shops = (ShopCommentActivity) next(menu);
		final ListView shopList = (ListView) shops.findViewById(R.id.xlistview);
		Robo.waitFor(() -> count(shopList) > 0);
		int i = find(shopList, R.id.tv_name, "衣品生活馆");
		// The item position is i + 1 because performItemClick counts one header row ahead of the
		// data rows, while find indexes the wrapped adapter without it.
		shopList.performItemClick(row(shopList, i), i + 1, 0);
		assertEquals("2", shadowOf(shops).getNextStartedActivity().getStringExtra("shopId"));
	}

	/**
	 * Ticks one cart line and adds one to its quantity, expecting a total of 177.0. Checkout must
	 * start OrderDetailActivity with the selected cart ids as the string "[1]". Deleting through
	 * the bottom bar must then remove cart row 1 while row 2 stays.
	 */
	@Test
	public void cartSelectsChangesQuantityChecksOutAndDeletesByCartId() {
		login();
		final ShoppingCartActivity cart = open(ShoppingCartActivity.class, new Intent());
		final ExpandableListView lines = (ExpandableListView) cart.findViewById(R.id.exListView);
		Robo.waitFor(() -> lines.getExpandableListAdapter() != null && lines.getExpandableListAdapter().getGroupCount() > 0);
		// The line comes from child, a view drawn apart from the list; the test relies on the
		// adapter wiring the checkbox and plus button in that view.
		View nuts = child(lines, "坚果礼盒 1kg");
		nuts.findViewById(R.id.cb_goods).performClick();
		nuts.findViewById(R.id.tv_add).performClick();
		assertEquals("177.0", text(cart.getWindow().getDecorView(), R.id.tv_total_price));
		Robo.click(cart, R.id.tv_go_to_pay);
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("[1]", order.getStringExtra("cartId"));

		// tv_delete is looked up inside ll_shar, the bottom bar, rather than anywhere in the
		// window.
		cart.findViewById(R.id.ll_shar).findViewById(R.id.tv_delete).performClick();
		confirm();
		Robo.waitFor(() -> StubServer.store.find("cart", "cartId", "1") == null);
		assertTrue(StubServer.store.find("cart", "cartId", "2") != null);
	}

	@Test
	public void cartTabChecksOutByCartIdAndDropsTheOrderedLines() {
		login();
		StubServer.store.table("cart").put(Store.row("cartId", "7003", "userCode", "1000", "goodsId", "112", "amount", "1"));
		ShopBrowseTest.freshTabs();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		Robo.click(main, R.id.rdb_shoppingcart);
		Robo.waitFor(() -> cartTab() != null && cartTab().getExpandableListAdapter() != null
				&& child(cartTab(), "蓝牙耳机") != null);
		child(cartTab(), "蓝牙耳机").findViewById(R.id.cb_goods).performClick();
		// The pay button is looked up in the cart fragment's own view, because here the cart is
		// tab 3 inside MainActivity.
		FragmentFactory.getHomeTab(3).getView().findViewById(R.id.tv_go_to_pay).performClick();
		final OrderDetailActivity od = (OrderDetailActivity) next(main);
		// The single selected line reaches the order screen as the string "[7003]".
		assertEquals("[7003]", od.getIntent().getStringExtra("cartId"));
		Robo.waitFor(() -> "149.00".equals(text(od.getWindow().getDecorView(), R.id.tv_total_price)));
		Robo.click(od, R.id.tv_submit_order);
		final PayActivity pay = (PayActivity) next(od);
		Robo.waitFor(() -> "149.00".equals(text(pay.getWindow().getDecorView(), R.id.tv_allprice)));
		// Back on the main screen, the cart tab no longer lists the ordered line.
		screen.pause().stop().restart().start().resume();
		// The pause-to-resume round trip above takes MainActivity through the calls it gets on
		// returning from another screen, after which the tab must show only the lines the store
		// still holds.
		Robo.waitFor(() -> child(cartTab(), "蓝牙耳机") == null);
		assertTrue(child(cartTab(), "每日坚果 30袋") != null);
	}

	/**
	 * Returns null while tab 3's fragment has no view, so waits can poll until the cart tab
	 * exists.
	 */
	static ExpandableListView cartTab() {
		View tab = FragmentFactory.getHomeTab(3).getView();
		return tab == null ? null : (ExpandableListView) tab.findViewById(R.id.exListView);
	}

	/** The cart line showing the goods name, drawn afresh. */
	static View child(ExpandableListView lines, String name) {
		// Walks every group and child, drawing each with no view to reuse; the last match wins,
		// and null means no line shows the name. A list without an adapter throws here.
		ExpandableListAdapter a = lines.getExpandableListAdapter();
		View found = null;
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View v = a.getChildView(g, c, false, null, lines);
				if (name.equals(text(v, R.id.tv_name)))
					found = v;
			}
		return found;
	}

	@Test
	public void checkoutPicksAnAddressCommitsAndPaysWithThePaymentPassword() {
		login();
		StubServer.store.table("cart").put(Store.row("cartId", "7001", "userCode", "1000", "goodsId", "110", "amount", "2"));
		// defaultTag "0" keeps the added address from being the one shown first, so choosing it
		// has a visible effect on tv_address.
		StubServer.store.table("addresses").put(Store.row("id", "7002", "userCode", "1000", "defaultTag", "0",
				"userName", "乐友", "mobile", "13900000000", "province", "北京市", "city", "北京市", "area", "朝阳区",
				"address", "建国路 1 号"));
		final OrderDetailActivity od = open(OrderDetailActivity.class,
				new Intent().putExtra("cartId", "[7001]").putExtra("type", "1"));
		Robo.waitFor(() -> "158.00".equals(text(od.getWindow().getDecorView(), R.id.tv_total_price)));
		assertEquals("广东省-广州市-天河区-体育西路 100 号", text(od.getWindow().getDecorView(), R.id.tv_address));
		Robo.click(od, R.id.ll_address);
		AddressActivity pick = (AddressActivity) next(od);
		final ListView addresses = (ListView) pick.findViewById(R.id.lv_address);
		Robo.waitFor(() -> count(addresses) == 2);
		// Position 1 is the second of the two rows, the added address; the order screen must then
		// show its parts joined with "-".
		addresses.performItemClick(row(addresses, 1), 1, 1);
		Robo.waitFor(() -> "北京市-北京市-朝阳区-建国路 1 号".equals(text(od.getWindow().getDecorView(), R.id.tv_address)));

		// Stock is read just before submitting so the check after it is relative: an amount of 2
		// must take exactly 2 off.
		int stock = StubServer.store.find("goods", "id", "110").optInt("stock");
		Robo.click(od, R.id.tv_submit_order);
		final PayActivity pay = (PayActivity) next(od);
		Robo.waitFor(() -> "158.00".equals(text(pay.getWindow().getDecorView(), R.id.tv_allprice)));
		assertNull(StubServer.store.find("cart", "cartId", "7001"));
		assertEquals(stock - 2, StubServer.store.find("goods", "id", "110").optInt("stock"));
		Robo.click(pay, R.id.tv_pay);
		final PayPasswordActivity pw = (PayPasswordActivity) next(pay);
		Robo.click(pw, R.id.tv_pay);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Robo.type(pw, R.id.edt_passwor, "654321");
		Robo.click(pw, R.id.tv_pay);
		Robo.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The balance is read after the refused attempt, so only the successful payment is
		// measured against it.
		double available = member().optDouble("availableIntegral");
		Robo.type(pw, R.id.edt_passwor, "123456");
		Robo.click(pw, R.id.tv_pay);
		Robo.waitFor(() -> pw.findViewById(R.id.ll_pay_success).getVisibility() == View.VISIBLE);
		assertEquals(available - 158, member().optDouble("availableIntegral"), 0.001);
		// where returns the member's orders in table order, and the last one is taken as the order
		// just created.
		assertEquals("北京市-北京市-朝阳区-建国路 1 号", StubServer.store.where("orders", "userCode", "1000")
				.optJSONObject(StubServer.store.where("orders", "userCode", "1000").length() - 1).optString("recvAddress"));
	}

	/**
	 * Uses a second member, added only when the mobile is not found, so the seeded member's
	 * addresses do not apply. Buying goods 101 directly (type "2", nums "1") must stop at the
	 * address check with a toast and start no screen.
	 */
	@Test
	public void buyingWithoutAnAddressIsRefused() {
		Robo.server();
		if (StubServer.store.find("members", "mobile", "13800000077") == null)
			StubServer.store.table("members").put(Store.row("userCode", "7077", "mobile", "13800000077", "password", "778899"));
		login("7077", "13800000077", "778899");
		final OrderDetailActivity od = open(OrderDetailActivity.class,
				new Intent().putExtra("cartId", "101").putExtra("type", "2").putExtra("nums", "1"));
		Robo.waitFor(() -> "59.00".equals(text(od.getWindow().getDecorView(), R.id.tv_total_price)));
		assertEquals("点击获取收货地址", text(od.getWindow().getDecorView(), R.id.tv_name));
		Robo.click(od, R.id.tv_submit_order);
		assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(od).getNextStartedActivity());
	}

	/**
	 * Pays order 20261205002 (29.90) with ckb_register ticked. fixedFntegral must drop by 29.9
	 * while availableIntegral stays the same, and the order's status becomes "1".
	 */
	@Test
	public void cashierDeductsFixedPointsFirst() {
		login();
		final OrderToPayActivity cashier = open(OrderToPayActivity.class, new Intent().putExtra("orderNo", "20261205002"));
		Robo.waitFor(() -> "29.90".equals(text(cashier.getWindow().getDecorView(), R.id.tv_allprice)));
		Robo.click(cashier, R.id.ckb_register);
		Robo.click(cashier, R.id.ll_shop_comment);
		final PayPasswordActivity pw = (PayPasswordActivity) next(cashier);
		double fixed = member().optDouble("fixedFntegral"), available = member().optDouble("availableIntegral");
		Robo.type(pw, R.id.edt_passwor, "123456");
		Robo.click(pw, R.id.tv_pay);
		Robo.waitFor(() -> pw.findViewById(R.id.ll_pay_success).getVisibility() == View.VISIBLE);
		assertEquals(fixed - 29.9, member().optDouble("fixedFntegral"), 0.001);
		assertEquals(available, member().optDouble("availableIntegral"), 0.001);
		assertEquals("1", StubServer.store.find("orders", "orderNo", "20261205002").optString("status"));
	}

	/**
	 * Confirms receipt of the shipped order (its status becomes "2") and opens a paid order's
	 * detail by its orderNo. It then asks for a return, which is refused without a reason and
	 * accepted with one (status "9"), and the returned order is expected in the service list.
	 */
	@Test
	public void ordersConfirmReceiptOpenDetailByOrderNoAndAskForAReturn() {
		login();
		ShopBrowseTest.freshTabs();
		OrderActivity orders = open(OrderActivity.class, new Intent());
		Robo.waitFor(() -> orders.findViewById(R.id.xlistview) != null
				&& find((ListView) orders.findViewById(R.id.xlistview), R.id.tv_state, "待收货") >= 0);
		ListView all = (ListView) orders.findViewById(R.id.xlistview);
		// A row drawn for the unpaid order and then reused for a paid one keeps no "付款".
		ListAdapter rows = ((HeaderViewListAdapter) all.getAdapter()).getWrappedAdapter();
		// The wrapped adapter is called directly so that getView can be handed a convertView on
		// the next call.
		View reused = rows.getView(find(all, R.id.tv_state, "待付款"), null, all);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_pay).getVisibility());
		// Passing the view drawn for the unpaid order as convertView makes the adapter rebind it
		// to another order, as a scrolling list would, and the pay button must be hidden again.
		reused = rows.getView(find(all, R.id.tv_state, "待发货"), reused, all);
		assertEquals(View.GONE, reused.findViewById(R.id.tv_pay).getVisibility());
		View sent = row(all, find(all, R.id.tv_state, "待收货")).findViewById(R.id.tv_order_comfirmrecv);
		assertEquals(View.VISIBLE, sent.getVisibility());
		sent.performClick();
		confirm();
		Robo.waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", StubServer.store.find("orders", "orderNo", "20261201001").optString("status"));

		// The radio switches OrderActivity to category tab 2; the wait needs both the tab's view
		// and the shop's row before the list is used.
		Robo.click(orders, R.id.rdb_order_not_send_goods);
		Robo.waitFor(() -> FragmentFactory.getCategoryTab(2).getView() != null && find((ListView) FragmentFactory
				.getCategoryTab(2).getView().findViewById(R.id.xlistview), R.id.tv_shop_name, "衣品生活馆") >= 0);
		ListView paid = (ListView) FragmentFactory.getCategoryTab(2).getView().findViewById(R.id.xlistview);
		int i = find(paid, R.id.tv_shop_name, "衣品生活馆");
		// As in the favourites test, the position adds one for the header row.
		paid.performItemClick(row(paid, i), i + 1, 0);
		final MyOrderDetailActivity detail = (MyOrderDetailActivity) next(orders);
		assertEquals("20261203003", detail.getIntent().getStringExtra("orderNo"));
		Robo.waitFor(() -> "订单号：3".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_id)));
		Robo.click(detail, R.id.tv_returnback);
		ReturnBackActivity back = (ReturnBackActivity) next(detail);
		Robo.click(back, R.id.tv_submit);
		assertEquals("请输入退货理由", ShadowToast.getTextOfLatestToast());
		Robo.type(back, R.id.editSms, "尺码不合适");
		Robo.click(back, R.id.tv_submit);
		// The return is judged done by the order's status in the store, not by a toast.
		Robo.waitFor(() -> "9".equals(StubServer.store.find("orders", "orderNo", "20261203003").optString("status")));
		ShopBrowseTest.freshTabs();
		OrderServiceActivity service = (OrderServiceActivity) next(back);
		Robo.waitFor(() -> service.findViewById(R.id.xlistview) != null
				&& find((ListView) service.findViewById(R.id.xlistview), R.id.tv_state, "退货审核中") >= 0);
	}

	/**
	 * Adds ten copies of a paid order so that the paid tab's first page of 10 leaves more to load.
	 * The load-more press made with an expired token is refused and clears the session token.
	 * After logging in again, the same press must fetch the next page and grow the list.
	 */
	@Test
	public void anOrderPageRefusedOnLoadMoreIsAskedForAgain() throws Exception {
		login();
		ShopBrowseTest.freshTabs();
		JSONObject paid = StubServer.store.find("orders", "orderNo", "20261203003");
		// The ten rows are put while holding the store's monitor; each is a copy of the paid order
		// with status "1" and its own orderNo.
		synchronized (StubServer.store) {
			for (int i = 1; i <= 10; i++)
				StubServer.store.table("orders").put(Store.set(Store.set(new JSONObject(paid.toString()), "status", "1"),
						"orderNo", "2026120900" + i));
		}
		OrderActivity orders = open(OrderActivity.class, new Intent());
		Robo.click(orders, R.id.rdb_order_not_send_goods);
		Robo.waitFor(() -> FragmentFactory.getCategoryTab(2).getView() != null
				&& FragmentFactory.getCategoryTab(2).getView().findViewById(R.id.xlistview) != null
				&& count((ListView) FragmentFactory.getCategoryTab(2).getView().findViewById(R.id.xlistview)) == 10);
		final ListView list = (ListView) FragmentFactory.getCategoryTab(2).getView().findViewById(R.id.xlistview);
		// The footer is the adapter's last item, and its first child is the load-more control; it
		// is drawn once and kept, so both presses use the same view.
		View more = ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		// The member's token in the store no longer matches the app's, so the next request carries
		// a token the store does not hold; the wait then sees the app clear its own to "".
		Store.set(member(), "token", "expired");
		more.performClick();
		Robo.waitFor(() -> "".equals(UserSession.getToken()));
		login();
		more.performClick();
		// The refused page 2 is asked for again; a skipped one would leave the first page alone.
		Robo.waitFor(() -> count(list) > 10);
	}

	/**
	 * With the token changed in the store, opening ShopCommentActivity must show a dialog and
	 * clear the session token; the dialog's negative button then leads to LoginActivity.
	 */
	@Test
	public void anExpiredLoginGoesToLogin() {
		login();
		Store.set(member(), "token", "expired");
		ShopCommentActivity goods = open(ShopCommentActivity.class, new Intent().putExtra("type", "1"));
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "".equals(UserSession.getToken()));
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
	}
}

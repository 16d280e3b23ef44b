/*
 * Covers the original-stock screens for the member that HandCardActivityTest.signIn prepares: the
 * share total, the 2.50 valuation, the records list, and a purchase. The purchase form checks its
 * fields in a fixed order before the server applies it. Points and share counts are read from and
 * written to that member's JSONObject, so every assertion compares against what StubServer holds.
 */
package com.dorremex.fanlemeapp.activity;

import android.widget.ListView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.balance;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.next;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.row;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.rows;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Original stock: total, valuation, records, and buying with the payment password. */
@RunWith(RobolectricTestRunner.class)
public class SoriginalActivityTest {
	private JSONObject me;

	@Before
	public void login() {
		me = HandCardActivityTest.signIn();
	}

	@Test
	public void buySharesWithThePaymentPassword() {
		// Adds exactly 10 points, the price of the 4 shares bought below (4 × 2.50 = 10.00), so
		// the purchase cannot fail for lack of points.
		Store.set(me, "availableIntegral", balance(me, "availableIntegral").add(BigDecimal.TEN).toPlainString());
		BigDecimal available = balance(me, "availableIntegral");
		int shares = Integer.parseInt(me.optString("originalStock"));
		// The controller is kept so the stock screen's lifecycle can be replayed after the
		// purchase.
		ActivityController<SoriginalActivity> controller = Robolectric.buildActivity(SoriginalActivity.class).setup();
		SoriginalActivity stock = controller.get();
		ListView list = rows(stock, 1);
		assertEquals(String.valueOf(shares), text(stock, R.id.tv_total));
		assertEquals("2.50", text(stock, R.id.tv_valuation));
		Robo.click(stock, R.id.tv_purchase);
		SoriginalDetailActivity buy = next(stock, SoriginalDetailActivity.class);
		assertEquals("积分/原始股：2.50/股", text(buy, R.id.tv_proportion));
		Robo.click(buy, R.id.tv_submit);
		// The form checks in this order: empty number, then empty password, then the password on
		// the server. The server's answer arrives asynchronously, so it is waited for.
		assertEquals("购买数量不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(buy, R.id.edt_number, "4");
		Robo.click(buy, R.id.tv_submit);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(buy, R.id.edt_password, "654321");
		Robo.click(buy, R.id.tv_submit);
		Robo.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Robo.type(buy, R.id.edt_password, "123456");
		Robo.click(buy, R.id.tv_submit);
		// A successful purchase finishes the detail screen. By then the member has 4 more shares
		// and 10 fewer available points.
		Robo.waitFor(buy::isFinishing);
		assertEquals(String.valueOf(shares + 4), me.optString("originalStock"));
		assertEquals(available.subtract(BigDecimal.TEN), balance(me, "availableIntegral"));
		// Back on the stock screen it reloads once.
		controller.pause().stop().restart().start().resume();
		Robo.waitFor(() -> text(stock, R.id.tv_total).equals(String.valueOf(shares + 4)));
		Robo.waitFor(() -> row(list, 0).contains("购买原始股"));
	}

	/** Nothing in the app opens the records screen; it shows the same summary and records. */
	@Test
	public void theRecordsScreenShowsWhatItReads() {
		GameRecodeActivity records = Robolectric.buildActivity(GameRecodeActivity.class).setup().get();
		ListView list = rows(records, 1);
		assertEquals(me.optString("originalStock"), text(records, R.id.tv_total));
		assertEquals("2.50", text(records, R.id.tv_valuation));
		assertTrue(row(list, list.getCount() - 3).contains("认购原始股"));
		Robo.click(records, R.id.tv_purchase);
		// The records screen passes its valuation on to the detail screen as the price extra.
		assertEquals("2.50", next(records, SoriginalDetailActivity.class).getIntent().getStringExtra("price"));
	}
}

/*
 * Tests the balance hub and the screens it leads to, and holds helpers the consumption tests
 * import statically. signIn logs in, drains the Intents that login started and returns the
 * member's JSONObject, which assertions read again later because it carries the server's changes.
 * next, rows and row then walk from screen to screen and read list rows past the header those
 * lists carry. Tests that change balances or seed rows write straight into StubServer.store before
 * building a screen. Amounts are compared with BigDecimal equality, so value and scale must both
 * match.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The balance hub: withdrawal with the payment password, its records, transfer, points records. */
@RunWith(RobolectricTestRunner.class)
public class HandCardActivityTest {
	/**
	 * The member row from signIn, which later asserts read again after each action.
	 */
	private JSONObject me;

	@Before
	public void login() {
		me = signIn();
	}

	/** Logs the seeded member in and gives its row in the stand-in. */
	static JSONObject signIn() {
		// The wait holds until Robo.loggedIn reports the login done.
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		// Login's own start of the main screen is not what these tests look at.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// Robo.MOBILE is the number the login used, so this finds the same member.
		return StubServer.store.find("members", "mobile", Robo.MOBILE);
	}

	/** The screen the last one started, built from the Intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Fails with a NullPointerException when nothing was started, and with an assertion when
		// another class was started. Every hop is checked before the next screen is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Robolectric's setup() runs create, start and resume, so the new screen is showing and
		// has begun its loads.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static BigDecimal balance(JSONObject m, String key) {
		// org.json's optString gives an empty string for a missing key, so an absent balance fails
		// here with NumberFormatException instead of reading as zero.
		return new BigDecimal(m.optString(key));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows rows (its count holds the header and the footer). */
	static ListView rows(Activity a, int min) {
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		// The adapter count includes the header and the footer, hence min + 2: two data rows mean
		// a count of 4.
		Robo.waitFor(() -> list.getCount() >= min + 2);
		return list;
	}

	/** The row's texts as the list's adapter draws it. */
	static String row(ListView list, int position) {
		// Adds 1 for the header at adapter position 0, so position 0 here is the first data row.
		return String.join(" ", Robo.texts(list.getAdapter().getView(position + 1, null, list)));
	}

	/** Taps the list's "加载更多" footer as a person would. */
	static void loadMore(ListView list) {
		// The footer is the adapter's last item, and its first child is the view that takes the
		// click.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		((android.view.ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	@Test
	public void withdrawToTheBoundCardWithThePaymentPassword() {
		// 1000 is added so the balance can meet the 1000 minimum the form enforces below.
		Store.set(me, "availableIntegral", balance(me, "availableIntegral").add(new BigDecimal(1000)).toPlainString());
		Store.set(me, "bank", "工商银行");
		Store.set(me, "cardNo", "6222020000001234");
		// What the account screens saved once the name was verified and the card bound.
		UserSession.setUserRealNameTag("1");
		UserSession.setUserBankTag("1");
		// Read after the top-up, since this is the balance the form must show.
		BigDecimal before = balance(me, "availableIntegral");
		ActivityController<HandCardActivity> screen = Robolectric.buildActivity(HandCardActivity.class).setup();
		HandCardActivity hub = screen.get();
		Robo.click(hub, R.id.ll_withdrawals);
		WithdrawalsActivity form = next(hub, WithdrawalsActivity.class);
		// tv_number getting text is the sign that the account data has loaded.
		Robo.waitFor(() -> text(form, R.id.tv_number).length() > 0);
		assertEquals(before, new BigDecimal(text(form, R.id.tv_balance)));
		assertEquals("工商银行", text(form, R.id.tv_card_name));
		// 999 is one under the minimum and is refused on the screen with a toast. 1000 passes and
		// opens the password screen.
		Robo.type(form, R.id.edt_price, "999");
		Robo.click(form, R.id.tv_submit);
		assertEquals("提现金额需1000以上", ShadowToast.getTextOfLatestToast());
		Robo.type(form, R.id.edt_price, "1000");
		Robo.click(form, R.id.tv_submit);
		TransactionPasswordActivity pay = next(form, TransactionPasswordActivity.class);
		assertEquals("提现金额：¥1000", text(pay, R.id.tv_price));
		// An empty password is refused on the screen. 000000 reaches the server and is refused
		// there, and the balance must stay as it was.
		Robo.click(pay, R.id.tv_submit);
		assertEquals("请输入交易密码", ShadowToast.getTextOfLatestToast());
		Robo.type(pay, R.id.edt_password, "000000");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, balance(me, "availableIntegral"));
		Robo.type(pay, R.id.edt_password, "123456");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(pay::isFinishing);
		// Once the withdrawal went through, the button stays off until the screen has closed.
		assertFalse(pay.findViewById(R.id.tv_submit).isEnabled());
		// The form closes together with the password screen.
		assertTrue(form.isFinishing());
		assertEquals(before.subtract(new BigDecimal(1000)), balance(me, "availableIntegral"));
		// Back on the hub, the balance shown is the one left.
		screen.pause().stop().restart().start().resume();
		assertEquals("余额:" + me.optString("availableIntegral"), text(hub, R.id.tv_show_price));

		// A fresh withdrawal screen leads to the records, whose first row must show the amount
		// with two decimals and its status text.
		WithdrawalsActivity again = Robolectric.buildActivity(WithdrawalsActivity.class).setup().get();
		Robo.click(again, R.id.tv_record);
		WithdrawalsRecodeActivity records = next(again, WithdrawalsRecodeActivity.class);
		assertTrue(row(rows(records, 1), 0).contains("1000.00 审批中"));
	}

	@Test
	public void withoutRealNameOrCardTheHubOffersToSetThemUp() {
		// With the real name done but no card, the tap shows the bind-card dialog. Once both tags
		// are "0", the real-name dialog shows instead, so that check comes first.
		UserSession.setUserRealNameTag("1");
		UserSession.setUserBankTag("0");
		HandCardActivity hub = Robolectric.buildActivity(HandCardActivity.class).setup().get();
		Robo.click(hub, R.id.ll_withdrawals);
		assertTrue(Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("绑定银行卡"));
		UserSession.setUserRealNameTag("0");
		Robo.click(hub, R.id.ll_withdrawals);
		assertTrue(Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("实名认证"));
		// Neither tap may start a screen.
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void transferToAnotherMemberShowsInBothRecords() {
		// The recipient is added only if the store lacks it, with a fresh userCode from nextId.
		// Store.or supplies "0" when it has no balance yet.
		JSONObject other = StubServer.store.find("members", "mobile", "13900000001");
		if (other == null)
			StubServer.store.table("members").put(other = Store.row("userCode", StubServer.store.nextId(),
					"mobile", "13900000001", "password", "654321"));
		BigDecimal mine = balance(me, "availableIntegral"), theirs = new BigDecimal(Store.or(other, "availableIntegral", "0"));
		HandCardActivity hub = Robolectric.buildActivity(HandCardActivity.class).setup().get();
		Robo.click(hub, R.id.ll_transfer_accounts);
		TransferAccountsActivity transfer = next(hub, TransferAccountsActivity.class);
		Robo.type(transfer, R.id.edt_mobile, "13900000001");
		// 100000 is more than the balance, so the server answers with the not-enough toast. 12.50
		// then succeeds.
		Robo.type(transfer, R.id.edt_price, "100000");
		Robo.type(transfer, R.id.edt_password, "123456");
		Robo.click(transfer, R.id.tv_submit);
		Robo.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		Robo.type(transfer, R.id.edt_price, "12.50");
		Robo.click(transfer, R.id.tv_submit);
		Robo.waitFor(transfer::isFinishing);
		// BigDecimal equality counts scale, so the stored balances must carry two decimals, like
		// "12.50", for these to pass.
		assertEquals(mine.subtract(new BigDecimal("12.50")), balance(me, "availableIntegral"));
		assertEquals(theirs.add(new BigDecimal("12.50")), balance(other, "availableIntegral"));
		// onStart is called directly so the hub rereads the balance.
		hub.onStart();
		assertEquals("余额:" + me.optString("availableIntegral"), text(hub, R.id.tv_show_price));

		Robo.click(hub, R.id.ll_integtal_change);
		IntegralChangeActivity changes = next(hub, IntegralChangeActivity.class);
		// The points-change list must show the transfer together with the recipient's number.
		assertTrue(row(rows(changes, 1), 0).contains("转账给13900000001"));
	}

	@Test
	public void pointsRecordsPageByTwenty() {
		// 21 rows is one more than a page of 20, so a second page must exist.
		for (int i = 0; i < 21; i++)
			StubServer.store.table("walletLog").put(Store.row("userCode", "1000", "kind", "availableIntegral",
					"amount", "+1.00", "remark", "记录" + i, "optTime", "2026-01-01 00:00:00", "optType", "1"));
		IntegralChangeActivity changes = Robolectric.buildActivity(IntegralChangeActivity.class).setup().get();
		ListView list = rows(changes, 20);
		// 20 rows plus the header and the footer give 22 on the first page.
		assertEquals(22, list.getCount());
		loadMore(list);
		// The list the screen shows is told of the new page.
		Robo.waitFor(() -> list.getCount() > 22);
		// After the second page, at least the 21 seeded rows show, besides any the member already
		// had.
		assertTrue(list.getCount() - 2 >= 21);
	}

	@Test
	public void anExpiredLoginGoesToLogin() {
		// Only the session's token changes.
		UserSession.setUserToken("expired");
		TransferAccountsActivity transfer = Robolectric.buildActivity(TransferAccountsActivity.class).setup().get();
		Robo.type(transfer, R.id.edt_mobile, "13900000001");
		Robo.type(transfer, R.id.edt_price, "1");
		Robo.click(transfer, R.id.tv_submit);
		// The empty-password check runs on the screen before any request, so the token is not yet
		// sent.
		assertEquals("交易密码不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(transfer, R.id.edt_password, "123456");
		Robo.click(transfer, R.id.tv_submit);
		// Once the server refuses the token, the session's user id is cleared to an empty string
		// and a dialog shows.
		Robo.waitFor(() -> "".equals(UserSession.getUserId()));
		assertTrue(Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("主页"));
	}
}

/*
 * Drives the consumption-points and merchant-points screens end to end under Robolectric, checking
 * each result against the member row in StubServer.store. Every test starts from login(), which
 * signs in through HandCardActivityTest.signIn and copies the three balances into UserSession the
 * way the member centre would. This keeps screens that read the session in step with the store. A
 * test builds one activity, taps it, and then uses next to build whatever activity it started from
 * the recorded Intent, walking the chain of screens one hop at a time. Balances are compared as
 * BigDecimal values read from the same JSONObject the server changes.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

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

/** Consumption points: balance, batches, offers and applying; moving points between balances. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionIntActivityTest {
	/**
	 * The signed-in member's row. The tests read balances back from it after each action without
	 * fetching it again, so it must be the object the server updates.
	 */
	private JSONObject me;

	@Before
	public void login() {
		me = HandCardActivityTest.signIn();
		// What the member centre saved from the member's info.
		UserSession.setConsumptionIntegral(me.optString("consumptionIntegral"));
		UserSession.setUserAvailableIntegral(me.optString("availableIntegral"));
		UserSession.setMachIntegral(me.optString("machIntegral"));
	}

	/**
	 * Opens the offer-detail screen directly with the "id" and "title" extras a list would send.
	 * It returns only once iv_max has text, which the tests take as the sign that the offer has
	 * loaded.
	 */
	static IntegralListDetailActivity offer(String id, String title) {
		Intent intent = new Intent().putExtra("id", id).putExtra("title", title);
		IntegralListDetailActivity a = Robolectric.buildActivity(IntegralListDetailActivity.class, intent).setup().get();
		Robo.waitFor(() -> text(a, R.id.iv_max).length() > 0);
		return a;
	}

	@Test
	public void applyForAnOfferOfABatchWithThePaymentPassword() {
		// Taken before any screen opens, so the charge can be checked as an exact BigDecimal
		// difference.
		BigDecimal before = balance(me, "consumptionIntegral");
		// The home screen shows the balance passed in the "inte" extra, which is why tv_inte must
		// match the member row exactly.
		ConsumptionIntActivity home = Robolectric.buildActivity(ConsumptionIntActivity.class,
				new Intent().putExtra("inte", me.optString("consumptionIntegral"))).setup().get();
		assertEquals(me.optString("consumptionIntegral"), text(home, R.id.tv_inte));
		Robo.click(home, R.id.rl_consumption_integral);
		ConIntDetailActivity batches = next(home, ConIntDetailActivity.class);
		// Waits for at least two batch rows besides the list's header and footer.
		ListView list = rows(batches, 2);
		assertTrue(row(list, 0).contains("十二月消费券") && row(list, 0).contains("开放申请"));
		// Adapter position 0 is the header, so 2 is the second batch and 1 is the open batch.
		// Tapping the second batch must start nothing, while the open batch opens its offers.
		list.performItemClick(null, 2, 0);
		assertEquals(null, org.robolectric.Shadows.shadowOf(batches).getNextStartedActivity());
		list.performItemClick(null, 1, 0);
		IntegralListActivity offers = next(batches, IntegralListActivity.class);
		assertEquals("十二月消费券", text(offers, R.id.tv_title));
		ListView grid = rows(offers, 1);
		// Each offer row draws a GridView of offers inside it. Adapter position 1 is the first row
		// after the header, and its grid must hold two offers.
		GridView cells = (GridView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.gv_integral_list);
		assertEquals(2, cells.getAdapter().getCount());
		cells.performItemClick(null, 0, 0);
		IntegralListDetailActivity detail = next(offers, IntegralListDetailActivity.class);
		Robo.waitFor(() -> text(detail, R.id.iv_max).length() > 0);
		assertEquals("认证会员消费券", text(detail, R.id.iv_name));
		// Plus, plus, reduce, plus moves the quantity by one each time, so the asserted 3 follows
		// from a start of 1: 2, 3, 2, 3.
		Robo.click(detail, R.id.iv_plus);
		Robo.click(detail, R.id.iv_plus);
		Robo.click(detail, R.id.iv_reduce);
		Robo.click(detail, R.id.iv_plus);
		assertEquals("3", text(detail, R.id.tv_nums));
		Robo.click(detail, R.id.iv_is_can);
		TransactionPasswordActivity pay = next(detail, TransactionPasswordActivity.class);
		// Three units at 100 points each give the 300.0 shown, and the same 300 must then leave
		// the balance.
		assertEquals("所需支付积分：300.0", text(pay, R.id.tv_price));
		Robo.type(pay, R.id.edt_password, "123456");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(pay::isFinishing);
		assertEquals(before.subtract(new BigDecimal(300)), balance(me, "consumptionIntegral"));
		// Offer 11's leftAmount in the store must show the applied units as taken, ending at 47.
		assertEquals("47", StubServer.store.find("conIntOffers", "id", "11").optString("leftAmount"));
		// Back on the points home, the balance shown is the one left.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
		assertEquals(me.optString("consumptionIntegral"), text(home, R.id.tv_inte));
	}

	@Test
	public void theQuantityStopsAtTheCapAndOnlyTheNamedRankOfAnOpenBatchMayApply() {
		// Offer 21 is edited in place so that its stock and per-member limit are both 2.
		JSONObject expired = StubServer.store.find("conIntOffers", "id", "21");
		Store.set(expired, "leftAmount", "2");
		Store.set(expired, "limitCount", "2");
		IntegralListDetailActivity detail = offer("21", "认证会员");
		// Three taps against a cap of 2: the third is refused with the remaining-count toast,
		// leaving 2.
		for (int i = 0; i < 3; i++)
			Robo.click(detail, R.id.iv_plus);
		assertEquals("2", text(detail, R.id.tv_nums));
		assertEquals("剩余数量为2", ShadowToast.getTextOfLatestToast());
		// The right password is given, so the refusal awaited here is the batch's own toast from
		// the request, not a password error.
		Robo.click(detail, R.id.iv_is_can);
		TransactionPasswordActivity pay = next(detail, TransactionPasswordActivity.class);
		Robo.type(pay, R.id.edt_password, "123456");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(() -> "该批次暂不开放申请".equals(ShadowToast.getTextOfLatestToast()));

		// Offer 12 names a rank. Tapping apply shows the rank-only toast at once, with no wait, so
		// this check happens on the screen before any password step.
		IntegralListDetailActivity other = offer("12", "认证师");
		Robo.click(other, R.id.iv_is_can);
		assertEquals("仅限认证师申请", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movePointsInFromTheAvailableBalance() {
		// Both balances are read first, because the move must take exactly 10 from one and add
		// exactly 10 to the other.
		BigDecimal available = balance(me, "availableIntegral"), consumption = balance(me, "consumptionIntegral");
		ConIntDetailActivity batches = Robolectric.buildActivity(ConIntDetailActivity.class).setup().get();
		Robo.click(batches, R.id.ll_integral_transfer);
		// The Intent is kept so IntegerOptionActivity can be built through a controller, which
		// later lets the test replay its lifecycle.
		Intent intent = org.robolectric.Shadows.shadowOf(batches).getNextStartedActivity();
		ActivityController<IntegerOptionActivity> controller = Robolectric.buildActivity(IntegerOptionActivity.class, intent).setup();
		IntegerOptionActivity options = controller.get();
		assertEquals("消费积分操作", text(options, R.id.tv_title));
		Robo.click(options, R.id.tv_integral_into);
		IntegralTransformationActivity move = next(options, IntegralTransformationActivity.class);
		assertEquals("可用积分： " + me.optString("availableIntegral"), text(move, R.id.tv_usable));
		// Submitting with no amount fails on the screen with the enter-amount toast.
		Robo.click(move, R.id.tv_submit);
		assertEquals("请输入转换数量", ShadowToast.getTextOfLatestToast());
		Robo.type(move, R.id.edt_change_price, "10");
		// 111111 is not the payment password, so the server answers with the wrong-password toast.
		// 123456 then goes through.
		Robo.type(move, R.id.edt_password, "111111");
		Robo.click(move, R.id.tv_submit);
		Robo.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Robo.type(move, R.id.edt_password, "123456");
		Robo.click(move, R.id.tv_submit);
		Robo.waitFor(move::isFinishing);
		assertEquals(available.subtract(BigDecimal.TEN), balance(me, "availableIntegral"));
		assertEquals(consumption.add(BigDecimal.TEN), balance(me, "consumptionIntegral"));
		// UserSession must carry the new consumption balance too, so screens that read the session
		// agree with the store.
		assertEquals(me.optString("consumptionIntegral"), UserSession.getConsumptionIntegral());
		// Back on the operations screen, its records show the move.
		controller.pause().stop().restart().start().resume();
		// After the lifecycle replay the records list reloads. Waiting on row 0's text covers the
		// reload finishing.
		ListView list = rows(options, 1);
		Robo.waitFor(() -> row(list, 0).contains("由可用积分转入"));
	}

	@Test
	public void merchantPointsGoToTheAvailableBalanceOrAreWithdrawn() {
		// 50 merchant points are added first so the 20 moved out and the 30 withdrawn below can
		// both succeed. The session is then set to match.
		Store.set(me, "machIntegral", balance(me, "machIntegral").add(new BigDecimal(50)).toPlainString());
		UserSession.setMachIntegral(me.optString("machIntegral"));
		BigDecimal mch = balance(me, "machIntegral"), available = balance(me, "availableIntegral");
		IntegerOptionActivity options = Robolectric.buildActivity(IntegerOptionActivity.class,
				new Intent().putExtra("type", "mch")).setup().get();
		assertEquals("商户积分操作", text(options, R.id.tv_title));
		// On the merchant options screen, tv_integral_out leads to the move into the available
		// balance and tv_integral_into to the withdrawal screen, as the title and the balances
		// below show.
		Robo.click(options, R.id.tv_integral_out);
		IntegralTransformationActivity out = next(options, IntegralTransformationActivity.class);
		Robo.type(out, R.id.edt_change_price, "20");
		Robo.type(out, R.id.edt_password, "123456");
		Robo.click(out, R.id.tv_submit);
		Robo.waitFor(out::isFinishing);
		Robo.click(options, R.id.tv_integral_into);
		IntegralTransformationActivity withdraw = next(options, IntegralTransformationActivity.class);
		assertEquals("商户积分提现", text(withdraw, R.id.tv_title));
		Robo.type(withdraw, R.id.edt_change_price, "30");
		Robo.type(withdraw, R.id.edt_password, "123456");
		Robo.click(withdraw, R.id.tv_submit);
		Robo.waitFor(withdraw::isFinishing);
		// Merchant points fall by 20 + 30 = 50, but the available balance rises only by the 20
		// moved. The 30 withdrawn do not reach it.
		assertEquals(mch.subtract(new BigDecimal(50)), balance(me, "machIntegral"));
		assertEquals(available.add(new BigDecimal(20)), balance(me, "availableIntegral"));
	}
}

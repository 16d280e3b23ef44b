/*
 * Drives the membership level ladder under Robolectric against the stub server, and checks both
 * the screens and the member row the server keeps. grade walks from settings to the ladder, picks
 * the upgrade button for the session's level, and opens the upgrade screen once its points have
 * loaded. rankName and pay are the lookup and input steps the tests share. The main test pays for
 * one upgrade, then restarts the ladder and the upgrade screen so they reload, and finds that the
 * next rank can't be afforded. The other tests cover a member with no payment password and a
 * session token the server rejects.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.open;
import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the level ladder, the upgrade check and the upgrade paid with the payment password. */
@RunWith(RobolectricTestRunner.class)
public class NumberGradeActivityTest {

	/** The ladder's upgrade button of each rank, from the first. */
	static final int[] BUTTONS = { R.id.tv_rpt_upgrade, R.id.tv_rrz_upgrade, R.id.tv_rzs_upgrade,
			R.id.tv_rzm_upgrade, R.id.tv_jxs_upgrade };

	/**
	 * The session level starts at 1 and BUTTONS starts at 0, so level 2 picks tv_rrz_upgrade. A
	 * level outside 1 to 5 throws ArrayIndexOutOfBoundsException, and a non-numeric one throws
	 * NumberFormatException.
	 */
	static NumberGradeActivity grade(MySettingActivity s) {
		GradeActivity ladder = open(s, R.id.ll_grade, GradeActivity.class);
		int button = BUTTONS[Integer.parseInt(UserSession.getUserLevel()) - 1];
		assertEquals("立即升级", text(ladder, button));
		NumberGradeActivity n = open(ladder, button, NumberGradeActivity.class);
		// The upgrade screen fills in its points asynchronously, so returning before tv_inte has
		// text would let callers compare against an empty field.
		Robo.waitFor(() -> text(n, R.id.tv_inte).length() > 0);
		return n;
	}

	static String rankName(int rankId) {
		return StubServer.store.find("ranks", "rankId", String.valueOf(rankId)).optString("rankName");
	}

	static void pay(TransactionPasswordActivity p, String password) {
		Robo.type(p, R.id.edt_password, password);
		Robo.click(p, R.id.tv_submit);
	}

	@Test
	public void upgradesOneRankPaidWithPoints() {
		MySettingActivity s = open(MySettingActivityTest.memberCentre(Robo.MOBILE, Robo.PASSWORD), R.id.iv_setting,
				MySettingActivity.class);
		GradeActivity ladder = open(s, R.id.ll_grade, GradeActivity.class);
		CommonWebViewActivity rights = open(ladder, R.id.tv_rrz, CommonWebViewActivity.class);
		assertEquals("认证会员特权", text(rights, R.id.tv_title));
		JSONObject m = StubServer.store.find("members", "mobile", Robo.MOBILE);
		double before = Double.parseDouble(m.optString("availableIntegral"));

		int rank = Integer.parseInt(m.optString("rankId"));
		String need = StubServer.store.find("upgrades", "rankId", String.valueOf(rank + 1)).optString("needScore");
		NumberGradeActivity n = grade(s);
		assertEquals(rankName(rank), text(n, R.id.tv_name));
		assertEquals(rankName(rank + 1), text(n, R.id.tv_can_rank));
		assertEquals(need, text(n, R.id.tv_need_inte));
		assertEquals(m.optString("availableIntegral"), text(n, R.id.tv_inte));
		TransactionPasswordActivity p = open(n, R.id.tv_upgrade, TransactionPasswordActivity.class);
		assertEquals("所需支付积分：" + need, text(p, R.id.tv_price));
		// An empty password is refused on the device, so its toast is there at once. The wrong
		// password needs a server round trip, which is why the next check waits.
		pay(p, "");
		assertEquals("请输入交易密码", ShadowToast.getTextOfLatestToast());
		pay(p, "000000");
		Robo.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// m is not looked up again, so this relies on find returning the same row object the
		// server updates. An unchanged rank here shows the wrong password changed nothing.
		assertEquals(String.valueOf(rank), m.optString("rankId"));
		pay(p, "123456");
		Robo.waitFor(p::isFinishing);
		assertEquals(String.valueOf(rank + 1), m.optString("rankId"));
		// Example: 1000 points before and a need of 300 should leave 700. The 0.001 delta absorbs
		// floating-point parsing.
		assertEquals(before - Double.parseDouble(need), Double.parseDouble(m.optString("availableIntegral")), 0.001);

		// Back on the ladder, the new rank's upgrade is the one offered.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(ladder);
		// Calling onStart by hand makes the screens reload the way returning to them would.
		// BUTTONS is indexed by level minus one, so BUTTONS[rank] is the button for the new level,
		// rank + 1.
		assertEquals("立即升级", text(ladder, BUTTONS[rank]));
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(n);
		Robo.waitFor(() -> rankName(rank + 1).equals(text(n, R.id.tv_name)));
		assertEquals(rankName(rank + 2), text(n, R.id.tv_can_rank));
		Robo.click(n, R.id.tv_upgrade);
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.dorremex.fanlemeapp.view.CustomDialog);
		// Reaching this dialog depends on the points left after the first upgrade being fewer than
		// the next rank's price.
		assertEquals(true, Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("积分不足"));
	}

	@Test
	public void withoutAPaymentPasswordOffersToSetOne() {
		MySettingActivity s = MessageActivityTest.settings("13977770001");
		NumberGradeActivity n = grade(s);
		Robo.click(n, R.id.tv_upgrade);
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.dorremex.fanlemeapp.view.CustomDialog);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.negativeButton).performClick();
		Intent next = shadowOf(n).getNextStartedActivity();
		assertEquals(CheckPhoneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("from"));
		assertEquals("1", next.getStringExtra("type"));
	}

	@Test
	public void anExpiredSessionGoesToLoginAndRankOneShowsItsPrivileges() {
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		// Only the local token is replaced, so the next request carries a token the server doesn't
		// recognise and the app clears the session; the wait on an empty user id detects that.
		UserSession.setUserToken("expired");
		Robolectric.buildActivity(NumberGradeActivity.class).setup();
		Robo.waitFor(() -> "".equals(UserSession.getUserId()));

		// Nothing opens the privilege screen; it reads rankId.
		PrivilegeActivity p = Robolectric.buildActivity(PrivilegeActivity.class,
				new Intent().putExtra("rankId", "1")).setup().get();
		assertEquals("注册即可", ((TextView) p.findViewById(R.id.tv_rank)).getText().toString());
	}
}

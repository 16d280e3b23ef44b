/*
 * Robolectric tests cover the settings hub and the login screen's reset notice, and this class
 * also holds helpers that MessageActivityTest imports. memberCentre logs a member in and opens the
 * member-centre tab on a fresh MainActivity. open taps a view and builds whichever screen of the
 * expected class that tap started, and text reads a TextView. Expected values come from the
 * member's StubServer row, WebUrls and fixed texts.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the settings hub, reached from the member centre, and its help pages. */
@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {

	/** Logs in, opens the member centre tab (which stores the member's data) and returns its host. */
	static MainActivity memberCentre(String mobile, String password) {
		Robo.login(mobile, password);
		Robo.waitFor(Robo::loggedIn);
		try { // the tab fragments are cached statically; a new host needs new ones
			java.lang.reflect.Field cache = com.dorremex.fanlemeapp.fragment.FragmentFactory.class.getDeclaredField("homeCache");
			cache.setAccessible(true);
			((android.support.v4.util.SparseArrayCompat<?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robo.click(main, R.id.rdb_membercenter);
		// The VIP number becomes non-empty only once the member centre has stored the profile, so
		// callers can read UserSession afterwards.
		Robo.waitFor(() -> !"".equals(UserSession.getUserVipNo()));
		return main;
	}

	/** Taps a view of a (or of the member centre shown in it) and opens the screen it starts. */
	static <T extends Activity> T open(Activity a, int id, Class<T> expected) {
		Robo.click(a, id);
		Intent[] next = new Intent[1];
		Robo.waitFor(() -> { // answers may come first; earlier screens' starts are passed over
			Intent i = shadowOf(a).getNextStartedActivity();
			// Starts of other classes are dropped as they are read. If several matching starts are
			// queued, the last one read wins.
			if (i != null && expected.getName().equals(i.getComponent().getClassName()))
				next[0] = i;
			return next[0] != null;
		});
		// setup() brings the screen to resumed with its views laid out.
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMemberAndOpensEachRow() {
		MySettingActivity s = open(memberCentre(Robo.MOBILE, Robo.PASSWORD), R.id.iv_setting, MySettingActivity.class);
		// The mobile is masked as its first three and last four digits.
		assertEquals("138****0000", text(s, R.id.tv_mobile));
		assertEquals("1000", text(s, R.id.tv_number));
		assertEquals("认证成功", text(s, R.id.tv_is_real));
		// bankTag "1" decides both the expected label and which bank-card screen the row opens.
		boolean bound = "1".equals(StubServer.store.find("members", "mobile", Robo.MOBILE).optString("bankTag"));
		assertEquals(bound ? "已绑定" : "未绑定", text(s, R.id.tv_is_band_bank_card));

		AnswerQuestionActivity answers = open(s, R.id.ll_answering_question, AnswerQuestionActivity.class);
		assertEquals("会员答疑", text(answers, R.id.tv_title));
		assertEquals(WebUrls.customerServiceUrl, shadowOf((WebView) answers.findViewById(R.id.webview)).getLastLoadedUrl());
		AddviceActivity advice = open(s, R.id.ll_advice, AddviceActivity.class);
		assertEquals(WebUrls.memberRequireUrl, shadowOf((WebView) advice.findViewById(R.id.webview)).getLastLoadedUrl());
		open(s, R.id.ll_user_icon, SetUserIconActivity.class);
		open(s, R.id.ll_message, MessageShowActivity.class);
		open(s, R.id.ll_address, AddressActivity.class);
		open(s, R.id.ll_authentication, AuthenticationActivity.class);
		open(s, R.id.ll_band_bank_card, (Class<? extends BaseActivity>) (bound ? BankCardShowActivity.class : BandBankCarActivity.class));
		open(s, R.id.ll_grade, GradeActivity.class);
		open(s, R.id.ll_account_security, SecurityActivity.class);

		// The exit row leads to LoginActivity and must end the session.
		open(s, R.id.tv_exist, LoginActivity.class);
		assertFalse(Robo.loggedIn());
	}

	@Test
	public void theLoginScreenOpensTheResetNotice() {
		Robo.server();
		SimpleWebViewActivity notice = open(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				R.id.tv_password_reset_notice, SimpleWebViewActivity.class);
		assertEquals("老会员密码重置通知", text(notice, R.id.tv_title));
		assertEquals(WebUrls.memberNoteUrl,
				shadowOf((WebView) notice.findViewById(R.id.wv_simple_webview)).getLastLoadedUrl());
	}
}

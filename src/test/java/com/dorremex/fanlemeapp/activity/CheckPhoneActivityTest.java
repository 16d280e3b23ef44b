/*
 * Exercises CheckPhoneActivity, the SMS-code form, from the two screens that open it, plus
 * ModifyPasswordActivity, and checks the results in StubServer's member rows. open clicks a row on
 * the starting screen and builds CheckPhoneActivity from the Intent that click started, so the
 * opener's extras decide the title and the phone field. submit fills the code and both password
 * fields and presses next. Codes come from RegisterFromInvitaterActivityTest.code after the send
 * button has been pressed.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the login and payment passwords reset by SMS code, and the modify-password form. */
@RunWith(RobolectricTestRunner.class)
public class CheckPhoneActivityTest {

	static CheckPhoneActivity open(android.app.Activity from, int row) {
		Robo.click(from, row);
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(CheckPhoneActivity.class, next).setup().get();
	}

	static void submit(CheckPhoneActivity a, String code, String password, String again) {
		Robo.type(a, R.id.edt_check_number, code);
		Robo.type(a, R.id.edt_password, password);
		Robo.type(a, R.id.edt_repassword, again);
		Robo.click(a, R.id.tv_next);
	}

	@Test
	public void resetsTheLoginPasswordFromTheLoginScreen() {
		RegisterFromInvitaterActivityTest.newMember("13922220001", "old111");
		CheckPhoneActivity a = open(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				R.id.ll_forget_password);
		assertEquals("忘记密码", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		Robo.type(a, R.id.edt_phone, "13922220001");
		Robo.click(a, R.id.iv_send_check_number);
		submit(a, RegisterFromInvitaterActivityTest.code("13922220001"), "new222", "new222");
		// Finishing is the form's sign of success; logging in with the new password then shows
		// that the store was changed.
		Robo.waitFor(a::isFinishing);
		Robo.login("13922220001", "new222");
		Robo.waitFor(Robo::loggedIn);
	}

	@Test
	public void setsThePaymentPasswordFromSecurity() {
		RegisterFromInvitaterActivityTest.newMember("13922220002", "pass22");
		Robo.login("13922220002", "pass22");
		Robo.waitFor(Robo::loggedIn);
		CheckPhoneActivity a = open(Robolectric.buildActivity(SecurityActivity.class).setup().get(),
				R.id.ll_change_pay_password);
		assertEquals("设置支付密码", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("13922220002", ((TextView) a.findViewById(R.id.edt_phone)).getText().toString());
		// Opened from security, the phone field is filled with the logged-in member's mobile and
		// cannot be edited.
		assertFalse(a.findViewById(R.id.edt_phone).isEnabled());
		Robo.click(a, R.id.iv_send_check_number);
		submit(a, RegisterFromInvitaterActivityTest.code("13922220002"), "654321", "654321");
		Robo.waitFor(a::isFinishing);
		// Only payPassword changes; the login password stays as registered.
		assertEquals("654321", StubServer.store.find("members", "mobile", "13922220002").optString("payPassword"));
		assertEquals("pass22", StubServer.store.find("members", "mobile", "13922220002").optString("password"));
	}

	@Test
	public void refusesEmptyOrMismatchedFieldsAWrongCodeAndAnUnknownPhone() {
		Robo.server();
		CheckPhoneActivity a = open(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				R.id.ll_forget_password);
		Robo.click(a, R.id.iv_send_check_number);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(a, R.id.edt_phone, Robo.MOBILE);
		// Mismatched passwords are refused before any code has been sent or checked.
		submit(a, "1", "abcdef", "abcdeg");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		Robo.click(a, R.id.iv_send_check_number);
		Robo.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Appending "0" to the real code keeps it numeric but makes it wrong.
		submit(a, RegisterFromInvitaterActivityTest.code(Robo.MOBILE) + "0", "abcdef", "abcdef");
		Robo.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// No dialog may still be showing after the refusal, so a loading dialog opened for the
		// request must also close on an error reply.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse("a loading dialog is left over", d.isShowing());
		assertEquals(Robo.PASSWORD, StubServer.store.find("members", "mobile", Robo.MOBILE).optString("password"));

		// A phone with no member is refused even though a code was supplied.
		Robo.type(a, R.id.edt_phone, "13922229999");
		submit(a, "123456", "abcdef", "abcdef");
		Robo.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Nothing opens these two; the form resets through the API with its fixed mobile and a code never sent. */
	@Test
	public void theModifyFormResetsThroughTheApi() {
		Robo.server();
		Robolectric.buildActivity(ChangePasswordActivity.class).setup();
		ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		Robo.type(a, R.id.edt_password, "abcdef");
		Robo.type(a, R.id.edt_repassword, "abcdef");
		Robo.click(a, R.id.tv_submit);
		// String.valueOf turns a missing toast (null) into "null", so the check simply fails until
		// a toast arrives instead of throwing.
		Robo.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
		// The toast carries the raw server reply, including its result field.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("\"result\":\"10001\""));
		// The refused reset leaves the seeded password unchanged.
		assertEquals(Robo.PASSWORD, StubServer.store.find("members", "mobile", Robo.MOBILE).optString("password"));
	}
}

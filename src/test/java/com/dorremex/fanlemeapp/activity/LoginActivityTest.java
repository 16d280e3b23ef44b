/*
 * Covers registering with an SMS code and logging in, along with the refusals both screens give
 * for empty fields, a wrong code and a wrong password. Each test runs the screens as a person
 * would, reads the SMS code and member rows back from StubServer.store, and waits on toasts
 * because replies arrive later.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with the SMS code, log in, and the ways both refuse. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void server() {
		Robo.server();
	}

	/**
	 * Waits until the latest toast has exactly this text.
	 */
	private static void toast(final String text) {
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A mobile number no member has. */
	private static String newMobile() {
		String mobile;
		do
			mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
		while (StubServer.store.find("members", "mobile", mobile) != null);
		return mobile;
	}

	/** Opens the register screen from the login screen's link, as a person does. */
	private static RegisterActivity openRegister() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Robo.click(login, R.id.ll_register);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	/** Asks for the SMS code; the stand-in keeps it in table codes (and prints it). */
	private static String smsCode(RegisterActivity register, final String mobile) {
		Robo.type(register, R.id.edt_phone, mobile);
		Robo.click(register, R.id.iv_send_check_number);
		toast("发送成功");
		JSONArray codes = StubServer.store.where("codes", "mobile", mobile);
		// The last row for the number is the code just sent.
		return codes.optJSONObject(codes.length() - 1).optString("code");
	}

	private static void fill(RegisterActivity register, String code, String password, String inviter) {
		Robo.type(register, R.id.edt_check_number, code);
		Robo.type(register, R.id.edt_password, password);
		Robo.type(register, R.id.edt_repassword, password);
		Robo.type(register, R.id.edt_code, inviter);
		Robo.click(register, R.id.tv_next);
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		final String mobile = newMobile();
		RegisterActivity register = openRegister();
		// The seeded member's number serves as the inviter, which registration requires.
		fill(register, smsCode(register, mobile), "654321", Robo.MOBILE);
		toast("注册成功");
		assertTrue(register.isFinishing());
		JSONObject member = StubServer.store.find("members", "mobile", mobile);
		// The password is kept as typed, so it compares directly.
		assertEquals("654321", member.optString("password"));
		assertEquals(Robo.MOBILE, member.optString("inviterMobile"));

		// The login screen offers the registered number; with its password the member is in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After a registration the login screen comes prefilled with that number.
		assertEquals(mobile, ((android.widget.EditText) login.findViewById(R.id.edt_phone)).getText().toString());
		Robo.type(login, R.id.edt_password, "654321");
		Robo.click(login, R.id.tv_login);
		Robo.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Robo.loggedIn();
			}
		});
		// The session must hold the member's userCode, token and IM token exactly as stored.
		assertEquals(member.optString("userCode"), UserSession.getUserId());
		assertEquals(member.optString("token"), UserSession.getToken());
		assertEquals(member.optString("imToken"), UserSession.getIMToken());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerRefusesAWrongCodeAndEmptyFields() {
		String mobile = newMobile();
		RegisterActivity register = openRegister();
		String code = smsCode(register, mobile);
		fill(register, "", "654321", Robo.MOBILE);
		toast("验证码不能为空");
		fill(register, code, "654321", "");
		toast("邀请码不能为空");
		// A wrong code chosen so that it never equals the real one.
		fill(register, code.equals("000000") ? "111111" : "000000", "654321", Robo.MOBILE);
		toast("验证码错误");
		// None of the refused attempts created a member or closed the screen.
		assertNull(StubServer.store.find("members", "mobile", mobile));
		assertFalse(register.isFinishing());
	}

	@Test
	public void loginRefusesAWrongPasswordAndEmptyFields() {
		LoginActivity login = Robo.login(Robo.MOBILE, "wrong-password");
		toast("账号或密码错误");
		assertFalse(Robo.loggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());

		login = Robo.login(Robo.MOBILE, "");
		// Empty fields are refused at once, so the toast is read without waiting.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login = Robo.login("", Robo.PASSWORD);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(Robo.loggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}

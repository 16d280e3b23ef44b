/*
 * Covers signing up from a scanned invitation. scan feeds the scanner a decoded invitation and
 * opens the register screen from the intent it starts; code reads the verification code the server
 * stored; fill enters the form and submits it. newMember chains these so other tests can create
 * members the same way. The tests check the inviter shown, the terms page and the saved member,
 * then the refusals for an unknown inviter, an empty or wrong code and a short password.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.server.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: registering from a scanned invitation, and its terms page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFromInvitaterActivityTest {

	/** What the scanner opens for the invitation QR code of the member with that mobile. */
	static RegisterFromInvitaterActivity scan(String inviterMobile) {
		Robo.server();
		// The scanner is only created, not started, and handleDecode is called directly with a
		// built result, so no camera frame is involved.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).create().get();
		scanner.handleDecode(new Result(WebUrls.baseUrl + "/invitation.html?key=" + inviterMobile, null, null,
				BarcodeFormat.QR_CODE), null);
		Intent next = shadowOf(scanner).getNextStartedActivity();
		// The key from the link must arrive unchanged as inviterKey.
		assertEquals(inviterMobile, next.getStringExtra("inviterKey"));
		return Robolectric.buildActivity(RegisterFromInvitaterActivity.class, next).setup().get();
	}

	static String code(String mobile) {
		// The send request reaches the server asynchronously, so this polls until a code row
		// exists for the mobile.
		Robo.waitFor(() -> StubServer.store.find("codes", "mobile", mobile) != null);
		return StubServer.store.find("codes", "mobile", mobile).optString("code");
	}

	static void fill(RegisterFromInvitaterActivity a, String code, String password, String again) {
		Robo.type(a, R.id.edt_check_number, code);
		Robo.type(a, R.id.edt_password, password);
		Robo.type(a, R.id.edt_repassword, again);
		Robo.click(a, R.id.tv_next);
	}

	/** A new member, made through the invitation register screen (it also keeps the mobile). */
	static void newMember(String mobile, String password) {
		RegisterFromInvitaterActivity a = scan(Robo.MOBILE);
		Robo.type(a, R.id.edt_phone, mobile);
		Robo.click(a, R.id.iv_send_check_number);
		fill(a, code(mobile), password, password);
		// The register screen finishing marks success; without this wait the member row might not
		// exist yet.
		Robo.waitFor(a::isFinishing);
	}

	@Test
	public void registersUnderTheScannedInviter() {
		RegisterFromInvitaterActivity a = scan(Robo.MOBILE);
		TextView inviter = a.findViewById(R.id.tv_invitater);
		// The inviter's name is loaded from the server, so it is awaited.
		Robo.waitFor(() -> "乐友".equals(inviter.getText().toString()));

		Robo.click(a, R.id.tv_protocol);
		Intent terms = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), terms.getComponent().getClassName());
		CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, terms).setup().get();
		assertEquals("用户条款", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The terms page must load exactly WebUrls.licenceUrl.
		assertEquals(WebUrls.licenceUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		Robo.type(a, R.id.edt_phone, "13911110001");
		Robo.click(a, R.id.iv_send_check_number);
		fill(a, code("13911110001"), "abcdef", "abcdef");
		Robo.waitFor(a::isFinishing);
		JSONObject m = StubServer.store.find("members", "mobile", "13911110001");
		// The new row must record the scanned inviter's mobile and the password as typed.
		assertEquals(Robo.MOBILE, m.optString("inviterMobile"));
		assertEquals("abcdef", m.optString("password"));
	}

	@Test
	public void refusesAnUnknownInviterAWrongCodeAndShortOrEmptyFields() {
		RegisterFromInvitaterActivity a = scan("13999999999");
		Robo.waitFor(() -> "推荐人不存在".equals(ShadowToast.getTextOfLatestToast()));

		Robo.type(a, R.id.edt_phone, "13911110002");
		// An empty code is refused before any request is sent, so the toast is checked without
		// waiting.
		fill(a, "", "abcdef", "abcdef");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Five characters fall short of the six-character minimum. The immediate assertion shows
		// this check runs on the device.
		fill(a, "123456", "abcde", "abcde");
		assertEquals("密码长度至少为6位数", ShadowToast.getTextOfLatestToast());
		Robo.click(a, R.id.iv_send_check_number);
		// Appending a digit makes the code one character longer than the stored one, so it can't
		// match.
		String wrong = code("13911110002") + "0";
		fill(a, wrong, "abcdef", "abcdef");
		Robo.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code must leave no member row behind.
		assertNull(StubServer.store.find("members", "mobile", "13911110002"));
	}
}

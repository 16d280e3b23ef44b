/*
 * Exercises bank card binding, where BandBankCarActivity fills a spinner from StubServer's "banks"
 * table, and the test picks a bank, types branch and card number and binds. On success the
 * activity finishes, the member row gets bankTag "1" and the chosen bank, and the intent it
 * started opens BankCardShowActivity showing the saved fields. The settings screen then reports
 * the card as bound. The second test covers an unverified member: settings shows a dialog instead
 * of opening the screen, the form refuses empty fields itself, and the server refuses the bind.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.widget.Spinner;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;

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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: binding a bank card from the bank list, then showing it. */
@RunWith(RobolectricTestRunner.class)
public class BandBankCarActivityTest {

	static void bind(BandBankCarActivity a, String dot, String card) {
		Robo.type(a, R.id.edt_dot, dot);
		Robo.type(a, R.id.edt_card_number, card);
		Robo.click(a, R.id.tv_band);
	}

	@Test
	public void bindsACardAndShowsIt() {
		MySettingActivity s = open(MySettingActivityTest.memberCentre(Robo.MOBILE, Robo.PASSWORD), R.id.iv_setting,
				MySettingActivity.class);
		BandBankCarActivity a = open(s, R.id.ll_band_bank_card, BandBankCarActivity.class);
		Spinner banks = a.findViewById(R.id.spinner);
		// The adapter is set only once the bank list has arrived, so its count is compared with
		// the table after this wait.
		Robo.waitFor(() -> banks.getAdapter() != null);
		assertEquals(StubServer.store.table("banks").length(), banks.getAdapter().getCount());
		// Index 2 needs at least three banks in the stub table, and the adapter item at that index
		// must be stored verbatim as the member's bank.
		banks.setSelection(2);
		bind(a, "北京分行", "6222020200112233445");
		// Binding finishes the activity only after the server answers.
		Robo.waitFor(a::isFinishing);
		JSONObject m = StubServer.store.find("members", "mobile", Robo.MOBILE);
		assertEquals("1", m.optString("bankTag"));
		assertEquals(banks.getAdapter().getItem(2), m.optString("bank"));

		Intent next = shadowOf(a).getNextStartedActivity();
		BankCardShowActivity card = Robolectric.buildActivity(BankCardShowActivity.class, next).setup().get();
		Robo.waitFor(() -> text(card, R.id.tv_bank_number).length() > 0);
		assertEquals("开户银行：" + m.optString("bank"), text(card, R.id.tv_bank_name));
		assertEquals("分行网点：北京分行", text(card, R.id.tv_bank_dot));
		assertEquals("银行卡号：6222020200112233445", text(card, R.id.tv_bank_number));

		// Calling onStart makes the settings screen show the bound status, since the row changed
		// while another screen was in front.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(s);
		assertEquals("已绑定", text(s, R.id.tv_is_band_bank_card));
	}

	@Test
	public void refusesEmptyFieldsAndAMemberNotYetVerified() {
		MySettingActivity s = MessageActivityTest.settings("13955550001");
		// Every intent started so far is drained so that the assertNull below sees only what the
		// bank card row starts.
		while (shadowOf(s).getNextStartedActivity() != null)
			; // what the earlier screens opened
		Robo.click(s, R.id.ll_band_bank_card);
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());

		BandBankCarActivity a = Robolectric.buildActivity(BandBankCarActivity.class).setup().get();
		Robo.waitFor(() -> ((Spinner) a.findViewById(R.id.spinner)).getAdapter() != null);
		bind(a, "", "6222");
		assertEquals("分行网点不能为空", ShadowToast.getTextOfLatestToast());
		bind(a, "北京分行", "");
		assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
		bind(a, "北京分行", "6222");
		// Branch and card checks are local toasts, but the verification refusal comes from the
		// server, so the test waits, and bankTag stays empty.
		Robo.waitFor(() -> "请先通过实名认证".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", StubServer.store.find("members", "mobile", "13955550001").optString("bankTag"));
	}
}

/*
 * Checks the fixed-points screen against the member record StubServer holds for the logged-in
 * mobile: the amount shown, the first record, and the priority switch. The switch is flipped
 * twice, so the member's "fixPriority" ends where it began.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Dialog;
import android.widget.ListView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fixed points: the amount, the "use first" switch and the records. */
@RunWith(RobolectricTestRunner.class)
public class SelfIntegralActivityTest {
	@Test
	public void amountPrioritySwitchAndRecords() {
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		JSONObject me = StubServer.store.find("members", "mobile", Robo.MOBILE);
		SelfIntegralActivity screen = Robolectric.buildActivity(SelfIntegralActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_selfintegral);
		// Both the list and the amount arrive asynchronously, so the test waits for four rows and
		// a non-empty amount before reading either.
		Robo.waitFor(() -> list.getCount() >= 4 && text(screen, R.id.tv_currentAmount).length() > 0);
		assertEquals(me.optString("fixedFntegral"), text(screen, R.id.tv_currentAmount));
		assertTrue(HandCardActivityTest.row(list, 0).contains("固定积分发放"));
		String before = me.optString("fixPriority", "0");
		// The dialog offers the opposite of the current state. From "0" it offers "优先" and then
		// "不优先"; from any other value it offers the two in reverse order.
		for (String offered : "0".equals(before) ? new String[] {"优先", "不优先"} : new String[] {"不优先", "优先"}) {
			Robo.click(screen, R.id.tv_open_close);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(offered, ((android.widget.TextView) dialog.findViewById(R.id.negativeButton)).getText());
			dialog.findViewById(R.id.negativeButton).performClick();
			String wanted = "优先".equals(offered) ? "1" : "0";
			// Each choice maps to a stored value ("优先" gives "1", anything else "0"). That value
			// must reach the store before the next tap reads the state again.
			Robo.waitFor(() -> wanted.equals(me.optString("fixPriority")));
		}
		assertEquals(before, me.optString("fixPriority", "0"));
	}
}

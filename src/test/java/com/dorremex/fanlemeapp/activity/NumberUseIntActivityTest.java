/*
 * Opens the points menu for a signed-in member and follows each entry to its screen, checking the
 * figures and list rows the server seeds. Before every test the member signs in and a fresh menu
 * is built; the HandCardActivityTest helpers do the navigation and the row lookups. One test
 * lowers the member's rank to see the upgrade offer and then restores it. The last test adds rows
 * to the team points table to exercise paging.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.ListView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.loadMore;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.next;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.row;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.rows;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The points menu: frozen points, team frozen, team rewards received and overdue, rebate points. */
@RunWith(RobolectricTestRunner.class)
public class NumberUseIntActivityTest {
	/**
	 * The signed-in member's row in the server store, kept so a test can change it in place.
	 */
	private JSONObject me;
	private NumberUseIntActivity menu;

	@Before
	public void open() {
		me = HandCardActivityTest.signIn();
		menu = Robolectric.buildActivity(NumberUseIntActivity.class).setup().get();
	}

	@Test
	public void eachEntryShowsWhatTheStandInHolds() {
		Robo.click(menu, R.id.ll_frozen);
		FrozenIntentActivity frozen = next(menu, FrozenIntentActivity.class);
		Robo.waitFor(() -> text(frozen, R.id.tv_frozenintegral).length() > 0);
		assertEquals("860.00 120.00 80.00", text(frozen, R.id.tv_frozenintegral) + " "
				+ text(frozen, R.id.tv_nextconsumptionintegral) + " " + text(frozen, R.id.tv_nextsaleintegral));
		assertTrue(text(frozen, R.id.tv_desc).startsWith("当前三代下级会员"));

		Robo.click(menu, R.id.ll_team_frozen);
		TeamFrozenActivity team = next(menu, TeamFrozenActivity.class);
		assertTrue(row(rows(team, 1), 0).contains("团队冻结积分"));
		assertEquals("120.00", text(team, R.id.tv_total));

		Robo.click(menu, R.id.ll_team_reward_receive);
		TeamRewardReceiveActivity received = next(menu, TeamRewardReceiveActivity.class);
		assertTrue(row(rows(received, 2), 0).contains("2026-12-05"));
		assertEquals("50.00", text(received, R.id.tv_total));

		Robo.click(menu, R.id.ll_team_reward_overdue);
		TeamRewardOverdueActivity overdue = next(menu, TeamRewardOverdueActivity.class);
		assertTrue(row(rows(overdue, 1), 0).contains("团队奖励已过期"));

		Robo.click(menu, R.id.ll_all_integral);
		AllIntegralActivity rebate = next(menu, AllIntegralActivity.class);
		ListView list = rows(rebate, 2);
		// The rebate totals load separately from the list rows, so their text is awaited before
		// comparing.
		Robo.waitFor(() -> text(rebate, R.id.tv_rebateintegral).length() > 0);
		assertEquals("300.00 45.00", text(rebate, R.id.tv_stockintegral) + " " + text(rebate, R.id.tv_rebateintegral));
		assertTrue(row(list, 0).contains("+20.00"));
	}

	@Test
	public void aMemberBelowTheFirstGradeIsOfferedTheUpgrade() {
		// The finally block puts rank 2 back even when an assertion fails, so the member row is
		// left at the rank it had when the test began.
		Store.set(me, "rankId", "1");
		try {
			Robo.click(menu, R.id.ll_frozen);
			FrozenIntentActivity frozen = next(menu, FrozenIntentActivity.class);
			Robo.waitFor(() -> text(frozen, R.id.tv_desc).length() > 0);
			assertEquals("升级到认证会员以上方可领取", text(frozen, R.id.tv_desc));
			assertEquals(View.VISIBLE, frozen.findViewById(R.id.tv_number_grade).getVisibility());
			Robo.click(frozen, R.id.tv_number_grade);
			next(frozen, NumberGradeActivity.class);
		} finally {
			Store.set(me, "rankId", "2");
		}
	}

	@Test
	public void teamRecordsPageByTwentyFive() {
		// Twenty-five extra overdue rows plus the one seeded row make 26, one more than a page
		// holds.
		for (int i = 0; i < 25; i++)
			StubServer.store.table("teamPoints").put(Store.row("userCode", "1000", "type", "2", "amount", "1.00",
					"remark", "早期记录", "optTime", "2026-01-01 00:00:00"));
		Robo.click(menu, R.id.ll_team_reward_overdue);
		TeamRewardOverdueActivity overdue = next(menu, TeamRewardOverdueActivity.class);
		ListView list = rows(overdue, 25);
		// The first page holds 25 rows; with the header and footer the list reports 27.
		assertEquals(27, list.getCount());
		loadMore(list);
		// The second page brings the one remaining row, so the count reaches 28.
		Robo.waitFor(() -> list.getCount() == 28);
	}
}

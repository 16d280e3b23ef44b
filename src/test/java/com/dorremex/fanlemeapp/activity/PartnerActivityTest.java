/*
 * Walks a signed-in member's partner team screens: the summary, the grade lists two levels deep
 * and a member profile. Setup waits for the commission figure, so every test starts on a loaded
 * summary. position maps a member's name to the list position that performItemClick expects. The
 * tests use it to drill down and to check that the third grade opens nothing.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.widget.ListView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.next;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.row;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.rows;
import static com.dorremex.fanlemeapp.activity.HandCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The partner team: summary, the members at each grade two levels down, a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class PartnerActivityTest {
	private PartnerActivity partner;

	@Before
	public void open() {
		HandCardActivityTest.signIn();
		partner = Robolectric.buildActivity(PartnerActivity.class).setup().get();
		Robo.waitFor(() -> text(partner, R.id.tv_commission).length() > 0);
	}

	/** The list position (after the header) of the row naming who. */
	static int position(ListView list, String who) {
		// The list counts a header and a footer around its rows, so only count minus 2 rows are
		// searched and row index i is list position i + 1. With 3 items there is one row, found at
		// position 1.
		for (int i = 0; i < list.getCount() - 2; i++)
			if (row(list, i).contains(who))
				return i + 1;
		throw new AssertionError(who + " not listed");
	}

	@Test
	public void drillFromTheFirstGradeTwoLevelsDownToAProfile() {
		assertEquals("认证会员", text(partner, R.id.tv_grade));
		assertTrue(text(partner, R.id.tv_team_people).endsWith("人"));
		assertEquals("180.00", text(partner, R.id.tv_reward));
		Robo.click(partner, R.id.ll_grade_1);
		PartnerGradeActivity grade = next(partner, PartnerGradeActivity.class);
		ListView first = rows(grade, 2);
		// position returns a list position, so subtracting 1 turns it back into the row index that
		// row expects.
		assertTrue(row(first, position(first, "lier") - 1).contains("手机号：138****0002"));
		first.performItemClick(null, position(first, "张一"), 0);
		PartnerGradeActivity2 second = next(grade, PartnerGradeActivity2.class);
		ListView below = rows(second, 1);
		below.performItemClick(null, position(below, "王三"), 0);
		PartnerGradeActivity3 third = next(second, PartnerGradeActivity3.class);
		ListView last = rows(third, 1);
		int zhao = position(last, "赵四");
		// The three items are the header, one member and the footer.
		assertEquals(3, last.getCount());
		last.performItemClick(null, zhao, 0);
		// At the last level, tapping the row starts nothing. Only the detail button, clicked on a
		// view from the adapter's getView, opens a profile.
		assertNull(shadowOf(third).getNextStartedActivity());
		last.getAdapter().getView(zhao, null, last).findViewById(R.id.tv_detail).performClick();
		GradeDetailInfoActivity profile = next(third, GradeDetailInfoActivity.class);
		Robo.waitFor(() -> text(profile, R.id.tv_name).length() > 0);
		assertEquals("赵四 女 四川省成都市 普通会员", text(profile, R.id.tv_name) + " " + text(profile, R.id.tv_sex) + " "
				+ text(profile, R.id.tv_area) + " " + text(profile, R.id.tv_grade));
	}

	@Test
	public void theThirdGradeGoesNoDeeperAndOnlyTheTeamIsShown() {
		Robo.click(partner, R.id.ll_grade_3);
		PartnerGradeActivity grade = next(partner, PartnerGradeActivity.class);
		ListView third = rows(grade, 1);
		third.performItemClick(null, position(third, "赵四"), 0);
		assertNull(shadowOf(grade).getNextStartedActivity());
		// The profile of a member outside the team is opened directly with a userId. The server
		// refuses it, and the name stays empty.
		GradeDetailInfoActivity outside = Robolectric.buildActivity(GradeDetailInfoActivity.class,
				new Intent().putExtra("userId", "2005")).setup().get();
		Robo.waitFor(() -> "该会员不在您的团队中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(outside, R.id.tv_name));
	}
}

/*
 * Exercises the welfare screens reached from the member centre's grid. It covers a project's home,
 * heart records, exchanges between hearts and points, partner records with redemption and
 * purchase, award rankings, and an expired session. Each test logs in, opens the home through
 * home(), and follows the Intent each screen started last into a newly built activity. Expected
 * values come from member 1000's rows in StubServer, filtered by project through mine() and
 * heldRecord(). ApiUrls.needRefresh is set by hand where a screen must reload, or must not.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.fragment.MemberCenterFragment;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.xutils.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The welfare screens, from the member centre's "全返公益", against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

	@Before
	public void logIn() {
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		// The main screen the login opened: a screen is reached below through its opener.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	/** Job 1: the first project's home from the member centre, and a chosen project's. */
	@Test
	public void welfareHome() {
		WelfareDetailActivity home = home();
		assertEquals("爱心助学", text(home, R.id.tv_is_bang));
		assertEquals(account("1").optString("balance"), text(home, R.id.tv_coupon_number));
		assertEquals(String.valueOf(held("1")), text(home, R.id.tv_content_number));
		assertEquals("爱心", text(home, R.id.tv_coupon_card));
		assertEquals("爱心福包", text(home, R.id.tv_parnert));
		Intent toPartner = clicked(home, R.id.ll_partner);
		assertEquals("1", toPartner.getStringExtra("id"));
		// The partner screen receives the project id and the project's partnerDaily value, here 5.
		assertEquals("5", toPartner.getStringExtra("partnerDaily"));
		assertEquals("爱心助学", clicked(home, R.id.ll_ranking).getStringExtra("name"));
		assertEquals("1", clicked(home, R.id.ll_recode).getStringExtra("id"));

		// Project 2's screen is built directly from extras. Its balance and card name must come
		// from project 2's account, not project 1's.
		Intent chosen = new Intent(home, ProjectActivity.class).putExtra("id", "2").putExtra("name", "绿色家园")
				.putExtra("logo", "").putExtra("code", "P002").putExtra("status", "1");
		final ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, chosen).setup().get();
		Robo.waitFor(() -> text(project, R.id.tv_parnert).length() > 0 && text(project, R.id.tv_coupon_number).length() > 0);
		assertEquals(account("2").optString("balance"), text(project, R.id.tv_coupon_number));
		assertEquals("绿叶", text(project, R.id.tv_coupon_card));
		assertEquals("2", clicked(project, R.id.ll_cart).getStringExtra("id"));
	}

	/** Job 2: the heart records page by twenty; a short page ends loading; a reload starts over. */
	@Test
	public void heartRecordsPage() {
		WelfareDetailActivity home = home();
		Robo.click(home, R.id.ll_cart);
		ActivityController<CartActivity> back = Robolectric.buildActivity(CartActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		final CartActivity cart = back.get();
		final XListView list = (XListView) cart.findViewById(R.id.xlistview);
		Robo.waitFor(() -> rows(list) > 0);
		// The first load shows one full page of 20 rows.
		assertEquals(20, rows(list));
		assertEquals("爱心", text(cart, R.id.tv_name));
		final int all = mine("heartRecords", "1").length();
		loadMore(list);
		// One load-more brings the count to all of the member's project 1 heart records, so there
		// are at most 40 of them here.
		Robo.waitFor(() -> rows(list) == all);
		assertFalse(footer(list).getVisibility() == View.VISIBLE);
		// Laying out after the append fails if the adapter changed without notifying the list.
		layout(list);
		// Another screen asks for a reload (as PartnerToInterActivity does): page 1, loading on.
		ApiUrls.needRefresh = true;
		back.pause().stop().restart().start().resume();
		// With the flag set, returning to the screen drops back to page 1 (20 rows) and shows the
		// load-more footer again.
		Robo.waitFor(() -> rows(list) == 20);
		assertEquals(View.VISIBLE, footer(list).getVisibility());
	}

	/**
	 * Job 3: hearts to points (less the 5% charge) and back, with the payment password; a
	 * project's home shows the new balance on return.
	 */
	@Test
	public void exchangeHeartsAndPoints() {
		WelfareDetailActivity home = home();
		final ActivityController<ProjectActivity> project = Robolectric.buildActivity(ProjectActivity.class,
				new Intent(home, ProjectActivity.class).putExtra("id", "1")).setup();
		// The project's home is built before the exchange so its later restart can be checked for
		// the new balance.
		final CartActivity records = open(home, R.id.ll_cart);
		final XListView list = (XListView) records.findViewById(R.id.xlistview);
		Robo.waitFor(() -> rows(list) > 0);
		ApiUrls.needRefresh = false;
		final WelfareExchangeActivity ex = open(records, R.id.ll_to);
		BigDecimal hearts = balance("1"), points = points();
		Robo.type(ex, R.id.edt_heart_number, "100");
		Robo.type(ex, R.id.edt_password0, "123456");
		Robo.click(ex, R.id.tv_submit);
		Robo.waitFor(() -> text(ex, R.id.edt_heart_number).isEmpty());
		// Exchanging 100 hearts takes 100 hearts and gives 95 points (100 less 5%). compareTo is
		// used so that values such as 95 and 95.00 still match.
		assertEquals(0, hearts.subtract(new BigDecimal("100")).compareTo(balance("1")));
		assertEquals(0, points.add(new BigDecimal("95")).compareTo(points()));
		assertEquals(balance("1").toPlainString(), text(ex, R.id.tv_heart));

		// fl_heart_to_inte switches the form to the other direction, points to hearts, which has
		// its own amount and password fields.
		Robo.click(ex, R.id.fl_heart_to_inte);
		Robo.type(ex, R.id.edt_integral, "50");
		Robo.type(ex, R.id.edt_password1, "123456");
		Robo.click(ex, R.id.tv_submit);
		Robo.waitFor(() -> text(ex, R.id.edt_integral).isEmpty());
		// The 50 points come back as 50 hearts at no charge. Hearts end at start − 100 + 50 = −50,
		// and points at start + 95 − 50 = +45.
		assertEquals(0, hearts.subtract(new BigDecimal("50")).compareTo(balance("1")));
		assertEquals(0, points.add(new BigDecimal("45")).compareTo(points()));
		// The heart records, back on screen, start with the last exchange.
		final JSONArray moves = mine("heartRecords", "1");
		// Calls onStart on the records screen directly, as when it comes back on screen, without
		// pausing it first.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(records);
		// The store's newest heart record is the last one in the table and must be the first row
		// shown.
		Robo.waitFor(() -> Robo.texts(row(list, 0)).contains(moves.optJSONObject(moves.length() - 1).optString("title")));
		project.pause().stop().restart().start().resume();
		Robo.waitFor(() -> balance("1").toPlainString().equals(text(project.get(), R.id.tv_coupon_number)));
	}

	/** Wrong or missing payment password, empty amount, more hearts than held: nothing moves. */
	@Test
	public void exchangeRefusals() {
		// Opens the home, then the heart records, then the exchange form. The heart balance read
		// next must still hold at the end.
		final WelfareExchangeActivity ex = open(open(home(), R.id.ll_cart), R.id.ll_to);
		BigDecimal hearts = balance("1");
		Robo.type(ex, R.id.edt_password0, "123456");
		Robo.click(ex, R.id.tv_submit);
		// The amount is checked before the password, so a password alone still gets the
		// empty-amount toast.
		assertEquals("爱心数量不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(ex, R.id.edt_heart_number, "10");
		Robo.type(ex, R.id.edt_password0, "");
		Robo.click(ex, R.id.tv_submit);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(ex, R.id.edt_password0, "654321");
		// The wrong password and the excess amount are refused only after a server round trip, so
		// these steps wait for the toast instead of reading it at once.
		submitUntilToast(ex, "支付密码错误");
		// One heart more than the balance, for example 201 when 200 are held.
		Robo.type(ex, R.id.edt_heart_number, hearts.add(BigDecimal.ONE).toPlainString());
		Robo.type(ex, R.id.edt_password0, "123456");
		submitUntilToast(ex, "爱心不足");
		assertEquals(0, hearts.compareTo(balance("1")));
	}

	/**
	 * Job 4: partner records with their income total; a record's income detail; redeeming the
	 * selected ones, becoming a partner with hearts, then redeeming all.
	 */
	@Test
	public void partnerRecords() {
		WelfareDetailActivity home = home();
		Robo.click(home, R.id.ll_partner);
		ActivityController<WelfarePartnerActivity> back = Robolectric.buildActivity(WelfarePartnerActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		final WelfarePartnerActivity partner = back.get();
		final XListView list = (XListView) partner.findViewById(R.id.xlistview);
		Robo.waitFor(() -> rows(list) > 0 && text(partner, R.id.tv_heart_back).length() > 0);
		// There is one row per record the member still holds for project 1. The header total is
		// their summed income, shown with two decimals.
		assertEquals(held("1"), rows(list));
		assertEquals(money(heldIncome("1")), text(partner, R.id.tv_heart_back));

		// A record's income: its total and its rows.
		JSONObject first = heldRecord("1", 0);
		// Position 1 is the first data row, behind the XListView header.
		list.performItemClick(null, 1, 0);
		final PartnerListActivity detail = started(partner);
		final XListView details = (XListView) detail.findViewById(R.id.xlistview);
		Robo.waitFor(() -> rows(details) > 0 && text(detail, R.id.tv_income).length() > 0);
		assertEquals("第" + first.optString("rank") + "名", text(detail, R.id.tv_title));
		// The detail shows one row for each partnerIncomes row of that record.
		assertEquals(StubServer.store.where("partnerIncomes", "recordId", first.optString("id")).length(), rows(details));

		// Select two and redeem them for points.
		BigDecimal points = points();
		BigDecimal two = income(heldRecord("1", 0)).add(income(heldRecord("1", 1)));
		final int before = held("1");
		// tv_maneger turns on selection mode. The layout pass then makes the rows children, so
		// pick can reach their check boxes.
		Robo.click(partner, R.id.tv_maneger);
		layout(list);
		pick(list, 0);
		pick(list, 1);
		Robo.click(partner, R.id.tv_used);
		// Confirming the dialog opens the redeem screen with the chosen record ids joined by a
		// comma, in list order.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent redeem = shadowOf(partner).getNextStartedActivity();
		assertEquals(first.optString("id") + "," + heldRecord("1", 1).optString("id"), redeem.getStringExtra("idSeq"));
		pay(redeem, "123456");
		assertEquals(before - 2, held("1"));
		assertEquals(0, points.add(two).compareTo(points()));

		// The list reloads on return; then become a partner with hearts.
		back.pause().stop().restart().start().resume();
		// The redeemed records drop out of the reloaded list, leaving before − 2 rows.
		Robo.waitFor(() -> rows(list) == held("1"));
		BigDecimal hearts = balance("1");
		// As after a screen that clears the shared reload flag.
		ApiUrls.needRefresh = false;
		Robo.click(partner, R.id.ll_to);
		Robo.waitFor(() -> shadowOf(partner).peekNextStartedActivity() != null);
		// peekNextStartedActivity waited without taking the Intent; started() takes it here.
		final BecomePartnerActivity become = started(partner);
		assertEquals(String.valueOf(held("1")), text(become, R.id.tv_project));
		Robo.type(become, R.id.edt_number, "1");
		Robo.type(become, R.id.edt_password, "123456");
		Robo.click(become, R.id.tv_submit);
		// Buying one unit costs 500 hearts and adds a held record. The count rises from before − 2
		// to before − 1, which the screen shows in tv_project.
		Robo.waitFor(() -> String.valueOf(before - 1).equals(text(become, R.id.tv_project)));
		assertEquals(before - 1, held("1"));
		assertEquals(0, hearts.subtract(new BigDecimal("500")).compareTo(balance("1")));
		assertEquals(balance("1").toPlainString(), text(become, R.id.tv_heart));
		// Back on the list and the welfare home, the new unit and the hearts left show.
		back.pause().stop().restart().start().resume();
		Robo.waitFor(() -> rows(list) == held("1"));
		// An onStart call alone must make the welfare home show its new heart balance.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
		Robo.waitFor(() -> balance("1").toPlainString().equals(text(home, R.id.tv_coupon_number)));

		// Redeem all: every held record ends and its income becomes points.
		points = points();
		BigDecimal rest = heldIncome("1");
		Robo.click(partner, R.id.tv_change_all);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent all = shadowOf(partner).getNextStartedActivity();
		// Redeem-all sends idSeq "-1" rather than a list of ids. Afterwards no record is held, and
		// points rise by the income those records carried.
		assertEquals("-1", all.getStringExtra("idSeq"));
		pay(all, "123456");
		assertEquals(0, held("1"));
		assertEquals(0, points.add(rest).compareTo(points()));
	}

	/** Job 5: award totals, the ranking of members and the award records, paged. */
	@Test
	public void awardsAndRankings() {
		WelfareDetailActivity home = home();
		final WelfareRankingActivity ranking = open(home, R.id.ll_ranking);
		final XListView list = (XListView) ranking.findViewById(R.id.xlistview);
		Robo.waitFor(() -> rows(list) > 0 && text(ranking, R.id.tv_total).length() > 0);
		assertEquals("爱心助学", text(ranking, R.id.tv_name));
		assertEquals(money(award("1")), text(ranking, R.id.tv_valuation));
		assertEquals(String.valueOf(StubServer.store.where("partnerRecords", "projectId", "1").length()),
				text(ranking, R.id.tv_total));
		assertEquals(1, rows(list));
		// The single ranking row shows rank 1, the member's name and masked number, and the
		// project's whole award.
		assertEquals("[1, 乐友, 138****0000, " + money(award("1")) + "]", Robo.texts(row(list, 0)).toString());

		final WelfareRecodeActivity recode = open(home, R.id.ll_recode);
		final XListView awards = (XListView) recode.findViewById(R.id.xlistview);
		final int incomes = StubServer.store.where("partnerIncomes", "projectId", "1").length();
		Robo.waitFor(() -> rows(awards) > 0);
		assertEquals(20, rows(awards));
		loadMore(awards);
		// Award records page the same way: 20 first, then all of project 1's partnerIncomes rows
		// after one load-more.
		Robo.waitFor(() -> rows(awards) == incomes);
		layout(awards);
		// The newest award first: the record's rank, its owner and the amount.
		assertEquals("[4, 乐友, 138****0000, 3.00]", Robo.texts(row(awards, 0)).toString());
	}

	/** A session the stand-in no longer knows: every welfare screen offers the login. */
	@Test
	public void expiredSessionGoesToLogin() {
		WelfareDetailActivity home = home();
		Intent toCart = clicked(home, R.id.ll_cart);
		// Replacing member 1000's token with a different value makes the next welfare request be
		// treated as an expired session.
		Store.set(StubServer.store.find("members", "userCode", "1000"), "token", "other");
		final CartActivity cart = Robolectric.buildActivity(CartActivity.class, toCart).setup().get();
		Robo.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Robo.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("去登录"));
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog's negativeButton is the one that leads to LoginActivity.
		d.findViewById(R.id.negativeButton).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	// --- helpers ---

	/**
	 * The member centre's "全返公益" (grid position 14) and the home it opens, loaded. The member
	 * centre is made afresh in the main screen: FragmentFactory keeps the tabs of the first main
	 * screen this JVM made.
	 */
	private static WelfareDetailActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new MemberCenterFragment is added directly to the content view with commitNow, so its
		// view exists before reload is called.
		final MemberCenterFragment centre = new MemberCenterFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
		// As the main screen does when the tab is selected.
		centre.reload();
		Robo.waitFor(() -> centre.getView().findViewById(R.id.gv_menber) != null);
		GridView grid = (GridView) centre.getView().findViewById(R.id.gv_menber);
		// Position and id 14 select the welfare entry; no row view is passed.
		grid.performItemClick(null, 14, 14);
		final WelfareDetailActivity home = started(main);
		// The project name and the heart balance load asynchronously, so the home is returned only
		// once both are filled.
		Robo.waitFor(() -> text(home, R.id.tv_parnert).length() > 0 && text(home, R.id.tv_coupon_number).length() > 0);
		return home;
	}

	private static Intent clicked(Activity a, int id) {
		Robo.click(a, id);
		return shadowOf(a).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the Intent's component and the cast to T is unchecked. A caller
			// expecting a different screen gets a ClassCastException at its own assignment.
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static <T extends Activity> T open(Activity from, int id) {
		Robo.click(from, id);
		return started(from);
	}

	/** The redeem screen for the intent: password, submit, back once the stand-in agrees. */
	private static void pay(Intent i, String password) {
		final PartnerToInterActivity p = Robolectric.buildActivity(PartnerToInterActivity.class, i).setup().get();
		Robo.type(p, R.id.edt_password, password);
		Robo.click(p, R.id.tv_submit);
		Robo.waitFor(p::isFinishing);
	}

	private static void submitUntilToast(Activity a, final String toast) {
		// Clearing earlier toasts first stops an identical older toast from satisfying the wait at
		// once.
		ShadowToast.reset();
		Robo.click(a, R.id.tv_submit);
		Robo.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		// Returns 0 before an adapter is set. Once one is set, the cast assumes the list wraps it
		// with header and footer views, and only the inner data rows are counted.
		return list.getAdapter() == null ? 0
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static View footer(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The last item of the wrapping adapter is the footer. Its first child is the load-more
		// view, whose visibility shows whether paging has ended.
		return ((android.view.ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	/** The footer's "加载更多", as a person taps it at the list's end. */
	private static void loadMore(ListView list) {
		footer(list).performClick();
	}

	/** A layout pass, which fails when the list's adapter changed without telling it. */
	private static void layout(ListView list) {
		// A tall 720 × 4000 box lets many rows become children at once.
		list.layout(0, 0, 720, 4000);
	}

	/** Taps the check box of the data row i. */
	private static void pick(ListView list, int i) {
		// The child index is header count plus i minus the first visible position. With one header
		// and the top in view, data row 1 is child 2.
		list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition())
				.findViewById(R.id.iv_selector).performClick();
	}

	private static JSONObject account(String projectId) {
		JSONArray rows = mine("welfareAccounts", projectId);
		// Returns the member's first welfare account for the project, or null if there is none.
		// balance() would then throw NullPointerException.
		return rows.optJSONObject(0);
	}

	private static BigDecimal balance(String projectId) {
		return new BigDecimal(account(projectId).optString("balance"));
	}

	private static BigDecimal points() {
		return new BigDecimal(StubServer.store.find("members", "userCode", "1000").optString("availableIntegral"));
	}

	private static JSONArray mine(String table, String projectId) {
		// Keeps member 1000's rows for the given project, in table order.
		JSONArray rows = StubServer.store.where(table, "userCode", "1000"), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			if (projectId.equals(rows.optJSONObject(i).optString("projectId")))
				out.put(rows.optJSONObject(i));
		return out;
	}

	/** The member's records not yet redeemed, in rank order (the seed and the stand-in keep it). */
	private static JSONObject heldRecord(String projectId, int i) {
		JSONArray rows = mine("partnerRecords", projectId);
		for (int k = 0; k < rows.length(); k++)
			if (!"1".equals(rows.optJSONObject(k).optString("redeemed")) && i-- == 0)
				return rows.optJSONObject(k);
		return null;
	}

	private static int held(String projectId) {
		int n = 0;
		// Counts held records by asking for index 0, 1, 2 and so on until none is found. Each call
		// rescans the table.
		while (heldRecord(projectId, n) != null)
			n++;
		return n;
	}

	private static BigDecimal income(JSONObject record) {
		return sum(StubServer.store.where("partnerIncomes", "recordId", record.optString("id")));
	}

	private static BigDecimal heldIncome(String projectId) {
		BigDecimal s = BigDecimal.ZERO;
		for (int i = 0; heldRecord(projectId, i) != null; i++)
			s = s.add(income(heldRecord(projectId, i)));
		return s;
	}

	private static BigDecimal award(String projectId) {
		return sum(StubServer.store.where("partnerIncomes", "projectId", projectId));
	}

	private static BigDecimal sum(JSONArray incomes) {
		BigDecimal s = BigDecimal.ZERO;
		for (int i = 0; i < incomes.length(); i++)
			s = s.add(new BigDecimal(incomes.optJSONObject(i).optString("income")));
		return s;
	}

	private static String money(BigDecimal v) {
		// Rounds to two decimals, half up: 3 becomes "3.00" and 2.345 becomes "2.35", matching how
		// the screens show amounts.
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}

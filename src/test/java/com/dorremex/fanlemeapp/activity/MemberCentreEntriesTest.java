/*
 * Robolectric tests log the seeded member in, open the member centre in MainActivity, tap one grid
 * entry by position and drive the screen it starts. Results are checked against StubServer's
 * store, the clipboard, toasts, dialogs and started intents. open() keeps the host in main and the
 * started screen's controller in opened, so a test can later replay that screen's lifecycle. setUp
 * also clears orderCache, because the promotion test reads its pages through
 * FragmentFactory.getOrderTab.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.SparseArrayCompat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member centre's entries: shop management, consumption card, points games, scan promotion. */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreEntriesTest {
	/**
	 * Host activity of the member centre, replaced by each open call.
	 */
	private MainActivity main;
	/**
	 * Controller of the entry screen open() built; the card test replays its lifecycle through it
	 * to make the screen reload.
	 */
	private ActivityController<?> opened;

	@Before
	public void setUp() {
		Robo.server();
		// FragmentFactory keeps the tabs of an earlier test's screens; each test makes them afresh.
		for (String cache : new String[] {"homeCache", "orderCache"})
			((SparseArrayCompat<?>) ReflectionHelpers.getStaticField(FragmentFactory.class, cache)).clear();
	}

	@Test
	public void shopManagementShowsAndCopiesTheApplication() throws Exception {
		final ShopMenaActivity shop = open(8, ShopMenaActivity.class);
		final TextView url = (TextView) shop.findViewById(R.id.tv_url), code = (TextView) shop.findViewById(R.id.tv_code);
		// The wait ends once the application link has arrived. The code shown must then be the
		// mchCode of the members row for Robo.MOBILE.
		Robo.waitFor(() -> url.getText().toString().contains("/merchant/apply.html?code="));
		JSONObject m = StubServer.store.find("members", "mobile", Robo.MOBILE);
		assertEquals(m.optString("mchCode"), code.getText().toString());
		ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
		// Each copy asks for confirmation first. confirm() presses the positive button and idles
		// the main looper before the clipboard is read.
		Robo.click(shop, R.id.ll_url);
		confirm();
		assertEquals(url.getText().toString(), clipboard.getText().toString());
		Robo.click(shop, R.id.ll_code);
		confirm();
		assertEquals(m.optString("mchCode"), clipboard.getText().toString());
	}

	@Test
	public void consumptionCardApplicationBindingAndTransfers() throws Exception {
		CouponHomeActivity home = open(4, CouponHomeActivity.class);
		final ListView given = (ListView) home.findViewById(R.id.listview);
		Robo.waitFor(() -> given.getAdapter() != null);
		// The first given-card row must show exactly two texts in this order: a card number, then
		// a time.
		assertEquals("[6210000000000002, 2024-05-02 09:30:00]", Robo.texts(given.getAdapter().getView(0, null, given)).toString());
		Thread.sleep(300);
		// No application yet: the form.
		Robo.click(home, R.id.tv_apply);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ApplyCouponActivity.class.getName(), next.getComponent().getClassName());
		ApplyCouponActivity apply = Robolectric.buildActivity(ApplyCouponActivity.class, next).setup().get();
		// The empty form is submitted first, so the recipient-name check is the one whose toast
		// shows.
		Robo.click(apply, R.id.tv_submit);
		assertEquals("收件人姓名不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(apply, R.id.edt_name, "乐友");
		Robo.type(apply, R.id.edt_phone, Robo.MOBILE);
		Robo.type(apply, R.id.edt_postcode, "100000");
		Robo.type(apply, R.id.edt_address, "一号院");
		// The popup's determine button accepts its current region without any pick. The text it
		// writes to tv_address_show becomes the prefix of the stored address.
		Robo.click(apply, R.id.ll_address);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_determine).performClick();
		String region = ((TextView) apply.findViewById(R.id.tv_address_show)).getText().toString();
		Robo.click(apply, R.id.tv_submit);
		Robo.waitFor(apply::isFinishing);
		JSONObject row = StubServer.store.find("cardApplies", "userCode", "1000");
		// The stored address is the region text followed directly by the typed street, with no
		// separator.
		assertEquals(region + "一号院", row.optString("address"));

		// Back on the card screen, the application is shown with its card.
		opened.pause().stop().restart().start().resume();
		final Intent[] next2 = new Intent[1];
		// Each poll clicks tv_apply and takes the next started intent until one targets
		// ApplyCoupon2Activity. The assignment inside the condition stores the match and always
		// yields true.
		Robo.waitFor(() -> {
			Robo.click(home, R.id.tv_apply);
			Intent i = shadowOf(home).getNextStartedActivity();
			return ApplyCoupon2Activity.class.getName().equals(i.getComponent().getClassName())
					&& (next2[0] = i) != null;
		});
		assertEquals("审核中", next2[0].getStringExtra("desc"));
		final ApplyCoupon2Activity shown = Robolectric.buildActivity(ApplyCoupon2Activity.class, next2[0]).setup().get();
		// The card number is masked as its first four digits, eight asterisks and its last four.
		Robo.waitFor(() -> "卡号：6210********0004".equals(((TextView) shown.findViewById(R.id.tv_card)).getText().toString()));
		assertTrue(Robo.texts(shown.getWindow().getDecorView()).contains("地址：" + region + "一号院"));

		// Binding a free card, and receiving one its holder gave away.
		Robo.click(home, R.id.tv_bind);
		// Empty fields only produce a toast. Then a wrong password gives the error toast, and the
		// right one moves the ownerCode of card ...0005 to 1000.
		assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
		Robo.type(home, R.id.edt_card, "6210000000000005");
		Robo.type(home, R.id.edt_password, "000000");
		Robo.click(home, R.id.tv_bind);
		Robo.waitFor(() -> "卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Robo.type(home, R.id.edt_password, "310005");
		Robo.click(home, R.id.tv_bind);
		Robo.waitFor(() -> "1000".equals(StubServer.store.find("memberCards", "cardNo", "6210000000000005").optString("ownerCode")));
		Robo.type(home, R.id.edt_card, "6210000000000003");
		Robo.type(home, R.id.edt_password, "310003");
		// tv_receive takes a card its holder gave away. Besides the ownerCode, a cardTransfers row
		// from code 900 must now name 1000 as toCode.
		Robo.click(home, R.id.tv_receive);
		Robo.waitFor(() -> "1000".equals(StubServer.store.find("memberCards", "cardNo", "6210000000000003").optString("ownerCode")));
		assertEquals("1000", StubServer.store.find("cardTransfers", "fromCode", "900").optString("toCode"));
	}

	@Test
	public void scanPromotionShowsInvitationAndCampaignCodes() throws Exception {
		ZxingActivity promo = open(3, ZxingActivity.class);
		// Page 0: the member's invitation code, which the scanner sends to the invitee's register screen.
		Robo.waitFor(() -> image(FragmentFactory.getOrderTab(0)) instanceof BitmapDrawable);
		// The QR bitmap's ARGB pixels are copied into an int array and decoded with ZXing's
		// QRCodeReader. The decoded text must be the invitation link ending in Robo.MOBILE.
		android.graphics.Bitmap code = ((BitmapDrawable) image(FragmentFactory.getOrderTab(0))).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("http://www.mallapp.example/invitation.html?key=" + Robo.MOBILE, new QRCodeReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))))
				.getText());
		// The second tab: the campaign's image from the stand-in.
		Robo.click(promo, R.id.rdb_order_not_pay);
		ViewPager pager = (ViewPager) promo.findViewById(R.id.vp);
		// Checking the second radio button moves the pager to item 1.
		assertEquals(1, pager.getCurrentItem());
		// (the stand-in's campaign image is 120 pixels square)
		Robo.waitFor(() -> image(FragmentFactory.getOrderTab(1)) instanceof BitmapDrawable
				&& ((BitmapDrawable) image(FragmentFactory.getOrderTab(1))).getBitmap().getWidth() == 120);
		// Swiping back checks the first tab.
		pager.setCurrentItem(0);
		// The link also runs the other way: setting the pager back to 0 checks rdb_order_all.
		Robo.waitFor(() -> ((RadioGroup) promo.findViewById(R.id.rdg_order)).getCheckedRadioButtonId() == R.id.rdb_order_all);
	}

	private static android.graphics.drawable.Drawable image(android.support.v4.app.Fragment page) {
		// Returns null while the fragment has no view or lacks iv_zxing_img, so the waits can poll
		// it before the page exists.
		View v = page.getView() == null ? null : page.getView().findViewById(R.id.iv_zxing_img);
		return v == null ? null : ((ImageView) v).getDrawable();
	}

	@Test
	public void gameMenuOpensTheGamePageWithTheMembersKey() {
		GameActivity games = open(10, GameActivity.class);
		Robo.click(games, R.id.ll_game_2);
		Intent next = shadowOf(games).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("url");
		assertTrue(url.startsWith("http://www.mallapp.example/game/game_main.html?code=JC:LOT:002&key="));
		JSONObject m = StubServer.store.find("members", "mobile", Robo.MOBILE);
		// The key parameter is the Base64 of "userId,token,userId" for member 1000, with the token
		// taken from the members row. Everything after "key=" is decoded.
		assertEquals("1000," + m.optString("token") + ",1000",
				new String(Base64.getDecoder().decode(url.substring(url.indexOf("key=") + 4))));
		CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
		assertEquals("加倍大转盘", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// The WebView must have loaded exactly the url carried by the intent.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// Logged out, a game goes to login.
		UserSession.clear();
		// After UserSession.clear, a game tap starts LoginActivity instead of the game page.
		Robo.click(games, R.id.ll_game_1);
		assertEquals(LoginActivity.class.getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the tasks posted to the main looper, so the click handler's effects such as
		// the clipboard write happen before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the seeded member in, opens the member centre and taps the grid entry at position. */
	@SuppressWarnings("unchecked")
	private <T> T open(int position, Class<T> screen) {
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rdb_membercenter).performClick();
		// The member centre has loaded the member's profile.
		Robo.waitFor(() -> main.findViewById(R.id.gv_menber) != null && !"".equals(UserSession.getUserVipNo()));
		// Drains every start recorded so far, so the next start read from main is the one caused
		// by the grid click.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		GridView grid = (GridView) main.findViewById(R.id.gv_menber);
		// The item click passes a null view and an id equal to the position, which is enough for a
		// listener that reads only the position.
		grid.performItemClick(null, position, position);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The raw Class lets buildActivity take the generic screen type. The unchecked cast to T
		// holds because the assertion above checked that the intent targets screen.
		opened = Robolectric.buildActivity((Class) screen, next).setup();
		return (T) opened.get();
	}
}

/*
 * Exercises offline payment end to end. The buyer's screen shows a payment code the server drew,
 * the merchant scans that image as a simulated camera frame and bills it, and the buyer pays with
 * the payment password. login swaps the session, waitStarted and waitOrder poll for what the app
 * or server produces, and scan turns an image into an NV21 preview frame. billedOrder chains these
 * into the fixture most tests start from; the other tests cover paying and the records, refusals,
 * an expired session and the scanner's routing.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline payment: the buyer's code, the merchant's scanner and bill, paying it, the records. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePayTest {
	/**
	 * The merchant's mobile; registerMerchant creates this member once, through the register
	 * screen.
	 */
	static final String MERCHANT = "13900000010";

	@Before
	public void setUp() {
		Robo.server();
		// Registers one camera so the scanner's CameraManager has a device to open under
		// Robolectric.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Each test starts with no open payment code of the seeded member.
		JSONArray mine = StubServer.store.where("offlineOrders", "buyerCode", "1000");
		for (int i = 0; i < mine.length(); i++)
			if (!"paid".equals(mine.optJSONObject(i).optString("state")))
				StubServer.store.remove("offlineOrders", mine.optJSONObject(i));
	}

	@Test
	public void merchantScansBuyerCodeAndBillsIt() throws Exception {
		JSONObject order = billedOrder();
		assertEquals("午餐", order.optString("orderNoName"));
		assertEquals("12.50", order.optString("amount"));
		assertEquals(member(MERCHANT).optString("userCode"), order.optString("mchCode"));
	}

	@Test
	public void buyerPaysBilledOrderAndSeesRecords() throws Exception {
		final JSONObject order = billedOrder();
		// Balances are taken before paying. The merchant's defaults to 0 when its row has no
		// points field.
		double buyerBefore = member(Robo.MOBILE).getDouble("availableIntegral");
		double mchBefore = member(MERCHANT).optDouble("availableIntegral", 0);
		login(Robo.MOBILE);
		OayActivity oay = Robolectric.buildActivity(OayActivity.class).setup().get();
		Robo.waitFor(() -> codeShown(oay));
		Robo.click(oay, R.id.fl_pay_enter);
		// The pay entry's intent is read rather than launched, then used to build the password
		// screen so that screen gets the same extras.
		Intent next = waitStarted(oay);
		assertEquals(TransactionPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("LinePay", next.getStringExtra("resource"));
		TransactionPasswordActivity pay = Robolectric.buildActivity(TransactionPasswordActivity.class, next).setup().get();
		assertTrue(Robo.texts(pay.getWindow().getDecorView()).toString().contains("订单名称：午餐"));
		Robo.type(pay, R.id.edt_password, "123456");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(() -> "paid".equals(order.optString("state")));
		// 12.5 is the amount billedOrder entered; it must leave the buyer and reach the merchant,
		// within 0.001.
		assertEquals(buyerBefore - 12.5, member(Robo.MOBILE).getDouble("availableIntegral"), 0.001);
		assertEquals(mchBefore + 12.5, member(MERCHANT).getDouble("availableIntegral"), 0.001);

		Robo.click(oay, R.id.fl_pay_record);
		PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class, waitStarted(oay)).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.xlistview);
		Robo.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
		// first keeps the size of the loaded first page so a later wait can tell when more rows
		// arrive. In the check below, position 1 is the first row after the header. subList(0, 4)
		// takes its first four texts, and the regex deletes any entry shaped like a time starting
		// with 20, together with its leading comma, so [name, time, amount, status] shrinks to
		// [name, amount, status] whatever the time is.
		int first = list.getAdapter().getCount();
		// Newest first: the order just paid.
		assertEquals(Arrays.asList(MERCHANT + " 午餐", "12.50", "审批通过").toString(),
				Robo.texts(list.getAdapter().getView(1, null, list)).subList(0, 4).toString().replaceAll(", 20..-..-.. ..:..:..", ""));
		// A tap on the footer loads the next page into the shown list.
		((TextView) ReflectionHelpers.getField(list, "footerText")).performClick();
		// The footer view is taken from the list's footerText field by reflection. After the tap,
		// the count must grow past first.
		Robo.waitFor(() -> list.getAdapter().getCount() > first);
		// Tapping position 1, the newest order, must open its detail screen.
		list.performItemClick(null, 1, 0);
		assertEquals(LineOrderDetailActivity.class.getName(), waitStarted(records).getComponent().getClassName());
	}

	@Test
	public void refusalsAndExpiredLogin() throws Exception {
		registerMerchant();
		login(Robo.MOBILE);
		OayActivity oay = Robolectric.buildActivity(OayActivity.class).setup().get();
		// The order is awaited before the code is checked, so the server has already created it in
		// the shown state.
		JSONObject shown = waitOrder("shown");
		Robo.waitFor(() -> codeShown(oay));
		// Not billed yet.
		Robo.click(oay, R.id.fl_pay_enter);
		Robo.waitFor(() -> "商家尚未提交订单".equals(ShadowToast.getTextOfLatestToast()));

		login(MERCHANT);
		LinePayActivity bill = Robolectric.buildActivity(LinePayActivity.class,
				new Intent().putExtra("orderNo", shown.optString("orderNo"))).setup().get();
		Robo.click(bill, R.id.tv_submit);
		// An empty name is refused on the device, so the toast is checked without waiting.
		assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(bill, R.id.edt_order_name, "水");
		Robo.type(bill, R.id.edt_order_price, "3");
		Robo.click(bill, R.id.tv_submit);
		Robo.waitFor(() -> "billed".equals(shown.optString("state")));

		login(Robo.MOBILE);
		double before = member(Robo.MOBILE).getDouble("availableIntegral");
		// Built by hand here: the order number travels in the extra named type, alongside resource
		// LinePay.
		Intent intent = new Intent().putExtra("resource", "LinePay").putExtra("type", shown.optString("orderNo"));
		TransactionPasswordActivity pay = Robolectric.buildActivity(TransactionPasswordActivity.class, intent).setup().get();
		Robo.click(pay, R.id.tv_submit);
		assertEquals("请输入交易密码", ShadowToast.getTextOfLatestToast());
		Robo.type(pay, R.id.edt_password, "654321");
		Robo.click(pay, R.id.tv_submit);
		Robo.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password must leave the order billed and the buyer's points untouched.
		assertEquals("billed", shown.optString("state"));
		assertEquals(before, member(Robo.MOBILE).getDouble("availableIntegral"), 0.001);

		// A session the server no longer knows goes to login.
		StubServer.store.find("members", "mobile", Robo.MOBILE).put("token", "old");
		// Only the server's copy of the token changed, so this screen's first request fails. The
		// app then clears the local token and shows the dialog the wait looks for.
		OayActivity expired = Robolectric.buildActivity(OayActivity.class).setup().get();
		Robo.waitFor(() -> "".equals(UserSession.getToken()) && ShadowDialog.getLatestDialog() != null);
		// tap finds the dialog's login button by its text.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去登录");
		assertEquals(LoginActivity.class.getName(), waitStarted(expired).getComponent().getClassName());
	}

	@Test
	public void scannerSendsInvitationToRegisterAndRefusesOtherCodes() throws Exception {
		// The invitation link carries the inviter's mobile as its key, and that key must reach the
		// register screen as inviterKey.
		CaptureActivity capture = scan(image("http://www.mallapp.example/invitation.html?key=13800000000"));
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(RegisterFromInvitaterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000000", next.getStringExtra("inviterKey"));

		// Any other link is refused with a toast. scan still returns because the scanner finishes,
		// and no activity is queued.
		capture = scan(image("http://elsewhere.example/"));
		assertEquals("该内容暂不提供服务！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(capture).getNextStartedActivity());
	}

	/** The seeded member shows a payment code, the merchant scans it and bills 12.50 for 午餐. */
	private JSONObject billedOrder() throws Exception {
		registerMerchant();
		login(Robo.MOBILE);
		Robolectric.buildActivity(OayActivity.class).setup();
		final JSONObject order = waitOrder("shown");
		// The server saves each payment code as a PNG named after the order number, so reading
		// that file gives the exact image the buyer's screen shows.
		File png = new File("stubs/server/data/files/qr/order-" + order.optString("orderNo") + ".png");
		login(MERCHANT);
		CaptureActivity capture = scan(ImageIO.read(png));
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(LinePayActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent so the bill screen receives whatever the scanner passed,
		// including the order number.
		final LinePayActivity bill = Robolectric.buildActivity(LinePayActivity.class, next).setup().get();
		// The bill screen loads a name from the server, so typing waits until it appears.
		Robo.waitFor(() -> "乐友".equals(((TextView) bill.findViewById(R.id.tv_name)).getText().toString()));
		Robo.type(bill, R.id.edt_order_name, "午餐");
		Robo.type(bill, R.id.edt_order_price, "12.50");
		Robo.click(bill, R.id.tv_submit);
		Robo.waitFor(bill::isFinishing);
		assertEquals("billed", order.optString("state"));
		return order;
	}

	/** Opens the scanner and hands the camera one frame showing the image. */
	private CaptureActivity scan(BufferedImage code) {
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// surfaceCreated is called on each registered callback by hand, as if a real preview
		// surface had appeared.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// The camera is taken from the CameraManager singleton by reflection, so the frame can be
		// sized to its preview and delivered to its preview callback.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		// A decode and a refusal both end with the scanner finishing, so this wait covers either
		// outcome.
		Robo.waitFor(capture::isFinishing);
		return capture;
	}

	/** An NV21 frame with the image scaled into the middle of the decoded square. */
	private static byte[] frame(BufferedImage code, int width, int height) {
		// NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the
		// resolution, width * height * 3 / 2 bytes in all. Chroma 128 is neutral and luma 0xff is
		// white, so the frame starts blank.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		Arrays.fill(frame, 0, width * height, (byte) 0xff);
		// Example: a 640 by 480 preview gives 480 * 3 / 5 = 288, then 288 * 9 / 10 = 259, with
		// left = 190 and top = 110. The operators run left to right in integer arithmetic, so
		// reordering them changes the rounding.
		int side = Math.min(width, height) * 3 / 5 * 9 / 10, left = (width - side) / 2, top = (height - side) / 2;
		// Each frame pixel samples the nearest source pixel. A low byte (blue) below 128 counts as
		// dark and sets luma to 0.
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if ((code.getRGB(x * code.getWidth() / side, y * code.getHeight() / side) & 0xff) < 128)
					frame[(top + y) * width + left + x] = 0;
		return frame;
	}

	private static BufferedImage image(String text) throws Exception {
		// ZXing encodes the text at 200 by 200; set modules become black pixels and the rest
		// white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		return img;
	}

	/** The payment code the stand-in drew (300 pixels square) is on screen. */
	private static boolean codeShown(OayActivity oay) {
		Object shown = ((ImageView) oay.findViewById(R.id.tv_zxing_show)).getDrawable();
		// Only a bitmap exactly 300 pixels wide counts. No drawable, another drawable type or
		// another width all return false.
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 300;
	}

	/** Taps the view under root that shows text. */
	static boolean tap(View root, String text) {
		// The search is depth-first. The first matching TextView is clicked, and if performClick
		// returns false the search goes on through later siblings.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (tap(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** The merchant: a member made once through the register screen, invited by the seeded one. */
	private static void registerMerchant() {
		// Repeat calls return at once, so the merchant is registered only once per store.
		if (member(MERCHANT) != null)
			return;
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Robo.type(r, R.id.edt_phone, MERCHANT);
		Robo.click(r, R.id.iv_send_check_number);
		// The send request reaches the server asynchronously, so the code row is awaited before it
		// is read.
		Robo.waitFor(() -> StubServer.store.find("codes", "mobile", MERCHANT) != null);
		Robo.type(r, R.id.edt_check_number, StubServer.store.find("codes", "mobile", MERCHANT).optString("code"));
		Robo.type(r, R.id.edt_password, Robo.PASSWORD);
		Robo.type(r, R.id.edt_repassword, Robo.PASSWORD);
		Robo.type(r, R.id.edt_code, Robo.MOBILE);
		Robo.click(r, R.id.tv_next);
		Robo.waitFor(() -> member(MERCHANT) != null);
	}

	private static void login(final String mobile) {
		// Clearing first, and then requiring the session token to equal the one the server holds
		// for this mobile, means the wait ends only after this login's response.
		UserSession.clear();
		Robo.login(mobile, Robo.PASSWORD);
		Robo.waitFor(() -> !"".equals(UserSession.getToken())
				&& UserSession.getToken().equals(member(mobile).optString("token")));
		// Login opens the home screen; the tests look at what opens after it.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	private static JSONObject member(String mobile) {
		return StubServer.store.find("members", "mobile", mobile);
	}

	/** The seeded member's newest payment code in the given state. */
	private static JSONObject waitOrder(final String state) {
		// A one-slot array lets the lambda hand its result out, since a lambda can't assign a
		// local variable.
		final JSONObject[] found = new JSONObject[1];
		Robo.waitFor(() -> {
			JSONArray mine = StubServer.store.where("offlineOrders", "buyerCode", member(Robo.MOBILE).optString("userCode"));
			// Each poll scans all of the member's orders and keeps the last match in store order.
			// found[0] is never reset, so a match from an earlier poll survives.
			for (int i = 0; i < mine.length(); i++)
				if (state.equals(mine.optJSONObject(i).optString("state")))
					found[0] = mine.optJSONObject(i);
			return found[0] != null;
		});
		return found[0];
	}

	private static Intent waitStarted(final Activity a) {
		final Intent[] next = new Intent[1];
		// Each getNextStartedActivity call removes one intent from the queue, so the returned
		// intent is consumed and a second call waits for another.
		Robo.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}

/*
 * Robolectric tests cover the profile screens reached from MySettingActivity: viewing and editing
 * the profile with its region popup and date dialog, changing the avatar from the gallery or
 * camera, and falling back to login when the token is rejected. Each editing test registers its
 * own mobile through RegisterFromInvitaterActivityTest.newMember, so one test's member row never
 * affects another's. MySettingActivityTest's open and text follow screen starts and read views.
 * Outcomes are checked in StubServer's members table and in UserSession.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.open;
import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the profile, viewed and edited with its pickers, and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	static MySettingActivity settings(String mobile) {
		// Registers the mobile with password abc123, logs in through the member centre, then opens
		// settings through iv_setting.
		RegisterFromInvitaterActivityTest.newMember(mobile, "abc123");
		return open(MySettingActivityTest.memberCentre(mobile, "abc123"), R.id.iv_setting, MySettingActivity.class);
	}

	/** Taps the entry at position in a list of a popup. */
	static void pick(View popup, int list, int position) {
		ListView l = popup.findViewById(list);
		// The adapter builds the row view for the position, and the id equals the position, so
		// listeners that read either see the same entry.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	@Test
	public void editsTheProfileWithItsPickers() {
		MySettingActivity s = settings("13933330001");
		MessageShowActivity show = open(s, R.id.ll_message, MessageShowActivity.class);
		Robo.waitFor(() -> text(show, R.id.tv_sex).length() > 0);
		// A newly registered member has neither sex nor residence set.
		assertEquals("性别：未设置", text(show, R.id.tv_sex));
		assertEquals("居住地：未设置", text(show, R.id.tv_address));

		MessageActivity edit = open(show, R.id.tv_reset, MessageActivity.class);
		// The edit screen shows a dialog while it loads, and typing starts only after that dialog
		// closes.
		Robo.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Robo.type(edit, R.id.edt_nike_name, "新昵称");
		Robo.click(edit, R.id.rdb_female);
		Robo.type(edit, R.id.edt_address, "长安街1号");
		Robo.click(edit, R.id.ll_address);
		PopupWindow region = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Index 0 is picked at each of the three levels. The shown text splits on "-" into three
		// parts, which must match province, city and area stored in that order.
		pick(region.getContentView(), R.id.listView1, 0);
		pick(region.getContentView(), R.id.listView2, 0);
		pick(region.getContentView(), R.id.listView3, 0);
		region.getContentView().findViewById(R.id.iv_determine).performClick();
		String[] parts = text(edit, R.id.tv_address_show).split("-");
		assertEquals(3, parts.length);
		Robo.click(edit, R.id.ll_birthday);
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(1990, 4, 6);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robo.waitFor(() -> true);
		assertEquals("1990-05-06", text(edit, R.id.edt_birthday));
		Robo.click(edit, R.id.tv_submit);
		Robo.waitFor(edit::isFinishing);

		JSONObject m = StubServer.store.find("members", "mobile", "13933330001");
		assertEquals("新昵称", m.optString("nikeName"));
		// The female choice is stored as sex "2".
		assertEquals("2", m.optString("sex"));
		assertEquals(parts[0] + parts[1] + parts[2], m.optString("province") + m.optString("city") + m.optString("area"));
		assertEquals("1990-05-06", m.optString("birthday"));
		// Running onStart again on the show screen makes it request the profile afresh.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(show);
		Robo.waitFor(() -> text(show, R.id.tv_sex).equals("性别：女"));
		assertEquals("会员姓名：新昵称", text(show, R.id.tv_nike_name));
		// The residence line is the region text and the street joined by "-".
		assertEquals("居住地：" + text(edit, R.id.tv_address_show) + "-长安街1号", text(show, R.id.tv_address));
	}

	@Test
	public void changesTheAvatarFromGalleryAndCamera() throws Exception {
		SetUserIconActivity icon = open(settings("13933330002"), R.id.ll_user_icon, SetUserIconActivity.class);
		File photo = new File(Environment.getExternalStorageDirectory(), "test.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// A 40 by 40 JPEG is written as test.jpg in external storage before any source is chosen.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		choose(icon, R.id.tv_album);
		ShadowActivity.IntentForResult gallery = shadowOf(icon).getNextStartedActivityForResult();
		assertEquals(123, gallery.requestCode);
		// The gallery intent comes back with RESULT_OK and no data intent.
		shadowOf(icon).receiveResult(gallery.intent, Activity.RESULT_OK, null);
		Robo.waitFor(() -> UserSession.getHeadImg().contains("/files/upload/"));
		String first = UserSession.getHeadImg();
		assertEquals(first, StubServer.store.find("members", "mobile", "13933330002").optString("headImg"));
		// The upload is kept under stubs/server/data/files/upload by the last path segment of
		// headImg, and fetching headImg must return the same bytes.
		File stored = new File("stubs/server/data/files/upload", first.substring(first.lastIndexOf('/') + 1));
		assertArrayEquals(Files.readAllBytes(stored.toPath()), fetch(first));

		choose(icon, R.id.tv_camera);
		ShadowActivity.IntentForResult camera = shadowOf(icon).getNextStartedActivityForResult();
		shadowOf(icon).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Unlike the gallery, a camera result first leads to a crop request, and the avatar stays
		// unchanged until the crop result arrives.
		ShadowActivity.IntentForResult crop = shadowOf(icon).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(first, UserSession.getHeadImg());
		shadowOf(icon).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Robo.waitFor(() -> !first.equals(UserSession.getHeadImg()));
		assertFalse(UserSession.getHeadImg().isEmpty());
	}

	@Test
	public void anExpiredSessionGoesToLogin() {
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		// With a token the server rejects, the show screen's request clears the session, so userId
		// becomes empty and tv_sex stays blank.
		UserSession.setUserToken("expired");
		MessageShowActivity show = Robolectric.buildActivity(MessageShowActivity.class).setup().get();
		Robo.waitFor(() -> "".equals(UserSession.getUserId()));
		assertEquals("", text(show, R.id.tv_sex));
	}

	static void choose(Activity a, int source) {
		// Opens the source popup, then taps the album or camera entry given as source.
		Robo.click(a, R.id.tv_select_icon);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read reports no more bytes; try-with-resources
			// closes the stream either way.
			for (int n; (n = in.read(buf)) > 0;)
				b.write(buf, 0, n);
			return b.toByteArray();
		}
	}
}

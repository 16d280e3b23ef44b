/*
 * Exercises the real-name verification screen under Robolectric against StubServer, reached from a
 * member's settings screen. The test writes a JPEG to external storage and hands it back as the
 * camera result, then types a name and ID number and submits them. Success means UserSession's
 * real-name status turns "0" and the submit button hides. The member row in StubServer.store must
 * also hold the name, the ID and an image whose stored bytes match what fetching its URL returns.
 * The second test walks the refusals in order, then resubmits after the session tag is reset.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.open;
import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: real-name verification, submitted with a photo of the ID and then shown. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
	/**
	 * The form accepts this ID, and the refused number in the second test differs from it only in
	 * the last character.
	 */
	static final String ID = "11010519491231002X";

	/** The camera's answer: a photo written where the screen asked for it. */
	static void photograph(Activity a) throws Exception {
		// The 60x40 JPEG is written as test.jpg at the external storage root before the camera
		// option is chosen, so the file is in place when the RESULT_OK answer arrives.
		File photo = new File(Environment.getExternalStorageDirectory(), "test.jpg");
		// The external storage directory may not exist yet under Robolectric, so it is created
		// first.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		MessageActivityTest.choose(a, R.id.tv_camera);
		// The intent the camera option started is handed back so the result matches its request,
		// and null result data leaves the written file as the only picture.
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	static void submit(AuthenticationActivity a, String name, String id) {
		Robo.type(a, R.id.edt_name, name);
		Robo.type(a, R.id.edt_number, id);
		Robo.click(a, R.id.tv_submit);
	}

	@Test
	public void submitsThenShowsTheVerification() throws Exception {
		MySettingActivity s = MessageActivityTest.settings("13944440001");
		assertEquals("未认证", text(s, R.id.tv_is_real));
		AuthenticationActivity a = open(s, R.id.ll_authentication, AuthenticationActivity.class);
		photograph(a);
		submit(a, "张三", ID);
		// The submission returns asynchronously, so the test waits until the session records
		// status "0" before checking views and the store.
		Robo.waitFor(() -> "0".equals(UserSession.getRealNameStatus()));
		assertFalse(a.findViewById(R.id.tv_submit).isShown());
		JSONObject m = StubServer.store.find("members", "mobile", "13944440001");
		assertEquals("张三", m.optString("name"));
		assertEquals(ID, m.optString("idCard"));
		String img = m.optString("idCardImg");
		// The stored file is named after the last path segment of idCardImg, so "…/upload/a.jpg"
		// is looked up as stubs/server/data/files/upload/a.jpg and must match the served bytes
		// exactly.
		File stored = new File("stubs/server/data/files/upload", img.substring(img.lastIndexOf('/') + 1));
		assertArrayEquals(Files.readAllBytes(stored.toPath()), MessageActivityTest.fetch(img));

		AuthenticationActivity shown = open(s, R.id.ll_authentication, AuthenticationActivity.class);
		// The reopened screen fills its fields from the server, so the test waits for the name
		// before asserting.
		Robo.waitFor(() -> text(shown, R.id.edt_name).length() > 0);
		assertEquals("张三", text(shown, R.id.edt_name));
		assertEquals(ID, text(shown, R.id.edt_number));
		assertFalse(shown.findViewById(R.id.tv_submit).isShown());
	}

	@Test
	public void refusesEmptyFieldsABadIdAMissingPhotoAndASecondSubmission() throws Exception {
		MySettingActivity s = MessageActivityTest.settings("13944440002");
		AuthenticationActivity a = open(s, R.id.ll_authentication, AuthenticationActivity.class);
		// The checks run in order: empty name, then ID format, then photo. Each refusal is a toast
		// shown at once with no request, so it is read without waiting.
		submit(a, "", ID);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		submit(a, "李四", "110105194912310021");
		assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
		submit(a, "李四", ID);
		assertEquals("头像必须上传", ShadowToast.getTextOfLatestToast());
		photograph(a);
		submit(a, "李四", ID);
		Robo.waitFor(() -> "0".equals(UserSession.getRealNameStatus()));

		// Resetting the session tag to "-1" makes a fresh activity offer submission again, and the
		// server's under-review refusal arrives asynchronously, hence the wait.
		UserSession.setUserRealNameTag("-1");
		AuthenticationActivity again = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		photograph(again);
		submit(again, "李四", ID);
		Robo.waitFor(() -> "实名认证审核中".equals(ShadowToast.getTextOfLatestToast()));
	}
}

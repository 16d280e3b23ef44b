/*
 * Static helpers shared by the Robolectric tests. waitFor pumps the main looper until a condition
 * holds, then keeps pumping until the xUtils HTTP pool is quiet, so callbacks from requests still
 * in progress land before the test goes on. login drives the real LoginActivity, and texts and
 * screenshot read back what is on screen.
 */
package com.dorremex.fanlemeapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorremex.fanlemeapp.activity.LoginActivity;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend stand-in, waiting on the main looper, logging in through the app. */
public final class Robo {
	public static final String MOBILE = "13800000000", PASSWORD = "123456";

	public static void server() {
		try {
			StubServer.start();
		} catch (Exception e) {
			// A failed start fails the test at once, not later as a timeout.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (answers arrive from worker threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// One deadline covers both phases: 20 s for the condition, then 20 s more for the HTTP
		// pool.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				// idle runs whatever has been posted to the main looper so far.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Requests still under way (the condition may be the stand-in's state, changed before
			// its answer reaches the app) deliver their callbacks before the test goes on.
			java.lang.reflect.Field f = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor http = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
			// Waits until no task is running and none is queued.
			while (http.getActiveCount() > 0 || !http.getQueue().isEmpty()) {
				assertTrue("timed out", System.currentTimeMillis() < end + 20000);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// assertTrue throws AssertionError, which is an Error and not an Exception, so a
			// timeout passes straight through. Only failures of the condition, the reflection or
			// the sleep are wrapped here.
			throw new AssertionError(e);
		}
		// A last idle runs callbacks posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the seeded member in through LoginActivity, as a person would. */
	public static void login() {
		login(MOBILE, PASSWORD);
	}

	public static LoginActivity login(String mobile, String password) {
		// Starts StubServer first, so login works as the first call in a test.
		server();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edt_phone, mobile);
		type(a, R.id.edt_password, password);
		// Only clicks. The caller does the waiting, for example with waitFor(Robo::loggedIn).
		a.findViewById(R.id.tv_login).performClick();
		return a;
	}

	public static boolean loggedIn() {
		return !"".equals(UserSession.getToken());
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every shown text under the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE stops the walk, so nothing under it is collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static void screenshot(View root, File file) throws Exception {
		// The root must already be laid out, since createBitmap needs a width and height above
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/screens if it is not there.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

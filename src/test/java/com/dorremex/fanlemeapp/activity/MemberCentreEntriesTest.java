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
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	private MainActivity main;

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
		Robo.waitFor(() -> url.getText().toString().contains("/merchant/apply.html?code="));
		JSONObject m = StubServer.store.find("members", "mobile", Robo.MOBILE);
		assertEquals(m.optString("mchCode"), code.getText().toString());
		ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
		Robo.click(shop, R.id.ll_url);
		confirm();
		assertEquals(url.getText().toString(), clipboard.getText().toString());
		Robo.click(shop, R.id.ll_code);
		confirm();
		assertEquals(m.optString("mchCode"), clipboard.getText().toString());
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
		assertEquals("1000," + m.optString("token") + ",1000",
				new String(Base64.getDecoder().decode(url.substring(url.indexOf("key=") + 4))));
		CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
		assertEquals("加倍大转盘", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// Logged out, a game goes to login.
		UserSession.clear();
		Robo.click(games, R.id.ll_game_1);
		assertEquals(LoginActivity.class.getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		GridView grid = (GridView) main.findViewById(R.id.gv_menber);
		grid.performItemClick(null, position, position);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class) screen, next).setup().get();
	}
}

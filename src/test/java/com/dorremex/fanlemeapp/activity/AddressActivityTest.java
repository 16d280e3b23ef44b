/*
 * Robolectric tests of the address screens, run against StubServer's store. They check the form's
 * refusals, and adding, editing and deleting an address, both in the list rows and in the stored
 * addresses records and the member's recpAddTag. They also check the list's picker mode, which
 * broadcasts the chosen address. Each test uses a different mobile so that the stored records of
 * one do not affect another.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.Robo;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.LabelValue;
import com.dorremex.fanlemeapp.server.Store;
import com.dorremex.fanlemeapp.server.StubServer;
import com.dorremex.fanlemeapp.util.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.open;
import static com.dorremex.fanlemeapp.activity.MySettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: delivery addresses listed, added, edited, deleted and picked for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

	/**
	 * Reads this user's address records straight from the server store, so checks do not depend on
	 * what the screen shows.
	 */
	static JSONArray stored(String userCode) {
		return StubServer.store.where("addresses", "userCode", userCode);
	}

	/** Fills the form, the region through its picker (first province, city and district). */
	static void fill(AddAddressActivity a, String name, String mobile, String detail) {
		Robo.type(a, R.id.edt_name, name);
		Robo.type(a, R.id.edt_mobile, mobile);
		Robo.click(a, R.id.ll_address);
		// The region picker is a popup window, found as the latest one the app opened.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MessageActivityTest.pick(picker, R.id.listView3, 0);
		// Confirming writes the chosen region into the form, where it is later read from
		// tv_address_show.
		picker.findViewById(R.id.iv_determine).performClick();
		Robo.type(a, R.id.tv_address_detail, detail);
	}

	static View row(AddressActivity list, int position) {
		ListView l = list.findViewById(R.id.lv_address);
		// Builds a fresh row view from the adapter, not the one on screen. Clicks on its buttons
		// still reach the activity, as the modify and delete steps rely on.
		return l.getAdapter().getView(position, null, l);
	}

	static void reload(AddressActivity list, int rows) {
		// Replays onStart so the list fetches again, then waits until the adapter shows exactly
		// rows entries.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
		ListView l = list.findViewById(R.id.lv_address);
		Robo.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
	}

	@Test
	public void addsEditsAndDeletesAnAddress() {
		MySettingActivity s = MessageActivityTest.settings("13966660001");
		String me = UserSession.getUserId();
		AddressActivity list = open(s, R.id.ll_address, AddressActivity.class);
		// A new mobile starts with no addresses.
		reload(list, 0);

		AddAddressActivity add = open(list, R.id.iv_add_address, AddAddressActivity.class);
		fill(add, "王五", "13966660009", "人民路8号");
		// Read before submitting, so the list row can be checked against the same text.
		String region = text(add, R.id.tv_address_show);
		Robo.click(add, R.id.tv_submit);
		// The form finishes itself once the save has gone through.
		Robo.waitFor(add::isFinishing);
		reload(list, 1);
		assertEquals("王五", ((android.widget.TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(region, ((android.widget.TextView) row(list, 0).findViewById(R.id.tv_address)).getText().toString());

		row(list, 0).findViewById(R.id.tv_modify).performClick();
		// The modify button starts AddAddressActivity. The intent it used builds the edit screen,
		// which arrives filled with the stored address.
		Intent modify = shadowOf(list).getNextStartedActivity();
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, modify).setup().get();
		assertEquals("人民路8号", text(edit, R.id.tv_address_detail));
		// A district tapped, then another province: the region keeps no district of the first.
		Robo.click(edit, R.id.ll_address);
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MessageActivityTest.pick(picker, R.id.listView3, 0);
		MessageActivityTest.pick(picker, R.id.listView1, 2);
		picker.findViewById(R.id.iv_determine).performClick();
		assertTrue(text(edit, R.id.tv_address_show).endsWith("-市辖区"));
		Robo.type(edit, R.id.tv_address_detail, "人民路9号");
		Robo.click(edit, R.id.tv_submit);
		Robo.waitFor(edit::isFinishing);
		// Still one record, so the edit replaced the address rather than adding a second.
		assertEquals(1, stored(me).length());
		assertEquals("人民路9号", stored(me).optJSONObject(0).optString("address"));
		// recpAddTag is "1" while the member has an address and "0" once the last one is deleted,
		// as the end of the test checks.
		assertEquals("1", StubServer.store.find("members", "userCode", me).optString("recpAddTag"));

		// An address stored without a district is sent as it stands, for the server to judge.
		Store.set(stored(me).optJSONObject(0), "area", "");
		reload(list, 1);
		row(list, 0).findViewById(R.id.tv_modify).performClick();
		AddAddressActivity again = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Robo.click(again, R.id.tv_submit);
		// The refusal comes back from StubServer and is shown as a toast.
		Robo.waitFor(() -> "area不能为空".equals(ShadowToast.getTextOfLatestToast()));

		reload(list, 1);
		row(list, 0).findViewById(R.id.tv_delete).performClick();
		// Deleting goes through the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView l = list.findViewById(R.id.lv_address);
		Robo.waitFor(() -> l.getAdapter().getCount() == 0);
		assertEquals(0, stored(me).length());
		assertEquals("0", StubServer.store.find("members", "userCode", me).optString("recpAddTag"));
	}

	@Test
	public void picksAnAddressForTheOrder() {
		MySettingActivity s = MessageActivityTest.settings("13966660002");
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		fill(add, "赵六", "13966660008", "建设路1号");
		Robo.click(add, R.id.tv_submit);
		Robo.waitFor(add::isFinishing);
		// The stored record supplies the province, city and area names the broadcast must carry.
		JSONObject a = stored(UserSession.getUserId()).optJSONObject(0);

		// OrderDetailActivity opens the list in picker mode.
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class,
				new Intent(s, AddressActivity.class).putExtra("address", "address")).setup().get();
		ListView l = list.findViewById(R.id.lv_address);
		Robo.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		// In picker mode, clicking a row sends a broadcast and finishes the list.
		l.performItemClick(row(list, 0), 0, 0);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the one from the pick.
		Intent chosen = sent.get(sent.size() - 1);
		assertEquals(ApiUrls.orderDetailBroadcast, chosen.getAction());
		assertEquals("赵六", chosen.getStringExtra("name"));
		// The extra named "addredd" joins province, city, area and detail with "-".
		assertEquals(a.optString("province") + "-" + a.optString("city") + "-" + a.optString("area") + "-建设路1号",
				chosen.getStringExtra("addredd"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void refusesEmptyOrWrongFieldsAndCancels() {
		Robo.login();
		Robo.waitFor(Robo::loggedIn);
		// Counts what user "1000" already has, so the test can show that cancelling stores
		// nothing.
		int held = stored("1000").length();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// Each submit shows only the first check that fails: empty name, then a bad mobile, then
		// an empty address.
		Robo.click(add, R.id.tv_submit);
		assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());
		Robo.type(add, R.id.edt_name, "孙七");
		Robo.type(add, R.id.edt_mobile, "12345");
		Robo.click(add, R.id.tv_submit);
		assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
		Robo.type(add, R.id.edt_mobile, "13966660007");
		Robo.click(add, R.id.tv_submit);
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		// The cancel view closes the form without saving.
		Robo.click(add, R.id.tv_cannel);
		assertTrue(add.isFinishing());
		assertEquals(held, stored("1000").length());
	}

	/** Nothing opens the three-column picker screen; it lists the areas of what is tapped. */
	@Test
	public void theCityScreenListsTheChildrenOfWhatIsTapped() {
		CityCnActivity c = Robolectric.buildActivity(CityCnActivity.class).setup().get();
		ListView provinces = c.findViewById(R.id.listView1), cities = c.findViewById(R.id.listView2);
		// The first city listed before any tap, kept to compare against after one.
		String first = ((LabelValue) cities.getAdapter().getItem(0)).getLabel();
		// Tapping the third province must replace the city list.
		provinces.performItemClick(provinces.getAdapter().getView(2, null, provinces), 2, 2);
		assertNotEquals(first, ((LabelValue) cities.getAdapter().getItem(0)).getLabel());
		// The district column is filled as well.
		assertTrue(c.findViewById(R.id.listView3) != null && ((ListView) c.findViewById(R.id.listView3)).getAdapter().getCount() > 0);
	}
}

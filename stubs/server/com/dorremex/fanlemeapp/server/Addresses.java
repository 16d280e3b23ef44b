/*
 * Part of the backend stand-in: the member's delivery addresses. Table addresses: {id, userCode,
 * defaultTag, userName, mobile, province, city, area, address}. The member's recpAddTag says
 * whether any address is held.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class Addresses {
	static final String[] FIELDS = { "id", "defaultTag", "userName", "mobile", "province", "city", "area",
			"address" };

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/member/getRecpAddress.html", call -> Store.pick(
				StubServer.store.where("addresses", "userCode", call.member().optString("userCode")), FIELDS));
		// id "" adds an address, any other id edits that one.
		routes.put("/member/updateRecpAddress.html", call -> {
			JSONObject m = call.member();
			JSONObject a = call.get("id").isEmpty() ? null : own(m, call.get("id"));
			String[] given = { call.need("userName"), call.need("mobile"), call.need("province"),
					call.need("city"), call.need("area"), call.need("address") };
			if (a == null) {
				a = Store.row("id", StubServer.store.nextId(), "userCode", m.optString("userCode"));
				StubServer.store.table("addresses").put(a);
			}
			Store.set(a, "defaultTag", call.get("defaultTag"));
			for (int i = 0; i < given.length; i++)
				Store.set(a, FIELDS[i + 2], given[i]);
			Store.set(m, "recpAddTag", "1");
			return null;
		});
		routes.put("/member/deleteRecpAddress.html", call -> {
			JSONObject m = call.member();
			StubServer.store.remove("addresses", own(m, call.need("id")));
			if (StubServer.store.where("addresses", "userCode", m.optString("userCode")).length() == 0)
				Store.set(m, "recpAddTag", "0");
			return null;
		});
	}

	/** The member's address with that id. */
	static JSONObject own(JSONObject m, String id) throws Answer {
		JSONArray mine = StubServer.store.where("addresses", "userCode", m.optString("userCode"));
		for (int i = 0; i < mine.length(); i++)
			if (mine.optJSONObject(i).optString("id").equals(id))
				return mine.optJSONObject(i);
		throw new Answer("地址不存在");
	}
}

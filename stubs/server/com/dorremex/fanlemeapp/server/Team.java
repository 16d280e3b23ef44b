/*
 * Part of the backend stand-in: the partner team. A member's team is who registered with the
 * member's mobile as inviterMobile, three generations down. Members who log in are in table
 * members; table team holds further team members' profiles {userCode, mobile, inviterMobile,
 * name, account, headImg, sex, address, rankId, regTime, signature}, who don't log in here.
 * Table sales {userCode, recommendInteger, recommendDividend, saleDividend} holds the rewards.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class Team {
	static final int DEPTH = 3;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/sales/getSalesInfo.html", call -> {
			JSONObject m = call.member();
			int count = 0;
			for (int n = 1; n <= DEPTH; n++)
				count += generation(m, n).length();
			JSONObject s = StubServer.store.find("sales", "userCode", m.optString("userCode"));
			s = s == null ? new JSONObject() : s;
			return Store.row("level", rankName(m), "teamCount", String.valueOf(count),
					"recommendInteger", Store.or(s, "recommendInteger", "0.00"),
					"recommendDividend", Store.or(s, "recommendDividend", "0.00"),
					"saleDividend", Store.or(s, "saleDividend", "0.00"));
		});
		// The members type generations below userId: the member's own grades, or a team member's.
		routes.put("/sales/getTeamList.html", call -> {
			JSONObject m = call.member();
			int type;
			try {
				type = Integer.parseInt(call.need("type"));
			} catch (NumberFormatException e) {
				type = 0;
			}
			JSONObject of = call.need("userId").equals(m.optString("userCode")) ? m : person(call.get("userId"));
			if (type < 1 || of == null || depth(m, of) < 0 || depth(m, of) + type > DEPTH)
				throw new Answer("该会员不在您的团队中");
			JSONArray out = new JSONArray(), rows = Store.page(generation(of, type), call.page("pageIndex"), 20);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject p = rows.optJSONObject(i);
				out.put(Store.row("userId", p.optString("userCode"), "picImage", p.optString("headImg"),
						"name", p.optString("name"), "account", Store.or(p, "account", p.optString("mobile")),
						"mobile", p.optString("mobile")));
			}
			return out;
		});
		routes.put("/sales/getTeamUserDetail.html", call -> {
			JSONObject m = call.member(), p = person(call.need("userId"));
			if (p == null || depth(m, p) < 1)
				throw new Answer("该会员不在您的团队中");
			return Store.row("name", p.optString("name"), "account", Store.or(p, "account", p.optString("mobile")),
					"sex", p.optString("sex"), "address", p.optString("address"), "level", rankName(p),
					"regTime", p.optString("regTime"), "signature", p.optString("signature"));
		});
	}

	static JSONObject person(String userCode) {
		JSONObject p = StubServer.store.find("members", "userCode", userCode);
		return p != null ? p : StubServer.store.find("team", "userCode", userCode);
	}

	/** Those who registered with the mobile of one of the given people. */
	static JSONArray children(JSONArray parents) {
		JSONArray out = new JSONArray();
		for (String table : new String[] {"members", "team"}) {
			JSONArray all = StubServer.store.table(table);
			for (int i = 0; i < all.length(); i++)
				for (int j = 0; j < parents.length(); j++)
					if (!parents.optJSONObject(j).optString("mobile").isEmpty() && all.optJSONObject(i).optString("inviterMobile")
							.equals(parents.optJSONObject(j).optString("mobile")))
						out.put(all.optJSONObject(i));
		}
		return out;
	}

	/** The team members n generations below p. */
	static JSONArray generation(JSONObject p, int n) {
		JSONArray level = new JSONArray().put(p);
		for (int i = 0; i < n; i++)
			level = children(level);
		return level;
	}

	/** How many generations below m p stands (0 for m itself), -1 when not within m's team. */
	static int depth(JSONObject m, JSONObject p) {
		if (p == m)
			return 0;
		for (int n = 1; n <= DEPTH; n++) {
			JSONArray g = generation(m, n);
			for (int i = 0; i < g.length(); i++)
				if (g.optJSONObject(i) == p)
					return n;
		}
		return -1;
	}

	static String rankName(JSONObject p) {
		JSONObject rank = StubServer.store.find("ranks", "rankId", Member.rankId(p));
		return rank == null ? "" : rank.optString("rankName");
	}
}

/*
 * Part of the backend stand-in: the member centre's profile and point balances. They live on the
 * member's row in table members; a row made by register holds only mobile and password, so each
 * field has the value a new member starts with. rankName comes from table ranks.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONObject;

import java.util.Map;

final class Member {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/member/memberInfo.html", call -> info(call.member()));
	}

	/** The fields MemberCenterFragment reads. */
	static JSONObject info(JSONObject m) {
		String rankId = rankId(m);
		JSONObject rank = StubServer.store.find("ranks", "rankId", rankId);
		return Store.row("name", m.optString("name"), "nikeName", m.optString("nikeName"),
				"headImg", m.optString("headImg"), "mobile", m.optString("mobile"),
				"rankId", rankId, "rankName", rank == null ? "" : rank.optString("rankName"),
				"vipNo", Store.or(m, "vipNo", m.optString("userCode")),
				"consumptionIntegral", Store.or(m, "consumptionIntegral", "0.00"),
				"availableIntegral", Store.or(m, "availableIntegral", "0.00"),
				"fixedFntegral", Store.or(m, "fixedFntegral", "0.00"),
				"machIntegral", Store.or(m, "machIntegral", "0.00"),
				"originalStock", Store.or(m, "originalStock", "0"),
				// -1 not applied, 0 under review, 1 passed, 2 refused (as MySettingActivity shows it).
				"realNameTag", Store.or(m, "realNameTag", "-1"),
				"bankTag", Store.or(m, "bankTag", "0"),
				"upgradeTag", Store.or(m, "upgradeTag", "0"),
				"recpAddTag", Store.or(m, "recpAddTag", "0"));
	}

	/** A new member starts at rank 1, the one registering gives. */
	static String rankId(JSONObject m) {
		return Store.or(m, "rankId", "1");
	}
}

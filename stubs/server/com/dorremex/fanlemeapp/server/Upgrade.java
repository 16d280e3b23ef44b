/*
 * Part of the backend stand-in: the member level ladder and the paid upgrade. Table upgrades:
 * {rankId, needScore}, the available integral it costs to rise to that rank from the one below;
 * rank names come from table ranks. The upgrade is paid from availableIntegral after checking the
 * payment password.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONObject;

import java.util.Map;

final class Upgrade {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/member/upgradeDetail.html", call -> {
			JSONObject m = call.member();
			JSONObject next = next(m);
			return Store.row("currentLevel", rankName(Member.rankId(m)),
					"nextLevel", next == null ? "" : rankName(next.optString("rankId")),
					"needScore", next == null ? "" : next.optString("needScore"),
					"currentScore", Store.or(m, "availableIntegral", "0.00"));
		});
		routes.put("/member/upgradeVolidate.html", call -> {
			check(call.member());
			return null;
		});
		routes.put("/member/upgrade.html", call -> {
			JSONObject m = call.member();
			JSONObject next = check(m);
			if (!m.optString("payPassword").equals(call.need("password")))
				throw new Answer("支付密码错误");
			double left = Double.parseDouble(Store.or(m, "availableIntegral", "0")) - next.optDouble("needScore");
			Store.set(m, "availableIntegral", String.format("%.2f", left));
			Store.set(m, "rankId", next.optString("rankId"));
			return null;
		});
	}

	/** The rank above the member's and its price, or null at the top. */
	static JSONObject next(JSONObject m) {
		return StubServer.store.find("upgrades", "rankId", String.valueOf(Integer.parseInt(Member.rankId(m)) + 1));
	}

	static String rankName(String rankId) {
		JSONObject r = StubServer.store.find("ranks", "rankId", rankId);
		return r == null ? "" : r.optString("rankName");
	}

	/** The upgrade may go ahead: a payment password is set, a rank is above, the integral covers it. */
	static JSONObject check(JSONObject m) throws Answer {
		if (m.optString("payPassword").isEmpty())
			throw new Answer("请设置支付密码");
		JSONObject next = next(m);
		if (next == null)
			throw new Answer("已是最高等级");
		if (Double.parseDouble(Store.or(m, "availableIntegral", "0")) < next.optDouble("needScore"))
			throw new Answer("积分不足");
		return next;
	}
}

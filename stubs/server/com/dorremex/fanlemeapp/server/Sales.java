/*
 * Part of the backend stand-in: a member's merchant application (its page address and the code
 * that goes with it, kept on the member's row as mchCode) and the current promotion campaign
 * (table campaigns, the last row is current).
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class Sales {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/sales/becomeMch.html", call -> {
			JSONObject m = call.member();
			if (m.optString("mchCode").isEmpty())
				Store.set(m, "mchCode", "M" + StubServer.store.nextId());
			return Store.row("mchUrl", OfflinePay.SITE + "/merchant/apply.html?code=" + m.optString("mchCode"),
					"mchCode", m.optString("mchCode"));
		});
		routes.put("/sales/campaignInfo.html", call -> {
			call.member();
			JSONArray all = StubServer.store.table("campaigns");
			if (all.length() == 0)
				throw new Answer("暂无推广活动");
			return Store.pick(all.optJSONObject(all.length() - 1), "campaignImg");
		});
	}
}

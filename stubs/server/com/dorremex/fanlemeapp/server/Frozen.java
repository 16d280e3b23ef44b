/*
 * Part of the backend stand-in: the points menu. Table frozenPoints, one row a member:
 * {userCode, frozenIntegral, nextConsumptionIntegral, nextSaleIntegral, stockIntegral,
 * rebateIntegral} (a member without a row has none of them); table teamPoints {userCode, type
 * (0 team rewards received, 1 team frozen, 2 team rewards overdue), amount, remark, optTime};
 * rebate records are walletLog rows of kind rebateIntegral (see Wallet).
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

final class Frozen {
	static void register(Map<String, StubServer.Endpoint> routes) {
		// Frozen points are released to members of rank 2 (认证会员) and above: rank 1 must upgrade.
		routes.put("/availableIntegral/availableIntegralDetail.html", call -> {
			JSONObject m = call.member(), f = row(m);
			return Store.row("frozenIntegral", Store.or(f, "frozenIntegral", "0.00"),
					"nextConsumptionIntegral", Store.or(f, "nextConsumptionIntegral", "0.00"),
					"nextSaleIntegral", Store.or(f, "nextSaleIntegral", "0.00"),
					"upgrade", "1".equals(Member.rankId(m)) ? "1" : "0");
		});
		routes.put("/availableIntegral/getAvailableIntegralOfTeam.html", call -> {
			String type = call.need("type");
			JSONArray all = StubServer.store.where("teamPoints", "userCode", call.member().optString("userCode")),
					rows = new JSONArray();
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < all.length(); i++)
				if (all.optJSONObject(i).optString("type").equals(type)) {
					rows.put(all.optJSONObject(i));
					total = total.add(new BigDecimal(all.optJSONObject(i).optString("amount")));
				}
			rows = Wallet.newest(Store.sorted(rows, Store.byText("optTime")));
			return Store.row("total", total.setScale(2).toPlainString(), "list",
					Store.pick(Store.page(rows, call.page("pageIndex"), 25), "amount", "optTime", "remark"));
		});
		routes.put("/availableIntegral/getrebateintegral.html", call -> {
			JSONObject f = row(call.member());
			return Store.row("stockIntegral", Store.or(f, "stockIntegral", "0.00"),
					"rebateIntegral", Store.or(f, "rebateIntegral", "0.00"));
		});
		routes.put("/availableIntegral/getrebateintegralList.html", call ->
				Wallet.records(call, "rebateIntegral", 20, "amount", "remark", "optTime", "optType"));
	}

	static JSONObject row(JSONObject m) {
		JSONObject f = StubServer.store.find("frozenPoints", "userCode", m.optString("userCode"));
		return f == null ? new JSONObject() : f;
	}
}

/*
 * Part of the backend stand-in: the member's point balances other than the cash balance, each a
 * field of the members row (fixedFntegral, consumptionIntegral, machIntegral, ...), and their
 * records in table walletLog (see Wallet). fixPriority "1" means fixed points are used first.
 */
package com.dorremex.fanlemeapp.server;

import java.util.Map;

final class Points {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/integral/getFixIntegral.html", call -> Store.row(
				"currentAmount", Store.or(call.member(), "fixedFntegral", "0.00"),
				"priority", Store.or(call.member(), "fixPriority", "0")));
		routes.put("/integral/setFixIntegralPriority.html", call -> {
			String priority = call.need("priority");
			if (!"0".equals(priority) && !"1".equals(priority))
				throw new Answer("参数错误");
			Store.set(call.member(), "fixPriority", priority);
			return null;
		});
		routes.put("/integral/getIntegralList.html", call ->
				Wallet.records(call, "fixedFntegral", 20, "amount", "remark", "optTime"));
	}
}

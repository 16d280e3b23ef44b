/*
 * Part of the backend stand-in: original stock. The member holds originalStock shares (members
 * row); table stockPrice holds the one current price of a share in points, which the screens
 * show as the valuation ("积分/原始股：<valuation>/股"). Buying pays shares x price from the
 * available balance after the payment password; records are walletLog rows of kind originalStock.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

final class Stock {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/originalStock/originalStockDetail.html", call -> Store.row(
				"total", Store.or(call.member(), "originalStock", "0"), "valuation", price().toPlainString(),
				"list", Wallet.records(call, "originalStock", 20, "amount", "optTime", "remark")));
		routes.put("/originalStock/buyOriginalStock.html", call -> {
			JSONObject m = call.member();
			int shares;
			try {
				shares = Integer.parseInt(call.need("amount"));
			} catch (NumberFormatException e) {
				shares = 0;
			}
			if (shares <= 0)
				throw new Answer("请输入正确的购买数量");
			Wallet.checkPassword(m, call);
			BigDecimal cost = price().multiply(new BigDecimal(shares));
			Wallet.take(m, "availableIntegral", cost);
			Wallet.log(m, "availableIntegral", cost.negate(), "购买原始股" + shares + "股", "0");
			Store.set(m, "originalStock", String.valueOf(Integer.parseInt(Store.or(m, "originalStock", "0")) + shares));
			StubServer.store.table("walletLog").put(Store.row("userCode", m.optString("userCode"),
					"kind", "originalStock", "amount", "+" + shares, "remark", "购买原始股",
					"optTime", Wallet.now(), "optType", "1"));
			return null;
		});
	}

	static BigDecimal price() {
		JSONObject p = StubServer.store.table("stockPrice").optJSONObject(0);
		return new BigDecimal(p == null ? "0" : Store.or(p, "price", "0"));
	}
}

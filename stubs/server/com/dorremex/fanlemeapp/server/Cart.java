/*
 * Part of the backend stand-in: the member's cart. Table cart: one line per goods, {cartId,
 * userCode, goodsId, amount}; name, price and picture come from the goods row, the shop from
 * the goods' shop.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Cart {
	static void register(Map<String, StubServer.Endpoint> routes) {
		// The count the cart screen titles "购物车(n)": its lines.
		routes.put("/shopingcart/getCartCount.html", call -> Store.row("amount",
				String.valueOf(lines(call.member()).length())));
		routes.put("/shopingcart/shopCartList.html", call -> {
			JSONArray lines = lines(call.member());
			Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.optJSONObject(i);
				JSONObject g = StubServer.store.find("goods", "id", line.optString("goodsId"));
				if (g == null)
					continue;
				String shopId = g.optString("shopId");
				JSONObject shop = shops.get(shopId);
				if (shop == null) {
					JSONObject s = StubServer.store.find("shops", "shopId", shopId);
					shops.put(shopId, shop = Store.row("shopId", shopId, "shopName",
							s == null ? "" : s.optString("name"), "details", new JSONArray()));
				}
				shop.optJSONArray("details").put(Store.row("cartId", line.optString("cartId"),
						"goodsId", g.optString("id"), "price", g.optString("price"), "name", g.optString("name"),
						"picUrl", g.optString("logo"), "amount", line.optString("amount")));
			}
			return new JSONArray(shops.values());
		});
	}

	/** The member's cart lines, in the order they were added. */
	static JSONArray lines(JSONObject member) {
		return StubServer.store.where("cart", "userCode", member.optString("userCode"));
	}
}

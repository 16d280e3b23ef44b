/*
 * Part of the backend stand-in: a goods' detail, the shop lists and a shop's home, adding to and
 * removing from the cart, and the member's favourites. Tables: goods, shops, shopAdverts (a
 * shop's banners, {shopId, id, title, imgUrl, linkUrl}), cart (see Cart), collections ({id,
 * userCode, type "1" goods / "2" shop, collectId}).
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

final class Shopping {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/goods/goodsDetail.html", call -> {
			JSONObject g = goods(call.need("id"));
			JSONObject shop = shop(g.optString("shopId"));
			JSONObject out = Store.pick(g, "sale", "stock", "logo", "price", "name", "shopId", "detail");
			Store.set(out, "goodsId", g.optString("id"));
			Store.set(out, "mchName", shop.optString("name"));
			Store.set(out, "mchId", shop.optString("mchId"));
			return Store.set(out, "mchLogo", shop.optString("logo"));
		});
		// type "1" the best rated shops first, otherwise the newest; condition is a word in the name.
		routes.put("/shop/getShopList.html", call -> {
			JSONArray shops = StubServer.store.table("shops"), out = new JSONArray();
			String word = call.get("condition").toLowerCase();
			for (int i = 0; i < shops.length(); i++)
				if (shops.optJSONObject(i).optString("name").toLowerCase().contains(word))
					out.put(shops.optJSONObject(i));
			out = Store.sorted(out, Collections.reverseOrder("1".equals(call.get("type"))
					? Store.byNumber("star") : Store.byText("openTime")));
			return Store.pick(Store.page(out, call.page("pageIndex"), Shop.PAGE), "shopId", "mchId", "logo", "name");
		});
		routes.put("/shop/getShopDetail.html", call -> {
			JSONObject shop = shop(call.need("shopId"));
			JSONObject out = Store.pick(shop, "shopId", "mchId", "logo", "name", "mobile", "star", "introduct");
			return Store.set(out, "advertisement", Store.pick(StubServer.store.where("shopAdverts", "shopId",
					shop.optString("shopId")), "id", "title", "imgUrl", "linkUrl"));
		});
		routes.put("/shopingcart/addShopCart.html", call -> {
			JSONObject m = call.member();
			JSONObject g = goods(call.need("goodsId"));
			int amount = amount(call.need("amount"));
			JSONObject line = null;
			JSONArray lines = Cart.lines(m);
			for (int i = 0; i < lines.length(); i++)
				if (lines.optJSONObject(i).optString("goodsId").equals(g.optString("id")))
					line = lines.optJSONObject(i);
			int total = amount + (line == null ? 0 : line.optInt("amount"));
			if (total > g.optInt("stock"))
				throw new Answer("库存不足");
			if (line == null)
				StubServer.store.table("cart").put(line = Store.row("cartId", StubServer.store.nextId(),
						"userCode", m.optString("userCode"), "goodsId", g.optString("id")));
			Store.set(line, "amount", String.valueOf(total));
			return null;
		});
		routes.put("/shopingcart/Batchremove.html", call -> {
			JSONArray lines = Cart.lines(call.member()), ids = ids(call, "cartId");
			for (int i = 0; i < lines.length(); i++)
				if (contains(ids, lines.optJSONObject(i).optString("cartId")))
					StubServer.store.remove("cart", lines.optJSONObject(i));
			return null;
		});
		routes.put("/collection/addCollection.html", call -> {
			JSONObject m = call.member();
			String type = call.need("type"), id = call.need("collectId");
			if ("1".equals(type))
				goods(id);
			else
				shop(id);
			JSONArray mine = StubServer.store.where("collections", "userCode", m.optString("userCode"));
			for (int i = 0; i < mine.length(); i++)
				if (type.equals(mine.optJSONObject(i).optString("type"))
						&& id.equals(mine.optJSONObject(i).optString("collectId")))
					throw new Answer("已收藏");
			StubServer.store.table("collections").put(Store.row("id", StubServer.store.nextId(),
					"userCode", m.optString("userCode"), "type", type, "collectId", id));
			return null;
		});
		// Newest first; goods show their own fields, shops their name and logo.
		routes.put("/collection/getCollection.html", call -> {
			JSONArray mine = StubServer.store.where("collections", "userCode", call.member().optString("userCode"));
			JSONArray out = new JSONArray();
			for (int i = mine.length() - 1; i >= 0; i--) {
				JSONObject c = mine.optJSONObject(i);
				if (!c.optString("type").equals(call.need("type")))
					continue;
				boolean isGoods = "1".equals(c.optString("type"));
				JSONObject o = isGoods ? StubServer.store.find("goods", "id", c.optString("collectId"))
						: StubServer.store.find("shops", "shopId", c.optString("collectId"));
				if (o == null)
					continue;
				JSONObject row = Store.pick(o, "name", "price", "sale", "stock");
				Store.set(row, "picUrl", o.optString("logo"));
				Store.set(row, "id", c.optString("id"));
				out.put(Store.set(row, "collectId", c.optString("collectId")));
			}
			return Store.page(out, call.page("pageIndex"), Shop.PAGE);
		});
		routes.put("/collection/deleteCollection.html", call -> {
			JSONArray mine = StubServer.store.where("collections", "userCode", call.member().optString("userCode"));
			JSONArray ids = ids(call, "id");
			for (int i = 0; i < mine.length(); i++)
				if (contains(ids, mine.optJSONObject(i).optString("id")))
					StubServer.store.remove("collections", mine.optJSONObject(i));
			return null;
		});
	}

	static JSONObject goods(String id) throws Answer {
		JSONObject g = StubServer.store.find("goods", "id", id);
		if (g == null)
			throw new Answer("商品不存在");
		return g;
	}

	static JSONObject shop(String shopId) throws Answer {
		JSONObject s = StubServer.store.find("shops", "shopId", shopId);
		if (s == null)
			throw new Answer("店铺不存在");
		return s;
	}

	/** A quantity of at least 1. */
	static int amount(String text) throws Answer {
		try {
			int n = Integer.parseInt(text.trim());
			if (n >= 1)
				return n;
		} catch (NumberFormatException e) {
			// below
		}
		throw new Answer("数量不正确");
	}

	/** A key the app sends as a raw JSON list of ids. */
	static JSONArray ids(Call call, String key) throws Answer {
		JSONArray ids = call.data.optJSONArray(key);
		if (ids == null || ids.length() == 0)
			throw new Answer(key + "不能为空");
		return ids;
	}

	static boolean contains(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++)
			if (ids.optString(i).equals(id))
				return true;
		return false;
	}
}

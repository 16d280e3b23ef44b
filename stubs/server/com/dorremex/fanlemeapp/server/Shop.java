/*
 * Part of the backend stand-in: the shop front the home and category tabs and the goods lists
 * read: banners, featured shops, new and hot goods, the goods list with its filters and sorts,
 * and the category tree. Tables: banners, shops, goods, categories (each top category holds its
 * sections, each section its entries; a goods row names its entry in goodsType).
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Shop {
	/** The fields every goods cell reads (Goods2, GoodsSummary, GoodsPage). */
	static final String[] GOODS = {"id", "sale", "stock", "logo", "price", "name"};
	/** SearchResultActivity takes a page shorter than this as the last one. */
	static final int PAGE = 20;
	/** Goods of each home section per pageCode; the home goes on with the goods list's next pages. */
	static final int INDEX_PAGE = PAGE;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/index/getBannner.html", call -> {
			JSONObject data = new JSONObject();
			for (String place : new String[] {"topBanner", "middleBanner1", "middleBanner2", "message"})
				Store.set(data, place, Store.pick(StubServer.store.where("banners", "place", place),
						"id", "title", "content", "imgUrl", "linkUrl"));
			return data;
		});
		routes.put("/index/getIndexShop.html", call -> {
			JSONArray shops = StubServer.store.table("shops");
			String[] keys = {"shopId", "mchId", "logo", "name"};
			return Store.row("goodShop", Store.pick(Store.sorted(shops,
							Collections.reverseOrder(Store.byNumber("star"))), keys),
					"newShop", Store.pick(Store.sorted(shops,
							Collections.reverseOrder(Store.byText("openTime"))), keys));
		});
		routes.put("/index/getIndexGoods.html", call -> {
			JSONArray goods = StubServer.store.table("goods");
			int page = call.page("pageCode");
			return Store.row("newGoods", Store.pick(Store.page(newest(goods), page, INDEX_PAGE), GOODS),
					"hotGoods", Store.pick(Store.page(hottest(goods), page, INDEX_PAGE), GOODS));
		});
		routes.put("/goods/goodslist.html", call -> Store.pick(Store.page(goodsList(call),
				call.page("pageIndex"), PAGE), GOODS));
		routes.put("/goods/getCategoryList.html", call -> Store.pick(StubServer.store.table("categories"),
				"code", "name"));
		routes.put("/goods/getCategoryGroup.html", call -> {
			JSONObject top = StubServer.store.find("categories", "code", call.need("code"));
			if (top == null)
				throw new Answer("分类不存在");
			JSONArray sections = top.optJSONArray("sections"), out = new JSONArray();
			for (int i = 0; sections != null && i < sections.length(); i++)
				out.put(Store.row("subtitle", sections.optJSONObject(i).optString("subtitle"),
						"items", Store.pick(sections.optJSONObject(i).optJSONArray("items"),
								"id", "name", "imageUrl")));
			return out;
		});
	}

	/**
	 * The goods a list asks for, in its order. mchId and goodsType "0" (or none) mean all;
	 * goodsType is a category entry or a top category; condition is a word in the name.
	 * orderType 1/2 is price rising/falling, 3/4 sales rising/falling; without it (0) type
	 * decides: "1" hot (most sold first), "2" new (newest first), else the table's order.
	 */
	static JSONArray goodsList(Call call) {
		String mchId = call.get("mchId"), goodsType = call.get("goodsType");
		String word = call.get("condition").toLowerCase();
		Set<String> entries = entries(goodsType);
		JSONArray goods = StubServer.store.table("goods"), out = new JSONArray();
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.optJSONObject(i);
			JSONObject shop = StubServer.store.find("shops", "shopId", g.optString("shopId"));
			if (!mchId.isEmpty() && !"0".equals(mchId) && (shop == null || !mchId.equals(shop.optString("mchId"))))
				continue;
			if (entries != null && !entries.contains(g.optString("goodsType")))
				continue;
			if (!word.isEmpty() && !g.optString("name").toLowerCase().contains(word))
				continue;
			out.put(g);
		}
		switch (call.get("orderType")) {
		case "1":
			return Store.sorted(out, Store.byNumber("price"));
		case "2":
			return Store.sorted(out, Collections.reverseOrder(Store.byNumber("price")));
		case "3":
			return Store.sorted(out, Store.byNumber("sale"));
		case "4":
			return hottest(out);
		}
		switch (call.get("type")) {
		case "1":
			return hottest(out);
		case "2":
			return newest(out);
		}
		return out;
	}

	/** The goods types that goodsType stands for: itself and, for a top category, its entries; null for all. */
	private static Set<String> entries(String goodsType) {
		if (goodsType.isEmpty() || "0".equals(goodsType))
			return null;
		Set<String> out = new HashSet<String>();
		out.add(goodsType);
		JSONObject top = StubServer.store.find("categories", "code", goodsType);
		JSONArray sections = top == null ? null : top.optJSONArray("sections");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONArray items = sections.optJSONObject(i).optJSONArray("items");
			for (int j = 0; items != null && j < items.length(); j++)
				out.add(items.optJSONObject(j).optString("id"));
		}
		return out;
	}

	/** Most sold first. */
	static JSONArray hottest(JSONArray goods) {
		return Store.sorted(goods, Collections.reverseOrder(Store.byNumber("sale")));
	}

	/** Newest first: ids are handed out in order. */
	static JSONArray newest(JSONArray goods) {
		return Store.sorted(goods, Collections.reverseOrder(Store.byNumber("id")));
	}
}

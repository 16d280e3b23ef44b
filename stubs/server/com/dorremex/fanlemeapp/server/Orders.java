/*
 * Part of the backend stand-in: checkout, payment and the member's shop orders. Table orders:
 * one order per shop, {orderId, orderNo, userCode, shopId, status, createTime, price, postage,
 * recvName, mobile, recvAddress, remark, paymentTime, sendTime, receiveTime, backRemark,
 * backTime, dealTime, dealRemak, expressName, expressNo, details[{goodsId, price, name, picUrl,
 * amount}]}; price holds the goods and the postage. Table addresses: {id, userCode, defaultTag,
 * userName, mobile, province, city, area, address}. Status: 0 unpaid, 1 paid, 3 sent,
 * 2 received, 9 return asked, 6 returned, 8 return refused, 7 refunded.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class Orders {
	/** The order lists take a page shorter than this as the last one. */
	static final int PAGE = 10;
	static final Map<String, String> STATUS = new LinkedHashMap<String, String>();

	static {
		String[] names = {"0", "待付款", "1", "待发货", "3", "待收货", "2", "已完成", "9", "退货审核中",
				"6", "退货成功", "8", "退货未通过", "7", "已退款"};
		for (int i = 0; i < names.length; i += 2)
			STATUS.put(names[i], names[i + 1]);
	}

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/order/Settlement.html", call -> settle(call.member(), fromCart(call)));
		routes.put("/order/BuyBygoods.html", call -> settle(call.member(), fromGoods(call)));
		routes.put("/order/commitOrder.html", call -> {
			JSONObject m = call.member();
			JSONArray lines = fromCart(call);
			JSONObject out = commit(m, call, lines);
			for (int i = 0; i < lines.length(); i++)
				StubServer.store.remove("cart", lines.optJSONObject(i));
			return out;
		});
		routes.put("/order/commitOrderByGoodsId.html", call -> commit(call.member(), call, fromGoods(call)));
		routes.put("/order/prePaymentForOrder.html", call -> {
			JSONArray orders = unpaid(call.member(), call);
			return Store.row("allPrice", money(sum(orders)), "orderNoList", orderNos(orders));
		});
		// A member without a payment password can't pay. priority "1": the fixed points pay first, as far
		// as they go; the available points pay the rest.
		routes.put("/order/PaymentForOrder.html", call -> {
			JSONObject m = call.member();
			if (!m.optString("payPassword").equals(call.need("password")))
				throw new Answer("支付密码错误");
			JSONArray orders = unpaid(m, call);
			double total = sum(orders), fixed = Double.parseDouble(Store.or(m, "fixedFntegral", "0"));
			double available = Double.parseDouble(Store.or(m, "availableIntegral", "0"));
			double byFixed = "1".equals(call.get("priority")) ? Math.min(fixed, total) : 0;
			if (available + 0.0001 < total - byFixed)
				throw new Answer("余额不足");
			Store.set(m, "fixedFntegral", money(fixed - byFixed));
			Store.set(m, "availableIntegral", money(available - (total - byFixed)));
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.optJSONObject(i);
				Store.set(o, "status", "1");
				Store.set(o, "paymentTime", now());
				JSONArray details = o.optJSONArray("details");
				for (int j = 0; j < details.length(); j++) {
					JSONObject g = StubServer.store.find("goods", "id", details.optJSONObject(j).optString("goodsId"));
					if (g != null)
						Store.set(g, "sale", String.valueOf(g.optInt("sale") + details.optJSONObject(j).optInt("amount")));
				}
			}
			return null;
		});
		// type "10" all, otherwise the orders in that status; newest first.
		routes.put("/order/getMyOrder.html", call -> {
			JSONArray mine = StubServer.store.where("orders", "userCode", call.member().optString("userCode"));
			JSONArray out = new JSONArray();
			String type = call.need("type");
			for (int i = mine.length() - 1; i >= 0; i--)
				if ("10".equals(type) || type.equals(mine.optJSONObject(i).optString("status")))
					out.put(view(mine.optJSONObject(i), false));
			return Store.page(out, call.page("pageIndex"), PAGE);
		});
		routes.put("/order/getMyOrderDetail.html", call -> view(order(call.member(), call.need("orderNo")), true));
		routes.put("/order/comfirmRecv.html", call -> {
			JSONObject o = order(call.member(), call.need("orderNo"));
			if (!"3".equals(o.optString("status")) && !"8".equals(o.optString("status")))
				throw new Answer("该订单不能确认收货");
			Store.set(o, "status", "2");
			Store.set(o, "receiveTime", now());
			return null;
		});
		routes.put("/order/returnBack.html", call -> {
			JSONObject o = order(call.member(), call.need("orderNo"));
			String remark = call.need("remark");
			if (!"1".equals(o.optString("status")) && !"3".equals(o.optString("status"))
					&& !"8".equals(o.optString("status")))
				throw new Answer("该订单不能申请退货");
			Store.set(o, "status", "9");
			Store.set(o, "backRemark", remark);
			Store.set(o, "backTime", now());
			return null;
		});
	}

	/** The member's cart lines the request names in cartId. */
	static JSONArray fromCart(Call call) throws Answer {
		JSONArray ids = Shopping.ids(call, "cartId"), lines = Cart.lines(call.member()), out = new JSONArray();
		for (int i = 0; i < lines.length(); i++)
			if (Shopping.contains(ids, lines.optJSONObject(i).optString("cartId")))
				out.put(lines.optJSONObject(i));
		if (out.length() == 0)
			throw new Answer("请选择商品");
		return out;
	}

	/** One line for a direct purchase, shaped like a cart line without a cartId. */
	static JSONArray fromGoods(Call call) throws Answer {
		JSONObject g = Shopping.goods(call.need("goodsId"));
		return new JSONArray().put(Store.row("cartId", "", "goodsId", g.optString("id"),
				"amount", String.valueOf(Shopping.amount(call.need("amount")))));
	}

	/** The lines grouped by shop, each line with the goods' fields: {shopId: {shopId, shopName, postage, details}}. */
	static Map<String, JSONObject> byShop(JSONArray lines) throws Answer {
		Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.optJSONObject(i);
			JSONObject g = Shopping.goods(line.optString("goodsId"));
			JSONObject shop = shops.get(g.optString("shopId"));
			if (shop == null) {
				JSONObject s = Shopping.shop(g.optString("shopId"));
				shops.put(g.optString("shopId"), shop = Store.row("shopId", s.optString("shopId"), "shopName",
						s.optString("name"), "postage", Store.or(s, "postage", "0.00"), "details", new JSONArray()));
			}
			shop.optJSONArray("details").put(Store.row("cartId", line.optString("cartId"), "goodsId", g.optString("id"),
					"price", g.optString("price"), "name", g.optString("name"), "picUrl", g.optString("logo"),
					"amount", line.optString("amount")));
		}
		return shops;
	}

	/** What the confirmation screen shows: the default address, the goods per shop and the total. */
	static JSONObject settle(JSONObject m, JSONArray lines) throws Answer {
		Map<String, JSONObject> shops = byShop(lines);
		double all = 0;
		for (JSONObject shop : shops.values())
			all += price(shop);
		JSONObject a = defaultAddress(m);
		return Store.row("address", a == null ? "" : place(a), "revName", a == null ? "" : a.optString("userName"),
				"mobile", a == null ? "" : a.optString("mobile"), "allPrice", money(all),
				"orderInfo", new JSONArray(shops.values()));
	}

	/** One unpaid order per shop; the stock goes down as the order is made. */
	static JSONObject commit(JSONObject m, Call call, JSONArray lines) throws Answer {
		String address = call.need("address"), name = call.need("revName"), mobile = call.need("mobile");
		Map<String, JSONObject> shops = byShop(lines);
		for (int i = 0; i < lines.length(); i++) {
			JSONObject g = Shopping.goods(lines.optJSONObject(i).optString("goodsId"));
			if (lines.optJSONObject(i).optInt("amount") > g.optInt("stock"))
				throw new Answer(g.optString("name") + "库存不足");
		}
		JSONArray orders = new JSONArray();
		for (JSONObject shop : shops.values()) {
			String id = StubServer.store.nextId();
			JSONObject o = Store.row("orderId", id, "orderNo", new SimpleDateFormat("yyyyMMdd", Locale.US)
					.format(new Date()) + id, "userCode", m.optString("userCode"), "shopId", shop.optString("shopId"),
					"status", "0", "createTime", now(), "price", money(price(shop)), "postage",
					shop.optString("postage"), "recvName", name, "mobile", mobile, "recvAddress", address,
					"remark", call.get("remark"), "details", new JSONArray());
			JSONArray details = shop.optJSONArray("details");
			for (int j = 0; j < details.length(); j++) {
				JSONObject d = details.optJSONObject(j);
				JSONObject g = Shopping.goods(d.optString("goodsId"));
				Store.set(g, "stock", String.valueOf(g.optInt("stock") - d.optInt("amount")));
				o.optJSONArray("details").put(Store.pick(d, "goodsId", "price", "name", "picUrl", "amount"));
			}
			StubServer.store.table("orders").put(o);
			orders.put(o);
		}
		return Store.row("allPrice", money(sum(orders)), "orderNoList", orderNos(orders));
	}

	/** The member's orders named in orderNo, each still unpaid. */
	static JSONArray unpaid(JSONObject m, Call call) throws Answer {
		JSONArray nos = Shopping.ids(call, "orderNo"), out = new JSONArray();
		for (int i = 0; i < nos.length(); i++) {
			JSONObject o = order(m, nos.optString(i));
			if (!"0".equals(o.optString("status")))
				throw new Answer("订单已支付");
			out.put(o);
		}
		return out;
	}

	static JSONObject order(JSONObject m, String orderNo) throws Answer {
		JSONObject o = StubServer.store.find("orders", "orderNo", orderNo);
		if (o == null || !o.optString("userCode").equals(m.optString("userCode")))
			throw new Answer("订单不存在");
		return o;
	}

	/** An order as the lists (ShopOrder) or the detail screen (ShopOrderDetail) read it. */
	static JSONObject view(JSONObject o, boolean detail) {
		JSONObject shop = StubServer.store.find("shops", "shopId", o.optString("shopId"));
		JSONObject out = detail ? Store.pick(o, "shopId", "orderId", "orderNo", "status", "createTime", "price",
				"postage", "paymentTime", "sendTime", "receiveTime", "remark", "backRemark", "backTime", "dealTime",
				"dealRemak", "expressName", "expressNo", "mobile", "recvName", "recvAddress")
				: Store.pick(o, "shopId", "orderId", "orderNo", "status", "createTime", "price", "postage");
		Store.set(out, "shopName", shop == null ? "" : shop.optString("name"));
		Store.set(out, "statusStr", STATUS.containsKey(o.optString("status")) ? STATUS.get(o.optString("status")) : "");
		return Store.set(out, "details", Store.pick(o.optJSONArray("details"), "goodsId", "price", "name", "picUrl",
				"amount"));
	}

	static JSONObject defaultAddress(JSONObject m) {
		JSONArray mine = StubServer.store.where("addresses", "userCode", m.optString("userCode"));
		for (int i = 0; i < mine.length(); i++)
			if ("1".equals(mine.optJSONObject(i).optString("defaultTag")))
				return mine.optJSONObject(i);
		return mine.optJSONObject(0);
	}

	/** The address line the picker sends back: province-city-area-address. */
	static String place(JSONObject a) {
		return a.optString("province") + "-" + a.optString("city") + "-" + a.optString("area") + "-"
				+ a.optString("address");
	}

	/** A shop group's goods and postage. */
	static double price(JSONObject shop) {
		double p = shop.optDouble("postage", 0);
		JSONArray details = shop.optJSONArray("details");
		for (int i = 0; i < details.length(); i++)
			p += details.optJSONObject(i).optDouble("price", 0) * details.optJSONObject(i).optInt("amount");
		return p;
	}

	static double sum(JSONArray orders) {
		double p = 0;
		for (int i = 0; i < orders.length(); i++)
			p += orders.optJSONObject(i).optDouble("price", 0);
		return p;
	}

	static JSONArray orderNos(JSONArray orders) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < orders.length(); i++)
			out.put(orders.optJSONObject(i).optString("orderNo"));
		return out;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}

/*
 * Part of the backend stand-in: hotel booking. Tables: hotelCities (the hot cities), hotels (each
 * in a city, with its images and texts), hotelRooms (each of a hotel, with its images and price
 * plans {id, price, rate}), hotelOrders (a member's bookings). Order status: 0 unpaid, 1 paid,
 * 2 done, 5 withdrawal asked, 6/7 withdrawn/refused, -1 cancelled; the lists take "-1" for all.
 * Paying moves the order's price from the member's availableIntegral after the payment password.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class Hotel {
	/** HotelListActivity takes a page shorter than this as the last one. */
	static final int HOTEL_PAGE = 25;
	/** The order list fragments take a page shorter than this as the last one. */
	static final int ORDER_PAGE = 10;
	static final long DAY = 24L * 3600 * 1000;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/hotel/getHotCityList.html", call -> Store.pick(StubServer.store.table("hotelCities"),
				"cityId", "cityName"));
		routes.put("/hotel/getHotelList.html", call -> {
			String word = call.get("hotelName").toLowerCase();
			JSONArray found = new JSONArray();
			JSONArray inCity = StubServer.store.where("hotels", "cityId", call.get("cityId"));
			for (int i = 0; i < inCity.length(); i++) {
				JSONObject h = inCity.optJSONObject(i);
				if (h.optString("cnName").toLowerCase().contains(word) || h.optString("enName").toLowerCase().contains(word))
					found.put(h);
			}
			JSONArray page = Store.page(found, call.page("pageIndex"), HOTEL_PAGE), out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject h = page.optJSONObject(i);
				JSONObject row = Store.pick(h, "hotelId", "cnName", "enName", "star", "longitude", "latitude",
						"address", "phone");
				Store.set(row, "mainImg", h.optJSONArray("images").optString(0));
				Store.set(row, "lowestPice", lowest(StubServer.store.where("hotelRooms", "hotelId", h.optString("hotelId"))));
				Store.set(row, "itemCount", String.valueOf(found.length()));
				out.put(row);
			}
			return out;
		});
		routes.put("/hotel/getHotelInfo.html", call -> {
			JSONObject h = hotel(call.get("hotelId"));
			JSONObject data = Store.pick(h, "phone", "hotelInfo", "hotelFacilities", "hotelPolicy", "hotelTraffic", "remark");
			Store.set(data, "mainImg", h.optJSONArray("images"));
			JSONArray rooms = StubServer.store.where("hotelRooms", "hotelId", h.optString("hotelId")), list = new JSONArray();
			for (int i = 0; i < rooms.length(); i++)
				list.put(Store.row("roomId", rooms.optJSONObject(i).optString("roomId"),
						"roomName", rooms.optJSONObject(i).optString("roomName"),
						"mainImg", rooms.optJSONObject(i).optJSONArray("images").optString(0),
						"roomPrice", lowest(new JSONArray().put(rooms.optJSONObject(i)))));
			return Store.set(data, "roomList", list);
		});
		routes.put("/hotel/getRoomList.html", call -> {
			JSONArray rooms = StubServer.store.where("hotelRooms", "hotelId", hotel(call.get("hotelId")).optString("hotelId"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < rooms.length(); i++) {
				JSONObject r = rooms.optJSONObject(i);
				JSONObject row = Store.pick(r, "hotelId", "roomId", "roomName", "acreage", "guestNumber");
				Store.set(row, "mainImg", r.optJSONArray("images").optString(0));
				Store.set(row, "addBed", r.optBoolean("addBed"));
				Store.set(row, "roomPrice", lowest(new JSONArray().put(r)));
				Store.set(row, "startTime", millis(r.optString("startTime")));
				Store.set(row, "endTime", millis(r.optString("endTime")));
				out.put(row);
			}
			return out;
		});
		routes.put("/hotel/getRoomInfo.html", call -> {
			JSONObject r = room(call.get("hotelId"), call.get("roomId"));
			JSONObject data = Store.pick(r, "roomName", "acreage", "floor", "roomFacilities", "mediaTechnologies");
			Store.set(data, "mainImg", r.optJSONArray("images"));
			Store.set(data, "startTime", millis(r.optString("startTime")));
			return Store.set(data, "endTime", millis(r.optString("endTime")));
		});
		routes.put("/hotel/fillOrder.html", call -> {
			JSONObject m = call.member();
			JSONObject r = room(call.get("hotelId"), call.get("roomId"));
			return Store.row("hotelName", hotel(r.optString("hotelId")).optString("cnName"),
					"roomName", r.optString("roomName"), "breakfastTag", r.optString("breakfastTag"),
					"mobile", m.optString("mobile"), "prices", Store.pick(r.optJSONArray("prices"), "id", "price", "rate"));
		});
		routes.put("/hotel/commitOrder.html", call -> commit(call, call.member()));
		routes.put("/hotel/getOrderList.html", call -> {
			String status = call.get("status");
			JSONArray mine = StubServer.store.where("hotelOrders", "userCode", call.member().optString("userCode"));
			JSONArray found = new JSONArray();
			for (int i = mine.length() - 1; i >= 0; i--)
				if ("-1".equals(status) || status.equals(mine.optJSONObject(i).optString("status")))
					found.put(mine.optJSONObject(i));
			JSONArray page = Store.page(found, call.page("pageIndex"), ORDER_PAGE), out = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				JSONObject o = page.optJSONObject(i);
				JSONObject r = StubServer.store.find("hotelRooms", "roomId", o.optString("roomId"));
				JSONObject row = Store.pick(o, "orderId", "rate", "roomCount", "inTime", "leaveTime", "price", "status");
				Store.set(row, "hotelName", hotel(o.optString("hotelId")).optString("cnName"));
				Store.set(row, "roomName", r.optString("roomName"));
				Store.set(row, "bedType", r.optString("bedType"));
				Store.set(row, "breakfastTag", r.optString("breakfastTag"));
				Store.set(row, "itemCount", found.length());
				out.put(row);
			}
			return out;
		});
		routes.put("/hotel/getOrderInfo.html", call -> {
			JSONObject o = order(call);
			JSONObject r = StubServer.store.find("hotelRooms", "roomId", o.optString("roomId"));
			// The detail screen reads the order number under "ordrNo".
			return Store.row("hotelName", hotel(o.optString("hotelId")).optString("cnName"),
					"roomName", r.optString("roomName"), "roomCount", o.optString("roomCount"),
					"createTime", o.optString("createTime"), "orderPrice", o.optString("price"),
					"ordrNo", o.optString("orderNo"), "orderStatus", o.optString("status"));
		});
		routes.put("/hotel/getPaymentResult.html", call -> {
			JSONObject m = call.member();
			JSONObject o = order(call);
			if (!"0".equals(o.optString("status")))
				throw new Answer("订单不是待付款状态");
			if (!Store.or(m, "payPassword", "").equals(call.need("password")))
				throw new Answer("支付密码错误");
			BigDecimal price = new BigDecimal(o.optString("price"));
			BigDecimal have = new BigDecimal(Store.or(m, "availableIntegral", "0.00"));
			if (have.compareTo(price) < 0)
				throw new Answer("可用积分不足");
			Store.set(m, "availableIntegral", have.subtract(price).setScale(2).toPlainString());
			Store.set(o, "status", "1");
			return null;
		});
		routes.put("/hotel/withdrawOrder.html", call -> {
			JSONObject o = order(call);
			if (!"1".equals(o.optString("status")))
				throw new Answer("只有已付款的订单可以申请退订");
			Store.set(o, "remark", call.need("remark"));
			Store.set(o, "status", "5");
			return null;
		});
	}

	/** Books a room: the nights between the dates times the rooms times the chosen plan's price. */
	static Object commit(Call call, JSONObject m) throws Answer {
		JSONObject r = room(call.get("hotelId"), call.get("roomId"));
		JSONObject plan = null;
		JSONArray prices = r.optJSONArray("prices");
		for (int i = 0; i < prices.length(); i++)
			if (prices.optJSONObject(i).optString("id").equals(call.get("priceId")))
				plan = prices.optJSONObject(i);
		if (plan == null)
			throw new Answer("请选择价格方案");
		long in = number(call.need("inTime")), leave = number(call.need("leaveTime"));
		long nights = (leave - in) / DAY;
		if (nights < 1)
			throw new Answer("离店日期须晚于入店日期");
		long rooms = number(call.need("roomNumber"));
		if (rooms < 1)
			throw new Answer("房间数量须大于0");
		String id = StubServer.store.nextId();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject o = Store.row("orderId", id, "userCode", m.optString("userCode"),
				"orderNo", "HT" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
				"hotelId", r.optString("hotelId"), "roomId", r.optString("roomId"), "priceId", plan.optString("id"),
				"inTime", day.format(new Date(in)), "leaveTime", day.format(new Date(leave)),
				"latestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(number(call.need("latestTime")))),
				"roomCount", String.valueOf(rooms), "guestName", call.need("guestName"),
				"guestNumber", call.need("guestNumber"), "mobile", call.need("mobile"),
				"price", new BigDecimal(plan.optString("price")).multiply(BigDecimal.valueOf(rooms * nights))
						.setScale(2).toPlainString(),
				"rate", plan.optString("rate"), "status", "0",
				"createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "remark", "");
		StubServer.store.table("hotelOrders").put(o);
		return Store.row("orderId", id);
	}

	static JSONObject hotel(String hotelId) throws Answer {
		JSONObject h = StubServer.store.find("hotels", "hotelId", hotelId);
		if (h == null)
			throw new Answer("酒店不存在");
		return h;
	}

	static JSONObject room(String hotelId, String roomId) throws Answer {
		JSONObject r = StubServer.store.find("hotelRooms", "roomId", roomId);
		if (r == null || !r.optString("hotelId").equals(hotelId))
			throw new Answer("房型不存在");
		return r;
	}

	/** The member's own order named by orderId. */
	static JSONObject order(Call call) throws Answer {
		JSONObject o = StubServer.store.find("hotelOrders", "orderId", call.get("orderId"));
		if (o == null || !o.optString("userCode").equals(call.member().optString("userCode")))
			throw new Answer("订单不存在");
		return o;
	}

	/** The lowest plan price over the rooms, "" when there is none. */
	static String lowest(JSONArray rooms) {
		BigDecimal low = null;
		for (int i = 0; i < rooms.length(); i++) {
			JSONArray prices = rooms.optJSONObject(i).optJSONArray("prices");
			for (int j = 0; prices != null && j < prices.length(); j++) {
				BigDecimal p = new BigDecimal(prices.optJSONObject(j).optString("price"));
				low = low == null || p.compareTo(low) < 0 ? p : low;
			}
		}
		return low == null ? "" : low.setScale(2).toPlainString();
	}

	/** A stored "yyyy-MM-dd HH:mm:ss" as the milliseconds the room screen formats, "" for none. */
	static String millis(String time) {
		try {
			return time.isEmpty() ? "" : String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static long number(String v) throws Answer {
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new Answer("参数格式错误");
		}
	}
}

/*
 * Part of the backend stand-in: points red packets sent in a chat. Table redPackages holds each
 * packet {packageId, sendId, revId (the friend or the group), conversationType (PRIVATE|GROUP),
 * totalAmount, leftAmount, packageCount, leftPackageCount, remark}; table redGrabs one row
 * {packageId, userId, amount, revDate} per grab. Points move on the members' availableIntegral;
 * each grab takes an equal share of what is left.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class RedPackets {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/redpackage/sendRedPackage.html", call -> {
			JSONObject me = call.member();
			String type = call.need("packageType"), revId = call.need("revId");
			if ("PRIVATE".equals(type))
				Friends.other(revId);
			else if (!"GROUP".equals(type) || ImGroups.member(ImGroups.group(revId), me.optString("userCode")) == null)
				throw new Answer("您不在该群中");
			BigDecimal amount = number(call.need("totalAmount"), "积分");
			int count = number(call.need("packageCount"), "红包个数").intValue();
			if (amount.signum() <= 0 || count < 1 || amount.compareTo(new BigDecimal("0.01").multiply(new BigDecimal(count))) < 0)
				throw new Answer("每个红包至少0.01积分");
			BigDecimal balance = new BigDecimal(Store.or(me, "availableIntegral", "0.00"));
			if (balance.compareTo(amount) < 0)
				throw new Answer("可用积分不足");
			Store.set(me, "availableIntegral", balance.subtract(amount).setScale(2).toPlainString());
			String id = StubServer.store.nextId();
			String total = amount.setScale(2, RoundingMode.DOWN).toPlainString();
			StubServer.store.table("redPackages").put(Store.row("packageId", id, "sendId", me.optString("userCode"),
					"revId", revId, "conversationType", type, "totalAmount", total, "leftAmount", total,
					"packageCount", String.valueOf(count), "leftPackageCount", String.valueOf(count), "remark", call.get("remark")));
			return Store.row("packageId", Integer.parseInt(id));
		});
		routes.put("/redpackage/getRedPackageStatus.html", call -> {
			JSONObject me = call.member();
			JSONObject p = packet(call);
			boolean mine = grab(p, me.optString("userCode")) != null;
			if ("PRIVATE".equals(p.optString("conversationType")) && p.optString("sendId").equals(me.optString("userCode"))) {
				if (p.optInt("leftPackageCount") > 0)
					throw new Answer("非法操作");
				mine = true;
			}
			// "2": nothing to grab here, see the detail; "1": can be opened.
			return Store.row("status", mine || p.optInt("leftPackageCount") == 0 ? "2" : "1");
		});
		routes.put("/redpackage/grabRedPackage.html", call -> {
			JSONObject me = call.member();
			JSONObject p = packet(call);
			String userCode = me.optString("userCode");
			if ("PRIVATE".equals(p.optString("conversationType")) && !p.optString("revId").equals(userCode))
				throw new Answer("非法操作");
			if ("GROUP".equals(p.optString("conversationType")) && ImGroups.member(ImGroups.group(p.optString("revId")), userCode) == null)
				throw new Answer("您不在该群中");
			if (grab(p, userCode) != null)
				throw new Answer("您已领取过该红包");
			int left = p.optInt("leftPackageCount");
			if (left == 0)
				throw new Answer("红包已被抢完");
			BigDecimal leftAmount = new BigDecimal(p.optString("leftAmount"));
			BigDecimal share = left == 1 ? leftAmount : leftAmount.divide(new BigDecimal(left), 2, RoundingMode.DOWN);
			Store.set(p, "leftAmount", leftAmount.subtract(share).toPlainString());
			Store.set(p, "leftPackageCount", String.valueOf(left - 1));
			Store.set(me, "availableIntegral", new BigDecimal(Store.or(me, "availableIntegral", "0.00")).add(share).setScale(2).toPlainString());
			StubServer.store.table("redGrabs").put(Store.row("packageId", p.optString("packageId"), "userId", userCode,
					"amount", share.toPlainString(), "revDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return head(p, me);
		});
		routes.put("/redpackage/getPackageDetailById.html", call -> head(packet(call), call.member()));
		routes.put("/redpackage/getPackageDetail.html", call -> {
			call.member();
			return Store.page(records(StubServer.store.where("redGrabs", "packageId", packet(call).optString("packageId"))),
					call.page("pageIndex"), 20);
		});
		routes.put("/redpackage/getMyPackageDetail.html", call -> {
			JSONArray mine = StubServer.store.where("redGrabs", "userId", call.member().optString("userCode")), newest = new JSONArray();
			for (int i = mine.length() - 1; i >= 0; i--)
				newest.put(mine.opt(i));
			return Store.page(records(newest), call.page("pageIndex"), 20);
		});
	}

	static BigDecimal number(String text, String what) throws Answer {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw new Answer(what + "格式错误");
		}
	}

	static JSONObject packet(Call call) throws Answer {
		JSONObject p = StubServer.store.find("redPackages", "packageId", call.need("packageId"));
		if (p == null)
			throw new Answer("红包不存在");
		return p;
	}

	static JSONObject grab(JSONObject p, String userCode) {
		JSONArray rows = StubServer.store.where("redGrabs", "packageId", p.optString("packageId"));
		for (int i = 0; i < rows.length(); i++)
			if (rows.optJSONObject(i).optString("userId").equals(userCode))
				return rows.optJSONObject(i);
		return null;
	}

	static JSONArray records(JSONArray grabs) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < grabs.length(); i++) {
			JSONObject g = grabs.optJSONObject(i);
			JSONObject m = StubServer.store.find("members", "userCode", g.optString("userId"));
			JSONObject o = Store.pick(g, "userId", "amount", "packageId", "revDate");
			Store.set(o, "userName", m == null ? "" : Friends.name(m));
			out.put(Store.set(o, "userHeadUrl", m == null ? "" : m.optString("headImg")));
		}
		return out;
	}

	/**
	 * The header the detail screen reads. Its packageType is the screen's: "0" a private packet,
	 * "2" one shared equally (every group packet here).
	 */
	static JSONObject head(JSONObject p, JSONObject me) {
		JSONObject o = Store.pick(p, "packageId", "revId", "totalAmount", "leftAmount", "remark", "sendId");
		JSONObject s = StubServer.store.find("members", "userCode", p.optString("sendId"));
		JSONObject g = grab(p, me.optString("userCode"));
		int count = p.optInt("packageCount"), left = p.optInt("leftPackageCount");
		Store.set(o, "packageType", "PRIVATE".equals(p.optString("conversationType")) ? "0" : "2");
		Store.set(o, "packageCount", count);
		Store.set(o, "leftPackageCount", left);
		Store.set(o, "sendName", s == null ? "" : Friends.name(s));
		Store.set(o, "sendHeadUrl", s == null ? "" : s.optString("headImg"));
		Store.set(o, "revTag", g == null ? "0" : "1");
		Store.set(o, "revAmount", g == null ? "0.00" : g.optString("amount"));
		Store.set(o, "invalidTag", "0");
		return Store.set(o, "packageDetail", (count - left) + "/" + count);
	}
}

/*
 * Part of the backend stand-in: the member's point balances other than the cash balance, each a
 * field of the members row (fixedFntegral, consumptionIntegral, machIntegral, ...), and their
 * records in table walletLog (see Wallet). fixPriority "1" means fixed points are used first.
 * Consumption coupons: table conIntBatches {id, title, startTime, status (1 open, 2 paused,
 * 3 expired)}, table conIntOffers {id, batchId, rankId (the rank that may apply), levelName,
 * title, price, limitCount (per member), leftAmount, imagePath, remark}, and the applications in
 * table conIntApplies {userCode, offerId, amount}; applying pays price x amount in consumption
 * points.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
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

		// ConIntDetailActivity asks for the batches by page, IntegralListDetailActivity for one offer by id.
		routes.put("/consumptionintegral/getConsumptionIntegralDetail.html", call -> {
			JSONObject m = call.member();
			if (call.get("id").isEmpty())
				return Store.pick(Store.page(StubServer.store.table("conIntBatches"), call.page("pageIndex"), 25),
						"id", "title", "startTime", "status");
			JSONObject offer = offer(call.get("id"));
			return Store.set(Store.pick(offer, "imagePath", "levelName", "title", "price", "limitCount",
					"leftAmount", "remark"), "buyTag", Member.rankId(m).equals(offer.optString("rankId")) ? "1" : "0");
		});
		routes.put("/consumptionintegral/getConsumptionIntegralList.html", call -> {
			call.member();
			return Store.pick(Store.page(StubServer.store.where("conIntOffers", "batchId", call.need("id")),
					call.page("pageIndex"), 25), "id", "imagePath", "levelName", "price", "leftAmount");
		});
		routes.put("/consumptionintegral/applyConsumptionIntegral.html", call -> {
			JSONObject m = call.member();
			JSONObject offer = offer(call.need("id"));
			BigDecimal amount = Wallet.amount(call, "amount");
			JSONObject batch = StubServer.store.find("conIntBatches", "id", offer.optString("batchId"));
			if (batch == null || !"1".equals(batch.optString("status")))
				throw new Answer("该批次暂不开放申请");
			if (!Member.rankId(m).equals(offer.optString("rankId")))
				throw new Answer("仅限" + offer.optString("levelName") + "申请");
			if (amount.stripTrailingZeros().scale() > 0)
				throw new Answer("请输入正确的数量");
			int count = amount.intValue(), applied = 0;
			JSONArray mine = StubServer.store.where("conIntApplies", "userCode", m.optString("userCode"));
			for (int i = 0; i < mine.length(); i++)
				if (mine.optJSONObject(i).optString("offerId").equals(offer.optString("id")))
					applied += mine.optJSONObject(i).optInt("amount");
			if (applied + count > offer.optInt("limitCount"))
				throw new Answer("超过限申请份数");
			if (count > offer.optInt("leftAmount"))
				throw new Answer("剩余数量为" + offer.optInt("leftAmount"));
			Wallet.checkPassword(m, call);
			BigDecimal cost = new BigDecimal(offer.optString("price")).multiply(amount);
			Wallet.take(m, "consumptionIntegral", cost);
			Store.set(offer, "leftAmount", String.valueOf(offer.optInt("leftAmount") - count));
			StubServer.store.table("conIntApplies").put(Store.row("userCode", m.optString("userCode"),
					"offerId", offer.optString("id"), "amount", String.valueOf(count)));
			Wallet.log(m, "consumptionIntegral", cost.negate(), "申领" + offer.optString("title") + count + "份", "0");
			return null;
		});

		routes.put("/consumptionintegral/getConsumptionIntegralInfo.html", call ->
				Wallet.records(call, "consumptionIntegral", 20, "amount", "optType", "remark", "optTime"));
		routes.put("/mchintegral/getMchIntegralList.html", call ->
				Wallet.records(call, "machIntegral", 20, "amount", "optType", "remark", "optTime"));
		routes.put("/consumptionintegral/consumptionIntegralChangeInto.html", call ->
				move(call, "count", "availableIntegral", "consumptionIntegral"));
		routes.put("/consumptionintegral/consumptionIntegralChangeOut.html", call ->
				move(call, "count", "consumptionIntegral", "availableIntegral"));
		routes.put("/mchintegral/transferAvailableIntegral.html", call ->
				move(call, "amount", "machIntegral", "availableIntegral"));
		routes.put("/mchintegral/applyMchWithdrawals.html", call -> {
			JSONObject m = call.member();
			BigDecimal amount = Wallet.amount(call, "amount");
			Wallet.checkPassword(m, call);
			Wallet.take(m, "machIntegral", amount);
			Wallet.log(m, "machIntegral", amount.negate(), "商户积分提现", "0");
			return null;
		});
		routes.put("/member/getMemberAccount.html", call -> Store.row(
				"availableIntegral", Store.or(call.member(), "availableIntegral", "0.00"),
				"consumptionIntegral", Store.or(call.member(), "consumptionIntegral", "0.00"),
				"machIntegral", Store.or(call.member(), "machIntegral", "0.00")));
	}

	static JSONObject offer(String id) throws Answer {
		JSONObject offer = StubServer.store.find("conIntOffers", "id", id);
		if (offer == null)
			throw new Answer("该商品不存在");
		return offer;
	}

	static final Map<String, String> NAMES = new java.util.HashMap<String, String>();
	static {
		NAMES.put("availableIntegral", "可用积分");
		NAMES.put("consumptionIntegral", "消费积分");
		NAMES.put("machIntegral", "商户积分");
	}

	/** Moves the amount under key from one balance of the member to another, both recorded. */
	static Object move(Call call, String key, String from, String to) throws Answer {
		JSONObject m = call.member();
		BigDecimal amount = Wallet.amount(call, key);
		Wallet.checkPassword(m, call);
		Wallet.take(m, from, amount);
		Wallet.add(m, to, amount);
		Wallet.log(m, from, amount.negate(), "转出至" + NAMES.get(to), "0");
		Wallet.log(m, to, amount, "由" + NAMES.get(from) + "转入", "1");
		return null;
	}
}

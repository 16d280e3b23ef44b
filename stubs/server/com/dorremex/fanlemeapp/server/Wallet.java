/*
 * Part of the backend stand-in: the member's balance (availableIntegral on the members row):
 * withdrawal to the bound card, transfer to another member, and the records of both. Moves
 * check the payment password and the balance. Table walletLog holds every points record,
 * {userCode, kind, amount, remark, optTime, optType}, kind naming the balance it moved;
 * table withdrawals {userCode, amount, remark, optTime, status} (0 pending, as the list shows it).
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class Wallet {
	static void register(Map<String, StubServer.Endpoint> routes) {
		// The bank card is what BandBankCarActivity binds (bank, cardNo); the name, the member's.
		routes.put("/prepaidTransfer/getWithdrawalsInfo.html", call -> {
			JSONObject m = call.member();
			return Store.row("amount", Store.or(m, "availableIntegral", "0.00"), "name", m.optString("name"),
					"cardName", m.optString("bank"), "cardNumber", m.optString("cardNo"));
		});
		routes.put("/prepaidTransfer/applyWithdrawals.html", call -> {
			JSONObject m = call.member();
			BigDecimal amount = amount(call, "amount");
			checkPassword(m, call);
			take(m, "availableIntegral", amount);
			StubServer.store.table("withdrawals").put(Store.row("userCode", m.optString("userCode"),
					"amount", amount.setScale(2).toPlainString(), "remark", "提现", "optTime", now(), "status", "0"));
			log(m, "availableIntegral", amount.negate(), "提现", "0");
			return null;
		});
		routes.put("/prepaidTransfer/getWithdrawalsList.html", call -> Store.pick(Store.page(newest(
				StubServer.store.where("withdrawals", "userCode", call.member().optString("userCode"))),
				call.page("pageIndex"), 25), "amount", "remark", "optTime", "status"));
		routes.put("/prepaidTransfer/transferAccounts.html", call -> {
			JSONObject m = call.member();
			JSONObject to = StubServer.store.find("members", "mobile", call.need("mobile"));
			if (to == null || to == m)
				throw new Answer("对方账号不存在");
			BigDecimal amount = amount(call, "amount");
			checkPassword(m, call);
			take(m, "availableIntegral", amount);
			add(to, "availableIntegral", amount);
			log(m, "availableIntegral", amount.negate(), "转账给" + to.optString("mobile"), "0");
			log(to, "availableIntegral", amount, "收到" + m.optString("mobile") + "转账", "1");
			return Store.row("availableIntegral", m.optString("availableIntegral"));
		});
		routes.put("/prepaidTransfer/getIntegralTransactionInfo.html", call ->
				records(call, "availableIntegral", 20, "amount", "remark", "optTime"));
	}

	/** A positive amount from the request. */
	static BigDecimal amount(Call call, String key) throws Answer {
		try {
			BigDecimal a = new BigDecimal(call.need(key));
			if (a.signum() > 0 && a.scale() <= 2)
				return a;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Answer("请输入正确的数量");
	}

	/** The payment password the request carries must be the member's. */
	static void checkPassword(JSONObject m, Call call) throws Answer {
		String pay = m.optString("payPassword");
		if (pay.isEmpty())
			throw new Answer("请设置支付密码");
		if (!pay.equals(call.need("password")))
			throw new Answer("交易密码错误");
	}

	static BigDecimal balance(JSONObject m, String key) {
		return new BigDecimal(Store.or(m, key, "0"));
	}

	static void take(JSONObject m, String key, BigDecimal amount) throws Answer {
		BigDecimal left = balance(m, key).subtract(amount);
		if (left.signum() < 0)
			throw new Answer("余额不足");
		Store.set(m, key, left.setScale(2).toPlainString());
	}

	static void add(JSONObject m, String key, BigDecimal amount) {
		Store.set(m, key, balance(m, key).add(amount).setScale(2).toPlainString());
	}

	/** A record of a move of the member's balance kind; optType 1 in, 0 out. */
	static void log(JSONObject m, String kind, BigDecimal amount, String remark, String optType) {
		StubServer.store.table("walletLog").put(Store.row("userCode", m.optString("userCode"), "kind", kind,
				"amount", (amount.signum() > 0 ? "+" : "") + amount.setScale(2).toPlainString(), "remark", remark,
				"optTime", now(), "optType", optType));
	}

	/** One page of the member's records of kind, newest first, with the keys the screen reads. */
	static JSONArray records(Call call, String kind, int size, String... keys) throws Answer {
		JSONArray mine = new JSONArray();
		JSONArray all = StubServer.store.where("walletLog", "userCode", call.member().optString("userCode"));
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString("kind").equals(kind))
				mine.put(all.optJSONObject(i));
		return Store.pick(Store.page(newest(mine), call.page("pageIndex"), size), keys);
	}

	static JSONArray newest(JSONArray rows) {
		JSONArray out = new JSONArray();
		for (int i = rows.length() - 1; i >= 0; i--)
			out.put(rows.opt(i));
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

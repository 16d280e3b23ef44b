/*
 * Part of the backend stand-in: the welfare projects (/cmnweal). Tables: welfareProjects (the
 * project and its config), welfareAccounts (a member's hearts in a project, {userCode, projectId,
 * balance}; no row = 0), heartRecords (the moves of those hearts), partnerRecords (a member's
 * partner units, ranked in the project's order; "redeemed" once exchanged for points) and
 * partnerIncomes (what each unit earned). Points are the member's availableIntegral.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

final class Welfare {
	static final int PAGE = 20;

	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/cmnweal/projectList.html", call -> {
			JSONObject m = call.member();
			JSONArray out = new JSONArray(), projects = StubServer.store.table("welfareProjects");
			for (int i = 0; i < projects.length(); i++) {
				JSONObject p = projects.optJSONObject(i);
				out.put(Store.row("id", p.optString("id"), "logo", p.optString("logo"), "name", p.optString("name"),
						"balance", balance(m, p).toPlainString(), "partner", String.valueOf(held(m, p).size())));
			}
			return out;
		});
		routes.put("/cmnweal/projectConfig.html", call -> {
			call.member();
			return Store.pick(project(call), "accountAlias", "partnerAlias", "partnerDaily", "partnerRatio",
					"exchangeCharge");
		});
		routes.put("/cmnweal/projectAccount.html", call -> {
			JSONObject m = call.member(), p = project(call);
			List<JSONObject> held = held(m, p);
			BigDecimal income = BigDecimal.ZERO;
			for (JSONObject r : held)
				income = income.add(income(r));
			return Store.row("balance", balance(m, p).toPlainString(), "partner", String.valueOf(held.size()),
					"income", money(income));
		});
		// The heart records, newest first.
		routes.put("/cmnweal/projectAccountDetail.html", call -> {
			JSONObject m = call.member(), p = project(call);
			JSONArray rows = mine("heartRecords", m, p);
			return Store.pick(Store.page(newest(rows), call.page("pageIndex"), PAGE), "id", "title", "time",
					"amount", "type");
		});
		// Hearts to points: the exchange charge is kept back.
		routes.put("/cmnweal/rechargeAccount.html", call -> {
			JSONObject m = call.member(), p = project(call);
			BigDecimal amount = amount(call);
			payPassword(m, call);
			BigDecimal hearts = balance(m, p);
			if (hearts.compareTo(amount) < 0)
				throw new Answer(p.optString("accountAlias") + "不足");
			BigDecimal points = amount.multiply(BigDecimal.ONE.subtract(new BigDecimal(p.optString("exchangeCharge"))));
			setBalance(m, p, hearts.subtract(amount));
			Store.set(m, "availableIntegral", money(integral(m).add(points)));
			heartRecord(m, p, p.optString("accountAlias") + "兑换积分", "-" + amount.toPlainString(), "0");
			return exchanged(m, p);
		});
		// Points to hearts, one for one.
		routes.put("/cmnweal/exchangeIntegral.html", call -> {
			JSONObject m = call.member(), p = project(call);
			BigDecimal amount = amount(call);
			payPassword(m, call);
			if (integral(m).compareTo(amount) < 0)
				throw new Answer("可用积分不足");
			Store.set(m, "availableIntegral", money(integral(m).subtract(amount)));
			setBalance(m, p, balance(m, p).add(amount));
			heartRecord(m, p, "积分兑换" + p.optString("accountAlias"), "+" + amount.toPlainString(), "1");
			return exchanged(m, p);
		});
		routes.put("/cmnweal/getPartnerRecords.html", call -> {
			JSONObject m = call.member(), p = project(call);
			JSONArray rows = new JSONArray();
			for (JSONObject r : held(m, p))
				rows.put(Store.row("id", r.optString("id"), "title", r.optString("title"), "time", r.optString("time"),
						"income", money(income(r)), "rank", r.optString("rank")));
			return Store.page(rows, call.page("pageIndex"), PAGE);
		});
		routes.put("/cmnweal/getPartnerNumber.html", call -> {
			JSONObject m = call.member();
			return Store.row("number", String.valueOf(held(m, project(call)).size()));
		});
		// Hearts to partner units: partnerRatio hearts each, at most partnerDaily a day.
		routes.put("/cmnweal/convertToPartner.html", call -> {
			JSONObject m = call.member(), p = project(call);
			int number;
			try {
				number = Integer.parseInt(call.need("number"));
			} catch (NumberFormatException e) {
				number = 0;
			}
			if (number <= 0)
				throw new Answer("兑换数量不正确");
			payPassword(m, call);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			int done = 0;
			JSONArray mine = mine("partnerRecords", m, p);
			for (int i = 0; i < mine.length(); i++)
				if (mine.optJSONObject(i).optString("time").startsWith(today))
					done++;
			if (done + number > Integer.parseInt(p.optString("partnerDaily")))
				throw new Answer("超出今天可兑换数量");
			BigDecimal cost = new BigDecimal(p.optString("partnerRatio")).multiply(new BigDecimal(number));
			BigDecimal hearts = balance(m, p);
			if (hearts.compareTo(cost) < 0)
				throw new Answer(p.optString("accountAlias") + "不足");
			setBalance(m, p, hearts.subtract(cost));
			int rank = StubServer.store.where("partnerRecords", "projectId", p.optString("id")).length();
			for (int i = 1; i <= number; i++)
				StubServer.store.table("partnerRecords").put(Store.row("id", StubServer.store.nextId(),
						"userCode", m.optString("userCode"), "projectId", p.optString("id"),
						"title", p.optString("partnerAlias"), "time", now(), "rank", String.valueOf(rank + i)));
			heartRecord(m, p, "兑换" + p.optString("partnerAlias"), "-" + cost.toPlainString(), "0");
			return Store.row("blance", balance(m, p).toPlainString(), "number", String.valueOf(held(m, p).size()));
		});
		// Held units ("a,b", or "-1" for all) to points: their income is paid out and they end.
		routes.put("/cmnweal/exchangePartnerToIntegral.html", call -> {
			JSONObject m = call.member(), p = project(call);
			List<String> ids = java.util.Arrays.asList(call.need("idSeq").split(","));
			payPassword(m, call);
			BigDecimal sum = BigDecimal.ZERO;
			List<JSONObject> chosen = new ArrayList<JSONObject>();
			for (JSONObject r : held(m, p))
				if (ids.contains("-1") || ids.contains(r.optString("id"))) {
					chosen.add(r);
					sum = sum.add(income(r));
				}
			if (chosen.isEmpty())
				throw new Answer("没有可兑换的" + p.optString("partnerAlias"));
			for (JSONObject r : chosen)
				Store.set(r, "redeemed", "1");
			Store.set(m, "availableIntegral", money(integral(m).add(sum)));
			return null;
		});
		routes.put("/cmnweal/getPartnerIncome.html", call -> Store.row("income", money(income(record(call)))));
		routes.put("/cmnweal/getPartnerIncomeDetail.html", call -> {
			JSONArray rows = newest(StubServer.store.where("partnerIncomes", "recordId", record(call).optString("id")));
			return Store.pick(Store.page(rows, call.page("pageIndex"), PAGE), "id", "title", "time", "income");
		});
		// The award paid in the project and its number of partner units.
		routes.put("/cmnweal/getProjectTotal.html", call -> {
			call.member();
			JSONObject p = project(call);
			BigDecimal award = BigDecimal.ZERO;
			JSONArray incomes = StubServer.store.where("partnerIncomes", "projectId", p.optString("id"));
			for (int i = 0; i < incomes.length(); i++)
				award = award.add(new BigDecimal(incomes.optJSONObject(i).optString("income")));
			return Store.row("award", money(award), "total",
					String.valueOf(StubServer.store.where("partnerRecords", "projectId", p.optString("id")).length()));
		});
		// rank "0": members by the award they earned; "1": the award records, newest first.
		routes.put("/cmnweal/getRankingList.html", call -> {
			call.member();
			JSONObject p = project(call);
			JSONArray incomes = newest(StubServer.store.where("partnerIncomes", "projectId", p.optString("id")));
			JSONArray rows = new JSONArray();
			if ("1".equals(call.get("rank"))) {
				for (int i = 0; i < incomes.length(); i++) {
					JSONObject in = incomes.optJSONObject(i);
					JSONObject r = StubServer.store.find("partnerRecords", "id", in.optString("recordId"));
					rows.put(entry(r.optString("rank"), r.optString("userCode"), in.optString("income")));
				}
			} else {
				final Map<String, BigDecimal> byMember = new LinkedHashMap<String, BigDecimal>();
				for (int i = 0; i < incomes.length(); i++) {
					JSONObject in = incomes.optJSONObject(i);
					String owner = StubServer.store.find("partnerRecords", "id", in.optString("recordId"))
							.optString("userCode");
					BigDecimal had = byMember.containsKey(owner) ? byMember.get(owner) : BigDecimal.ZERO;
					byMember.put(owner, had.add(new BigDecimal(in.optString("income"))));
				}
				List<String> owners = new ArrayList<String>(byMember.keySet());
				Collections.sort(owners, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						return byMember.get(b).compareTo(byMember.get(a));
					}
				});
				for (int i = 0; i < owners.size(); i++)
					rows.put(entry(String.valueOf(i + 1), owners.get(i), money(byMember.get(owners.get(i)))));
			}
			return Store.page(rows, call.page("pageIndex"), PAGE);
		});
	}

	static JSONObject project(Call call) throws Answer {
		JSONObject p = StubServer.store.find("welfareProjects", "id", call.get("projectId"));
		if (p == null)
			throw new Answer("项目不存在");
		return p;
	}

	/** The member's rows of a table in the project. */
	static JSONArray mine(String table, JSONObject m, JSONObject p) {
		JSONArray rows = StubServer.store.where(table, "userCode", m.optString("userCode")), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			if (rows.optJSONObject(i).optString("projectId").equals(p.optString("id")))
				out.put(rows.optJSONObject(i));
		return out;
	}

	/** The member's partner units not yet exchanged, in rank order. */
	static List<JSONObject> held(JSONObject m, JSONObject p) {
		JSONArray rows = Store.sorted(mine("partnerRecords", m, p), Store.byNumber("rank"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++)
			if (!"1".equals(rows.optJSONObject(i).optString("redeemed")))
				out.add(rows.optJSONObject(i));
		return out;
	}

	/** One of the member's partner units (request keys projectId and id). */
	static JSONObject record(Call call) throws Answer {
		JSONObject m = call.member(), p = project(call);
		JSONObject r = StubServer.store.find("partnerRecords", "id", call.need("id"));
		if (r == null || !r.optString("userCode").equals(m.optString("userCode"))
				|| !r.optString("projectId").equals(p.optString("id")))
			throw new Answer("记录不存在");
		return r;
	}

	static BigDecimal income(JSONObject record) {
		BigDecimal sum = BigDecimal.ZERO;
		JSONArray rows = StubServer.store.where("partnerIncomes", "recordId", record.optString("id"));
		for (int i = 0; i < rows.length(); i++)
			sum = sum.add(new BigDecimal(rows.optJSONObject(i).optString("income")));
		return sum;
	}

	static JSONObject entry(String rank, String userCode, String amount) {
		JSONObject owner = StubServer.store.find("members", "userCode", userCode);
		String mobile = owner == null ? "" : owner.optString("mobile");
		// Others' numbers are shown masked.
		String phone = mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
		return Store.row("rank", rank, "name", owner == null ? "" : Store.or(owner, "name", phone), "phone", phone,
				"amount", amount);
	}

	static JSONArray newest(JSONArray rows) {
		JSONArray up = Store.sorted(rows, Store.byText("time")), out = new JSONArray();
		for (int i = up.length() - 1; i >= 0; i--)
			out.put(up.opt(i));
		return out;
	}

	static BigDecimal balance(JSONObject m, JSONObject p) {
		JSONArray rows = mine("welfareAccounts", m, p);
		return rows.length() == 0 ? BigDecimal.ZERO : new BigDecimal(rows.optJSONObject(0).optString("balance"));
	}

	static void setBalance(JSONObject m, JSONObject p, BigDecimal value) {
		JSONArray rows = mine("welfareAccounts", m, p);
		if (rows.length() == 0)
			StubServer.store.table("welfareAccounts").put(Store.row("userCode", m.optString("userCode"),
					"projectId", p.optString("id"), "balance", value.toPlainString()));
		else
			Store.set(rows.optJSONObject(0), "balance", value.toPlainString());
	}

	static BigDecimal integral(JSONObject m) {
		return new BigDecimal(Store.or(m, "availableIntegral", "0.00"));
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal amount(Call call) throws Answer {
		try {
			BigDecimal a = new BigDecimal(call.need("amount"));
			if (a.signum() > 0)
				return a;
		} catch (NumberFormatException e) {
			// answered below
		}
		throw new Answer("兑换数量不正确");
	}

	/** A member without a payment password must set one first. */
	static void payPassword(JSONObject m, Call call) throws Answer {
		String pay = m.optString("payPassword");
		if (pay.isEmpty())
			throw new Answer("请先设置支付密码");
		if (!pay.equals(call.need("password")))
			throw new Answer("支付密码错误");
	}

	static void heartRecord(JSONObject m, JSONObject p, String title, String amount, String type) {
		StubServer.store.table("heartRecords").put(Store.row("id", StubServer.store.nextId(),
				"userCode", m.optString("userCode"), "projectId", p.optString("id"), "title", title,
				"time", now(), "amount", amount, "type", type));
	}

	static JSONObject exchanged(JSONObject m, JSONObject p) {
		return Store.row("integral", integral(m).toPlainString(), "blance", balance(m, p).toPlainString());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

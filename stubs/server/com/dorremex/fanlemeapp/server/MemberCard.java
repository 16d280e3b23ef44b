/*
 * Part of the backend stand-in: member cards (the consumption card). Table memberCards:
 * {cardNo, password, ownerCode} ("" while no member holds it); table cardApplies: one application
 * per member {userCode, desc, name, phone, postcode, address, cardNo, expressCompany, expressNo},
 * which takes a free card; table cardTransfers: {fromCode, toCode, cardNo, optTime}, a card its
 * holder gave away and another member received with its number and password.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class MemberCard {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/membercard/getMemberCardApply.html", call -> {
			JSONObject apply = StubServer.store.find("cardApplies", "userCode", call.member().optString("userCode"));
			if (apply == null)
				throw new Answer("您还没有申领会员卡");
			return Store.pick(apply, "desc", "name", "address", "phone", "postcode", "cardNo", "expressCompany",
					"expressNo");
		});
		routes.put("/membercard/applyMemberCard.html", call -> {
			String userCode = call.member().optString("userCode");
			JSONObject apply = Store.row("userCode", userCode, "desc", "审核中", "name", call.need("name"),
					"phone", call.need("phone"), "postcode", call.need("postcode"), "address", call.need("address"),
					"expressCompany", "", "expressNo", "");
			if (StubServer.store.find("cardApplies", "userCode", userCode) != null)
				throw new Answer("您已申领过会员卡");
			JSONObject card = StubServer.store.find("memberCards", "ownerCode", "");
			if (card == null)
				throw new Answer("会员卡已领完");
			Store.set(card, "ownerCode", userCode);
			Store.set(apply, "cardNo", card.optString("cardNo"));
			StubServer.store.table("cardApplies").put(apply);
			return null;
		});
		// A card no member holds yet becomes the caller's.
		routes.put("/membercard/bindMemberCard.html", call -> {
			JSONObject m = call.member();
			JSONObject card = card(call);
			if (!card.optString("ownerCode").isEmpty())
				throw new Answer("该卡已被绑定");
			Store.set(card, "ownerCode", m.optString("userCode"));
			return null;
		});
		// A card another member holds passes to the caller, who knows its number and password.
		routes.put("/membercard/receiveMemberCard.html", call -> {
			String userCode = call.member().optString("userCode");
			JSONObject card = card(call);
			String from = card.optString("ownerCode");
			if (from.isEmpty())
				throw new Answer("该卡未被转赠，请直接绑定");
			if (from.equals(userCode))
				throw new Answer("该卡已是您的");
			Store.set(card, "ownerCode", userCode);
			StubServer.store.table("cardTransfers").put(Store.row("fromCode", from, "toCode", userCode,
					"cardNo", card.optString("cardNo"), "optTime", OfflinePay.now()));
			return null;
		});
		// The cards the caller gave away.
		routes.put("/membercard/getMemberCardPayList.html", call -> {
			JSONArray given = StubServer.store.where("cardTransfers", "fromCode", call.member().optString("userCode"));
			return Store.pick(given, "cardNo", "optTime");
		});
	}

	/** The card the request names, whose password must match. */
	private static JSONObject card(Call call) throws Answer {
		JSONObject card = StubServer.store.find("memberCards", "cardNo", call.need("cardNo"));
		if (card == null || !card.optString("password").equals(call.need("password")))
			throw new Answer("卡号或密码错误");
		return card;
	}
}

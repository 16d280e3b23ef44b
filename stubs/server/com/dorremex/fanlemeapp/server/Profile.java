/*
 * Part of the backend stand-in: the account and profile screens. Inviter lookup, password reset
 * by SMS code, the profile, the avatar, real-name verification and the bank card. Everything lives
 * on the member's row in table members (a row made by register holds few fields, so each one has
 * its starting value when absent); uploaded images are written under data/files/upload and served
 * back from there. Bank names come from table banks.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

final class Profile {
	static final String[] BASE_INFO = { "nikeName", "sex", "province", "city", "area", "address", "birthday",
			"signature" };

	static void register(Map<String, StubServer.Endpoint> routes) {
		// The invitation QR code carries the inviter's mobile as its key.
		routes.put("/sales/getrefereeInfo.html", call -> {
			JSONObject m = StubServer.store.find("members", "mobile", call.need("key"));
			if (m == null)
				throw new Answer("推荐人不存在");
			return Store.row("name", m.optString("name"));
		});
		// type "1" sets the payment password, any other the login password.
		routes.put("/common/resetpassword.html", call -> {
			JSONObject m = byMobile(call.need("mobile"));
			String password = call.need("password");
			Account.checkCode(m.optString("mobile"), call.need("volidateCode"));
			Store.set(m, "1".equals(call.get("type")) ? "payPassword" : "password", password);
			return null;
		});
		routes.put("/member/memberBaseInfo.html", call -> Store.pick(call.member(), BASE_INFO));
		routes.put("/member/updateUserInfo.html", call -> {
			JSONObject m = call.member();
			String nick = call.need("nikeName");
			for (String k : BASE_INFO)
				Store.set(m, k, call.get(k));
			Store.set(m, "nikeName", nick);
			return null;
		});
		routes.put("/member/updateHeadimg.html", call -> {
			JSONObject m = call.member();
			Store.set(m, "headImg", saveImage(call.need("headImg"), "head-" + m.optString("userCode")));
			return Store.pick(m, "headImg");
		});
		// realNameTag: -1 not applied, 0 under review, 1 passed, 2 refused.
		routes.put("/member/authentication.html", call -> {
			JSONObject m = call.member();
			String tag = Store.or(m, "realNameTag", "-1");
			if ("0".equals(tag) || "1".equals(tag))
				throw new Answer("0".equals(tag) ? "实名认证审核中" : "已通过实名认证");
			String name = call.need("name"), idCard = call.need("idCard");
			Store.set(m, "idCardImg", saveImage(call.need("idCardImg"), "idcard-" + m.optString("userCode")));
			Store.set(m, "name", name);
			Store.set(m, "idCard", idCard);
			Store.set(m, "realNameTag", "0");
			return null;
		});
		routes.put("/member/authenticationDetail.html", call -> {
			JSONObject m = call.member();
			if ("-1".equals(Store.or(m, "realNameTag", "-1")))
				throw new Answer("尚未提交实名认证");
			return Store.pick(m, "name", "idCard", "idCardImg");
		});
		routes.put("/common/getBankList.html", call -> Store.pick(StubServer.store.table("banks"), "name"));
		routes.put("/member/bindBank.html", call -> {
			JSONObject m = call.member();
			String bank = call.need("bank"), dot = call.need("dot"), cardNo = call.need("cardNo");
			if (StubServer.store.find("banks", "name", bank) == null)
				throw new Answer("不支持该银行");
			if (!"1".equals(Store.or(m, "realNameTag", "-1")))
				throw new Answer("请先通过实名认证");
			Store.set(m, "bank", bank);
			Store.set(m, "dot", dot);
			Store.set(m, "cardNo", cardNo);
			Store.set(m, "bankTag", "1");
			return null;
		});
		routes.put("/member/getUserBank.html", call -> {
			JSONObject m = call.member();
			if (!"1".equals(Store.or(m, "bankTag", "0")))
				throw new Answer("尚未绑定银行卡");
			return Store.pick(m, "bank", "dot", "cardNo");
		});
	}

	static JSONObject byMobile(String mobile) throws Answer {
		JSONObject m = StubServer.store.find("members", "mobile", mobile);
		if (m == null)
			throw new Answer("该手机号未注册");
		return m;
	}

	/** Stores a Base64 image the screens send and gives the URL that serves it. */
	static String saveImage(String base64, String name) throws Answer {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Answer("图片格式错误");
		}
		if (bytes.length == 0)
			throw new Answer("图片格式错误");
		File dir = new File(StubServer.DIR, "data/files/upload");
		String file = name + "-" + StubServer.store.nextId() + ".jpg";
		try {
			dir.mkdirs();
			Files.write(new File(dir, file).toPath(), bytes);
		} catch (IOException e) {
			throw new Answer("图片保存失败");
		}
		return "http://img.mallapp.example/files/upload/" + file;
	}
}

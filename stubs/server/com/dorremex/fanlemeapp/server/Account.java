/* Part of the backend stand-in: SMS codes, register and log in. */
package com.dorremex.fanlemeapp.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Registers three routes. The code route stores a six-digit code in table codes and prints it.
 * Register uses up the last code for the mobile before adding a member. Login sets a fresh token
 * and imToken on the member row, and later calls check that token.
 */
final class Account {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/common/getvolidateCode.html", new StubServer.Endpoint() {
			@Override
			public Object handle(Call call) throws Answer {
				String mobile = call.need("mobile");
				String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode()) % 900000);
				StubServer.store.table("codes").put(Store.row("mobile", mobile, "code", code));
				// No SMS gateway here: the code goes to the log.
				System.out.println("SMS code for " + mobile + ": " + code);
				return null;
			}
		});
		routes.put("/common/register.html", new StubServer.Endpoint() {
			@Override
			public Object handle(Call call) throws Answer {
				String mobile = call.need("mobile");
				checkCode(mobile, call.need("volidateCode"));
				if (StubServer.store.find("members", "mobile", mobile) != null)
					throw new Answer("该手机号已注册");
				String inviter = call.get("inviterMobile");
				if (!inviter.isEmpty() && StubServer.store.find("members", "mobile", inviter) == null)
					throw new Answer("推荐人不存在");
				JSONObject m = Store.row("userCode", StubServer.store.nextId(), "mobile", mobile,
						"password", call.need("password"), "inviterMobile", inviter);
				StubServer.store.table("members").put(m);
				return null;
			}
		});
		routes.put("/common/login.html", new StubServer.Endpoint() {
			@Override
			public Object handle(Call call) throws Answer {
				JSONObject m = StubServer.store.find("members", "mobile", call.need("account"));
				if (m == null || !m.optString("password").equals(call.need("password")))
					throw new Answer("账号或密码错误");
				Store.set(m, "token", UUID.randomUUID().toString());
				// The IM stand-in takes the user id from the part before ":".
				Store.set(m, "imToken", m.optString("userCode") + ":" + UUID.randomUUID());
				return Store.row("userCode", m.optString("userCode"), "token", m.optString("token"),
						"imToken", m.optString("imToken"));
			}
		});
	}

	/** The last code sent to mobile must match; it is used up. */
	static void checkCode(String mobile, String code) throws Answer {
		org.json.JSONArray codes = StubServer.store.where("codes", "mobile", mobile);
		JSONObject sent = codes.optJSONObject(codes.length() - 1);
		if (sent == null || !sent.optString("code").equals(code))
			throw new Answer("验证码错误");
		StubServer.store.remove("codes", sent);
	}
}

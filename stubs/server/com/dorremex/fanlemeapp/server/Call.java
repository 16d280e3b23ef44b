/* Part of the backend stand-in: one request as util.JsonUtils builds it, {userCode, id, token, data}. */
package com.dorremex.fanlemeapp.server;

import org.json.JSONException;
import org.json.JSONObject;

public final class Call {
	public final JSONObject body;
	public final JSONObject data;

	Call(String raw) throws JSONException {
		body = raw.trim().isEmpty() ? new JSONObject() : new JSONObject(raw);
		JSONObject d = body.optJSONObject("data");
		data = d == null ? new JSONObject() : d;
	}

	/** A data value as text, "" when absent. */
	public String get(String key) {
		Object v = data.opt(key);
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}

	/** A data value that must be given. */
	public String need(String key) throws Answer {
		String v = get(key);
		if (v.isEmpty())
			throw new Answer(key + "不能为空");
		return v;
	}

	public int page(String key) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The member whose userCode and token the request carries, else the expired-login answer. */
	public JSONObject member() throws Answer {
		JSONObject m = StubServer.store.find("members", "userCode", body.optString("userCode"));
		if (m == null || m.optString("token").isEmpty() || !m.optString("token").equals(body.optString("token")))
			throw new Answer(Answer.EXPIRED, "登录已过期，请重新登录");
		return m;
	}
}

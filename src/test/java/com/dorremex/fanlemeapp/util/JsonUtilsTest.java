/*
 * Robolectric tests of JsonUtils' request builders. Each test hands a map to a builder and passes
 * the resulting string to data, which parses the envelope, checks its session fields and id, and
 * returns the data object for the test to inspect.
 */
package com.dorremex.fanlemeapp.util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request envelope every call sends: {userCode, id, token, data}. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Before
	public void member() {
		UserSession.setUserId("1000");
		// The quote checks that the token is escaped in the envelope; unescaped, the body would
		// not parse.
		UserSession.setUserToken("tok\"en");
	}

	/** The session's userCode and token, a whole-seconds id, and the data object. */
	private static JSONObject data(String body) throws Exception {
		JSONObject o = new JSONObject(body);
		assertEquals("1000", o.getString("userCode"));
		assertEquals("tok\"en", o.getString("token"));
		long id = Long.parseLong(o.getString("id"));
		// The id must be the current time in whole seconds, within 5 seconds of drift.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - id) < 5);
		return o.getJSONObject("data");
	}

	@Test
	public void toJsonQuotesEveryValueAndKeepsEmptyBodiesValid() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("account", "13800000000");
		map.put("pageIndex", 2);
		map.put("remark", "a \"b\"\nc");
		JSONObject data = data(JsonUtils.toJson(map));
		assertEquals(3, data.length());
		assertEquals("13800000000", data.get("account"));
		// The integer 2 comes back as the string "2", since toJson writes every value quoted.
		assertEquals("2", data.get("pageIndex"));
		assertEquals("a \"b\"\nc", data.get("remark"));

		assertEquals(0, data(JsonUtils.toJson(new HashMap<String, Object>())).length());
		assertEquals(0, data(JsonUtils.toJson(null)).length());
	}

	@Test
	public void idKeysGoRawAndRawRequestsKeepTheirJson() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("cartId", "[1,2]");
		map.put("orderNo", "\"A1\"");
		map.put("address", "[1,2]");
		JSONObject data = data(JsonUtils.buildRequestWithIds(map));
		// The cartId and orderNo values are written as raw JSON, giving an array and a string,
		// while address stays quoted text.
		assertEquals(2, data.getJSONArray("cartId").length());
		assertEquals("A1", data.get("orderNo"));
		assertEquals("[1,2]", data.get("address"));
		assertEquals(0, data(JsonUtils.buildRequestWithIds(new HashMap<String, Object>())).length());

		Map<String, String> raw = new LinkedHashMap<String, String>();
		raw.put("orderNo", "[\"A1\",\"A2\"]");
		raw.put("amount", "3");
		data = data(JsonUtils.buildRawRequest(raw));
		assertEquals("A2", data.getJSONArray("orderNo").get(1));
		// buildRawRequest writes every value raw, so "3" becomes the number 3.
		assertEquals(3, data.get("amount"));
		assertEquals(0, data(JsonUtils.buildRawRequest(new HashMap<String, String>())).length());
		assertEquals(0, data(JsonUtils.buildRawRequest(null)).length());
	}
}

/*
 * Part of the backend stand-in: chat groups. Table groups holds each group, groupMembers one row
 * {groupId, userCode} per member of a group.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class Im {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/imgroup/getMyGroup.html", call -> {
			JSONArray mine = StubServer.store.where("groupMembers", "userCode", call.member().optString("userCode"));
			JSONArray out = new JSONArray();
			for (int i = 0; i < mine.length(); i++) {
				JSONObject g = StubServer.store.find("groups", "groupId", mine.optJSONObject(i).optString("groupId"));
				if (g != null)
					out.put(group(g));
			}
			return out;
		});
	}

	/** The fields GroupInfo reads; account is the creator's. */
	static JSONObject group(JSONObject g) {
		JSONObject o = Store.pick(g, "groupId", "groupInfo", "groupName", "createTime", "maxMemberCount",
				"status", "creater");
		Store.set(o, "memberCount", String.valueOf(StubServer.store.where("groupMembers", "groupId",
				g.optString("groupId")).length()));
		JSONObject creator = StubServer.store.find("members", "userCode", g.optString("creater"));
		return Store.set(o, "account", creator == null ? "" : creator.optString("mobile"));
	}
}

/*
 * Part of the backend stand-in: a chat group's page, joining and leaving, its members, and the
 * owner's edits (tables groups and groupMembers, as Im keeps them; join requests in applies, see
 * Friends).
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class ImGroups {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/imgroup/getGroupDetail.html", call -> {
			JSONObject me = call.member();
			JSONObject g = group(call.need("groupId"));
			JSONObject o = Im.group(g);
			Store.set(o, "joinTag", member(g, me.optString("userCode")) == null ? "0" : "1");
			return Store.set(o, "masterTag", owner(g, me) ? "1" : "0");
		});
		routes.put("/imgroup/searchGroup.html", call -> {
			call.member();
			String key = call.need("key");
			JSONArray all = StubServer.store.table("groups"), found = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (all.optJSONObject(i).optString("groupName").contains(key) || all.optJSONObject(i).optString("groupId").equals(key))
					found.put(Im.group(all.optJSONObject(i)));
			return Store.page(found, call.page("pageIndex"), 20);
		});
		routes.put("/imgroup/createGroup.html", call -> {
			JSONObject me = call.member();
			String id = StubServer.store.nextId();
			StubServer.store.table("groups").put(Store.row("groupId", id, "groupName", call.need("groupName"),
					"groupInfo", call.get("groupInfo"), "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"maxMemberCount", "500", "status", "1", "creater", me.optString("userCode")));
			StubServer.store.table("groupMembers").put(Store.row("groupId", id, "userCode", me.optString("userCode")));
			return null;
		});
		routes.put("/imgroup/AppjoinGroup.html", call -> {
			JSONObject me = call.member();
			JSONObject g = group(call.need("groupId"));
			if (member(g, me.optString("userCode")) != null)
				throw new Answer("您已是该群成员");
			Friends.apply("2", me, g.optString("creater"), g.optString("groupId"), call.get("remark"));
			return null;
		});
		routes.put("/imgroup/replyjoinGroup.html", call -> {
			JSONObject me = call.member();
			JSONObject a = Friends.reply(me, call, "2");
			JSONObject g = group(a.optString("groupId"));
			if ("1".equals(a.optString("status")) && member(g, a.optString("sendId")) == null) {
				if (members(g).length() >= g.optInt("maxMemberCount", 500)) {
					Store.set(a, "status", "0");
					throw new Answer("群成员已满");
				}
				StubServer.store.table("groupMembers").put(Store.row("groupId", g.optString("groupId"), "userCode", a.optString("sendId")));
			}
			return null;
		});
		routes.put("/imgroup/quitGroup.html", call -> {
			JSONObject me = call.member();
			JSONObject row = member(group(call.need("groupId")), me.optString("userCode"));
			if (row == null)
				throw new Answer("您不是该群成员");
			StubServer.store.remove("groupMembers", row);
			return null;
		});
		routes.put("/imgroup/getGroupMember.html", call -> {
			call.member();
			JSONObject g = group(call.need("groupId"));
			JSONArray rows = members(g), out = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject m = StubServer.store.find("members", "userCode", rows.optJSONObject(i).optString("userCode"));
				if (m != null)
					out.put(Store.row("userId", m.optString("userCode"), "name", Friends.name(m), "headUrl", m.optString("headImg"),
							"sex", m.optString("sex"), "masterTag", owner(g, m) ? "1" : "0"));
			}
			return Store.page(out, call.page("pageIndex"), 50);
		});
		routes.put("/imgroup/removeUserFromGroup.html", call -> {
			JSONObject me = call.member();
			JSONObject g = group(call.need("groupId"));
			if (!owner(g, me))
				throw new Answer("只有群主可以移出成员");
			JSONObject row = member(g, call.need("userId"));
			if (row == null || owner(g, Friends.other(call.need("userId"))))
				throw new Answer("该成员不在群中");
			StubServer.store.remove("groupMembers", row);
			return null;
		});
		routes.put("/imgroup/updateGroup.html", call -> {
			JSONObject me = call.member();
			JSONObject g = group(call.need("groupId"));
			if (!owner(g, me))
				throw new Answer("只有群主可以修改群信息");
			Store.set(g, "groupName", call.need("groupName"));
			Store.set(g, "groupInfo", call.get("groupInfo"));
			if (!call.get("imgStr").isEmpty())
				Store.set(g, "imgStr", call.get("imgStr"));
			return null;
		});
	}

	static JSONObject group(String groupId) throws Answer {
		JSONObject g = StubServer.store.find("groups", "groupId", groupId);
		if (g == null)
			throw new Answer("该群不存在");
		return g;
	}

	static JSONArray members(JSONObject g) {
		return StubServer.store.where("groupMembers", "groupId", g.optString("groupId"));
	}

	/** The member's row in the group, or null. */
	static JSONObject member(JSONObject g, String userCode) {
		JSONArray rows = members(g);
		for (int i = 0; i < rows.length(); i++)
			if (rows.optJSONObject(i).optString("userCode").equals(userCode))
				return rows.optJSONObject(i);
		return null;
	}

	static boolean owner(JSONObject g, JSONObject m) {
		return g.optString("creater").equals(m.optString("userCode"));
	}
}

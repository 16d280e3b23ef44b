/*
 * Part of the backend stand-in: IM friends and the requests between members. Table friends holds
 * one row {userCode, friendId, backupName} per side of a friendship; table applies holds each
 * request {applyId, applyType ("1" friend, "2" join a group), sendId, revId (who answers it),
 * groupId, remark, sendTime, status ("0" waiting, "1" agreed, "2" refused)}.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Routes for the friend list, lookups, friend requests and their answers. A friendship is two
 * friends rows, one per side. Both rows are added together when a request is agreed, and
 * removeFriend deletes both.
 */
final class Friends {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/immember/getFriendlist.html", call -> {
			JSONObject me = call.member();
			JSONArray rows = StubServer.store.where("friends", "userCode", me.optString("userCode")), out = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject f = StubServer.store.find("members", "userCode", rows.optJSONObject(i).optString("friendId"));
				if (f != null)
					out.put(Store.set(Store.set(Store.set(card(me, f), "realNameTag", Store.or(f, "realNameTag", "-1")),
							"level", Member.rankId(f)), "userId", Integer.parseInt(f.optString("userCode"))));
			}
			return out;
		});
		routes.put("/immember/searchFriend.html", call -> {
			JSONObject me = call.member();
			JSONObject f = StubServer.store.find("members", "mobile", call.need("key"));
			if (f == null)
				throw new Answer("该用户不存在");
			return new JSONArray().put(card(me, f));
		});
		routes.put("/immember/getUserInfo.html", call -> {
			JSONObject me = call.member();
			JSONObject f = other(call.need("userId"));
			return Store.set(card(me, f), "friendTag", link(me, f.optString("userCode")) == null ? "0" : "1");
		});
		routes.put("/immember/sentAddFriendReq.html", call -> {
			JSONObject me = call.member();
			String friendId = other(call.need("friendId")).optString("userCode");
			if (friendId.equals(me.optString("userCode")))
				throw new Answer("不能添加自己为好友");
			if (link(me, friendId) != null)
				throw new Answer("对方已是您的好友");
			apply("1", me, friendId, "", call.get("remark"));
			return null;
		});
		routes.put("/immember/setBackupName.html", call -> {
			JSONObject row = friendRow(call.member(), call.need("friendId"));
			Store.set(row, "backupName", call.need("backupName"));
			return null;
		});
		routes.put("/immember/removeFriend.html", call -> {
			JSONObject me = call.member();
			JSONObject row = friendRow(me, call.need("friendId"));
			StubServer.store.remove("friends", row);
			// The reverse row is found through the friend's member row; when that member is gone,
			// link gives null, so only me's row is removed.
			JSONObject back = link(StubServer.store.find("members", "userCode", row.optString("friendId")), me.optString("userCode"));
			if (back != null)
				StubServer.store.remove("friends", back);
			return null;
		});
		routes.put("/immember/getFriendReq.html", call -> {
			JSONArray rows = StubServer.store.where("applies", "revId", call.member().optString("userCode")), out = new JSONArray();
			// Newest first: the screen keeps the first request of each sender and type.
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject a = rows.optJSONObject(i);
				JSONObject s = StubServer.store.find("members", "userCode", a.optString("sendId"));
				JSONObject g = StubServer.store.find("groups", "groupId", a.optString("groupId"));
				JSONObject o = Store.pick(a, "applyId", "applyType", "sendId", "groupId", "sendTime", "remark", "status");
				Store.set(o, "sendHead", s == null ? "" : s.optString("headImg"));
				Store.set(o, "sendName", s == null ? "" : name(s));
				Store.set(o, "groupName", g == null ? "" : g.optString("groupName"));
				out.put(Store.set(o, "groupImg", g == null ? "" : g.optString("groupImg")));
			}
			return out;
		});
		routes.put("/immember/replyFriendReq.html", call -> {
			JSONObject me = call.member();
			JSONObject a = reply(me, call, "1");
			// Rows are added only on agree and only when no link exists yet, so agreeing a second
			// request from the same sender adds no duplicate pair.
			if ("1".equals(a.optString("status")) && link(me, a.optString("sendId")) == null) {
				StubServer.store.table("friends").put(Store.row("userCode", me.optString("userCode"), "friendId", a.optString("sendId")));
				StubServer.store.table("friends").put(Store.row("userCode", a.optString("sendId"), "friendId", me.optString("userCode")));
			}
			return null;
		});
	}

	/** A waiting request of the given type that me answers; its status becomes the given one. */
	static JSONObject reply(JSONObject me, Call call, String type) throws Answer {
		JSONObject a = StubServer.store.find("applies", "applyId", call.need("applyId"));
		if (a == null || !type.equals(a.optString("applyType")) || !a.optString("revId").equals(me.optString("userCode")))
			throw new Answer("申请不存在");
		if (!"0".equals(a.optString("status")))
			throw new Answer("该申请已处理");
		String status = call.need("status");
		if (!"1".equals(status) && !"2".equals(status))
			throw new Answer("状态错误");
		Store.set(a, "status", status);
		return a;
	}

	static void apply(String type, JSONObject me, String revId, String groupId, String remark) {
		StubServer.store.table("applies").put(Store.row("applyId", StubServer.store.nextId(), "applyType", type,
				"sendId", me.optString("userCode"), "revId", revId, "groupId", groupId, "remark", remark,
				"sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "status", "0"));
	}

	/** The fields every member card reads; a friend shows by the remark name me gave. */
	static JSONObject card(JSONObject me, JSONObject f) {
		JSONObject rank = StubServer.store.find("ranks", "rankId", Member.rankId(f));
		JSONObject l = link(me, f.optString("userCode"));
		return Store.row("userId", f.optString("userCode"), "headUrl", f.optString("headImg"),
				"name", l != null && !l.optString("backupName").isEmpty() ? l.optString("backupName") : name(f),
				"sex", f.optString("sex"), "account", f.optString("mobile"),
				"levelName", rank == null ? "" : rank.optString("rankName"));
	}

	/** A member's shown name: nickname, else name, else mobile (register stores only the mobile). */
	static String name(JSONObject m) {
		return Store.or(m, "nikeName", Store.or(m, "name", m.optString("mobile")));
	}

	static JSONObject other(String userCode) throws Answer {
		JSONObject f = StubServer.store.find("members", "userCode", userCode);
		if (f == null)
			throw new Answer("该用户不存在");
		return f;
	}

	/** me's row for friend, or null. */
	static JSONObject link(JSONObject me, String friendId) {
		if (me == null)
			return null;
		JSONArray rows = StubServer.store.where("friends", "userCode", me.optString("userCode"));
		for (int i = 0; i < rows.length(); i++)
			if (rows.optJSONObject(i).optString("friendId").equals(friendId))
				return rows.optJSONObject(i);
		return null;
	}

	static JSONObject friendRow(JSONObject me, String friendId) throws Answer {
		JSONObject row = link(me, friendId);
		if (row == null)
			throw new Answer("对方不是您的好友");
		return row;
	}
}

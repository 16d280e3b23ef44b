/*
 * Part of the backend stand-in: the app's own releases. Table releases: {appType, version,
 * changeLog, updateUrl}; updateUrl names a file the stand-in serves under /files/. The app
 * compares the version itself, so the answer is the newest release of the app type asked for.
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class App {
	static void register(Map<String, StubServer.Endpoint> routes) {
		routes.put("/index/appUpdate.html", call -> {
			JSONArray releases = StubServer.store.where("releases", "appType", call.need("appType"));
			JSONObject newest = null;
			for (int i = 0; i < releases.length(); i++)
				if (newest == null || compare(releases.optJSONObject(i).optString("version"),
						newest.optString("version")) > 0)
					newest = releases.optJSONObject(i);
			if (newest == null)
				throw new Answer("暂无新版本");
			return Store.pick(newest, "version", "changeLog", "updateUrl");
		});
	}

	/** Versions such as "2.0.1", part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}
}

/*
 * Part of the backend stand-in: its state, in memory, seeded at start from the JSON files in
 * stubs/server/data (each file one table: an array of objects).
 */
package com.dorremex.fanlemeapp.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Store {
	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	private int lastId = 1000;

	void seed(File dir) throws IOException, JSONException {
		File[] files = dir.listFiles();
		for (File f : files)
			if (f.getName().endsWith(".json"))
				tables.put(f.getName().replace(".json", ""),
						new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")));
	}

	public synchronized JSONArray table(String name) {
		JSONArray t = tables.get(name);
		if (t == null)
			tables.put(name, t = new JSONArray());
		return t;
	}

	public synchronized JSONObject find(String table, String key, String value) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++)
			if (t.optJSONObject(i).optString(key).equals(value))
				return t.optJSONObject(i);
		return null;
	}

	/** The rows whose key holds value. */
	public synchronized JSONArray where(String table, String key, String value) {
		JSONArray t = table(table), out = new JSONArray();
		for (int i = 0; i < t.length(); i++)
			if (t.optJSONObject(i).optString(key).equals(value))
				out.put(t.optJSONObject(i));
		return out;
	}

	public synchronized void remove(String table, JSONObject row) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++)
			if (t.opt(i) == row)
				t.remove(i--);
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** Page pageIndex (from 1) of size rows. */
	public static JSONArray page(JSONArray rows, int pageIndex, int size) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, pageIndex - 1) * size; i < rows.length() && out.length() < size; i++)
			out.put(rows.opt(i));
		return out;
	}

	/** A new row from key, value, key, value... */
	public static JSONObject row(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			set(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	public static JSONObject set(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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

	/** A new object holding only the given keys of row, each as text ("" when the row lacks it). */
	public static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			set(o, k, row.optString(k));
		return o;
	}

	/** pick over every row. */
	public static JSONArray pick(JSONArray rows, String... keys) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			out.put(pick(rows.optJSONObject(i), keys));
		return out;
	}

	/** The rows in the order of by (a stable sort; the table keeps its own order). */
	public static JSONArray sorted(JSONArray rows, Comparator<JSONObject> by) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++)
			list.add(rows.optJSONObject(i));
		Collections.sort(list, by);
		return new JSONArray(list);
	}

	/** Orders rows by a numeric text field, e.g. price "59.00" or sale "120"; rising. */
	public static Comparator<JSONObject> byNumber(final String key) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.optDouble(key, 0), b.optDouble(key, 0));
			}
		};
	}

	/** Orders rows by a text field, e.g. a time "2024-05-01 10:00:00"; rising. */
	public static Comparator<JSONObject> byText(final String key) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString(key).compareTo(b.optString(key));
			}
		};
	}

	/** The row's value, or dflt where the row lacks it (rows made by register hold few fields). */
	public static String or(JSONObject row, String key, String dflt) {
		String v = row.optString(key);
		return v.isEmpty() ? dflt : v;
	}
}

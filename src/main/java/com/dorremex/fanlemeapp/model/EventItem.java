/*
 * Maps each object in the reply's "data" array to an EventItem holding its id, title, startTime
 * and status strings, keeping array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventItem {
	public String id;
	public String title;
	public String startTime;
	public String status;
	
	public static List<EventItem> parseList(String json){
		EventItem item = null;
		List<EventItem> list = new ArrayList<EventItem>();
		try {
			JSONObject top = new JSONObject(json);
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				item = new EventItem();
				JSONObject obj = array.getJSONObject(i);
				item.id = obj.getString("id");
				item.title = obj.getString("title");
				item.startTime = obj.getString("startTime");
				item.status = obj.getString("status");
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A single bad element fails the whole call, so callers must check for null; an empty
			// list means a valid but empty "data" array.
			list = null;
		}
		
		return list;
	}
}

/*
 * Builds UserProfile records from the "data" array of a JSON reply, one per element, copying
 * userId, name, headUrl, sex and masterTag as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
	public String userId;
	public String name;
	public String headUrl;
	public String sex;
	public String masterTag;
	
	public static List<UserProfile> parseList(String json){
		UserProfile item = null;
		List<UserProfile> list = new ArrayList<UserProfile>();
		try {
			JSONObject top = new JSONObject(json);
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				item = new UserProfile();
				JSONObject obj = array.getJSONObject(i);
				item.userId = obj.getString("userId");
				item.name = obj.getString("name");
				item.headUrl = obj.getString("headUrl");
				item.sex = obj.getString("sex");
				item.masterTag = obj.getString("masterTag");
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key or malformed element yields null for the whole call, never a partial
			// list, so callers must handle null apart from an empty list.
			list = null;
		}
		
		return list;
	}
}

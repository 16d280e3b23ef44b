/*
 * Parses a list of winners, each an id and userName, from the "data" array of a JSON reply that
 * must also have a "result" member.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Winner {
	public String id;
	public String userName;
	
	public static List<Winner> parseList(String json){
		List<Winner> list = new ArrayList<Winner>();
		Winner winner = null;
		try {
			JSONObject top = new JSONObject(json);
			// fails the parse when "result" is missing
			top.getString("result");
			
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				winner = new Winner();
				JSONObject obj = array.getJSONObject(i);
				winner.id = obj.getString("id");
				winner.userName = obj.getString("userName");
				list.add(winner);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The same null is returned whether "result" or "data" is missing or an element is
			// incomplete.
			list = null;
		}
		
		return list;
	}
	
}

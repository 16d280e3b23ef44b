/*
 * Converts the "data" array of a JSON reply into LevelItem records carrying id, imagePath,
 * levelName, price and leftAmount as strings, in array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelItem {
	public String id;
	public String imagePath;
	public String levelName;
	public String price;
	public String leftAmount;
	
	/**
	 * Returns an empty list for an empty array and null when the reply is not valid JSON, lacks
	 * "data", or any element misses one of the five keys.
	 */
	public static List<LevelItem> parseList(String json){
		LevelItem item = null;
		List<LevelItem> list = new ArrayList<LevelItem>();
		
		try {
			JSONObject top = new JSONObject(json);
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				item = new LevelItem();
				JSONObject obj = array.getJSONObject(i);
				item.id = obj.getString("id");
				item.imagePath = obj.getString("imagePath");
				item.levelName = obj.getString("levelName");
				item.price = obj.getString("price");
				item.leftAmount = obj.getString("leftAmount");
				
				list.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
}

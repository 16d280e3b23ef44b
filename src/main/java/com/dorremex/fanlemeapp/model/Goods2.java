/*
 * Parses a goods list from the "data" array of a JSON reply into Goods2 records with id, sale,
 * stock, logo, price and name; GoodsPage repeats the same per-item key mapping for its two arrays,
 * so a key change here must be mirrored there.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods2 {
	public String id;
	public String sale;
	public String stock;
	public String logo;
	public String price;
	public String name;
	
	public static List<Goods2> parseList(String json){
		Goods2 goods2 = null;
		List<Goods2> list = new ArrayList<Goods2>();
		try {
			JSONObject top = new JSONObject(json);
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				goods2 = new Goods2();
				JSONObject obj = array.getJSONObject(i);
				goods2.id = obj.getString("id");
				goods2.sale = obj.getString("sale");
				goods2.stock = obj.getString("stock");
				goods2.logo = obj.getString("logo");
				goods2.price = obj.getString("price");
				goods2.name = obj.getString("name");
				list.add(goods2);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// On any JSON error the list built so far is dropped and null is returned.
			list = null;
		}
		
		return list;
	}
	
	
}

/*
 * Holds one shop entry (shopId, mchId, logo, name) and parses a list of them from the "data" array
 * of a JSON reply; HomeGoodsPage reads the same four keys from its own arrays.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeGoods {
	public String shopId;
	public String mchId;
	public String logo;
	public String name;
	
	public static List<HomeGoods> parseList(String json){
		List<HomeGoods> list = new ArrayList<HomeGoods>();
		HomeGoods goods = null;
		try {
			JSONObject top = new JSONObject(json);
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				goods = new HomeGoods();
				JSONObject obj = array.getJSONObject(i);
				goods.shopId = obj.getString("shopId");
				goods.mchId = obj.getString("mchId");
				goods.logo = obj.getString("logo");
				goods.name = obj.getString("name");
				list.add(goods);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException makes the result null; an empty "data" array yields an empty list.
			list = null;
		}
		
		return list;
	}

	/**
	 * Used for logging; null fields print as "null".
	 */
	@Override
	public String toString() {
		return "HomeGoods [shopId=" + shopId + ", mchId=" + mchId + ", logo="
				+ logo + ", name=" + name + "]";
	}
	
	
}

/*
 * Reads a two-section goods page from the "data" object of a JSON reply: the "newGoods" and
 * "hotGoods" arrays are each turned into Goods2 records with the same six keys Goods2.parseList
 * reads. Both arrays are parsed into local lists first and attached to the page only once both
 * succeed, and any JSONException turns the result into null.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPage {
	/**
	 * Start empty so a page built outside parse has non-null lists.
	 */
	public List<Goods2> newGoods = new ArrayList<Goods2>();
	public List<Goods2> hotGoods = new ArrayList<Goods2>();
	
	public static GoodsPage parse(String json){
		GoodsPage page = null;
		Goods2 goods = null;
		try {
			page = new GoodsPage();
			JSONObject top = new JSONObject(json);
			JSONObject obj = top.getJSONObject("data");
			
			JSONArray array = obj.getJSONArray("newGoods");
			List<Goods2> list = new ArrayList<Goods2>(); 
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				goods = new Goods2();
				goods.id = o.getString("id");
				goods.sale = o.getString("sale");
				goods.stock = o.getString("stock");
				goods.logo = o.getString("logo");
				goods.price = o.getString("price");
				goods.name = o.getString("name");
				list.add(goods);
			}
			
			JSONArray array2 = obj.getJSONArray("hotGoods");
			List<Goods2> list2 = new ArrayList<Goods2>(); 
			for (int i = 0; i < array2.length(); i++) {
				JSONObject o = array2.getJSONObject(i);
				goods = new Goods2();
				goods.id = o.getString("id");
				goods.sale = o.getString("sale");
				goods.stock = o.getString("stock");
				goods.logo = o.getString("logo");
				goods.price = o.getString("price");
				goods.name = o.getString("name");
				list2.add(goods);
			}
			
			page.newGoods = list;
			page.hotGoods = list2;
		} catch (JSONException e) {
			e.printStackTrace();
			// Replaces the half-built page, so a missing "hotGoods" array yields null even when
			// "newGoods" parsed.
			page = null;
		}
		
		return page;
	}
}

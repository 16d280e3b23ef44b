/*
 * Parses a home shop page from the "data" object of a JSON reply into two lists of HomeGoods. The
 * JSON key names differ from the field names: "goodShop" fills galleryShops and "newShop" fills
 * gridShops.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeGoodsPage {
	public List<HomeGoods> galleryShops = new ArrayList<HomeGoods>();
	public List<HomeGoods> gridShops = new ArrayList<HomeGoods>();
	
	public static HomeGoodsPage parse(String json){
		HomeGoodsPage page = null;
		HomeGoods goods = null;
		try {
			// The page exists before parsing but is swapped for null on failure, so a caller never
			// receives it half-filled.
			page = new HomeGoodsPage();
			JSONObject top = new JSONObject(json);
			JSONObject obj = top.getJSONObject("data");
			
			JSONArray array = obj.getJSONArray("goodShop");
			List<HomeGoods> list = new ArrayList<HomeGoods>(); 
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				goods = new HomeGoods();
				goods.shopId = o.getString("shopId");
				goods.mchId = o.getString("mchId");
				goods.logo = o.getString("logo");
				goods.name = o.getString("name");
				list.add(goods);
			}
			
			JSONArray array2 = obj.getJSONArray("newShop");
			List<HomeGoods> list2 = new ArrayList<HomeGoods>(); 
			for (int i = 0; i < array2.length(); i++) {
				JSONObject o = array2.getJSONObject(i);
				goods = new HomeGoods();
				goods.shopId = o.getString("shopId");
				goods.mchId = o.getString("mchId");
				goods.logo = o.getString("logo");
				goods.name = o.getString("name");
				list2.add(goods);
			}
			
			// Both lists are assigned only after both arrays parsed; a missing "newShop" throws
			// before this point.
			page.galleryShops = list;
			page.gridShops = list2;
		} catch (JSONException e) {
			e.printStackTrace();
			page = null;
		}
		
		return page;
	}
	
}

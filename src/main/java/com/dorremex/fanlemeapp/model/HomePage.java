/*
 * Parses the home screen reply into four lists of FiveSlotRecord: "topBanner", "middleBanner1",
 * "middleBanner2" and "message", each read from the "data" object in that order. Every entry in
 * each array is expected to carry id, title, content, imgUrl and linkUrl, which are stored
 * positionally in slot1 through slot5. The four lists are built locally and the HomePage is
 * created only after all of them parse, so the result is either complete or null.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage {
	/**
	 * These defaults only matter for pages built outside parse; parse replaces all four lists.
	 */
	public List<FiveSlotRecord> topBanner = new ArrayList<FiveSlotRecord>();
	public List<FiveSlotRecord> middleBanner1 = new ArrayList<FiveSlotRecord>();
	public List<FiveSlotRecord> middleBanner2 = new ArrayList<FiveSlotRecord>();
	public List<FiveSlotRecord> message = new ArrayList<FiveSlotRecord>();
	
	public static HomePage parse(String json){
		HomePage page = null;
		FiveSlotRecord banner = null;
		try {
			JSONObject top = new JSONObject(json);
			JSONObject data = top.getJSONObject("data");
			
			JSONArray array = data.getJSONArray("topBanner");
			List<FiveSlotRecord> list = new ArrayList<FiveSlotRecord>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Slot order is fixed: slot1 id, slot2 title, slot3 content, slot4 imgUrl, slot5
				// linkUrl; the other three loops use the same mapping, so readers of any list can
				// rely on it.
				banner = new FiveSlotRecord();
				banner.slot1 = obj.getString("id"); 
				banner.slot2 = obj.getString("title"); 
				banner.slot3 = obj.getString("content"); 
				banner.slot4 = obj.getString("imgUrl"); 
				banner.slot5 = obj.getString("linkUrl");
				list.add(banner);
			}
			
			JSONArray array2 = data.getJSONArray("middleBanner1");
			List<FiveSlotRecord> list2 = new ArrayList<FiveSlotRecord>();
			for (int i = 0; i < array2.length(); i++) {
				JSONObject obj = array2.getJSONObject(i);
				banner = new FiveSlotRecord();
				banner.slot1 = obj.getString("id"); 
				banner.slot2 = obj.getString("title"); 
				banner.slot3 = obj.getString("content"); 
				banner.slot4 = obj.getString("imgUrl"); 
				banner.slot5 = obj.getString("linkUrl");
				list2.add(banner);
			}
			
			JSONArray array3 = data.getJSONArray("middleBanner2");
			List<FiveSlotRecord> list3 = new ArrayList<FiveSlotRecord>();
			for (int i = 0; i < array3.length(); i++) {
				JSONObject obj = array3.getJSONObject(i);
				banner = new FiveSlotRecord();
				banner.slot1 = obj.getString("id"); 
				banner.slot2 = obj.getString("title"); 
				banner.slot3 = obj.getString("content"); 
				banner.slot4 = obj.getString("imgUrl"); 
				banner.slot5 = obj.getString("linkUrl");
				list3.add(banner);
			}
			
			JSONArray array4 = data.getJSONArray("message");
			List<FiveSlotRecord> list4 = new ArrayList<FiveSlotRecord>();
			for (int i = 0; i < array4.length(); i++) {
				JSONObject obj = array4.getJSONObject(i);
				banner = new FiveSlotRecord();
				banner.slot1 = obj.getString("id"); 
				banner.slot2 = obj.getString("title"); 
				banner.slot3 = obj.getString("content"); 
				banner.slot4 = obj.getString("imgUrl"); 
				banner.slot5 = obj.getString("linkUrl");
				list4.add(banner);
			}
			
			page = new HomePage();
			page.topBanner = list;
			page.middleBanner1 = list2;
			page.middleBanner2 = list3;
			page.message = list4;
		} catch (JSONException e) {
			e.printStackTrace();
			// A single message entry without "linkUrl", for example, discards all banners already
			// parsed.
			page = null;
		}
		
		
		return page;
	}
}

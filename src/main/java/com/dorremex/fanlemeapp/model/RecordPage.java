/*
 * Parses a paged balance history: "total" and the "list" array are read from the reply's "data"
 * object, and each element becomes a BalanceRecord2 with amount, optTime and remark; optType is
 * not read and stays null.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordPage {
	public String total;
	public List<BalanceRecord2> list = new ArrayList<BalanceRecord2>();
	
	public static RecordPage parse(String json){
		RecordPage page = null;
		BalanceRecord2 item = null;
		try {
			JSONObject top = new JSONObject(json);
			JSONObject obj = top.getJSONObject("data");
			page = new RecordPage();
			page.total = obj.getString("total");
			JSONArray array = obj.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				item = new BalanceRecord2();
				item.amount = o.getString("amount");
				item.optTime = o.getString("optTime");
				item.remark = o.getString("remark");
				page.list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			page = null;
		}
		return page;
	}
}

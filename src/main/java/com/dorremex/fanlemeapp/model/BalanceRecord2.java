/*
 * Builds a list of BalanceRecord2 objects from a JSON reply whose top-level "data" member is an
 * array, copying amount, optType, remark and optTime from each element in array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRecord2 {
	public String amount;
	public String optType;
	public String remark;
	public String optTime;
	
	public static List<BalanceRecord2> parseList(String json){
		List<BalanceRecord2> list = new ArrayList<BalanceRecord2>();
		BalanceRecord2 item = null;
		try {
			JSONObject top = new JSONObject(json);
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				item = new BalanceRecord2();
				JSONObject obj = array.getJSONObject(i);
				item.amount = obj.getString("amount");
				item.optType = obj.getString("optType");
				item.remark = obj.getString("remark");
				item.optTime = obj.getString("optTime");
				
				list.add(item);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException, such as one element lacking "remark", discards the items already
			// parsed, so callers get null rather than a partial list.
			list = null;
		}
		
		return list;
	}
}

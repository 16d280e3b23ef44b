/*
 * Turns the "data" array of a JSON reply into WithdrawRecord entries with amount, remark, optTime
 * and status, preserving array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawRecord {
	public String amount;
	public String remark;
	public String optTime;
	public String status;
	
	public static List<WithdrawRecord> parseList(String json){
		WithdrawRecord withdrawRecord = null;
		List<WithdrawRecord> list = new ArrayList<WithdrawRecord>();
		try {
			JSONObject top = new JSONObject(json);
			JSONArray array = top.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				withdrawRecord = new WithdrawRecord();
				JSONObject obj = array.getJSONObject(i);
				withdrawRecord.amount = obj.getString("amount");
				withdrawRecord.remark = obj.getString("remark");
				withdrawRecord.optTime = obj.getString("optTime");
				withdrawRecord.status = obj.getString("status");
				
				list.add(withdrawRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
}

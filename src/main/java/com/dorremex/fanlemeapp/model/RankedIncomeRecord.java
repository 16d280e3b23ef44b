/*
 * Parses a JSON reply's "data" array into RankedIncomeRecord objects. Each has the same id, title,
 * time and income fields as IncomeRecord plus a rank, all strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankedIncomeRecord {

    public String id;

    public String title;

    public String time;

    public String income;

    public String rank;

    /**
     * selected and expanded are local flags never read from JSON, so every parsed record starts
     * with both false.
     */
    public boolean selected = false;

    public boolean expanded = false;

    /**
     * Any JSONException, such as a missing "rank" key, discards the list and returns null. An
     * empty array returns an empty list.
     */
    public static List<RankedIncomeRecord> parseRankedIncomeRecords(String jsonStr) {
        List<RankedIncomeRecord> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                RankedIncomeRecord ir = new RankedIncomeRecord();
                JSONObject obj = arr.getJSONObject(i);
                ir.id = obj.getString("id");
                ir.title = obj.getString("title");
                ir.time = obj.getString("time");
                ir.income = obj.getString("income");
                ir.rank = obj.getString("rank");
                result.add(ir);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

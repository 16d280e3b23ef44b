/*
 * Turns a JSON reply's "data" array into IncomeRecord objects holding id, title, time and income
 * as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeRecord {

    public String id;

    public String title;

    public String time;

    public String income;

    /**
     * Entries keep the array's order and an empty array yields an empty list. Any JSONException,
     * such as one entry missing "income", yields null and loses every entry read before it.
     */
    public static List<IncomeRecord> parseIncomeRecords(String jsonStr) {
        List<IncomeRecord> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                IncomeRecord ir = new IncomeRecord();
                JSONObject obj = arr.getJSONObject(i);
                ir.id = obj.getString("id");
                ir.title = obj.getString("title");
                ir.time = obj.getString("time");
                ir.income = obj.getString("income");
                result.add(ir);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

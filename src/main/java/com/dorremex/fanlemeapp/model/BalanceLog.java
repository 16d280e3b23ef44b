/*
 * Turns a JSON reply whose "data" array lists balance changes into BalanceLog objects, copying
 * every field as a string in array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceLog {

    public String amount;

    public String remark;

    public String optTime;

    public String optType;

    /**
     * An empty "data" array yields an empty list, not null. Any JSONException, such as an entry
     * lacking "remark", drops the entries already parsed and returns null, so callers must test
     * for null before use.
     */
    public static List<BalanceLog> parseBalanceLogs(String jsonStr) {
        List<BalanceLog> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                BalanceLog bl = new BalanceLog();
                JSONObject obj = arr.getJSONObject(i);
                bl.amount = obj.getString("amount");
                bl.remark = obj.getString("remark");
                bl.optTime = obj.getString("optTime");
                bl.optType = obj.getString("optType");
                result.add(bl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

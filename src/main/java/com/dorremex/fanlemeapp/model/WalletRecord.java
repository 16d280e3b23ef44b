/*
 * Parses a JSON reply's "data" array into WalletRecord objects carrying id, title, time, amount
 * and type, all as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRecord {

    public String id;

    public String title;

    public String time;

    public String amount;

    public String type;

    /**
     * Order follows the array, and an empty array gives an empty list. Any JSONException, from
     * unparsable text, a missing "data" array or a missing "type" in any entry, discards the list
     * and returns null.
     */
    public static List<WalletRecord> parseWalletRecords(String jsonStr) {
        List<WalletRecord> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                WalletRecord wr = new WalletRecord();
                JSONObject obj = arr.getJSONObject(i);
                wr.id = obj.getString("id");
                wr.title = obj.getString("title");
                wr.time = obj.getString("time");
                wr.amount = obj.getString("amount");
                wr.type = obj.getString("type");
                result.add(wr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

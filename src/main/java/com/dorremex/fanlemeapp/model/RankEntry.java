/*
 * Parses a JSON reply's "data" array into RankEntry rows of rank, name, phone and amount, all
 * strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankEntry {

    public String rank;

    public String name;

    public String phone;

    public String amount;

    /**
     * rank is taken from the entry rather than from its array position, and list order follows the
     * reply. An empty array gives an empty list; any JSONException gives null.
     */
    public static List<RankEntry> parseRankEntries(String jsonStr) {
        List<RankEntry> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                RankEntry re = new RankEntry();
                JSONObject obj = arr.getJSONObject(i);
                re.rank = obj.getString("rank");
                re.name = obj.getString("name");
                re.phone = obj.getString("phone");
                re.amount = obj.getString("amount");
                result.add(re);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

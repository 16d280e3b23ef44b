/*
 * Parses a JSON reply's "data" array into RedPacketRecord objects, each naming a user, the amount,
 * a packageId and revDate, all kept as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketRecord {

    public String userId;

    public String userName;

    public String userHeadUrl;

    /**
     * amount is a string as received, so sums across records need parsing.
     */
    public String amount;

    public String packageId;

    public String revDate;

    /**
     * Each entry must carry all six keys. A single missing one raises JSONException, which throws
     * away the records already built and returns null. An empty "data" array returns an empty list
     * instead.
     */
    public static List<RedPacketRecord> parseRedPacketRecords(String jsonStr) {
        List<RedPacketRecord> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                RedPacketRecord rpr = new RedPacketRecord();
                JSONObject obj = arr.getJSONObject(i);
                rpr.userId = obj.getString("userId");
                rpr.userName = obj.getString("userName");
                rpr.userHeadUrl = obj.getString("userHeadUrl");
                rpr.amount = obj.getString("amount");
                rpr.packageId = obj.getString("packageId");
                rpr.revDate = obj.getString("revDate");
                result.add(rpr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

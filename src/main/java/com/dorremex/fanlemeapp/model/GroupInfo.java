/*
 * Parses a JSON reply's "data" array into GroupInfo objects, one per group entry, with counts,
 * status and creation time kept as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo {

    public String groupId;

    public String groupInfo;

    public String groupName;

    public String createTime;

    /**
     * memberCount and maxMemberCount are strings as received, so comparing them, for example to
     * see whether a group is full, needs integer parsing first.
     */
    public String memberCount;

    public String maxMemberCount;

    public String status;

    public String creater;

    public String account;

    /**
     * Any JSONException, from a missing "data" array or any of the nine keys being absent in one
     * entry, discards all groups parsed so far and returns null. An empty array gives an empty
     * list.
     */
    public static List<GroupInfo> parseGroupInfos(String jsonStr) {
        List<GroupInfo> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                GroupInfo rpr = new GroupInfo();
                JSONObject obj = arr.getJSONObject(i);
                rpr.groupId = obj.getString("groupId");
                rpr.groupInfo = obj.getString("groupInfo");
                rpr.groupName = obj.getString("groupName");
                rpr.createTime = obj.getString("createTime");
                rpr.memberCount = obj.getString("memberCount");
                rpr.maxMemberCount = obj.getString("maxMemberCount");
                rpr.status = obj.getString("status");
                rpr.creater = obj.getString("creater");
                rpr.account = obj.getString("account");
                result.add(rpr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

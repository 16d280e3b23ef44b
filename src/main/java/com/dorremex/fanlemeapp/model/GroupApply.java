/*
 * Parses a JSON reply's "data" array of group applications into GroupApply objects. It keeps only
 * the first entry for each pair of sendId and applyType, in array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApply {

    public String applyId;

    public String applyType;

    public String sendId;

    public String sendHead;

    public String sendName;

    public String groupId;

    public String groupName;

    public String groupImg;

    public String sendTime;

    public String remark;

    public String status;

    /**
     * Entries are scanned in array order and each is compared against every object already kept,
     * so the work grows with the square of the count. For example, entries (sendId 7, type 1), (7,
     * 1), (7, 2) keep the first and third.
     */
    public static List<GroupApply> parseGroupApplies(String jsonStr) {
        List<GroupApply> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                GroupApply ga = new GroupApply();
                // sendId and applyType are read before the duplicate check, so an entry missing
                // either key fails the whole parse even if it would be skipped. A skipped
                // duplicate's other keys are never read.
                String sendId = obj.getString("sendId");
                String applyType = obj.getString("applyType");
                // The first entry has nothing to compare against, so it is added directly; later
                // ones go through the duplicate scan.
                if(result == null || result.size() == 0) {
                    ga.applyId = obj.getString("applyId");
                    ga.applyType = obj.getString("applyType");
                    ga.sendId = obj.getString("sendId");
                    ga.sendHead = obj.getString("sendHead");
                    ga.sendName = obj.getString("sendName");
                    ga.groupId = obj.getString("groupId");
                    ga.groupName = obj.getString("groupName");
                    ga.groupImg = obj.getString("groupImg");
                    ga.sendTime = obj.getString("sendTime");
                    ga.remark = obj.getString("remark");
                    ga.status = obj.getString("status");
                    result.add(ga);
                    continue;
                } else {
                    // skip applies whose sender and type were already added
                    boolean exist = false;
                    // The loop does not stop at the first match. exist stays true once any kept
                    // entry matches, because each new comparison is ORed with the previous value.
                    for(int j=0; j<result.size(); j++) {
                        GroupApply temp = result.get(j);
                        exist = (sendId.equals(temp.sendId) && applyType.equals(temp.applyType)) || exist;
                    }
                    if(!exist) {
                        ga.applyId = obj.getString("applyId");
                        ga.applyType = obj.getString("applyType");
                        ga.sendId = obj.getString("sendId");
                        ga.sendHead = obj.getString("sendHead");
                        ga.sendName = obj.getString("sendName");
                        ga.groupId = obj.getString("groupId");
                        ga.groupName = obj.getString("groupName");
                        ga.groupImg = obj.getString("groupImg");
                        ga.sendTime = obj.getString("sendTime");
                        ga.remark = obj.getString("remark");
                        ga.status = obj.getString("status");
                        result.add(ga);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

/*
 * Parses a JSON reply's "data" array into MemberInfo objects, one per member, with userId as a
 * boxed Integer and the rest as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberInfo {

    /**
     * Boxed Integer, so an object built directly, without the parser, holds null until set.
     */
    public Integer userId;

    public String name;

    public String headUrl;

    public String searchKey;

    public String reserved2;

    public String starFlag;

    public String sex;

    public String account;

    public String levelName;

    public String realNameTag;

    public String level;

    /**
     * userId comes from getInt, so a value that is not numeric throws. Because the catch covers
     * every Exception, that failure or any other returns null for the whole list. An empty array
     * returns an empty list.
     */
    public static List<MemberInfo> parseMemberInfos(String jsonStr) {
        List<MemberInfo> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                MemberInfo mi = new MemberInfo();
                JSONObject obj = arr.getJSONObject(i);
                mi.userId = obj.getInt("userId");
                mi.name = obj.getString("name");
                mi.headUrl = obj.getString("headUrl");
                mi.sex = obj.getString("sex");
                mi.account = obj.getString("account");
                mi.levelName = obj.getString("levelName");
                mi.realNameTag = obj.getString("realNameTag");
                mi.level = obj.getString("level");
                result.add(mi);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

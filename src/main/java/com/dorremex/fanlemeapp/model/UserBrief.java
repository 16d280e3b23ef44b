/*
 * Parses a JSON reply's "data" array into UserBrief objects with userId, picImage, name, account
 * and mobile, all strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBrief {

    public String userId;

    public String picImage;

    public String name;

    public String account;

    public String mobile;

    /**
     * userId is kept as a string here, unlike MemberInfo's Integer. An empty array yields an empty
     * list; any JSONException, such as an entry without "mobile", drops everything parsed and
     * yields null.
     */
    public static List<UserBrief> parseUserBriefs(String jsonStr) {
        List<UserBrief> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                UserBrief ub = new UserBrief();
                JSONObject obj = arr.getJSONObject(i);
                ub.userId = obj.getString("userId");
                ub.picImage = obj.getString("picImage");
                ub.name = obj.getString("name");
                ub.account = obj.getString("account");
                ub.mobile = obj.getString("mobile");
                result.add(ub);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

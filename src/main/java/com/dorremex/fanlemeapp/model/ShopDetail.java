/*
 * Builds one ShopDetail from the object under a reply's "data" key. Its "advertisement" array is
 * turned into Advertisement banners in array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetail {
    public String shopId;

    public String mchId;

    public String logo;

    public String name;

    public String mobile;

    public String star;

    public String introduct;

    public List<Advertisement> banners = new ArrayList<>();

    public static ShopDetail parseShopDetail(String jsonStr) {
        // The object is created before parsing starts, but any JSONException, including a missing
        // "advertisement" array or a banner without "linkUrl", resets it to null. Callers
        // therefore never get a partly filled detail.
        ShopDetail result = new ShopDetail();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject obj = jsonObj.getJSONObject("data");
            result.shopId = obj.getString("shopId");
            result.mchId = obj.getString("mchId");
            result.logo = obj.getString("logo");
            result.name = obj.getString("name");
            result.mobile = obj.getString("mobile");
            result.star = obj.getString("star");
            result.introduct = obj.getString("introduct");

            JSONArray arr = obj.getJSONArray("advertisement");
            for (int i=0; i<arr.length(); i++) {
                // obj is reassigned to each banner, which works here because every shop field was
                // read from it before the loop.
                obj = arr.getJSONObject(i);
                Advertisement a = new Advertisement();
                a.id = obj.getString("id");
                a.title = obj.getString("title");
                a.imgUrl = obj.getString("imgUrl");
                a.linkUrl = obj.getString("linkUrl");
                result.banners.add(a);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

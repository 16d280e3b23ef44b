/*
 * Parses a JSON reply whose "data" array lists saved goods into CollectGoods objects, one per
 * entry, in array order.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectGoods {

    public String id;

    public String collectId;

    public String name;

    public String picUrl;

    /**
     * price, sale and stock stay strings as received, so sorting or arithmetic on them needs
     * parsing first.
     */
    public String price;

    public String sale;

    public String stock;

    /**
     * Returns an empty list for an empty "data" array. A missing key in any entry, or a reply
     * without "data", raises JSONException, which discards all parsed entries and yields null.
     */
    public static List<CollectGoods> parseCollectGoods(String jsonStr) {
        List<CollectGoods> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                CollectGoods cg = new CollectGoods();
                JSONObject obj = arr.getJSONObject(i);
                cg.id = obj.getString("id");
                cg.collectId = obj.getString("collectId");
                cg.name = obj.getString("name");
                cg.picUrl = obj.getString("picUrl");
                cg.price = obj.getString("price");
                cg.sale = obj.getString("sale");
                cg.stock = obj.getString("stock");
                result.add(cg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

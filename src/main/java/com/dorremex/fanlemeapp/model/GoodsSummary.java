/*
 * Converts a JSON reply's "data" array into a list of GoodsSummary entries, keeping name, sale
 * count, stock, logo and price as strings.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsSummary {

    public String id;

    public String name;

    public String sale; // 已经销售

    public String stock; // 库存

    public String logo;

    public String price;

    /**
     * It catches Exception rather than only JSONException, so any failure during parsing returns
     * null and drops entries already built. An empty "data" array returns an empty list.
     */
    public static List<GoodsSummary> parseGoodsSummaries(String jsonStr) {
        List<GoodsSummary> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                GoodsSummary gs = new GoodsSummary();
                gs.id = obj.getString("id");
                gs.name = obj.getString("name");
                gs.sale = obj.getString("sale");
                gs.stock = obj.getString("stock");
                gs.logo = obj.getString("logo");
                gs.price = obj.getString("price");
                result.add(gs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

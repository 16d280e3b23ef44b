/*
 * Parses a reply in which "data" is an object holding an "orderInfo" array. Each entry becomes a
 * ShopOrder2 with its postage, and its "details" array becomes OrderItem lines.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrder2 {

    public String shopId;

    public String shopName;

    public String postage;

    public List<OrderItem> details = new ArrayList<>();

    public static List<ShopOrder2> parseShopOrders(String jsonStr) {
        List<ShopOrder2> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject obj = jsonObj.getJSONObject("data");
            JSONArray arr = obj.getJSONArray("orderInfo");
            for (int i = 0; i < arr.length(); i++) {
                // obj is reused at three levels: the data object, each shop entry, then each item.
                // "details" must be fetched before the inner loop overwrites obj, and the next
                // shop reloads obj from arr.
                obj = arr.getJSONObject(i);
                ShopOrder2 order = new ShopOrder2();
                order.shopId = obj.getString("shopId");
                order.shopName = obj.getString("shopName");
                order.postage = obj.getString("postage");

                JSONArray details = obj.getJSONArray("details");
                for(int j=0; j<details.length(); j++) {
                    obj = details.getJSONObject(j);
                    OrderItem item = new OrderItem();
                    item.cartId = obj.getString("cartId");
                    item.goodsId = obj.getString("goodsId");
                    item.price = obj.getString("price");
                    item.name = obj.getString("name");
                    item.picUrl = obj.getString("picUrl");
                    // Unlike CartItem, price and amount are kept as strings here, so no numeric
                    // check happens during parsing; any JSONException still returns null for the
                    // whole list.
                    item.amount = obj.getString("amount");
                    order.details.add(item);
                }

                result.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

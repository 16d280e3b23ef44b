/*
 * Parses a JSON reply whose "data" array groups cart lines by shop. Each entry becomes a ShopCart,
 * and its "details" array is turned into CartItem objects.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCart {

    public String shopId;

    public String shopName;

    /**
     * Starts empty, so a shop with an empty "details" array still has a usable list.
     */
    public List<CartItem> items = new ArrayList<>();

    public static List<ShopCart> parseShopCarts(String jsonStr) {
        List<ShopCart> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                ShopCart order = new ShopCart();
                order.shopId = obj.getString("shopId");
                order.shopName = obj.getString("shopName");

                // The shop's details are read before the inner loop reuses obj for each item.
                // CartItem price comes from getDouble and amount from getInt, so a non-numeric
                // value there throws JSONException and the whole parse returns null.
                JSONArray details = obj.getJSONArray("details");
                for(int j=0; j<details.length(); j++) {
                    obj = details.getJSONObject(j);
                    CartItem item = new CartItem();
                    item.cartId = obj.getString("cartId");
                    item.goodsId = obj.getString("goodsId");
                    item.price = obj.getDouble("price");
                    item.name = obj.getString("name");
                    item.picUrl = obj.getString("picUrl");
                    item.amount = obj.getInt("amount");
                    order.items.add(item);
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

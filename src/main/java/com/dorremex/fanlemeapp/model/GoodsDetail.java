/*
 * Builds one GoodsDetail from the object under a reply's "data" key. Besides the goods fields it
 * carries the mchName, mchId, mchLogo and shopId values, all as strings.
 */
package com.dorremex.fanlemeapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetail {

    public String goodsId;

    public String sale;

    public String stock;

    public String logo;

    public String price;

    public String name;

    public String mchName;

    public String mchId;

    public String shopId;

    public String mchLogo;

    public String detail;

    /**
     * result is created only after "data" is found, and it is reset to null in the catch. Any
     * JSONException, from unparsable text, a missing "data" object or any missing key, therefore
     * yields null rather than a half-filled object.
     */
    public static GoodsDetail parseGoodsDetail(String jsonStr) {
        GoodsDetail result = null;

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject obj = jsonObj.getJSONObject("data");
            result = new GoodsDetail();
            result.goodsId = obj.getString("goodsId");
            result.sale = obj.getString("sale");
            result.stock = obj.getString("stock");
            result.logo = obj.getString("logo");
            result.price = obj.getString("price");
            result.name = obj.getString("name");
            result.mchName = obj.getString("mchName");
            result.mchId = obj.getString("mchId");
            result.shopId = obj.getString("shopId");
            result.mchLogo = obj.getString("mchLogo");
            result.detail = obj.getString("detail");
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

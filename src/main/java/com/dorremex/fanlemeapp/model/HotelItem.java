/*
 * Turns a hotel list reply into HotelItem objects. Every field, including coordinates, price and
 * item count, is kept as the string the server sent, so any numeric use needs parsing by the
 * caller.
 */
package com.dorremex.fanlemeapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelItem implements Serializable {
    public String hotelId;
    public String cnName;
    public String enName;
    public String star;
    public String mainImg;
    public String lowestPrice;
    public String longitude;
    public String latitude;
    public String address;
    public String phone;
    public String itemCount;

    /**
     * 酒店列表解析
     * @param msg 服务器返回消息
     * @return 酒店列表
     */
    public static List<HotelItem> parseList(String msg){
        List<HotelItem> hotelItems = new ArrayList<>();
        HotelItem item;
        try {
            // Reads the data array straight from the parsed reply. Only JSONException is caught,
            // so a missing key in any one hotel returns null for the whole list, while an empty
            // array gives an empty list.
            JSONArray dataArr = new JSONObject(msg).getJSONArray("data");
            JSONObject dataObj;
            for (int i=0;i<dataArr.length();i++){
                item = new HotelItem();
                dataObj = dataArr.getJSONObject(i);
                item.hotelId =dataObj.getString("hotelId");
                item.cnName = dataObj.getString("cnName");
                item.enName = dataObj.getString("enName");
                item.star = dataObj.getString("star");
                item.mainImg = dataObj.getString("mainImg");
                // The key read here is lowestPice. getString needs an exact key match, and a
                // missing key throws and empties the whole result to null.
                item.lowestPrice = dataObj.getString("lowestPice");
                item.longitude = dataObj.getString("longitude");
                item.latitude =dataObj.getString("latitude");
                item.address =dataObj.getString("address");
                item.phone = dataObj.getString("phone");
                item.itemCount = dataObj.getString("itemCount");
                hotelItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hotelItems = null;
        }
        return hotelItems;
    }
}

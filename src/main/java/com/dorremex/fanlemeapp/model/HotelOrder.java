/*
 * Turns a hotel order list reply into HotelOrder objects. All values are strings except itemCount,
 * which is read as an int. Any JSONException discards the whole list and returns null.
 */
package com.dorremex.fanlemeapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelOrder implements Serializable {
    public String orderId;
    public String hotelName;
    public String roomName;
    public String roomCount;
    public String inTime;
    public String leaveTime;
    public String bedType;
    public String breakfastTag;
    public String price;
    public String status;
    /**
     * The only numeric field. A value the server sends that cannot be read as a number fails the
     * whole parse.
     */
    public int itemCount;
    public String rate;

    /**
     * 解析酒店订单列表
     * @param msg 服务器返回消息
     * @return 酒店订单列表
     */
    public static List<HotelOrder> parseList(String msg){
        List<HotelOrder> hotelOrders = new ArrayList<>();
        HotelOrder item;
        try {
            JSONArray dataArr = new JSONObject(msg).getJSONArray("data");
            JSONObject dataObj;

            for (int i=0;i<dataArr.length();i++){
                item = new HotelOrder();
                dataObj = dataArr.getJSONObject(i);
                item.orderId = dataObj.getString("orderId");
                item.rate = dataObj.getString("rate");
                item.hotelName = dataObj.getString("hotelName");
                item.roomName = dataObj.getString("roomName");
                item.roomCount = dataObj.getString("roomCount");
                item.inTime = dataObj.getString("inTime");
                item.leaveTime = dataObj.getString("leaveTime");
                item.bedType = dataObj.getString("bedType");
                item.breakfastTag = dataObj.getString("breakfastTag");
                item.price = dataObj.getString("price");
                item.status = dataObj.getString("status");
                // getInt also accepts a numeric string such as "3", but a non-numeric value throws
                // JSONException, and the method then returns null for every order.
                item.itemCount = dataObj.getInt("itemCount");
                item.rate = dataObj.getString("rate");
                hotelOrders.add(item);
            }
        } catch (JSONException e) {
            // The list built so far is thrown away, so callers get either every order or null,
            // never part of the list.
            e.printStackTrace();
            hotelOrders = null;
        }
        return hotelOrders;
    }
}

/*
 * Parses a JSON reply's "data" array into HotelRoom objects. The class is Serializable, so a
 * parsed room can be written out with standard Java serialization.
 */
package com.dorremex.fanlemeapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelRoom implements Serializable {

    public String roomId;

    public String roomName;

    public String mainImg;

    public String acreage;

    public String guestNumber;

    /**
     * A new HotelRoom leaves this null. The parser sets it with getBoolean, which accepts a JSON
     * boolean or the strings "true" and "false" in any case; other values throw.
     */
    public Boolean addBed;

    public String roomPrice;

    public String startTime;

    public String endTime;

    public String hotelId;

    /**
     * hotelId is read from each entry rather than passed in. Any JSONException, including a bad
     * addBed value, drops every parsed room and returns null.
     */
    public static List<HotelRoom> parseHotelRooms(String jsonStr) {
        List<HotelRoom> result = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray arr = jsonObj.getJSONArray("data");
            for (int i = 0; i < arr.length(); i++) {
                HotelRoom hr = new HotelRoom();
                JSONObject obj = arr.getJSONObject(i);
                hr.hotelId = obj.getString("hotelId");
                hr.roomId = obj.getString("roomId");
                hr.roomName = obj.getString("roomName");
                hr.mainImg = obj.getString("mainImg");
                hr.acreage = obj.getString("acreage");
                hr.guestNumber = obj.getString("guestNumber");
                hr.addBed = obj.getBoolean("addBed");
                hr.roomPrice = obj.getString("roomPrice");
                hr.startTime = obj.getString("startTime");
                hr.endTime = obj.getString("endTime");
                result.add(hr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}

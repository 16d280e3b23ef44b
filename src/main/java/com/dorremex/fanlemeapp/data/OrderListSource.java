/*
 * Requests hotel orders from the order-list URL, sending the status given to the constructor and a
 * page index, and decodes the reply with HotelOrder.parseList.
 */
package com.dorremex.fanlemeapp.data;

import com.dorremex.fanlemeapp.model.HotelOrder;
import com.dorremex.fanlemeapp.request.ItemRequest;
import com.dorremex.fanlemeapp.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The first page of hotel orders with the given status ("-1" for all); the fragments ask for the
 * later pages themselves.
 */
public class OrderListSource extends ItemRequest {
    private String status;

    /**
     * The status is sent as given, with no check.
     */
    public OrderListSource(String status) {
        this.status = status;
    }

    @Override
    public Object decode(String response) {
        return HotelOrder.parseList(response);
    }

    @Override
    public String getUrl() {
        return "/hotel/getOrderList.html";
    }

    @Override
    public String getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        // Fixed at "1", so this request only ever fetches the first page; pages are counted from
        // 1.
        params.put("pageIndex", "1");
        return JsonUtils.toJson(params);
    }
}

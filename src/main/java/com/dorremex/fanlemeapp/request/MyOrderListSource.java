/*
 * Describes one request for the current user's order list. getUrl gives the endpoint path,
 * getParams builds a JSON body from a page index and the order type chosen at construction, and
 * decode passes the response text to parseOrders. The parser turns each entry of the response's
 * data array into a ShopOrder, with one OrderGoods for each entry of that order's details array.
 */
package com.dorremex.fanlemeapp.request;

import android.util.Log;

import com.dorremex.fanlemeapp.model.OrderGoods;
import com.dorremex.fanlemeapp.model.ShopOrder;
import com.dorremex.fanlemeapp.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderListSource extends ItemRequest {
	/**
	 * Order type sent unchanged in the request body; it stays null if the constructor is given
	 * null.
	 */
	private String type = null;

	public MyOrderListSource(String type) {
		this.type = type;
	}

	@Override
	public Object decode(String response) {
		return parseOrders(response);
	}

	@Override
	public String getUrl() {
		return "/order/getMyOrder.html";
	}

	@Override
	public String getParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The page index is fixed at 1, so only the first page is ever requested.
		params.put("pageIndex", "1");
		params.put("type", type);
		return JsonUtils.toJson(params);
	}

	public List<ShopOrder> parseOrders(String response) {
		Log.d("订单列表数据", response);
		List<ShopOrder> orderList = new ArrayList<ShopOrder>();
		try {
			// A JSON exception from malformed text or from any missing key jumps to the catch, so
			// one bad field discards the whole list, not just one order.
			JSONObject resp = new JSONObject(response);
			JSONArray data = resp.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject shopOrderJson = data.getJSONObject(i);
				ShopOrder shopOrd = new ShopOrder();
				shopOrd.shopId = shopOrderJson.getString("shopId");
				shopOrd.shopName = shopOrderJson.getString("shopName");
				shopOrd.orderId = shopOrderJson.getString("orderId");
				shopOrd.orderNo = shopOrderJson.getString("orderNo");
				shopOrd.statusText = shopOrderJson.getString("statusStr");
				shopOrd.createTime = shopOrderJson.getString("createTime");
				shopOrd.price = shopOrderJson.getString("price");
				shopOrd.postage = shopOrderJson.getString("postage");
				shopOrd.status = shopOrderJson.getString("status");//订单状态
				JSONArray details = shopOrderJson.getJSONArray("details");
				for (int j = 0; j < details.length(); j++) {
					JSONObject goodsOrder = details.getJSONObject(j);
					OrderGoods ordGoods = new OrderGoods();
					ordGoods.goodsId = goodsOrder.getString("goodsId");
					ordGoods.price = goodsOrder.getString("price");
					ordGoods.name = goodsOrder.getString("name");
					ordGoods.picUrl = goodsOrder.getString("picUrl");
					ordGoods.amount = goodsOrder.getString("amount");
					shopOrd.goodsList.add(ordGoods);
				}
				orderList.add(shopOrd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null, not an empty list, tells the caller that parsing failed; an empty data array
			// yields an empty list instead.
			orderList = null;
		}
		return orderList;
	}

}

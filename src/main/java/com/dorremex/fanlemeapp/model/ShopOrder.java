/*
 * Turns a shop order list reply into ShopOrder objects. For each order in the data array it also
 * walks that order's details array, building one OrderGoods per entry into goodsList. Any
 * exception anywhere in the nested loops discards everything and returns null.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopOrder {
	public String shopId;
    public String shopName;
    public String orderId;
    public String orderNo;
    public String statusText;
    public String status;
    public String createTime;
    public String price;
    public String postage;
    public String couponAmount;
    /**
     * Created with each order, so the inner loop can append goods directly. An order whose details
     * array is empty keeps an empty list.
     */
    public List<OrderGoods> goodsList = new ArrayList<OrderGoods>();

	/**
	 * 商家订单列表解析
	 * @param msg 服务器返回消息
	 * @return 商家订单列表
	 */
	public static List<ShopOrder> parseList(String msg){
		List<ShopOrder> items=new ArrayList<ShopOrder>();
		ShopOrder item=null;
		OrderGoods goods=null;
		JSONObject jObj=null;
		try {
			jObj=new JSONObject(msg);
			JSONArray orderArr=jObj.getJSONArray("data");
			for(int i=0;i<orderArr.length();i++){
				JSONObject orderObj=orderArr.getJSONObject(i);
				item=new ShopOrder();
				item.shopId=orderObj.getString("shopId");
				item.shopName=orderObj.getString("shopName");
				item.orderId=orderObj.getString("orderId");
				item.orderNo=orderObj.getString("orderNo");
				// The server sends the display text under statusStr. It is kept apart from the raw
				// status code read on the next line.
				item.statusText=orderObj.getString("statusStr");
				item.status = orderObj.getString("status");
				item.createTime=orderObj.getString("createTime");
				item.price=orderObj.getString("price");
				item.postage=orderObj.getString("postage");
				// Each order must carry a details array, even an empty one, or getJSONArray throws
				// and the whole list becomes null.
				JSONArray goodsArr=orderObj.getJSONArray("details");
				for(int j=0;j<goodsArr.length();j++){
					JSONObject goodsObj=goodsArr.getJSONObject(j);
					goods= new OrderGoods();
					goods.goodsId=goodsObj.getString("goodsId");
					goods.price=goodsObj.getString("price");
					goods.name=goodsObj.getString("name");
					goods.picUrl=goodsObj.getString("picUrl");
					goods.amount=goodsObj.getString("amount");
					item.goodsList.add(goods);
				}
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			items=null;
		}
		return items;
	}
}

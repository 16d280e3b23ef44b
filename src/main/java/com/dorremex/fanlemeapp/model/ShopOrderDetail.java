/*
 * Turns one shop order detail reply into a ShopOrderDetail. The data key here holds a single
 * object, not an array as in ShopOrder. The order's fields, its payment, shipping, return and
 * handling times and remarks, and its receiver's details are copied as strings, and the details
 * array becomes goodsList. Every key read must be present, so one missing key turns the whole
 * result into null.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopOrderDetail {
    public String shopId;
    public String shopName;
    public String orderId;
    public String orderNo;
    public String status;
    public String statusText;
    public String createTime;
    public String price;
    public String postage;
    public String paymentTime;
    public String sendTime;
    public String receiveTime;
    public String remark;
    public String backRemark;
    public String backTime;
    public String dealTime;
    public String dealRemark;
    public String expressName;
    public String expressNo;
    public String mobile;
    public String recvName;
    public String recvAddress;

    /**
     * Created with the object, so parseDetail can append goods directly, and a returned detail
     * never has a null list.
     */
    public List<OrderGoods> goodsList = new ArrayList<OrderGoods>();

    /**
     * 商家订单详情解析
     *
     * @param msg 服务器返回消息
     * @return 商家订单详情
     */
    public static ShopOrderDetail parseDetail(String msg) {
        // Created before the try and set to null in the catch, so callers get a fully filled
        // detail or null, never a half-filled object.
        ShopOrderDetail item = new ShopOrderDetail();
        OrderGoods goods = null;
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(msg);
            JSONObject dataObj = jObj.getJSONObject("data");
            item.shopId = dataObj.getString("shopId");
            item.shopName = dataObj.getString("shopName");
            item.orderId = dataObj.getString("orderId");
            item.orderNo = dataObj.getString("orderNo");
            item.status = dataObj.getString("status");
            item.createTime = dataObj.getString("createTime");
            item.price = dataObj.getString("price");
            item.postage = dataObj.getString("postage");
            item.statusText = dataObj.getString("statusStr");
            // The payment, send, receive, return and handling keys are read even when the order
            // has not reached those steps. getString throws on a missing key, so the reply must
            // still include them.
            item.paymentTime = dataObj.getString("paymentTime");
            item.sendTime = dataObj.getString("sendTime");
            item.receiveTime = dataObj.getString("receiveTime");
            item.remark = dataObj.getString("remark");
            item.backRemark = dataObj.getString("backRemark");
            item.backTime = dataObj.getString("backTime");
            item.dealTime = dataObj.getString("dealTime");
            // The key read here is dealRemak, stored as dealRemark. The key must match the reply
            // exactly.
            item.dealRemark = dataObj.getString("dealRemak");
            item.expressName = dataObj.getString("expressName");
            item.expressNo = dataObj.getString("expressNo");
            item.mobile = dataObj.getString("mobile");
            item.recvName = dataObj.getString("recvName");
            item.recvAddress = dataObj.getString("recvAddress");

            // Reads the goods the same way as ShopOrder does for each order. An empty details
            // array leaves goodsList empty.
            JSONArray goodsArr = dataObj.getJSONArray("details");
            for (int i = 0; i < goodsArr.length(); i++) {
                JSONObject goodsObj = goodsArr.getJSONObject(i);
                goods = new OrderGoods();
                goods.goodsId = goodsObj.getString("goodsId");
                goods.price = goodsObj.getString("price");
                goods.name = goodsObj.getString("name");
                goods.picUrl = goodsObj.getString("picUrl");
                goods.amount = goodsObj.getString("amount");
                item.goodsList.add(goods);
            }
        } catch (Exception e) {
            // Catches every Exception, including a failure in the goods loop after the order
            // fields were filled, and returns null instead of the partly built object.
            e.printStackTrace();
            item = null;
        }
        return item;
    }

}

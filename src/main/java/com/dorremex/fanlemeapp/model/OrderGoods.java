/*
 * One goods line inside an order. ShopOrder and ShopOrderDetail fill it from each entry of a
 * details array.
 */
package com.dorremex.fanlemeapp.model;

public class OrderGoods {
	public String goodsId;
    public String price;
    public String name;
    public String picUrl;
    public String amount;
}

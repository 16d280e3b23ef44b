/*
 * One order line from ShopOrder2's parser; every field is a string.
 */
package com.dorremex.fanlemeapp.model;

public class OrderItem {

    public String cartId;

    public String goodsId;

    public String price;

    public String name;

    public String picUrl;

    public String amount;

}

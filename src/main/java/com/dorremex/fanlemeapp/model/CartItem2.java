/*
 * Plain holder for one cart line. CartExpandableAdapter reads name, price, quantity and picUrl
 * from it and writes selected from the line's check box.
 */
package com.dorremex.fanlemeapp.model;

/**
 * Cart line as the cart screens edit it: quantity and selection change only on the device.
 */
public class CartItem2 {

    public String goodsId;

    public String cartId;

    public String name;

    public double price;

    public int quantity;

    public String picUrl;

    /**
     * Starts false, so a newly built line is shown unticked.
     */
    public boolean selected = false;

    /**
     * Both callers pass "" for text1, text2 and text3 and 0.0 for extra; nothing reads them, so
     * they are not kept.
     */
    public CartItem2(String goodsId, String cartId, String name, String text1, double price, int quantity,
                     String text2, String text3, String picUrl, double extra) {
        this.goodsId = goodsId;
        this.cartId = cartId;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.picUrl = picUrl;
    }
}

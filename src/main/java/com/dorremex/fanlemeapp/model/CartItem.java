/*
 * One cart line built by ShopCart.parseShopCarts; price and amount are numeric.
 */
package com.dorremex.fanlemeapp.model;

public class CartItem {

    public String cartId;

    public String goodsId;

    public Double price;

    public String name;

    public String picUrl;

    public int amount;
}

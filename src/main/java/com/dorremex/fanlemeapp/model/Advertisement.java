/*
 * Plain holder for one banner entry, filled by ShopDetail.parseShopDetail.
 */
package com.dorremex.fanlemeapp.model;

public class Advertisement {
    public String title;
    public String id;
    public String imgUrl;
    public String linkUrl;
}

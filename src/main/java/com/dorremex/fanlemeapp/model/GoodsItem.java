/*
 * Plain holder of twelve public strings, six per goods. Each second-prefixed field mirrors the
 * unprefixed field of the same name for the right-hand goods.
 */
package com.dorremex.fanlemeapp.model;

/**
 * Two goods shown side by side in one row of the home list; the second ones fill the right cell.
 */
public class GoodsItem {

    public String id;

    public String sale;

    public String stock;

    public String logo;

    public String price;

    public String name;

    public String secondId;

    public String secondSale;

    public String secondStock;

    public String secondLogo;

    public String secondPrice;

    public String secondName;
}

/*
 * Holds three public text fields set by the code that builds the cell.
 */
package com.dorremex.fanlemeapp.model;

/**
 * One cell of a category section; its id is the goodsType the search screen filters on.
 */
public class Goods {

    public String id;

    public String name;

    public String imageUrl;
}

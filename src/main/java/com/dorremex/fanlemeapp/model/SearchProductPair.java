/*
 * Public strings only; each side holds a shop id, a mch id, a logo and a name, set by the code
 * that builds the row.
 */
package com.dorremex.fanlemeapp.model;

/**
 * Two shops shown side by side in one row of the search results; the right fields stay null when
 * the row holds one shop.
 */
public class SearchProductPair {

    public String leftShopId;

    public String leftMchId;

    public String leftLogo;

    public String leftName;

    public String rightShopId;

    public String rightMchId;

    public String rightLogo;

    public String rightName;
}

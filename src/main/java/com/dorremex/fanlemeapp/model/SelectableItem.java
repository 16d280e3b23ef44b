package com.dorremex.fanlemeapp.model;

public class SelectableItem {

    /**
     * The name.
     */
    public String name;

    /**
     * The value.
     */
    public String value;

    /**
     * Selection and expansion flags are list UI state and start false.
     */
    public boolean selected = false;

    public boolean expanded = false;

    /**
     * Instantiates a new selectable item.
     *
     * @param k the name
     * @param v the value
     */
    public SelectableItem(String k, String v) {
        name = k;
        value = v;
    }
}

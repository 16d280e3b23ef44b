/*
 * Title, subtitle and a Goods list, all public.
 */
package com.dorremex.fanlemeapp.model;

import java.util.ArrayList;
import java.util.List;

public class TitledSection {

    public String title;

    public String subtitle;

    public List<Goods> items = new ArrayList<>();

    /**
     * Stores the caller's list as is, replacing the initial empty one.
     */
    public TitledSection(String title, String subtitle, List<Goods> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
    }
}

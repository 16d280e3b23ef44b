/*
 * Holds three public string slots, with no parsing or behavior.
 */
package com.dorremex.fanlemeapp.model;

public class ThreeSlotRecord {

    public String slot1;

    public String slot2;

    public String slot3;
}

/*
 * Holds five public string slots, with no parsing or behavior.
 */
package com.dorremex.fanlemeapp.model;

public class FiveSlotRecord {

    public String slot1;

    public String slot2;

    public String slot3;

    public String slot4;

    public String slot5;
}

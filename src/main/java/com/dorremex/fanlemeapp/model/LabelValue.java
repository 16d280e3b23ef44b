/*
 * A label and value string pair held in private fields and reached through plain getters and
 * setters; both start null until set.
 */
package com.dorremex.fanlemeapp.model;

public class LabelValue {

    private String label;

    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

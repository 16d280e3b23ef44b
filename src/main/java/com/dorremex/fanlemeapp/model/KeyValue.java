/*
 * A pair of public strings, both set by the only constructor.
 */
package com.dorremex.fanlemeapp.model;

public class KeyValue {

    public String key;

    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

/*
 * Serializable holder of four strings with no parsing of its own.
 */
package com.dorremex.fanlemeapp.model;

import java.io.Serializable;

public class GenericRecord implements Serializable {
    public String code;
    public String name;
    public String value;
    public String extra;
}

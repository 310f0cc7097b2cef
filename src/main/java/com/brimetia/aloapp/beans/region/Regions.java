package com.brimetia.aloapp.beans.region;

/**
 * A region of the region picker: its code and its name. A name ending with a space is a section
 * header.
 */
public class Regions {
    public String code;
    public String name;

    public Regions(String code, String name) {
        this.code = code;
        this.name = name;
    }
}

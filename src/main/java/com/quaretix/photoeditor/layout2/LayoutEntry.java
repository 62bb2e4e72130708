package com.quaretix.photoeditor.layout2;

/**
 * Built from one "data" item, with name from "a" and type from "tp".
 */
public class LayoutEntry {

    /** name of layout */
    public String name;
    /** type of layout */
    public String type;
    
    public LayoutEntry(String name, String type) {
        this.name = name;
        this.type = type;
    }

}

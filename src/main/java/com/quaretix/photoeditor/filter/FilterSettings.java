/*
 * Plain mutable settings for one filter; a new instance starts disabled, with alpha and scale 0
 * and strength 1.
 */
package com.quaretix.photoeditor.filter;

public class FilterSettings {
    public int width;
    public int height;
    public boolean enabled = false;
    public float alpha = 0.0f;
    public float scale = 0.0f;
    public int strength = 1;
    public int filterType;
    public int flags;
    public FilterOptions extras = new FilterOptions();
}

/*
 * Plain data for one filter card: the preview image and title icon resource ids, the display name
 * and a button label.
 */
package com.quaretix.selfiecamera.app.main;

public class FilterInfo {
    public int iconRes;
    public int imageRes;
    public String name;
    public String buttonText;

    /**
     * Note that the argument order is image first and icon second, the reverse of the field order.
     */
    public FilterInfo(int imageRes, int iconRes, String name, String buttonText)
    {
        this.imageRes = imageRes;
        this.iconRes = iconRes;
        this.name = name;
        this.buttonText = buttonText;
    }
}

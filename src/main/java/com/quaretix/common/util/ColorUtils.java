/*
 * Darkens a colour in HSV space. For example, opaque red 0xFFFF0000 has value 1.0, which becomes
 * 0.8 and yields 0xFFCC0000.
 */
package com.quaretix.common.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * The status bar takes the bar colour darkened to 80% brightness, alpha kept.
     */
    public static int toStatusBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}

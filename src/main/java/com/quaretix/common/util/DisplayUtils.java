/*
 * Forwards each call unchanged, so the results always match DensityUtils.dpToPx and
 * ColorUtils.toStatusBarColor.
 */
package com.quaretix.common.util;

/**
 * The same conversions as DensityUtils and ColorUtils, under the names the gallery and panels use.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(dp);
    }

    public static int getStatusBarColor(int color) {
        return ColorUtils.toStatusBarColor(color);
    }
}

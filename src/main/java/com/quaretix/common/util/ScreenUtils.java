/*
 * Measures the navigation bar by comparing the default display's real height with the height
 * reported to apps. isFullScreen simply checks whether that difference is above 0.
 */
package com.quaretix.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quaretix.common.app.AppContext;

public class ScreenUtils {

    /**
     * True when the full screen is taller than the area the app's metrics report, i.e. a
     * navigation bar takes part of it.
     */
    public static boolean isFullScreen() {
        return getNavBarHeight() > 0;
    }

    /**
     * The difference between the real display height and the height apps get; 0 without a
     * navigation bar.
     */
    public static int getNavBarHeight() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        // Only heights are compared, so a bar along the side of the screen yields 0. Math.max
        // keeps the result from going negative.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}

package com.quaretix.selfiecamera.app.util;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.w;
import android.view.View;

public class ViewAnimations {

    /**
     * Builds the animation and starts it immediately.
     */
    public static void animate(View view, float toScale, int duration, w listener) {
        ViewCompat.animate(view)
            .g(toScale)
            .g(duration)
            .a(listener)
            .start();
    }
}

/*
 * Fades a view to toAlpha over duration milliseconds through ViewCompat's property animator,
 * reporting start, end and cancel to listener.
 */
package com.quaretix.selfiecamera.app.util;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

public class ViewAnimations {

    public static void animate(View view, float toAlpha, int duration, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view)
            .alpha(toAlpha)
            .setDuration(duration)
            .setListener(listener)
            .start();
    }
}

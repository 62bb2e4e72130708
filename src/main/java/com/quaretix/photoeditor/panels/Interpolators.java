/*
 * Holds one shared DecelerateInterpolator that AnimationFactory gives to each animation it builds.
 */
package com.quaretix.photoeditor.panels;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class Interpolators {
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
}

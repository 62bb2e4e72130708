/*
 * Builds one combined animation from integer type codes, each code mapped to a vertical slide or a
 * fade. Every piece gets a 300 ms duration and the shared decelerate interpolator from
 * Interpolators, and all pieces are added to one AnimationSet so they run together.
 */
package com.quaretix.photoeditor.panels;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
    public static Animation createAnimation(int... types) {
        // Passing true makes the set share one interpolator among its children. An empty types
        // array returns this empty set rather than null.
        AnimationSet animationSet = new AnimationSet(true);

        for(int animType : types){
            Animation animation = null;

            switch (animType) {
                // 167 starts the view one full own height below its place and slides it up to
                // rest; 168 slides from rest down by one height, 161 fades in and 162 fades out.
                case 167:
                    animation = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f);
                    break;
                case 168:
                    animation = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1f);
                    break;
                case 161:
                    animation = new AlphaAnimation(0f, 1f);
                    break;
                case 162:
                    animation = new AlphaAnimation(1f, 0f);
                    break;
            }

            // any unknown type makes the whole set invalid
            if (animation == null)
                return null;

            // Example: createAnimation(167, 161) gives a set in which the view rises from one
            // height down while its alpha goes from 0 to 1, both over 300 ms.
            animation.setDuration(300);
            animation.setInterpolator(Interpolators.decelerateInterpolator);

            animationSet.addAnimation(animation);
        }

        return animationSet;
    }
}

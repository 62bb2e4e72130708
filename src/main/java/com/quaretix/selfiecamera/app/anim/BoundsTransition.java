/*
 * Transition set for API 21 and up that runs bounds and transform changes together over 150 ms, so
 * size, position and rotation move in step.
 */
package com.quaretix.selfiecamera.app.anim;

import android.annotation.TargetApi;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

@TargetApi(21)
public class BoundsTransition extends TransitionSet{

    public BoundsTransition() {
        configure();
    }

    private void configure() {
        setDuration(150);
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform());
    }
}

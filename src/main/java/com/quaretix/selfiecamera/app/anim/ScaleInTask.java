/*
 * A Completable source that unfolds one view from its top edge. It pins the pivot to the top, sets
 * the vertical scale to 0 and animates it to 1 over 100 ms. The end action of that animation
 * completes the emitter.
 */
package com.quaretix.selfiecamera.app.anim;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.concurrent.atomic.AtomicInteger;

public class ScaleInTask implements io.reactivex.CompletableOnSubscribe {

    private View view;
    private AtomicInteger pendingCount;
    private int startValue = 2;
    private int duration = 100;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public ScaleInTask(View view, int startValue) {
        this.view = view;
        this.startValue = startValue;
    }

    /**
     * A null view completes at once so the caller is not left waiting.
     */
    @Override
    public void subscribe(final io.reactivex.CompletableEmitter emitter) {
        if (view == null) {
            emitter.onComplete();
            return;
        }

        // Only one animation is awaited, so the first end action completes the emitter.
        pendingCount = new AtomicInteger(1);
        // With the pivot at y 0, the view grows downward from its top edge instead of from its
        // centre.
        ViewCompat.setPivotY(view, 0f);
        // Setting 0 before animating makes each subscribe start from collapsed, whatever the
        // view's current scale is.
        ViewCompat.setScaleY(view, 0f);
        ViewCompat.animate(view).scaleY(1f).setDuration(duration)
            .setInterpolator(interpolator)
            .withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (pendingCount.decrementAndGet() == 0) {
                        emitter.onComplete();
                    }
                }
            });
    }
}

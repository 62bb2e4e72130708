/*
 * A Completable source that animates every view in the list to full scale on both axes over 100
 * ms. It completes once all the animations have ended, counting the outstanding end actions in an
 * AtomicInteger created at each subscribe.
 */
package com.quaretix.selfiecamera.app.anim;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScaleInAllTask implements io.reactivex.CompletableOnSubscribe {

  /**
   * Held by reference, so changes made to the list before subscribe take effect.
   */
  private List<View> views;
  private AtomicInteger pendingCount;
  private int duration = 100;
  private Interpolator interpolator = new AccelerateDecelerateInterpolator();

  public ScaleInAllTask(List<View> views) {this.views = views;}

  /**
   * A null or empty list completes at once, since no end action would ever fire.
   */
  @Override public void subscribe(final io.reactivex.CompletableEmitter emitter) {
    if (views == null || views.isEmpty()) {
      emitter.onComplete();
      return;
    }

    // One count per view; the emitter completes only on the last end action, e.g. the third of
    // three.
    pendingCount = new AtomicInteger(views.size());

    for (View view : views){
      // Starting values are not set here, so the views must already be scaled down for the effect
      // to show; a view already at 1 still runs and fires its end action.
      ViewCompat.animate(view)
          .scaleX(1f)
          .scaleY(1f)
          .setDuration(duration)
          .setInterpolator(interpolator)
          .withEndAction(new Runnable() {
            @Override
            public void run() {
              if (pendingCount.decrementAndGet() == 0){
                emitter.onComplete();
              }
            }
          });
    }
  }
}

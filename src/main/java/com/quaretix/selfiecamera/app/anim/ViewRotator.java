/*
 * Keeps a list of views counter-rotated against a device rotation, setting each view to (360 -
 * rotation) mod 360. The first rotateViews call applies that angle at once. Later calls animate
 * from the views' present angle the shorter way round, cancelling any animation still running. The
 * angle fields persist between calls and are updated by the animator's listener.
 */
package com.quaretix.selfiecamera.app.anim;

import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.List;

/**
 * 用来进行View的旋转，以及Button图标提供进行反向旋转的角度
 */
public class ViewRotator {

  private ValueAnimator animator;

  /**
   * Holds -1 until the first rotateViews call, then the last normalized device angle.
   */
  private int angle = -1;
  private int currentRotation = 0;
  private int targetRotation = 0;
  private int startRotation = 0;

  /**
   * Changes no field: 90 gives 270, and -90 is first normalized to 270 and so gives 90.
   */
  public int getCounterRotation(int rotation) {
    if (rotation < 0) {
      rotation = (rotation % 360) + 360;
    } else {
      rotation = rotation % 360;
    }

    int nangle = rotation - angle;
    if (nangle < 0) nangle = 360 + nangle;
    if (nangle > 180) nangle = -(360 - nangle);

    return (360 - rotation) % 360;
  }

  public void rotateViews(int rotation, final List<View> views) {
    if (rotation < 0) {
      rotation = (rotation % 360) + 360;
    } else {
      rotation = rotation % 360;
    }

    // A repeat of the current angle does nothing; while angle is still -1 the new angle is applied
    // without animation.
    if (angle == rotation) return;

    boolean animate = angle != -1;

    // Signed shortest turn from the previous angle, in -179..180: going from 0 to 270 gives 270,
    // then -90. Zero or negative means the views' rotation value increases.
    int nangle = rotation - angle;
    if (nangle < 0) nangle = 360 + nangle;
    if (nangle > 180) nangle = -(360 - nangle);

    boolean cw = nangle <= 0;

    angle = rotation;

    //same rotation
    if(angle == 0 && currentRotation == 0) return;

    targetRotation = (360 - rotation) % 360;

    //simples case apply immediately
    if (!animate) {
      currentRotation = targetRotation;
      for (View view : views) {
        ViewCompat.setRotation(view, targetRotation);
      }
      return;
    }

    if (animator != null) animator.cancel();

    int start;
    int end;

    startRotation = currentRotation;

    // The endpoints are chosen so the int animation crosses the 0/360 seam the chosen way:
    // clockwise from 270 to a target of 0 runs 270 to 360, and the other way from 0 to 270 runs
    // 360 to 270.
    if (cw) {
      start = startRotation == 360 ? 0 : startRotation;
      end = targetRotation == 0 ? 360 : targetRotation;
    } else {
      start = startRotation == 0 ? 360 : startRotation;
      end = targetRotation == 360 ? 0 : targetRotation;
    }

    animator = ValueAnimator.ofInt(start, end);

    animator.setInterpolator(new LinearInterpolator());
    animator.removeAllUpdateListeners();

    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {

        // Each frame's value is stored, so a later call that cancels this animation starts from
        // where the views actually are.
        currentRotation = (Integer) valueAnimator.getAnimatedValue();

        for (View view : views) {
          ViewCompat.setRotation(view, currentRotation);
        }
      }
    });

    animator.start();
  }
}

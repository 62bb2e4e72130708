/*
 * Draws an image shifted and scaled by its own translate and scale fields, over a black fill whose
 * alpha it also controls, and lets a downward drag move and shrink it. Every change to those four
 * values goes through either the touch handler or animateTo. onDraw applies them around the view's
 * centre on each frame. thumbState turns the listener's screen rectangle into the four target
 * values, which the enter and exit animations run from or to. The exiting flag locks out touches
 * and repeated exits once an exit begins, and only startEnterAnimation clears it.
 */
package com.quaretix.photoeditor.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A full-size photo over a black background that can be dragged down to close. It grows out of
 * its thumbnail (the listener's getThumbRect) when shown and shrinks back into it when closed; with
 * no thumbnail on screen it closes at once through onDismiss.
 */
public class DragPhotoView extends ImageView {

    /**
     * getThumbRect gives the on-screen bounds of the thumbnail at a position, or null when it is
     * not on screen. onDragOut: the photo was dragged down far enough and released; the listener
     * decides whether to exit. onPositionChanged: a drag of the photo at that position started.
     * onExitAnimationEnd: exit finished in the thumbnail. onDismiss: exit finished without one.
     */
    public interface DragDismissListener {
        ParcelableRect getThumbRect(int position);

        void onDragOut(DragPhotoView view);

        void onPositionChanged(int position);

        void onExitAnimationEnd();

        void onDismiss();
    }

    /**
     * Length of every animation here: enter, exit and the spring back after a short drag.
     */
    private static final long ANIMATION_DURATION = 250L;
    /**
     * Smallest scale a drag can reach; it is hit after half the view's height of downward travel.
     */
    private static final float MIN_SCALE = 0.5f;

    private DragDismissListener listener;
    private int gridPosition;
    /**
     * Background alpha on a 0 to 255 scale; onDraw clamps it into that range before drawing.
     */
    private int bgAlpha = 255;

    /**
     * Offsets and scale applied in onDraw; 0, 0 and 1 is the photo at rest, filling the view.
     */
    private float translateX;
    private float translateY;
    private float scale = 1f;

    /**
     * Where the current gesture went down, in view coordinates; move deltas are measured from
     * here.
     */
    private float downX;
    private float downY;
    /**
     * Set once a move passes the slop test, and cleared on release, cancel or exit.
     */
    private boolean dragging;
    private boolean exiting;
    private final int touchSlop;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum travel before a move counts as a drag, scaled for the screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setDragPhotoListener(DragDismissListener listener) {
        this.listener = listener;
    }

    public void setGridPosition(int position) {
        this.gridPosition = position;
    }

    public void setBgAlpha(int alpha) {
        this.bgAlpha = alpha;
        invalidate();
    }

    /**
     * The image of the page opened first has arrived: it grows out of its thumbnail.
     */
    public void onImageReady() {
        startEnterAnimation();
    }

    public void startEnterAnimation() {
        // Cleared so a view that has exited can be shown again and take touches.
        exiting = false;
        if (getWidth() == 0 || getHeight() == 0) {
            // Not laid out yet: start once the size is known.
            post(new Runnable() {
                @Override
                public void run() {
                    // The retry happens once: if the view still has no size, it only makes the
                    // background opaque and leaves the photo where it is.
                    if (getWidth() > 0 && getHeight() > 0) {
                        startEnterAnimation();
                    } else {
                        setBgAlpha(255);
                    }
                }
            });
            return;
        }
        float[] from = thumbState();
        // With no thumbnail to grow from, the photo snaps to full size with no animation.
        if (from == null) {
            translateX = 0;
            translateY = 0;
            scale = 1f;
            setBgAlpha(255);
            return;
        }
        // Runs from the thumbnail's offsets, scale and transparent background to rest with an
        // opaque background.
        animateTo(from, new float[]{0, 0, 1f, 255}, null);
    }

    /**
     * Shrinks the photo back into its thumbnail, then calls onExitAnimationEnd; without a
     * thumbnail on screen it calls onDismiss at once. fromRest starts from the full-size photo (Back
     * key); otherwise the exit goes on from where a drag left it.
     */
    public void exit(boolean fromRest) {
        // A second exit while one is running is ignored, so onExitAnimationEnd or onDismiss fires
        // once per exit.
        if (exiting) {
            return;
        }
        exiting = true;
        // Drops the drag state; onTouchEvent returns early while exiting, so no release would
        // clear it.
        dragging = false;
        if (fromRest) {
            translateX = 0;
            translateY = 0;
            scale = 1f;
            bgAlpha = 255;
        }
        float[] to = thumbState();
        // Without a thumbnail the photo stays where it is and exiting stays true, so touches
        // remain ignored after onDismiss.
        if (to == null) {
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }
        to[3] = 0;
        // Runs from the current state into the thumbnail while the background fades out. After a
        // drag, the current state is wherever the finger left the photo.
        animateTo(new float[]{translateX, translateY, scale, bgAlpha}, to, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onExitAnimationEnd();
                }
            }
        });
    }

    /**
     * translateX, translateY, scale and background alpha that put the photo over its thumbnail,
     * or null without one.
     */
    private float[] thumbState() {
        // A missing listener, a rectangle of zero or negative size, or an unmeasured view all give
        // null, which callers treat as no thumbnail.
        ParcelableRect rect = listener == null ? null : listener.getThumbRect(gridPosition);
        if (rect == null || rect.width <= 0 || rect.height <= 0 || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int[] location = new int[2];
        // The view's position is taken in screen coordinates, so the thumbnail rectangle must be
        // in screen coordinates too.
        getLocationOnScreen(location);
        // Example: a 1080 by 1920 view at screen 0,0 and a 270 by 270 thumbnail at 100,500 give
        // thumbScale max(0.25, 0.140625) = 0.25, dx = 100 + 135 - 540 = -305 and dy = 500 + 135 -
        // 960 = -325.
        float thumbScale = Math.max(rect.width / (float) getWidth(), rect.height / (float) getHeight());
        // Centre-to-centre offsets are used because onDraw scales around the view's centre after
        // translating.
        float dx = rect.left + rect.width / 2f - (location[0] + getWidth() / 2f);
        float dy = rect.top + rect.height / 2f - (location[1] + getHeight() / 2f);
        return new float[]{dx, dy, thumbScale, 0};
    }

    private void animateTo(final float[] from, final float[] to, AnimatorListenerAdapter end) {
        // One 0 to 1 fraction drives all four values at once, and each is interpolated linearly
        // between from and to.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                translateX = from[0] + (to[0] - from[0]) * f;
                translateY = from[1] + (to[1] - from[1]) * f;
                scale = from[2] + (to[2] - from[2]) * f;
                bgAlpha = (int) (from[3] + (to[3] - from[3]) * f);
                invalidate();
            }
        });
        if (end != null) {
            animator.addListener(end);
        }
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While exiting, every touch is consumed and ignored, so a drag cannot interrupt the exit
        // animation.
        if (exiting) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The down event also goes to ImageView, so its usual click handling still works
                // when no drag follows. Returning true keeps the rest of the gesture coming here.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A drag starts only on a downward move beyond the slop that is more vertical than
                // horizontal; upward or sideways moves stay with ImageView.
                if (!dragging && dy > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    dragging = true;
                    // The tap that began here is no tap any more.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        // Stops the parent from taking over the gesture while the photo is being
                        // dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (listener != null) {
                        listener.onPositionChanged(gridPosition);
                    }
                }
                if (dragging) {
                    translateX = dx;
                    // Horizontal movement follows the finger freely, but vertical is pinned at 0,
                    // so moving above the start point keeps the photo at the top.
                    translateY = Math.max(0, dy);
                    // Example for a 1920 pixel tall view: dy 480 gives fraction 0.25, scale 0.75
                    // and alpha (int) (255 * 0.5) = 127. dy 960 and beyond give scale 0.5 and
                    // alpha 0.
                    float fraction = Math.min(1f, translateY / getHeight());
                    scale = Math.max(MIN_SCALE, 1f - fraction);
                    bgAlpha = (int) (255 * Math.max(0f, 1f - fraction * 2));
                    invalidate();
                    return true;
                }
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A drag over a sixth of the height closes; a shorter one springs back.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && translateY > getHeight() / 6f) {
                        if (listener != null) {
                            // For a 1920 pixel tall view the threshold is 320 pixels. Only the
                            // listener is told here and nothing is animated, so the photo stays
                            // where the drag left it until the listener acts.
                            listener.onDragOut(this);
                        }
                    } else {
                        // A cancel, or a release at or under the threshold, animates back to rest
                        // with an opaque background.
                        animateTo(new float[]{translateX, translateY, scale, bgAlpha}, new float[]{0, 0, 1f, 255}, null);
                    }
                    return true;
                }
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is filled before the transform, so it always covers the whole view while
        // only the photo moves and shrinks.
        canvas.drawColor(Color.argb(Math.max(0, Math.min(255, bgAlpha)), 0, 0, 0));
        int save = canvas.save();
        canvas.translate(translateX, translateY);
        // Scaling pivots on the view's centre, which is why thumbState measures offsets between
        // centres.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Restores the canvas so the transform does not carry over to whatever draws after this
        // view.
        canvas.restoreToCount(save);
    }
}

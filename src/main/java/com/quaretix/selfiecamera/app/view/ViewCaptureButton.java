/*
 * Scales the button around its pivot to 0.7 of its size when compact, and back to full size
 * otherwise, either with a 200 ms animation or at once.
 */
package com.quaretix.selfiecamera.app.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The camera's shutter button. Its compact style shrinks it, for when the controls overlay the
 * preview or the filter panel is open.
 */
public class ViewCaptureButton extends ImageView {
    private static final float COMPACT_SCALE = 0.7f;

    public ViewCaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompactStyle(boolean compact, boolean animate) {
        float scale = compact ? COMPACT_SCALE : 1.f;
        if (animate) {
            // Scale changes only the drawing, not the layout size, so neighbouring views keep
            // their places.
            ViewCompat.animate(this).scaleX(scale).scaleY(scale).setDuration(200L).start();
        } else {
            ViewCompat.setScaleX(this, scale);
            ViewCompat.setScaleY(this, scale);
        }
    }
}

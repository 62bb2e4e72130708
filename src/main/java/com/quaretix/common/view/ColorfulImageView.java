/*
 * An ImageView with a single-colour tint switch. A non-zero colour applies SRC_IN, which keeps the
 * icon's shape and alpha but replaces its colours, and 0 removes the filter.
 */
package com.quaretix.common.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose icon is tinted with one colour; 0 shows the icon's own colours.
 */
public class ColorfulImageView extends ImageView {

    public ColorfulImageView(Context context) {
        super(context);
    }

    public ColorfulImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        if (color != 0) {
            setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }

    /**
     * setColor, then a redraw.
     */
    public void setColorAndRefresh(int color) {
        setColor(color);
        invalidate();
    }
}

/*
 * Draws a dot and an optional selection ring from the fields the setters change. Each setter
 * invalidates, so onDraw recomputes every size from the current view size.
 */
package com.quaretix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled dot in the centre of the view; when selected a ring in the selected colour surrounds
 * it. Without setRadius the dot takes a third of the smaller side.
 */
public class DotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotColor = Color.WHITE;
    private int selectedBgColor = 0xFFFF4081;
    private int radius;
    private boolean dotSelected;

    public DotView(Context context) {
        super(context);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotSelected(boolean selected) {
        this.dotSelected = selected;
        invalidate();
    }

    public void setSelectedBgColor(int color) {
        this.selectedBgColor = color;
        invalidate();
    }

    public void setDotColor(int color) {
        this.dotColor = color;
        invalidate();
    }

    public int getCurrentColor() {
        return dotColor;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // A radius of 0 or less falls back to the default, and a set radius is capped at half the
        // smaller side so the dot fits the view.
        float dotRadius = radius > 0 ? Math.min(radius, maxRadius) : maxRadius * 2f / 3f;
        if (dotSelected) {
            float ringWidth = Math.max(2f, maxRadius / 8f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setColor(selectedBgColor);
            // The ring is at least 2 px wide and drawn on radius maxRadius - ringWidth / 2, so its
            // outer edge meets the view's edge.
            canvas.drawCircle(cx, cy, maxRadius - ringWidth / 2f, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dotColor);
        // A selected dot shrinks to at most 0.75 of maxRadius, leaving a gap inside the ring. For
        // example, a 48 x 48 view with setRadius(30) gives maxRadius 24, a ring 3 px wide covering
        // 21..24, and a dot radius of 24, or 18 when selected.
        canvas.drawCircle(cx, cy, dotSelected ? Math.min(dotRadius, maxRadius * 0.75f) : dotRadius, paint);
    }
}

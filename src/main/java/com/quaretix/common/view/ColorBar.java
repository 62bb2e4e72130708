/*
 * A colour picker bar. Both setColors and onSizeChanged rebuild the gradient shader, which needs
 * both the colours and a laid-out bar, so whichever call comes last supplies it. Touches turn the
 * x position into offset, and onDraw places the thumb from offset. colorAt recomputes the gradient
 * colour in code, so the listener and the thumb's centre both get the colour under the thumb.
 */
package com.quaretix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar showing a gradient through the given colours with a round thumb. Touching or
 * dragging moves the thumb and reports the colour under it and its offset (0 at the left end, 1 at
 * the right end).
 */
public class ColorBar extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    /**
     * Two entries by default, so colorAt and the shader work before setColors is called.
     */
    private int[] colors = new int[]{Color.BLACK, Color.WHITE};
    private float offset;
    private OnColorChangerListener listener;

    public interface OnColorChangerListener {
        void onColorChanged(int color, float offsetFraction);
    }

    public ColorBar(Context context) {
        super(context);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        updateShader();
        invalidate();
    }

    /**
     * Places the thumb without reporting a change; the value is clamped to 0..1.
     */
    public void setInitOffset(float offset) {
        this.offset = Math.max(0f, Math.min(1f, offset));
        invalidate();
    }

    public void setOnColorChangerListener(OnColorChangerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float thumbRadius = h / 2f;
        // The bar is inset by the thumb radius on each side so the thumb stays inside the view at
        // both ends, and it fills the middle third of the height. For example, a 300 x 30 view
        // gives a thumb radius of 15 and a bar from (15, 10) to (285, 20).
        barRect.set(thumbRadius, h / 3f, w - thumbRadius, h * 2f / 3f);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first layout, or when the view is no wider than it is tall, there is no bar
        // to draw.
        if (barRect.width() <= 0) {
            return;
        }
        float corner = barRect.height() / 2f;
        canvas.drawRoundRect(barRect, corner, corner, barPaint);
        float cx = barRect.left + offset * barRect.width();
        float cy = getHeight() / 2f;
        float thumbRadius = getHeight() / 2f;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        // Radius minus 1 keeps the 1-pixel grey outline drawn below inside the view.
        canvas.drawCircle(cx, cy, thumbRadius - 1, thumbPaint);
        thumbPaint.setColor(colorAt(offset));
        canvas.drawCircle(cx, cy, thumbRadius * 0.7f, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(1);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, thumbRadius - 1, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (barRect.width() <= 0) {
                    return true;
                }
                // Stops a scrolling parent from taking over the drag while the finger is down, and
                // lets it intercept again on release.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                // Using the bar above, a touch at x = 150 gives (150 - 15) / 270 = 0.5. Touches
                // left or right of the bar clamp to 0 or 1.
                offset = Math.max(0f, Math.min(1f, (event.getX() - barRect.left) / barRect.width()));
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(colorAt(offset), offset);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateShader() {
        if (barRect.width() <= 0 || colors == null || colors.length == 0) {
            return;
        }
        // LinearGradient needs at least two colours, so a single colour is doubled into a flat
        // bar.
        int[] shaderColors = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, shaderColors, null, Shader.TileMode.CLAMP));
    }

    /**
     * The gradient's colour at the fraction: the colours are spread evenly and blended linearly
     * in between.
     */
    private int colorAt(float fraction) {
        if (colors.length == 1) {
            return colors[0];
        }
        float position = fraction * (colors.length - 1);
        // Clamping the index keeps index + 1 in range at fraction 1. For example, with black,
        // white and red, fraction 0.75 gives position 1.5, index 1 and t 0.5, halfway from white
        // to red, which is argb (255, 255, 128, 128). Fraction 1 gives index 1 and t 1, which is
        // pure red.
        int index = Math.min((int) position, colors.length - 2);
        float t = position - index;
        int from = colors[index];
        int to = colors[index + 1];
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}

// Stand-in for com.xw.repo:bubbleseekbar (BubbleSeekBar, listener API of 2.1-3.6), which no
// registry serves: a plain seek bar without the bubble.
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaretix.selfiecamera.R;

public class BubbleSeekBar extends View {

    private float min;
    private float max;
    private float progress;

    private final float trackSize;
    private final float thumbRadius;
    private final float touchRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean dragging;
    private OnProgressChangedListener progressListener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        progress = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min);
        a.recycle();
        progress = clamp(progress);

        float density = context.getResources().getDisplayMetrics().density;
        trackSize = 3 * density;
        thumbRadius = 8 * density;
        touchRadius = 20 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (touchRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        float cy = centerY();
        float thumbX = thumbX();

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(trackSize);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(0xFFFF4081);
        canvas.drawLine(left, cy, thumbX, cy, paint);
        canvas.drawCircle(thumbX, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.abs(event.getY() - centerY()) > touchRadius) {
                    return false;
                }
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (!isThumbTouched(event)) {
                    moveTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(event.getX());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveTo(event.getX());
                }
                if (progressListener != null) {
                    progressListener.getProgressOnActionUp(getProgress(), getProgressFloat());
                    progressListener.getProgressOnFinally(getProgress(), getProgressFloat());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Whether the touch is on the thumb (within a finger's reach of its centre). */
    public boolean isThumbTouched(MotionEvent event) {
        float dx = event.getX() - thumbX();
        float dy = event.getY() - centerY();
        return dx * dx + dy * dy <= touchRadius * touchRadius;
    }

    /** Sets the progress (clamped to the range) and reports it like a change. */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        if (progressListener != null) {
            progressListener.onProgressChanged(getProgress(), getProgressFloat());
            progressListener.getProgressOnFinally(getProgress(), getProgressFloat());
        }
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    private float getProgressFloat() {
        return progress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width <= 0 ? 0f : (x - trackLeft()) / width;
        float value = clamp(min + fraction * (max - min));
        if (Math.round(value) == getProgress()) {
            return;
        }
        progress = value;
        invalidate();
        if (progressListener != null) {
            progressListener.onProgressChanged(getProgress(), getProgressFloat());
        }
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + touchRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - touchRadius;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float thumbX() {
        return trackLeft() + (trackRight() - trackLeft()) * (progress - min) / (max - min);
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {

        @Override
        public void onProgressChanged(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnActionUp(int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(int progress, float progressFloat) {
        }
    }
}

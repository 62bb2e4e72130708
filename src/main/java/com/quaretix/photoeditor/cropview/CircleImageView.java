package com.quaretix.photoeditor.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows one bitmap fitted and centred, and hosts the crop frame of a CropController, which draws
 * over it and takes its touches.
 */
public class CircleImageView extends ImageView {

    /** The bitmap shown. */
    public static class DisplayedBitmap {
        private final Bitmap bitmap;

        DisplayedBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private DisplayedBitmap displayed = new DisplayedBitmap(null);
    private final Matrix baseMatrix = new Matrix();
    private CropController controller;

    public CircleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap; with fit, fitted and centred in the view again. */
    public void setBitmap(Bitmap bitmap, boolean fit) {
        displayed = new DisplayedBitmap(bitmap);
        super.setImageBitmap(bitmap);
        if (fit) {
            fitBitmap();
        }
    }

    public DisplayedBitmap getBitmapDisplayed() {
        return displayed;
    }

    /** Where the bitmap lies in the view, in view pixels. */
    RectF getImageBounds() {
        Bitmap bitmap = displayed.getBitmap();
        RectF bounds = new RectF(0, 0, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
        baseMatrix.mapRect(bounds);
        return bounds;
    }

    void setController(CropController controller) {
        this.controller = controller;
        invalidate();
    }

    private void fitBitmap() {
        Bitmap bitmap = displayed.getBitmap();
        baseMatrix.reset();
        if (bitmap != null) {
            float w = viewWidth();
            float h = viewHeight();
            float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
        setImageMatrix(baseMatrix);
    }

    /** The laid-out width, or the requested one before layout. */
    float viewWidth() {
        return getWidth() > 0 ? getWidth() : (getLayoutParams() != null ? getLayoutParams().width : 0);
    }

    float viewHeight() {
        return getHeight() > 0 ? getHeight() : (getLayoutParams() != null ? getLayoutParams().height : 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
        if (controller != null) {
            controller.refresh();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller != null) {
            controller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null && controller.onTouch(event)) {
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}

package com.quaretix.photoeditor.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The crop frame over a CircleImageView. The frame keeps an aspect ratio (w, h): (0, 0) is free
 * and (-1, -2) the photo's own. Dragging inside moves it, dragging near a corner resizes it, and
 * cropBitmap cuts the frame out of the shown bitmap.
 */
public class CropController {

    /** The bitmap the frame was last fitted to; null until setDisplayBitmap. */
    public Bitmap bitmapSource;

    private final CircleImageView cropView;
    private final RectF frame = new RectF();
    private int ratioW;
    private int ratioH;
    private final float touchSlop;
    private final float minSize;
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropController(Context context, CircleImageView cropView) {
        this.cropView = cropView;
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 32 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xffffffff);
        cropView.setController(this);
    }

    public CircleImageView getCropView() {
        return cropView;
    }

    /** Takes the ratio and fits the largest frame of it into the photo. */
    public void moveCrop(int w, int h) {
        ratioW = w;
        ratioH = h;
        resetFrame();
    }

    /** As moveCrop, for a bitmap already taken with setDisplayBitmap. */
    public void moveCropFast(int w, int h) {
        moveCrop(w, h);
    }

    public void setDisplayBitmap(Bitmap bitmap) {
        bitmapSource = bitmap;
        resetFrame();
    }

    /** Fits the frame to the photo again. */
    public void refresh() {
        resetFrame();
    }

    /** Cuts the frame out of the bitmap shown (the frame is mapped from view to bitmap pixels). */
    public Bitmap cropBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        RectF image = cropView.getImageBounds();
        float scale = bitmap.getWidth() / Math.max(1f, image.width());
        int left = clamp(Math.round((frame.left - image.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((frame.top - image.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(frame.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(frame.height() * scale), 1, bitmap.getHeight() - top);
        try {
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Width over height of the frame, or 0 when free. */
    private float aspect() {
        if (ratioW == -1 && ratioH == -2) {
            Bitmap bitmap = cropView.getBitmapDisplayed().getBitmap();
            return bitmap == null ? 0 : (float) bitmap.getWidth() / bitmap.getHeight();
        }
        if (ratioW <= 0 || ratioH <= 0) {
            return 0;
        }
        return (float) ratioW / ratioH;
    }

    private void resetFrame() {
        RectF image = cropView.getImageBounds();
        float aspect = aspect();
        float w = image.width();
        float h = image.height();
        if (aspect > 0) {
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
        }
        frame.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
        cropView.invalidate();
    }

    void draw(Canvas canvas) {
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(cropView.getImageBounds(), Path.Direction.CW);
        shade.addRect(frame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /** Moves or resizes the frame; false when the touch is not for the frame. */
    boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                dragging = dragCorner >= 0 || frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                if (dragCorner >= 0) {
                    resizeTo(x, y);
                } else {
                    moveBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = dragging;
                dragging = false;
                dragCorner = -1;
                return was;
            default:
                return dragging;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) {
                return i;
            }
        }
        return -1;
    }

    private void moveBy(float dx, float dy) {
        RectF image = cropView.getImageBounds();
        dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
        dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /** Moves the dragged corner, keeping the opposite one and the ratio. */
    private void resizeTo(float x, float y) {
        RectF image = cropView.getImageBounds();
        x = Math.max(image.left, Math.min(image.right, x));
        y = Math.max(image.top, Math.min(image.bottom, y));
        float fixedX = (dragCorner == 0 || dragCorner == 3) ? frame.right : frame.left;
        float fixedY = (dragCorner == 0 || dragCorner == 1) ? frame.bottom : frame.top;
        float w = Math.max(minSize, Math.abs(x - fixedX));
        float h = Math.max(minSize, Math.abs(y - fixedY));
        float aspect = aspect();
        if (aspect > 0) {
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
        }
        float left = (dragCorner == 0 || dragCorner == 3) ? fixedX - w : fixedX;
        float top = (dragCorner == 0 || dragCorner == 1) ? fixedY - h : fixedY;
        if (left < image.left || top < image.top || left + w > image.right || top + h > image.bottom) {
            return;
        }
        frame.set(left, top, left + w, top + h);
    }
}

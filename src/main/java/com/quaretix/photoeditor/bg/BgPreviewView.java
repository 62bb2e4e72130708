package com.quaretix.photoeditor.bg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.model.TextState;
import com.quaretix.photoeditor.tools.BitmapTools;

/**
 * The editor's background behind the photos, drawn from the background state the way the export
 * (BackgroundDrawFunction) draws it: strokeWidth 1 fills with bgColor, 3 covers the view with the
 * blurred photo (blur level = opacity). Panels change it through BackgroundListener; cancel puts
 * back the state of the last commit.
 */
public class BgPreviewView extends View implements EditCallbacks.BackgroundListener {

    private final TextState state;
    private final TextState committed;
    private int viewWidth;
    private int viewHeight;
    private Bitmap blurred;
    private String blurredPath;
    private int blurredLevel = -1;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public BgPreviewView(Context context, TextState state, int width, int height) {
        super(context);
        this.state = state;
        this.committed = state.duplicate();
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /** Shows a plain colour. */
    @Override
    public void setBgColor(int color) {
        state.bgColor = color;
        state.setStrokeWidth(1);
        invalidate();
    }

    /**
     * Shows the photo blurred at opacity. The export draws neither a shadow nor a border, so the
     * preview ignores both flags to look the same.
     */
    public void loadBackground(String path, boolean withShadow, int opacity, boolean withBorder) {
        if (path != null && (blurred == null || !path.equals(blurredPath) || opacity != blurredLevel)) {
            BitmapTools.recycle(blurred);
            blurred = BitmapTools.applyOpacity(
                    BitmapTools.getInstance().loadBitmap(1.0f, path, 0, true, 200, 200), opacity);
            blurredPath = path;
            blurredLevel = opacity;
        }
        invalidate();
    }

    /** VISIBLE turns the blurred photo on, GONE goes back to the colour. */
    @Override
    public void setBgBlurVisible(int visible) {
        if (visible == View.VISIBLE) {
            state.setStrokeWidth(3);
            loadBackground(state.getFontFamily(), false, state.opacity, false);
        } else {
            state.setStrokeWidth(state.previousStrokeWidth != 3 ? state.previousStrokeWidth : 1);
            invalidate();
        }
    }

    @Override
    public void commitEdit(int mode) {
        committed.copyFrom(state);
    }

    @Override
    public void revertEdit(int mode) {
        state.copyFrom(committed);
        if (state.strokeWidth == 3) {
            loadBackground(state.getFontFamily(), false, state.opacity, false);
        } else {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (state.strokeWidth) {
            case 1:
                canvas.drawColor(state.bgColor);
                break;
            case 3:
                if (blurred == null || blurred.isRecycled()) {
                    loadBackground(state.getFontFamily(), false, state.opacity, false);
                }
                if (blurred == null) {
                    break;
                }
                int w = blurred.getWidth();
                int h = blurred.getHeight();
                float scale = Math.max((float) getWidth() / w, (float) getHeight() / h);
                Matrix matrix = new Matrix();
                matrix.postTranslate(getWidth() / 2f - w / 2f, getHeight() / 2f - h / 2f);
                matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
                canvas.drawBitmap(blurred, matrix, bitmapPaint);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BitmapTools.recycle(blurred);
        blurred = null;
    }
}

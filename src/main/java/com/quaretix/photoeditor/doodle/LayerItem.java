/*
 * A stroke keeps its path, mode, colour, width and source bitmap, and drawLayer builds a fresh
 * Paint from them on every call. DoodleView draws each stroke with scale 1 after concatenating its
 * transform.matrix.
 */
package com.quaretix.photoeditor.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

/**
 * One doodle stroke in view coordinates. Mode 1 paints with color (color 0 erases); modes 2, 3
 * and 4 reveal the blurred, mosaic or base bitmap along the path.
 */
public class LayerItem {

    /** Extra placement of the stroke, applied before drawLayer; identity for a plain stroke. */
    public static class Transform {
        /**
         * Public and mutable; drawLayer itself never reads it.
         */
        public Matrix matrix = new Matrix();
    }

    public Transform transform = new Transform();

    final Path path;
    final int mode;
    final int color;
    final float width;
    final Bitmap source;

    LayerItem(Path path, int mode, int color, float width, Bitmap source) {
        this.path = path;
        this.mode = mode;
        this.color = color;
        this.width = width;
        this.source = source;
    }

    /** Draws the stroke scaled from view to target size (the export passes bitmap/view). */
    public void drawLayer(Canvas canvas, float scaleX, float scaleY) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Scaled by scaleX only: width 18 at scale 2 becomes 36 px whatever scaleY is.
        paint.setStrokeWidth(width * scaleX);
        if (mode == 1) {
            if (color == 0) {
                // CLEAR wipes the pixels under the stroke to transparent instead of painting them.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setColor(color);
            }
        } else if (source != null && !source.isRecycled()) {
            // CLAMP repeats the source's edge pixels beyond its bounds. The local matrix scales
            // the source by the same factors as the path, so the revealed pixels stay under the
            // stroke.
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix local = new Matrix();
            local.setScale(scaleX, scaleY);
            shader.setLocalMatrix(local);
            paint.setShader(shader);
        } else {
            // A missing or recycled source draws nothing.
            return;
        }
        Path scaled = new Path();
        Matrix m = new Matrix();
        m.setScale(scaleX, scaleY);
        path.transform(m, scaled);
        canvas.drawPath(scaled, paint);
    }
}

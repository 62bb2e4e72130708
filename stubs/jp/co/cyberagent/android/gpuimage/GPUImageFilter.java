// Stands in for GPUImage 1.x (CPU render path): GPUImageFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * One filter step. On the CPU render path a filter turns a bitmap into a new one; this base
 * filter passes the image through as it is.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Returns source drawn through this filter. source itself is never changed or recycled. */
    public Bitmap filterBitmap(Bitmap source) {
        return source;
    }

    /** Per-pixel step used by adjustPixels: rgb in 0..1, x and y the pixel centre in 0..1. */
    void adjust(float[] rgb, float x, float y) {
    }

    /** Runs adjust over a copy of source; alpha is kept. */
    Bitmap adjustPixels(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source);
        float[] rgb = new float[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                rgb[0] = ((c >> 16) & 0xff) / 255f;
                rgb[1] = ((c >> 8) & 0xff) / 255f;
                rgb[2] = (c & 0xff) / 255f;
                adjust(rgb, (x + 0.5f) / w, (y + 0.5f) / h);
                px[y * w + x] = (c & 0xff000000) | channel(rgb[0]) << 16 | channel(rgb[1]) << 8 | channel(rgb[2]);
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Draws a copy of source through a colour matrix (channels 0..255). */
    static Bitmap drawWithMatrix(Bitmap source, ColorMatrix matrix) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    static int[] pixels(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    static int channel(float v) {
        return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }

    static float luminance(float r, float g, float b) {
        return 0.2125f * r + 0.7154f * g + 0.0721f * b;
    }
}

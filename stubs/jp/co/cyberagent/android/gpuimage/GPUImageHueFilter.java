// Stands in for GPUImage 1.x (CPU render path): GPUImageHueFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Turns the hue by the given degrees (in YIQ space, keeping luma). */
public class GPUImageHueFilter extends GPUImageFilter {
    private final float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        double a = Math.toRadians(hue);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        float[][] toYiq = {{0.299f, 0.587f, 0.114f}, {0.596f, -0.274f, -0.322f}, {0.211f, -0.523f, 0.312f}};
        float[][] toRgb = {{1f, 0.956f, 0.621f}, {1f, -0.272f, -0.647f}, {1f, -1.106f, 1.703f}};
        float[][] turn = {{1f, 0f, 0f}, {0f, cos, -sin}, {0f, sin, cos}};
        float[] m = new float[20];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) m[r * 5 + c] += toRgb[r][i] * turn[i][j] * toYiq[j][c];
                }
            }
        }
        m[18] = 1f;
        return drawWithMatrix(source, new ColorMatrix(m));
    }
}

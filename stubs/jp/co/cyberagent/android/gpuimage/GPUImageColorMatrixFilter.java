// Stands in for GPUImage 1.x (CPU render path): GPUImageColorMatrixFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Multiplies RGBA by a 4x4 matrix (row i of colorMatrix gives output channel i) and mixes the
 * result with the input by intensity.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        float[] m = new float[20];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 5 + c] = (r == c ? 1f - intensity : 0f) + intensity * colorMatrix[r * 4 + c];
            }
        }
        return drawWithMatrix(source, new ColorMatrix(m));
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageSepiaFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Sepia tone, mixed with the input by intensity. */
public class GPUImageSepiaFilter extends GPUImageFilter {
    /** Row i gives output channel i from RGBA. */
    private static final float[] SEPIA = {
            0.3588f, 0.7044f, 0.1368f, 0f,
            0.2990f, 0.5870f, 0.1140f, 0f,
            0.2392f, 0.4696f, 0.0912f, 0f,
            0f, 0f, 0f, 1f};
    private final float intensity;

    public GPUImageSepiaFilter(float intensity) {
        this.intensity = intensity;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        float[] m = new float[20];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 5 + c] = (r == c ? 1f - intensity : 0f) + intensity * SEPIA[r * 4 + c];
            }
        }
        return drawWithMatrix(source, new ColorMatrix(m));
    }
}

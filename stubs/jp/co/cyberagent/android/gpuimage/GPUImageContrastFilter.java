// Stands in for GPUImage 1.x (CPU render path): GPUImageContrastFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Scales each channel about mid grey (0..4, 1 = unchanged). */
public class GPUImageContrastFilter extends GPUImageFilter {
    private final float contrast;

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        float c = contrast, t = 127.5f * (1f - c);
        return drawWithMatrix(source, new ColorMatrix(new float[] {
                c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0}));
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageSaturationFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Mixes between grey and the colour (0..2, 1 = unchanged). */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return drawWithMatrix(source, matrix);
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageBrightnessFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Adds brightness (-1..1, 0 = unchanged) to each channel. */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        float b = brightness * 255f;
        return drawWithMatrix(source, new ColorMatrix(new float[] {
                1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0}));
    }
}

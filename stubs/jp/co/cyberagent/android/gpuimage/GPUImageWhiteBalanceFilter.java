// Stands in for GPUImage 1.x (CPU render path): GPUImageWhiteBalanceFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Warms (temperature above 5000) or cools (below) the image and shifts it to green (tint below
 * 0) or magenta (above). 5000 and 0 leave the image unchanged.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private static final float[] WARM = {0.93f, 0.54f, 0f};
    private final float temperature;
    private final float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return adjustPixels(source);
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        float yy = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        float ii = 0.596f * rgb[0] - 0.274f * rgb[1] - 0.322f * rgb[2];
        float qq = 0.211f * rgb[0] - 0.523f * rgb[1] + 0.312f * rgb[2];
        qq = Math.max(-0.5226f, Math.min(0.5226f, qq + tint * 0.0005226f));
        rgb[0] = yy + 0.956f * ii + 0.621f * qq;
        rgb[1] = yy - 0.272f * ii - 0.647f * qq;
        rgb[2] = yy - 1.106f * ii + 1.703f * qq;
        // The library scales temperature - 5000 by 0.0004 below 5000 and by 0.00006 above; this
        // stub uses 0.0002 on both sides.
        float amount = (temperature - 5000f) * 0.0002f;
        for (int i = 0; i < 3; i++) {
            float c = rgb[i];
            float overlay = c < 0.5f ? 2f * c * WARM[i] : 1f - 2f * (1f - c) * (1f - WARM[i]);
            rgb[i] = c + (overlay - c) * amount;
        }
    }
}

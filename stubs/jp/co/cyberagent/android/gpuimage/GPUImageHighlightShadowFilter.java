// Stands in for GPUImage 1.x (CPU render path): GPUImageHighlightShadowFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Lightens the shadows (shadows above 0; below 0 darkens them) and darkens the highlights
 * (highlights below 1; above 1 brightens them). 0 and 1 leave the image unchanged.
 */
public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private final float shadows;
    private final float highlights;

    public GPUImageHighlightShadowFilter(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return adjustPixels(source);
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        float l = luminance(rgb[0], rgb[1], rgb[2]);
        float shift = 2f * shadows * l * (1f - l) * (1f - l) + 2f * (highlights - 1f) * l * l * (1f - l);
        for (int i = 0; i < 3; i++) rgb[i] += shift;
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageMonochromeFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Grey overlaid with a colour, mixed with the input by intensity. */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return adjustPixels(source);
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        float l = luminance(rgb[0], rgb[1], rgb[2]);
        for (int i = 0; i < 3; i++) {
            float toned = l < 0.5f ? 2f * l * color[i] : 1f - 2f * (1f - l) * (1f - color[i]);
            rgb[i] += (toned - rgb[i]) * intensity;
        }
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageVignetteFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.PointF;

/** Fades towards vignetteColor from vignetteStart to vignetteEnd (distance from the centre, 0..1 coordinates). */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private final PointF vignetteCenter;
    private final float[] vignetteColor;
    private final float vignetteStart;
    private final float vignetteEnd;

    public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        this.vignetteCenter = vignetteCenter;
        this.vignetteColor = vignetteColor;
        this.vignetteStart = vignetteStart;
        this.vignetteEnd = vignetteEnd;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return adjustPixels(source);
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        float d = (float) Math.hypot(x - vignetteCenter.x, y - vignetteCenter.y);
        float t = Math.max(0f, Math.min(1f, (d - vignetteStart) / (vignetteEnd - vignetteStart)));
        float percent = t * t * (3f - 2f * t);
        for (int i = 0; i < 3; i++) rgb[i] += (vignetteColor[i] - rgb[i]) * percent;
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageLevelsFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Maps min..max (with mid as gamma) of each channel onto minOut..maxOut; unchanged by default. */
public class GPUImageLevelsFilter extends GPUImageFilter {
    private float min = 0f;
    private float mid = 1f;
    private float max = 1f;
    private float minOut = 0f;
    private float maxOut = 1f;

    public GPUImageLevelsFilter() {
    }

    public void setMin(float min, float mid, float max, float minOut, float maxOut) {
        this.min = min;
        this.mid = mid;
        this.max = max;
        this.minOut = minOut;
        this.maxOut = maxOut;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        return adjustPixels(source);
    }

    @Override
    void adjust(float[] rgb, float x, float y) {
        for (int i = 0; i < 3; i++) {
            float v = Math.max(0f, Math.min(1f, (rgb[i] - min) / (max - min)));
            rgb[i] = minOut + (maxOut - minOut) * (float) Math.pow(v, 1.0 / mid);
        }
    }
}

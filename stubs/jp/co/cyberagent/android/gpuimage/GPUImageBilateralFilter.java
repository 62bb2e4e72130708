// Stands in for GPUImage 1.x (CPU render path): GPUImageBilateralFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Smooths each pixel with the neighbours of a similar colour, keeping edges; a larger
 * distanceNormalizationFactor lets fewer colours count as similar.
 */
public class GPUImageBilateralFilter extends GPUImageFilter {
    private final float distanceNormalizationFactor;

    public GPUImageBilateralFilter(float distanceNormalizationFactor) {
        this.distanceNormalizationFactor = distanceNormalizationFactor;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = pixels(source), out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                float r = 0f, g = 0f, b = 0f, total = 0f;
                for (int j = -3; j <= 3; j++) {
                    for (int i = -3; i <= 3; i++) {
                        int s = in[Math.max(0, Math.min(h - 1, y + j)) * w + Math.max(0, Math.min(w - 1, x + i))];
                        int dr = ((s >> 16) & 0xff) - ((c >> 16) & 0xff), dg = ((s >> 8) & 0xff) - ((c >> 8) & 0xff), db = (s & 0xff) - (c & 0xff);
                        float distance = (float) Math.sqrt(dr * dr + dg * dg + db * db) / 255f;
                        float weight = (float) Math.exp(-(i * i + j * j) / 8.0) * Math.max(0f, 1f - distance * distanceNormalizationFactor);
                        r += ((s >> 16) & 0xff) * weight;
                        g += ((s >> 8) & 0xff) * weight;
                        b += (s & 0xff) * weight;
                        total += weight;
                    }
                }
                out[y * w + x] = (c & 0xff000000) | channel(r / total / 255f) << 16 | channel(g / total / 255f) << 8 | channel(b / total / 255f);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageSketchFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Pencil sketch: dark Sobel edges of the luminance on white. */
public class GPUImageSketchFilter extends GPUImageFilter {

    public GPUImageSketchFilter() {
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = pixels(source), out = new int[px.length];
        float[] lum = new float[px.length];
        for (int i = 0; i < px.length; i++) lum[i] = luminance(((px[i] >> 16) & 0xff) / 255f, ((px[i] >> 8) & 0xff) / 255f, (px[i] & 0xff) / 255f);
        for (int y = 0; y < h; y++) {
            int up = Math.max(y - 1, 0) * w, row = y * w, down = Math.min(y + 1, h - 1) * w;
            for (int x = 0; x < w; x++) {
                int l = Math.max(x - 1, 0), r = Math.min(x + 1, w - 1);
                float gx = lum[up + r] + 2f * lum[row + r] + lum[down + r] - lum[up + l] - 2f * lum[row + l] - lum[down + l];
                float gy = lum[down + l] + 2f * lum[down + x] + lum[down + r] - lum[up + l] - 2f * lum[up + x] - lum[up + r];
                int v = channel(1f - (float) Math.hypot(gx, gy));
                // This keeps the source pixel's alpha, unlike GPUImage's sketch shader, which
                // always writes an alpha of 1.
                out[row + x] = (px[row + x] & 0xff000000) | v << 16 | v << 8 | v;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageSharpenFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Sharpens against the four neighbours (-4..4, 0 = unchanged). */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private final float sharpness;

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = pixels(source), out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int l = in[y * w + Math.max(x - 1, 0)], r = in[y * w + Math.min(x + 1, w - 1)];
                int u = in[Math.max(y - 1, 0) * w + x], d = in[Math.min(y + 1, h - 1) * w + x];
                // The result keeps the centre pixel's alpha, whereas the GPUImage shader takes its
                // alpha from the pixel below.
                int result = c & 0xff000000;
                for (int s = 0; s <= 16; s += 8) {
                    float v = ((c >> s) & 0xff) * (1f + 4f * sharpness) - sharpness * (((l >> s) & 0xff)
                            + ((r >> s) & 0xff) + ((u >> s) & 0xff) + ((d >> s) & 0xff));
                    result |= channel(v / 255f) << s;
                }
                out[y * w + x] = result;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}

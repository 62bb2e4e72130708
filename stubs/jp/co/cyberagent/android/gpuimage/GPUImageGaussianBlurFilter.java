// Stands in for GPUImage 1.x (CPU render path): GPUImageGaussianBlurFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** Gaussian blur; blurSize 1 blurs over about four pixels each way. */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private final float blurSize;

    public GPUImageGaussianBlurFilter(float blurSize) {
        this.blurSize = blurSize;
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int radius = Math.max(1, Math.round(4f * blurSize));
        float[] kernel = new float[2 * radius + 1];
        float sum = 0f;
        for (int i = -radius; i <= radius; i++) sum += kernel[i + radius] = (float) Math.exp(-2.0 * i * i / (radius * radius));
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;
        int[] px = pass(pass(pixels(source), w, h, kernel, 1, 0), w, h, kernel, 0, 1);
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int[] pass(int[] in, int w, int h, float[] kernel, int dx, int dy) {
        int radius = kernel.length / 2;
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0f, g = 0f, b = 0f;
                for (int k = -radius; k <= radius; k++) {
                    int sx = Math.max(0, Math.min(w - 1, x + k * dx)), sy = Math.max(0, Math.min(h - 1, y + k * dy));
                    int c = in[sy * w + sx];
                    float f = kernel[k + radius];
                    r += ((c >> 16) & 0xff) * f;
                    g += ((c >> 8) & 0xff) * f;
                    b += (c & 0xff) * f;
                }
                out[y * w + x] = (in[y * w + x] & 0xff000000) | channel(r / 255f) << 16 | channel(g / 255f) << 8 | channel(b / 255f);
            }
        }
        return out;
    }
}

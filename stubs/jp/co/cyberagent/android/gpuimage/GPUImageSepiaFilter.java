// Stands in for GPUImage 1.x (CPU render path): GPUImageSepiaFilter.
package jp.co.cyberagent.android.gpuimage;

/** Sepia tone, mixed with the input by intensity. */
public class GPUImageSepiaFilter extends GPUImageColorMatrixFilter {

    public GPUImageSepiaFilter(float intensity) {
        super(intensity, new float[] {
                0.3588f, 0.7044f, 0.1368f, 0f,
                0.2990f, 0.5870f, 0.1140f, 0f,
                0.2392f, 0.4696f, 0.0912f, 0f,
                0f, 0f, 0f, 1f});
    }
}

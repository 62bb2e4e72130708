// Stands in for GPUImage 1.x (CPU render path): GPUImageGrayscaleFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Replaces each colour by its luminance. */
public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return drawWithMatrix(source, matrix);
    }
}

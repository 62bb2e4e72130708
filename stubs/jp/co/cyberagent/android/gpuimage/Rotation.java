// Stands in for GPUImage 1.x (CPU render path): Rotation.
package jp.co.cyberagent.android.gpuimage;

/** Clockwise quarter turns, in order. */
public enum Rotation {
    /**
     * Unlike the GPUImage enum, this stub has no asInt or fromInt degree conversions.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}

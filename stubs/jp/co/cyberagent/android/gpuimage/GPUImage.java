// Stands in for GPUImage 1.x (CPU render path): GPUImage.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/** Holds an image, its rotation and a filter, and renders them offscreen. */
public class GPUImage {
    /**
     * The library's ScaleType also has CENTER_CROP; this stub has only CENTER_INSIDE.
     */
    public enum ScaleType { CENTER_INSIDE }

    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    /**
     * The context is ignored here; the library's constructor throws IllegalStateException when
     * OpenGL ES 2.0 is unsupported.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    /**
     * Renders the image through the filter into an offscreen buffer of the image's size, turned
     * by rotation on top of the rotation given to setRotation (so ROTATION_180 after
     * setRotation(ROTATION_180, false, true) returns the image upright). The image is kept.
     */
    public Bitmap getBitmapWithFilterApplied(Rotation rotation) {
        Rotation turn = Rotation.values()[(this.rotation.ordinal() + rotation.ordinal()) % 4];
        boolean sideways = turn == Rotation.ROTATION_90 || turn == Rotation.ROTATION_270;
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        renderer.setRotation(turn, flipHorizontal, flipVertical);
        renderer.offscreen = true;
        PixelBuffer buffer = new PixelBuffer(sideways ? image.getHeight() : image.getWidth(),
                sideways ? image.getWidth() : image.getHeight());
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(image, false);
        Bitmap result = buffer.getBitmap();
        buffer.destroy();
        return result;
    }
}

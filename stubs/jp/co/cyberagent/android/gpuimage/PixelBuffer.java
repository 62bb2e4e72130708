// Stands in for GPUImage 1.x (CPU render path): PixelBuffer.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/** An offscreen frame of a fixed size that a GPUImageRenderer draws into. */
public class PixelBuffer {
    private final int width;
    private final int height;
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Draws one frame and returns it (width x height). */
    public Bitmap getBitmap() {
        // The library returns null without a renderer or off its creating thread; no check here.
        renderer.onDrawFrame(null);
        return ((GPUImageRenderer) renderer).frame;
    }

    public void destroy() {
        renderer = null;
    }
}

// Stands in for GPUImage 1.x (CPU render path): GPUImageRenderer.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws its image through its filter, turned, flipped and fitted inside the frame, on a black
 * background.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    /**
     * Set when the frame is read back from an offscreen buffer: such a read-back comes out upside
     * down, which the caller's vertical flip undoes.
     */
    public boolean offscreen;

    private GPUImageFilter filter;
    private Bitmap image;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int outputWidth;
    private int outputHeight;
    Bitmap frame;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        frame = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        Bitmap filtered = filter.filterBitmap(image);
        boolean sideways = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
        float w = sideways ? image.getHeight() : image.getWidth();
        float h = sideways ? image.getWidth() : image.getHeight();
        float scale = Math.min(outputWidth / w, outputHeight / h);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        matrix.postRotate(rotation.ordinal() * 90);
        matrix.postScale(flipHorizontal ? -scale : scale, flipVertical != offscreen ? -scale : scale);
        matrix.postTranslate(outputWidth / 2f, outputHeight / 2f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(filtered, matrix, paint);
        if (filtered != image) filtered.recycle();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** With recycle the renderer keeps its own copy and recycles the given bitmap. */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = recycle ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
        if (recycle) bitmap.recycle();
    }

    /** CENTER_INSIDE, the only scale type, is what onDrawFrame always does. */
    public void setScaleType(GPUImage.ScaleType scaleType) {
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }
}

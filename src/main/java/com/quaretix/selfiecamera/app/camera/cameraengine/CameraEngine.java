/*
 * Drives one camera through the android.hardware.Camera API. The constructor reads the camera's
 * facing and sensor orientation, then opens it. Subclasses choose sizes with findPreviewSize,
 * getPictureSizes and setPictureSize, size the view with layoutPreview, and apply settings with
 * applyParameters, which also fixes the turn that later captures get. The preview runs between
 * startPreview and stopPreview, and release gives the camera back. takePicture's callback restarts
 * the preview, renders on a new thread, and deliver posts the result through handler, so the
 * listener runs on that handler's thread.
 */
package com.quaretix.selfiecamera.app.camera.cameraengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Opens one camera of the device and drives it: the preview on a surface, the preview and picture
 * sizes, and the capture. A captured JPEG is turned upright and rendered through the GPUImage's
 * filter off the main thread; the result goes to the Listener through handler, which the subclass
 * sets.
 */
public class CameraEngine {

    public interface Listener {
        /**
         * The captured picture, upright and filtered; null when no picture came.
         */
        void onPictureTaken(Bitmap picture);
    }

    protected Handler handler;
    protected int previewWidth;
    protected int previewHeight;
    protected int facing;
    protected Camera camera;
    /**
     * Chosen by the subclass; applyParameters and isPictureSizeValid read it.
     */
    protected Camera.Size previewSize;
    protected Camera.Size pictureSize;

    private final Context context;
    private final Listener listener;
    private final GPUImage gpuImage;
    /**
     * The clockwise angle that CameraInfo reports for showing the sensor image upright in the
     * device's natural orientation; it is fixed for each camera.
     */
    private final int sensorOrientation;
    // Clockwise turn that makes a captured JPEG upright; set with the parameters.
    private int pictureRotation;

    /**
     * Throws when the device has no such camera or the camera cannot be opened (in use, no
     * permission).
     */
    public CameraEngine(Context context, int cameraId, Listener listener, GPUImage gpuImage) throws Exception {
        this.context = context;
        this.listener = listener;
        this.gpuImage = gpuImage;
        // The info is read first and the camera is opened last, so a failure to read it leaves no
        // camera open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        facing = info.facing;
        sensorOrientation = info.orientation;
        camera = Camera.open(cameraId);
    }

    protected boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The supported preview size whose shape is closest to the target's, the largest among equals;
     * null when the camera lists none. Camera sizes are landscape, so a portrait target is turned.
     */
    protected Camera.Size findPreviewSize(boolean portrait, int targetWidth, int targetHeight) {
        // Both ratios are taken long side over short; e.g. a 1080x1920 portrait target gives 1.78,
        // which matches 1920x1080.
        float target = portrait ? (float) targetHeight / targetWidth : (float) targetWidth / targetHeight;
        Camera.Size best = null;
        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            float diff = Math.abs(ratio(size) - target);
            float bestDiff = best == null ? Float.MAX_VALUE : Math.abs(ratio(best) - target);
            // The first size always beats the MAX_VALUE start, so best is never null when the area
            // test runs. After that, sizes within 0.01 of the best shape count as equal and the
            // larger area wins. For a 1.78 target, 1280x720 and 1920x1080 both match and 1920x1080
            // is kept.
            if (diff < bestDiff - 0.01f
                    || (diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Sizes the preview view to the largest frame of the size's shape that fits the target.
     */
    protected void layoutPreview(Camera.Size size, boolean portrait, int targetWidth, int targetHeight,
                                 View preview) {
        // Portrait swaps the camera's landscape sides to the view's orientation.
        int width = portrait ? size.height : size.width;
        int height = portrait ? size.width : size.height;
        // Example: 1920x1080 in portrait becomes 1080x1920; into 1080x1700 the scale is min(1.0,
        // 0.885) = 0.885, giving about 956x1700.
        float scale = Math.min((float) targetWidth / width, (float) targetHeight / height);
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        preview.setLayoutParams(params);
    }

    /**
     * Applies previewSize and turns the preview to the display; also fixes how a capture is
     * turned.
     */
    protected void applyParameters(Camera.Parameters params, boolean portrait) {
        params.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(params);

        // The display's turn is taken as 0 in portrait and 90 otherwise.
        int degrees = portrait ? 0 : 90;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so it turns the other way.
            camera.setDisplayOrientation((360 - (sensorOrientation + degrees) % 360) % 360);
            // Example: a front sensor at 270 in portrait gives a display turn of (360 - 270) % 360
            // = 90 and a capture turn of 270.
            pictureRotation = (sensorOrientation - degrees + 360) % 360;
        } else {
            // Example: a back sensor at 90 in portrait gives a display turn of 90 and a capture
            // turn of 90.
            camera.setDisplayOrientation((sensorOrientation - degrees + 360) % 360);
            pictureRotation = (sensorOrientation + degrees) % 360;
        }
    }

    /**
     * A picture size stays valid while it has the preview's shape.
     */
    protected boolean isPictureSizeValid() {
        // This uses the same 0.01 tolerance as getPictureSizes, so any size from its matching list
        // passes.
        return Math.abs(ratio(pictureSize) - ratio(previewSize)) < 0.01f;
    }

    /**
     * The supported picture sizes of the preview's shape (all of them when none has it), largest
     * first.
     */
    protected ArrayList<Camera.Size> getPictureSizes(Camera.Size preview) {
        ArrayList<Camera.Size> sizes = new ArrayList<>();
        for (Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
            // With a 1920x1080 preview, 4160x2340 (1.778) is kept and 4160x3120 (1.333) is not.
            if (Math.abs(ratio(size) - ratio(preview)) < 0.01f) sizes.add(size);
        }
        if (sizes.isEmpty()) sizes.addAll(camera.getParameters().getSupportedPictureSizes());
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                // Sorts by descending area; camera pixel counts stay far below the int range, so
                // the subtraction cannot overflow.
                return b.width * b.height - a.width * a.height;
            }
        });
        return sizes;
    }

    /**
     * A null size (no size to choose from) keeps the camera's own.
     */
    protected void setPictureSize(Camera.Size size) {
        if (size == null) return;
        pictureSize = size;
        // The parameters are fetched fresh so that settings applied earlier are kept.
        Camera.Parameters params = camera.getParameters();
        params.setPictureSize(size.width, size.height);
        camera.setParameters(params);
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        // setPreviewDisplay throws IOException when the surface cannot be used, and the caller
        // then shows an error.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * Takes a picture; the Listener hears of it once it is rendered.
     */
    public void takePicture() {
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    // The preview stops for the capture; it goes on at once.
                    camera.startPreview();
                    // Decoding and the GPU render run on a new thread for each picture, so the
                    // camera callback's thread is not held up.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            deliver(render(data));
                        }
                    }).start();
                }
            });
        } catch (RuntimeException e) {
            // The camera refuses a capture while it is not previewing.
            deliver(null);
        }
    }

    public void release() {
        camera.release();
    }

    private Bitmap render(byte[] jpeg) {
        // A null or undecodable JPEG gives null, which is still delivered so that the listener
        // always hears back.
        Bitmap bitmap = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) return null;
        gpuImage.setImage(bitmap);
        // The vertical flip undoes the one an offscreen render comes back with.
        gpuImage.setRotation(Rotation.values()[pictureRotation / 90], false, true);
        // The image already carries the rotation set above, so the output is asked for with no
        // further turn.
        return gpuImage.getBitmapWithFilterApplied(Rotation.NORMAL);
    }

    private void deliver(final Bitmap picture) {
        // Posting hands the bitmap to handler's thread, so the listener runs there whichever
        // thread produced the picture.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureTaken(picture);
            }
        });
    }

    private static float ratio(Camera.Size size) {
        // Width over height, e.g. about 1.78 for 1920x1080.
        return (float) size.width / size.height;
    }
}

/*
 * Extends the camera engine with preview sizing and picture-size choice for one open camera.
 * updatePreviewSize records the target area, picks a preview size with findPreviewSize, lays the
 * preview out in the parent view and applies the camera parameters. It then clears pictureSize, so
 * the next selectPictureSize call picks a picture size again from sizes that depend on the new
 * preview size. Picture sizes go through the CameraConfigManager singleton: front-facing cameras
 * use its landscape list and getter, and all other cameras use the portrait ones.
 */
package com.quaretix.selfiecamera.app.camera.cameraengine;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.quaretix.selfiecamera.app.camera.config.CameraConfigManager;

import java.util.ArrayList;

public class PreviewCameraEngine extends CameraEngine {
    /**
     * Read only to gate the verbose preview-size log in updatePreviewSize.
     */
    private static boolean debugEnabled;

    private float zoomLevel = 1.0f;
    private PointF focusPoint = new PointF();
    private int mode = 0;
    private boolean focusLocked = false;

    public PreviewCameraEngine(Context context, int cameraId, Listener eventListener, Handler mainThreadHandler,
                               jp.co.cyberagent.android.gpuimage.GPUImage gpuImage) throws Exception {
        super(context, cameraId, eventListener, gpuImage);
        // The handler is not passed to the super constructor, so it is assigned to the inherited
        // field once super returns.
        handler = mainThreadHandler;
    }

    public Camera.Size updatePreviewSize(View parent, int targetWidth, int targetHeight,
                                         Camera.Size preferredSize) {
        previewWidth = targetWidth;
        previewHeight = targetHeight;

        Camera.Parameters params = camera.getParameters();
        boolean normalOrientation = isPortrait();

        Camera.Size bestSize = findPreviewSize(normalOrientation, targetWidth, targetHeight);

        // When no size fits, previewSize and pictureSize stay as they were, but previewWidth and
        // previewHeight already hold the new target.
        if (bestSize == null) return null;

        previewSize = bestSize;
        if (debugEnabled) {
            Log.v("rcp", "Desired Preview Size- w:" + targetWidth + ", h: " + targetHeight);
        }

        layoutPreview(bestSize, normalOrientation, targetWidth, targetHeight, parent);
        applyParameters(params, normalOrientation);

        // Clearing this defeats the early return in selectPictureSize, so the picture size is
        // chosen again against the new preview size.
        pictureSize = null;
        return bestSize;
    }

    public void selectPictureSize() {
        // Keep the current picture size while it is still valid.
        if (pictureSize != null && isPictureSizeValid()) return;

        // The candidates depend on previewSize, so updatePreviewSize must have succeeded before
        // this call.
        ArrayList<Camera.Size> list = getPictureSizes(previewSize);

        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            CameraConfigManager.getInstance().setLandscapeSizes(list);
            pictureSize = CameraConfigManager.getInstance().getLandscapePictureSize();
        } else {
            CameraConfigManager.getInstance().setPortraitSizes(list);
            pictureSize = CameraConfigManager.getInstance().getPortraitPictureSize();
        }
        setPictureSize(pictureSize);
    }

    /**
     * Records the quality in the shared manager, then applies that manager's size for the current
     * facing, using the same front/landscape split as selectPictureSize.
     */
    public void setPictureQuality(int quality) {
        CameraConfigManager.getInstance().setPictureQuality(quality);
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setPictureSize(CameraConfigManager.getInstance().getLandscapePictureSize());
        } else {
            setPictureSize(CameraConfigManager.getInstance().getPortraitPictureSize());
        }
    }
}

/*
 * Keeps one process-wide instance. Its two size lists are filled by the setters and read by the
 * two getters, and both getters share a single quality index.
 */
package com.quaretix.selfiecamera.app.camera.config;

import android.hardware.Camera;

import java.util.ArrayList;

/**
 * The picture sizes the camera offers, one list for each orientation (largest first), and the
 * picture quality chosen among them: quality 0 takes the first size, each step the next smaller
 * one, and a quality past the end of the list the smallest.
 */
public class CameraConfigManager {
    private static CameraConfigManager instance;

    /**
     * Kept as passed in, not copied, so later changes to the caller's list show here.
     */
    private ArrayList<Camera.Size> landscapeSizes;
    private ArrayList<Camera.Size> portraitSizes;
    /**
     * Starts at 0, which gives the largest size until it is set; it must not be negative, since
     * only the upper end is clamped.
     */
    private int pictureQuality;

    public static synchronized CameraConfigManager getInstance() {
        if (instance == null) {
            instance = new CameraConfigManager();
        }
        return instance;
    }

    public void setLandscapeSizes(ArrayList<Camera.Size> sizes) {
        landscapeSizes = sizes;
    }

    public Camera.Size getLandscapePictureSize() {
        return pick(landscapeSizes);
    }

    public void setPortraitSizes(ArrayList<Camera.Size> sizes) {
        portraitSizes = sizes;
    }

    public Camera.Size getPortraitPictureSize() {
        return pick(portraitSizes);
    }

    public void setPictureQuality(int quality) {
        pictureQuality = quality;
    }

    /**
     * Null while the list is unset or empty.
     */
    private Camera.Size pick(ArrayList<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        // With three sizes, quality 1 gives index 1, and quality 5 gives min(5, 2) = 2, the
        // smallest.
        return sizes.get(Math.min(pictureQuality, sizes.size() - 1));
    }
}

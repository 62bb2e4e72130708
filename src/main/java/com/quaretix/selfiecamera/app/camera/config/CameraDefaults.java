package com.quaretix.selfiecamera.app.camera.config;

/**
 * Defaults of the camera settings the home screen's drawer shows.
 */
public class CameraDefaults {
    /**
     * Preview optimisation level used while the user has not set one; any level above 0 is on.
     */
    public static final int DEFAULT_PREVIEW_OPTIMIZE_LEVEL = 1;
}

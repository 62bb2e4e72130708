/*
 * The camera screen's activity connects a SurfaceView and the controls fragment to a
 * CameraCoordinator built for the selfie camera, the chosen look and the save folder. The surface
 * callbacks start and stop the preview, so the camera previews only while the surface exists, and
 * onDestroy releases it. The fragment and the coordinator are linked both ways: the fragment gets
 * the coordinator's own coordinator for its commands, and the coordinator gets the fragment as its
 * callbacks. If the coordinator cannot be built, an error is shown and the rest of onCreate is
 * skipped.
 */
package com.quaretix.selfiecamera.app.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.photoeditor.filter.FilterIds;
import com.quaretix.photoeditor.filter.FilterManager;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.camera.control.CameraCoordinator;
import com.quaretix.selfiecamera.app.camera.ui.CameraFragment;
import com.quaretix.selfiecamera.app.camera.ui.CameraNavigator;
import com.quaretix.selfiecamera.app.util.UserActions;

import java.io.IOException;

/**
 * The camera screen: the selfie camera's preview at the top, the controls (CameraFragment) below.
 * Extras: filter_type, the name of the look to start with (e.g. "Sierra"); save_path, the folder
 * photos go to; jump_from, the class of the screen Back returns to (home without it).
 */
public class CameraPreviewActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * The tag under which the controls fragment is added, and by which it is found again.
     */
    private static final String TAG_CONTROLS = "CameraFragment";

    private CameraCoordinator cameraCoordinator;
    /**
     * Passed to CameraNavigator.launch on Back; null sends Back home instead.
     */
    private String jumpFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        jumpFrom = getIntent().getStringExtra("jump_from");

        try {
            // Any failure to open the camera ends setup here with an error; cameraCoordinator then
            // stays null, which onDestroy checks.
            cameraCoordinator = new CameraCoordinator(this, findSelfieCamera(),
                    filterIdOf(getIntent().getStringExtra("filter_type")), getIntent().getStringExtra("save_path"));
        } catch (Exception e) {
            UserActions.showCameraError(this);
            return;
        }

        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        // The view is sized from the camera's chosen preview shape, so the picture is not
        // stretched.
        cameraCoordinator.layoutPreview(preview);
        preview.getHolder().addCallback(this);

        // After a restart the fragment manager has brought the controls back already.
        CameraFragment controls = (CameraFragment) FragmentDialogs.findFragment(this, TAG_CONTROLS);
        if (controls == null) {
            controls = new CameraFragment();
            FragmentDialogs.addFragment(this, R.id.camera_controls, controls, TAG_CONTROLS);
        }
        // The wiring is redone on every create, because a fragment that the fragment manager
        // restored does not have the new coordinator.
        controls.setCoordinator(cameraCoordinator.getCoordinator());
        cameraCoordinator.setCallbacks(controls);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Starting waits for the surface because the camera needs a display surface to preview
            // on; an IOException from attaching it shows the error.
            cameraCoordinator.startPreview(holder);
        } catch (IOException e) {
            UserActions.showCameraError(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping together with the surface keeps the camera from drawing to a surface that is
        // gone; surfaceCreated starts the preview again when a new surface appears.
        cameraCoordinator.stopPreview();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is left only through what the navigator does.
        CameraNavigator navigator = new CameraNavigator();
        if (jumpFrom != null) {
            navigator.launch(this, jumpFrom, null);
        } else {
            navigator.goHome(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing gives the camera back so that the next open, here or in another app, can
        // succeed.
        if (cameraCoordinator != null) cameraCoordinator.release();
    }

    /**
     * The first front-facing camera, else camera 0.
     */
    private static int findSelfieCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Each id's info is read in turn. With no front camera the result is camera 0, and with no
        // camera at all the coordinator's open fails and shows the error.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id;
        }
        return 0;
    }

    /**
     * The id of the look FilterManager lists under the name; none for a null or unknown name.
     */
    private static int filterIdOf(String name) {
        for (EditParams filter : FilterManager.filters) {
            // The label must match exactly, case included, and the first matching entry wins.
            if (filter.label.equals(name)) return filter.filterType;
        }
        return FilterIds.NONE;
    }
}

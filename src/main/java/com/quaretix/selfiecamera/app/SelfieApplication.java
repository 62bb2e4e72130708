/*
 * Sets up process-wide services once at start-up, before any activity runs.
 */
package com.quaretix.selfiecamera.app;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.quaretix.common.app.AppContext;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.database.DatabaseManager;
import com.quaretix.selfiecamera.app.camera.ui.CameraNavigator;

/**
 * Start-up: process-wide context, the editor's database, the editor's host hooks and the Facebook
 * SDK the save-done screen shares through.
 */
public class SelfieApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so that every later step and helper can read the context from AppContext.
        AppContext.init(this);
        DatabaseManager.init(this);
        // The editor gets a CameraNavigator, the same type the camera screen uses for launch and
        // goHome, as its delegate.
        EditorBridge.getInstance().setDelegate(new CameraNavigator());
        FacebookSdk.sdkInitialize(this);
    }
}

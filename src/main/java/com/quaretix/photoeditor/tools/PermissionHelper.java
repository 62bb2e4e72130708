/*
 * Checks runtime permissions in two steps. hasPermissions checks each permission and asks only for
 * the missing ones. The activity's onRequestPermissionsResult then passes the answer to isGranted,
 * which recognises it by REQUEST_CODE. galleryPermissions is the storage read and write pair.
 */
package com.quaretix.photoeditor.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks for the missing ones; the answer arrives in the activity's
 * onRequestPermissionsResult, where isGranted reads it.
 */
public class PermissionHelper {
    /**
     * The code by which the activity recognises this helper's request; an answer carrying any
     * other code reads as not granted.
     */
    public static final int REQUEST_CODE = 0x100;

    public static final String[] galleryPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * True when all are granted; otherwise requests the missing ones with REQUEST_CODE and
     * returns false.
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous, so false means the answer is not in yet rather than denied;
        // the caller continues from isGranted.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /**
     * True only for the answer to hasPermissions' request with every permission granted.
     */
    public static boolean isGranted(int requestCode, int[] grantResults) {
        // An empty result array means the request was interrupted, for example cancelled, so it
        // counts as not granted.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Reports free external storage as display text, and whether a given app package is installed by
 * reusing DensityUtils for the package check.
 */
package com.quaretix.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

public class DeviceUtils {

    /**
     * Free space on external storage, formatted for display, e.g. "1.23 GB"; "" when no external
     * storage is mounted.
     */
    public static String getFreeSpace(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        // getUsableSpace counts the bytes this app can write, which can be less than the raw free
        // space.
        long free = Environment.getExternalStorageDirectory().getUsableSpace();
        return Formatter.formatFileSize(context, free);
    }

    public static boolean isGmailAvailable(Context context) {
        return DensityUtils.isAppInstalled(context, "com.google.android.gm");
    }
}

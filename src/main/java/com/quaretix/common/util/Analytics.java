/*
 * Writes events as debug log lines under one tag, joining the parts with slashes. For example,
 * logEvent("share", "save") logs "share/save".
 */
package com.quaretix.common.util;

import android.util.Log;

/**
 * Event logging. Events only go to the log; nothing is sent anywhere.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String category, String action) {
        Log.d(TAG, category + "/" + action);
    }

    public static void logEventWithLabel(String category, String action, String label) {
        Log.d(TAG, category + "/" + action + "/" + label);
    }
}

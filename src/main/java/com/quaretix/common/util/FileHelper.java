/*
 * Holds an application context so that each deleteFile call can reach the content resolver without
 * keeping an activity alive.
 */
package com.quaretix.common.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes files by path for one context, see FileUtils.deleteFile.
 */
public class FileHelper {
    private final Context context;

    public FileHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void deleteFile(String path) {
        FileUtils.deleteFile(context, new File(path));
    }
}

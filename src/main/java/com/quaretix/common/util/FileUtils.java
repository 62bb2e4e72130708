/*
 * Deletes files while keeping the media store index in step, and creates folders.
 */
package com.quaretix.common.util;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file or empty folder, and drops a deleted file from the media store so
     * galleries stop listing it.
     */
    public static void deleteFile(Context context, File file) {
        // Read before deleting, because once the file is gone isFile returns false and the media
        // store row would be left behind.
        boolean isFile = file.isFile();
        if (file.delete() && isFile) {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        }
    }

    /**
     * Creates the folder and any missing parents.
     */
    public static void createDirectory(Context context, File dir) {
        dir.mkdirs();
    }
}

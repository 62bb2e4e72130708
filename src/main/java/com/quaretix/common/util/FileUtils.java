package com.quaretix.common.util;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file, or the folder with everything in it, and drops the deleted files from the
     * media store so galleries stop listing them. False when anything could not be deleted.
     */
    public static boolean deleteFile(Context context, File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= deleteFile(context, child);
            }
        }
        boolean isFile = file.isFile();
        if (!file.delete()) {
            return false;
        }
        if (isFile) {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        }
        return deleted;
    }

    /**
     * Creates the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean createDirectory(Context context, File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }
}

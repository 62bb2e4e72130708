/*
 * Wraps a list of file paths so callers can count them and get each one as a File. It also finds
 * the newest image file in a folder by modification time.
 */
package com.quaretix.common.data;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * An ordered list of photo files.
 */
public class PhotoSet {
    private final List<String> paths;

    public PhotoSet(List<String> paths) {
        // The list is kept as given, not copied, so later changes to it by the caller show up in
        // getCount and getPhoto.
        this.paths = paths;
    }

    public int getCount() {
        return paths.size();
    }

    public File getPhoto(int index) {
        return new File(paths.get(index));
    }

    /**
     * The most recently modified image (jpg, jpeg, png, webp) directly in the folder, or null
     * when there is none.
     */
    public static String getLatestPath(Context context, String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the path is not a readable folder, so a missing folder gives
        // null rather than an error.
        if (files == null) {
            return null;
        }
        File latest = null;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp");
            if (file.isFile() && image && (latest == null || file.lastModified() > latest.lastModified())) {
                latest = file;
            }
        }
        return latest == null ? null : latest.getAbsolutePath();
    }
}

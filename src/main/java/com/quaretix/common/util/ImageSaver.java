/*
 * Decides where photos are stored and writes bitmaps to files. save compresses into a chosen
 * folder and reports failures through a MessageSink as numeric codes. notifyGallery then gets a
 * saved file indexed and remembers it in a static field, which getLatestPhotoPath reads before
 * falling back to scanning the save folder.
 */
package com.quaretix.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.quaretix.common.app.AppContext;
import com.quaretix.common.data.PhotoSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where photos go and how a bitmap is written. Saved photos go to the public Pictures folder;
 * working files (crops, doodles, layouts) go under the app's own storage root.
 */
public class ImageSaver {
    private static final String SAVE_FOLDER = "SelfieCamera";
    private static final int QUALITY = 95;
    /**
     * 1 MiB. An I/O failure with less usable space than this in the target folder is reported as a
     * full disk.
     */
    private static final long MIN_FREE_BYTES = 1024 * 1024;

    // Codes posted to the MessageSink when a save fails.
    private static final int ERROR_NO_STORAGE_PATH = 9;
    private static final int ERROR_NO_ENOUGH_STORAGE = 10;
    private static final int ERROR_NO_MEMORY = 11;
    private static final int ERROR_IO = 12;

    // The photo last handed to the gallery in this run (camera shots and saved edits).
    private static String latestPhotoPath;

    /**
     * The folder saved photos go to; it is created when missing.
     */
    public static String getSaveDirectory(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The app's own files folder on external storage, or in internal storage when there is no
     * external one.
     */
    public static String getStorageRoot(Context context) {
        // getExternalFilesDir returns null when external storage is not available, hence the
        // internal fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The photo last handed to the gallery in this run, wherever it was saved, while it still
     * exists; otherwise the newest photo of the save folder.
     */
    public static String getLatestPhotoPath(Context context) {
        // A deleted or never-set path falls through to the folder scan, which can still return
        // null when the folder holds no images.
        return latestPhotoPath != null && new File(latestPhotoPath).exists() ? latestPhotoPath : PhotoSet.getLatestPath(context, getSaveDirectory(context));
    }

    /**
     * Writes the bitmap as dir/fileName and returns the file's path. On failure it returns null
     * and posts an error code to the sink (if any): 9 the folder cannot be created, 10 the disk is
     * (nearly) full, 11 out of memory, 12 any other write error.
     */
    public static String save(Bitmap bitmap, String dir, String fileName, Bitmap.CompressFormat format, MessageSink sink) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        // An existing folder skips mkdirs, because mkdirs returns false when the folder is already
        // there.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            post(sink, ERROR_NO_STORAGE_PATH);
            return null;
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false rather than throwing when encoding fails, and that case is
            // reported as an I/O error.
            if (!bitmap.compress(format, QUALITY, out)) {
                post(sink, ERROR_IO);
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            // For example, a write that fails with 512 KB usable is below the 1 MiB limit, so code
            // 10 is posted; with 50 MB free, the code is 12.
            post(sink, folder.getUsableSpace() < MIN_FREE_BYTES ? ERROR_NO_ENOUGH_STORAGE : ERROR_IO);
            return null;
        } catch (OutOfMemoryError e) {
            post(sink, ERROR_NO_MEMORY);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Asks the media scanner to index the file so galleries list it, and keeps it as the latest
     * photo.
     */
    public static void notifyGallery(String path) {
        // Stored before the scan starts, because scanFile returns at once and indexes in the
        // background. The null MIME types let the scanner infer the type from the extension, and
        // no completion callback is given.
        latestPhotoPath = path;
        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{path}, null, null);
    }

    private static void post(MessageSink sink, int code) {
        if (sink != null) {
            sink.postMessage(code);
        }
    }
}

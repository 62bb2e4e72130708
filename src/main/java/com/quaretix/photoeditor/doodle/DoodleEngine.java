/*
 * A shared cache for the two derived bitmaps of a doodle session. DoodleView.setPaintMode passes
 * either a newly computed bitmap, which replaces the cached one, or null to reuse the one already
 * cached.
 */
package com.quaretix.photoeditor.doodle;

import android.graphics.Bitmap;

/**
 * Holds the blurred and the mosaic copy of the photo for one doodle session, so switching modes
 * does not compute them again. destroy() ends the session.
 */
public class DoodleEngine {

    private static DoodleEngine instance;

    private Bitmap blurBitmap;
    private Bitmap mosaicBitmap;

    public static synchronized DoodleEngine getInstance() {
        if (instance == null) {
            instance = new DoodleEngine();
        }
        return instance;
    }

    /** Drops the held bitmaps. */
    public static synchronized void destroy() {
        // Only the static reference is cleared, so the next getInstance starts with no bitmaps.
        // Strokes already made keep the source bitmap they were built with.
        instance = null;
    }

    /** Keeps a non-null bitmap as the blurred copy; returns the one held (null if none). */
    public Bitmap getBlurBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            blurBitmap = bitmap;
        }
        return blurBitmap;
    }

    /** Keeps a non-null bitmap as the mosaic copy; returns the one held (null if none). */
    public Bitmap getMosaicBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mosaicBitmap = bitmap;
        }
        return mosaicBitmap;
    }
}

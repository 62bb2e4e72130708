/*
 * Bitmap helpers for the editor: decoding files and resources at a reduced size, blurring,
 * pixelating, scaling and turning. Decoding reads the bounds first, picks a power-of-two
 * inSampleSize from them, then decodes the pixels. Turning and exact scaling go through one Matrix
 * that transform applies. scaleBitmap, applyOpacity and transform recycle their input once they
 * finish, while blur and mosaic leave the source to the caller.
 */
package com.quaretix.photoeditor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Loading, creating and processing bitmaps. Every method that allocates returns null when the
 * memory is not there instead of throwing OutOfMemoryError.
 */
public class BitmapTools {
    /**
     * Created lazily by getInstance; the class keeps no instance state, so the single object only
     * carries the instance methods.
     */
    private static BitmapTools instance;

    /**
     * Synchronized so that two threads calling at the same moment do not each create an instance.
     */
    public static synchronized BitmapTools getInstance() {
        if (instance == null) {
            instance = new BitmapTools();
        }
        return instance;
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            // Returning null lets callers test for failure instead of catching the error; other
            // exceptions, such as the one for a zero size, still propagate.
            return null;
        }
    }

    /**
     * Reads only the image size; outWidth/outHeight are 0 or less when the file is unreadable.
     */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null and only fills in the out fields,
        // so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static void recycle(Bitmap bitmap) {
        // The guards make this accept null and repeated calls, so cleanup code can pass any bitmap
        // it may or may not still hold.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes the photo file turned upright by orientation (degrees clockwise). It is sub-sampled
     * as far as it still covers width x height; with exact it is then scaled to fit width x height
     * (one side equal, the other within). aspect is the caller's canvas ratio (-1 free); the
     * result depends only on the file and the target size. Null when the file cannot be decoded.
     */
    public Bitmap loadBitmap(float aspect, String path, int orientation, boolean exact, int width, int height) {
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = decodeBounds(path);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // A turn of 90 or 270 swaps the sides, so the sample size is chosen against the size the
        // image will have once it is turned.
        boolean turned = orientation % 180 != 0;
        int uprightWidth = turned ? options.outHeight : options.outWidth;
        int uprightHeight = turned ? options.outWidth : options.outHeight;
        int sampleSize = 1;
        // Example: a 4000x3000 file for a 1000x700 target. 2000x1500 and 1000x750 both still cover
        // the target, but 500x375 would not, so sampleSize ends at 4 and about 1000x750 is
        // decoded.
        while (uprightWidth / (sampleSize * 2) >= width && uprightHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The decoder only honours powers of two, which is why the loop doubles.
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        // When there is nothing to turn or scale, the decoded bitmap is returned as it is. Without
        // exact it can therefore be larger than the target.
        if (bitmap == null || (orientation % 360 == 0 && !exact)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        if (exact) {
            // The sides are read from the decoded bitmap, which sub-sampling has already made
            // smaller than the file, and are swapped for a quarter turn.
            float rotatedWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
            float rotatedHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
            // Example: 1000x750 into 800x800 gives min(0.8, 1.067) = 0.8, which yields 800x600.
            float scale = Math.min(width / rotatedWidth, height / rotatedHeight);
            matrix.postScale(scale, scale);
        }
        // transform recycles the decoded bitmap, including when it runs out of memory.
        return transform(bitmap, matrix);
    }

    public static Bitmap loadBitmap(String path, int width, int height) {
        // Exact fit with no turn, so the result lies inside width x height with one side equal.
        return getInstance().loadBitmap(-1f, path, 0, true, width, height);
    }

    /**
     * Decodes a drawable resource, sub-sampled as far as its longer side stays at least maxSize.
     * A resource that is not a bitmap file is drawn at its intrinsic size (maxSize square when it
     * has none).
     */
    public Bitmap loadBitmap(Context context, int resId, float maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, options);
            // Only bitmap resources report bounds; vector and XML drawables report none and fall
            // through to being drawn.
            if (options.outWidth > 0 && options.outHeight > 0) {
                int longer = Math.max(options.outWidth, options.outHeight);
                int sampleSize = 1;
                // Unlike the file loader, only the longer side is tested. Example: a side 1200
                // long with maxSize 500: 600 still reaches 500 but 300 does not, so sampleSize is
                // 2.
                while (longer / (sampleSize * 2) >= maxSize) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                return BitmapFactory.decodeResource(context.getResources(), resId, options);
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if (drawable == null) {
                return null;
            }
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, (int) maxSize);
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, (int) maxSize);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The bitmap scaled by the factor; the source is recycled when a new bitmap was made.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        // Each side is rounded and kept at 1 or more, since createScaledBitmap rejects a zero
        // size; e.g. 3x3 at 0.1 gives 1x1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap can hand back the source itself when the size is unchanged, and
            // that bitmap must then not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Blurs the bitmap by level 0..100 (0 none), the background blur slider's value that the
     * background state keeps under the name opacity. The source is recycled.
     */
    public static Bitmap applyOpacity(Bitmap bitmap, int level) {
        if (bitmap == null) {
            return null;
        }
        // Level 50 becomes strength 0.5. blur never returns the source, so the source is recycled
        // here. When blur runs out of memory it returns null, and the source is still recycled.
        Bitmap result = blur(bitmap, level / 100f);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * A blurred copy of the same size; the source is kept. strength 0..1: the image is shrunk to
     * (1 - strength) of its size, box-blurred and enlarged again, so 0.8 blurs over about five
     * pixels of the original per pixel of the shrunk copy.
     */
    public static Bitmap blur(Bitmap bitmap, float strength) {
        if (bitmap == null) {
            return null;
        }
        try {
            // Zero or negative strength still gives a separate copy, so the caller always owns a
            // new bitmap.
            if (strength <= 0) {
                return bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            // keep is held at 2% or more, so even strength 1 only shrinks a 1000-pixel side to 20
            // pixels.
            float keep = Math.max(0.02f, 1f - Math.min(1f, strength));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int smallWidth = Math.max(1, Math.round(width * keep));
            int smallHeight = Math.max(1, Math.round(height * keep));
            Bitmap small = Bitmap.createScaledBitmap(bitmap, smallWidth, smallHeight, true);
            // The pixels are copied out so both passes work on plain arrays, and the shrunk bitmap
            // can be freed straight away.
            int[] pixels = new int[smallWidth * smallHeight];
            small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
            // The guard keeps the caller's bitmap when rounding left the size unchanged and the
            // scaler returned the source.
            if (small != bitmap) {
                small.recycle();
            }
            int[] temp = new int[pixels.length];
            // A horizontal pass from pixels into temp, then a vertical pass back into pixels,
            // together make a separable 5x5 box average.
            boxBlur(pixels, temp, smallWidth, smallHeight, 2, true);
            boxBlur(temp, pixels, smallWidth, smallHeight, 2, false);
            Bitmap blurred = Bitmap.createBitmap(pixels, smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
            // Filtering on the way up interpolates between the shrunk pixels, so the result shows
            // no blocks.
            Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
            if (result != blurred) {
                blurred.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * A pixelated copy of the same size made of blockSize x blockSize squares; the source is
     * kept.
     */
    public static Bitmap mosaic(Bitmap bitmap, int blockSize) {
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Integer division sets the block count; e.g. 100x70 with blockSize 10 shrinks to
            // 10x7, and sides that do not divide evenly give slightly larger blocks.
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / blockSize), Math.max(1, height / blockSize), true);
            // Enlarging without filtering repeats each pixel, which gives the hard squares.
            Bitmap result = Bitmap.createScaledBitmap(small, width, height, false);
            if (small != bitmap && small != result) {
                small.recycle();
            }
            // When nothing changed size the scaler can return the source, so a copy is made to
            // keep the source the caller's own.
            if (result == bitmap) {
                result = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        try {
            // Filtering smooths the pixels under the rotation and scaling in matrix.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            // The input is recycled on failure too, so a caller must treat the bitmap it passed as
            // consumed in every case.
            bitmap.recycle();
            return null;
        }
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, averaging each channel over
     * 2 * radius + 1 pixels clamped to the image.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        // One routine serves both directions: for horizontal, lines are rows and length is the
        // width, and for vertical the reverse; the index maths below swaps to match.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near an edge the window is cut short and n counts only the pixels actually
                // summed, so with radius 2 a corner-side pixel averages 3 values instead of 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = src[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0..255; the other channels are masked to
                    // 0..255.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    n++;
                }
                // Each channel average is truncated. A sum is at most 255 times the window size,
                // so it never overflows.
                dst[horizontal ? line * width + i : i * width + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}

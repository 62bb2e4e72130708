/*
 * Shared set-up and helpers for Robolectric tests. start is meant to open each test. It clears
 * static state left by earlier tests, using setStatic's reflection or the libraries' own release
 * calls. It also points the shadow storage root at the folder holding DCIM, sets up the database
 * and grants storage and camera permissions. The photo writers put JPEGs under that DCIM folder,
 * and the touch and drawing helpers feed events to views and read back their pixels. Each helper
 * that acts on views then advances the main looper with idle, so work posted there runs before it
 * returns.
 */
package com.quaretix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.database.DatabaseManager;
import com.quaretix.photoeditor.doodle.DoodleEngine;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.event.EventCenter;
import com.quaretix.photoeditor.layout2.LayoutCache;
import com.quaretix.photoeditor.model.EditorManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests share: fresh singletons, granted permissions, photos, touches, waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Drops the singletons an earlier test left behind, and grants what the user would. */
    public static Application start() {
        // Statics are cleared through setStatic, which throws AssertionError if a field name is
        // not found.
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(Glide.class, "glide", null);
        // The host's stores and the editor's configs keep the preferences of the app they first
        // saw; the ad register keeps its handlers; the remote config its defaults; the rewarded
        // video stand-in grants rewards only when a test says so.
        setStatic(com.quaretix.selfiecamera.app.component.AppComponents.class, "instance", null);
        setStatic(com.quaretix.photoeditor.ads.ConfigHolder.class, "instance", null);
        setStatic(com.quaretix.common.ads.AdManager.class, "instance", null);
        setStatic(com.google.firebase.remoteconfig.FirebaseRemoteConfig.class, "instance", null);
        MobileAds.setRewardGranted(false);
        // ShareProvider keeps the roots of the storage it first saw.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // The editor's and the gallery's state lives in statics too.
        EditorManager.releaseAll();
        CallbackHub.releaseInstance();
        DoodleEngine.destroy();
        setStatic(LayoutCache.class, "instance", null);
        setStatic(EventCenter.class, "instance", null);
        // Every FilterState field goes back to null, zero or empty, so no album, tab, scroll place
        // or name stack carries over.
        FilterState.albumPath = null;
        FilterState.albumName = null;
        FilterState.gridScrollPosition = 0;
        FilterState.gridScrollOffset = 0;
        FilterState.galleryTab = 0;
        FilterState.returnClassName = null;
        FilterState.nameStack.clear();
        FilterState.saveCount = 0;
        // Cleared so that no photo saved by an earlier test counts as the latest.
        setStatic(com.quaretix.common.util.ImageSaver.class, "latestPhotoPath", null);
        // As on a device, the public folders (DCIM, Pictures) lie in the storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // Fetched only after every reset, and the database is then set up on it afresh.
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** Writes a w x h JPEG of one colour (with a black left half if split) into DCIM/<dir>. */
    public static File writePhoto(String dir, String name, int w, int h, int color, boolean split)
            throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (split) {
            Canvas canvas = new Canvas(bitmap);
            // With w = 100, the clip keeps columns 0 to 49, so drawColor blackens the left half
            // while columns 50 to 99 keep the colour.
            canvas.clipRect(0, 0, w / 2, h);
            canvas.drawColor(Color.BLACK);
        }
        return writePhoto(dir, name, bitmap);
    }

    /** Writes the bitmap as a JPEG into DCIM/<dir>. */
    public static File writePhoto(String dir, String name, Bitmap bitmap) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), dir);
        // Its result is ignored: the folder may already exist from an earlier photo.
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Runs the main looper (advancing its clock, so layout passes and animations run) until the
     * condition holds, for up to fifteen seconds; background work gets real time in between.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline runs on the wall clock, while each round moves the looper's own clock by 16
        // ms, about one frame.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle(16);
            // Checked only after a step, so even a condition that is true on entry costs one 16 ms
            // idle.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            try {
                // A short real sleep lets work on other threads move on between looper steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One finger event at (x, y) of the view. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled only after dispatch, since the view reads the event during the call.
        event.recycle();
        idle(1);
    }

    /** A finger put down and lifted at (x, y). */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // 50 ms of looper time lets work posted on release, such as the view's click, run.
        idle(50);
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // A step at the midpoint gives move handlers an intermediate position before the end
        // point.
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        idle(50);
    }

    /** The view drawn into a bitmap of its size. */
    public static Bitmap draw(View view) {
        // Each side is at least 1 because createBitmap rejects zero sizes, so a view not yet laid
        // out gives a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at (fx, fy) of the bitmap, as fractions of its size. */
    public static int pixel(Bitmap bitmap, float fx, float fy) {
        // Fractions must stay below 1: on a 100-wide bitmap, fx 0.5 reads x 50, while fx 1 would
        // read x 100, past the last pixel.
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    /** Sum of the channel differences of two colours. */
    public static int distance(int a, int b) {
        // Alpha is ignored; white against black gives 255 x 3 = 765, the largest result.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            // getDeclaredField sees only fields declared on type itself, not inherited ones; the
            // null receiver in set means the field must be static.
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an AssertionError, so the test stops at the call.
            throw new AssertionError(e);
        }
    }
}

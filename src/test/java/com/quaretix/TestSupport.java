package com.quaretix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import com.bumptech.glide.Glide;
import com.quaretix.photoeditor.database.DatabaseManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the tests share: fresh singletons, granted permissions, photos on external storage. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Drops the singletons an earlier test left behind, and grants what the user would. */
    public static Application start() {
        setStatic(DatabaseManager.class, "instance", null);
        setStatic(Glide.class, "glide", null);
        // The host's stores and the editor's configs keep the preferences of the app they first
        // saw; the ad register keeps its handlers; the remote config its defaults.
        setStatic(com.quaretix.selfiecamera.app.component.AppComponents.class, "instance", null);
        setStatic(com.quaretix.photoeditor.ads.ConfigHolder.class, "instance", null);
        setStatic(com.quaretix.common.ads.AdManager.class, "instance", null);
        setStatic(com.google.firebase.remoteconfig.FirebaseRemoteConfig.class, "instance", null);
        // ShareProvider keeps the roots of the storage it first saw.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // As on a device, the public folders (DCIM, Pictures) lie in the storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getParentFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /** Writes a w x h JPEG of one colour (with a black left half if split) into DCIM/<dir>. */
    public static File writePhoto(String dir, String name, int w, int h, int color, boolean split)
            throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), dir);
        folder.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (split) {
            Canvas canvas = new Canvas(bitmap);
            canvas.clipRect(0, 0, w / 2, h);
            canvas.drawColor(Color.BLACK);
        }
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

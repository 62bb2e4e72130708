/*
 * Drives CameraPreviewActivity under Robolectric on a 360x640 dp xhdpi screen, with JpegCamera
 * shadowing Camera so a test can choose the JPEG a capture hands back. Each test registers cameras
 * through addCameras and opens the activity through open, which also raises the preview surface.
 * It then clicks views and waits on files, drawables or visibility through TestSupport.
 * JpegCamera's static fields are shared by every test and every shadowed camera, so setUp clears
 * them before each test. Started screens are read back in start order through next, and saved
 * photos are read from disk through photosIn.
 */
package com.quaretix.selfiecamera.app.camera;

import static com.quaretix.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaretix.TestSupport;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.photoeditor.filter.FilterBuilder;
import com.quaretix.photoeditor.filter.FilterIds;
import com.quaretix.photoeditor.filter.FilterManager;
import com.quaretix.photoeditor.filter.FilterSettings;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.gallery.GalleryTesting;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.gallery.PhotoPagerActivity;
import com.quaretix.selfiecamera.app.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * 360 dp wide at xhdpi's 2x density gives the 720 px screen width that the preview-height check
 * relies on; shadows installs JpegCamera for every Camera the activity opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CameraPreviewActivityTest.JpegCamera.class)
public class CameraPreviewActivityTest {

    /** The camera shadow, giving the picture callback the JPEG a test supplies (if any). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Bytes handed to the JPEG callback by takePicture; null keeps ShadowCamera's own capture.
         * It is static, so it outlives a test unless setUp clears it.
         */
        static byte[] jpeg;
        /**
         * The last shadow whose startPreview ran, so a test can reach the camera the activity
         * opened and ask whether it is previewing.
         */
        static JpegCamera previewing;

        /**
         * The real Camera this shadow backs, passed to the callback as the camera that took the
         * picture.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void startPreview() {
            // super runs first so ShadowCamera's preview state is already set when the shadow is
            // published.
            super.startPreview();
            previewing = this;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            // With no bytes set, ShadowCamera's capture runs. Otherwise the JPEG callback runs at
            // once on the calling thread, and the shutter and raw callbacks are never called.
            if (jpeg == null) {
                super.takePicture(shutter, raw, jpegCallback);
            } else {
                jpegCallback.onPictureTaken(jpeg, camera);
            }
        }
    }

    /**
     * A plain colour fills every test photo, so any pixel of a decoded image can be compared
     * against it.
     */
    private static final int SKY = Color.rgb(60, 120, 180);

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
        // Both static shadow fields are cleared so a JPEG or preview from an earlier test never
        // leaks into this one.
        JpegCamera.jpeg = null;
        JpegCamera.previewing = null;
    }

    /** A back camera 0 and a front camera 1 whose sensor is turned 270 degrees. */
    private static void addCameras() {
        // Ids 0 and 1 are what getLastOpenedCameraId is checked against; the front sensor's 270
        // degrees is why captured images come out with width and height swapped.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the camera with the intent and lets its preview surface come up. */
    private CameraPreviewActivity open(Intent intent) {
        // setup brings the activity to resumed and visible, but the fake surface holder never
        // reports a surface by itself.
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class, intent)
                .setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The loop iterates a copy of the callbacks, so a callback that adds or removes callbacks
        // from surfaceCreated does not disturb it; the first test checks that the preview is
        // running after this.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        TestSupport.waitFor(() -> true);
        return activity;
    }

    private Intent home(String filterType) {
        Intent intent = new Intent(app, CameraPreviewActivity.class);
        // Only a non-null type is put, so home(null) leaves filter_type absent rather than present
        // as null.
        if (filterType != null) intent.putExtra("filter_type", filterType);
        return intent;
    }

    /**
     * A uniform colour at JPEG quality 100 keeps decoded pixels near color, within the small
     * tolerances the tests use.
     */
    private static byte[] jpegOf(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static File[] photosIn(File dir) {
        // listFiles returns null when the directory is missing, as an album is before its first
        // capture; the empty array lets callers poll length.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    private static void assertColor(int expected, int actual, int tolerance) {
        // Alpha is masked off so the message shows only RGB. Each channel may differ by at most
        // tolerance, so with tolerance 6, #3C78B4 against #3F78B0 passes (differences 3, 0, 4).
        String message = String.format("expected #%06X, got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    private static Intent next(android.app.Activity activity) {
        // Each call takes the oldest intent off Robolectric's queue of started activities, so
        // successive calls read screens in start order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensTheSelfieCameraFromHomePlainOrWithTheCardsFilter() {
        addCameras();

        CameraPreviewActivity plain = open(home(null));
        // Camera 1, the front one from addCameras, is the one opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(JpegCamera.previewing);
        // For the height check that follows: 640x480 turned upright is 480 wide and 640 tall;
        // scaled to 720 px wide, 640 × 720 / 480 = 960.
        assertTrue(JpegCamera.previewing.isPreviewing());
        // 640x480 preview turned upright across the 720px wide screen.
        assertEquals(960, plain.findViewById(R.id.camera_preview).getLayoutParams().height);
        assertTrue(plain.findViewById(R.id.c9).isShown());
        // Without filter_type the filter list stays hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.filter_panel).getVisibility());

        // A second activity in the same test, with filter_type "Eva"; the visible list must have
        // the FilterIds.EVA row checked.
        CameraPreviewActivity eva = open(home("Eva"));
        ListView panel = (ListView) eva.findViewById(R.id.filter_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(FilterManager.indexOfFilterId(FilterIds.EVA), panel.getCheckedItemPosition());
    }

    @Test
    public void capturesAFilteredJpegIntoSavePathAndShowsItInTheThumbnail() throws Exception {
        addCameras();
        // A 64x48 source; the front sensor's 270 degrees makes the saved file 48x64.
        JpegCamera.jpeg = jpegOf(64, 48, SKY);
        // DCIM/Trip does not exist yet; save_path names it, and photosIn treats it as empty until
        // the first photo lands.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        Intent intent = home("Sierra");
        intent.putExtra("save_path", album.getPath());
        CameraPreviewActivity activity = open(intent);

        activity.findViewById(R.id.c9).performClick();
        // Polls until exactly one JPEG exists in the album.
        TestSupport.waitFor(() -> photosIn(album).length == 1);

        Bitmap saved = BitmapFactory.decodeFile(photosIn(album)[0].getPath());
        // Turned upright for the front sensor's 270 degrees.
        assertEquals(48, saved.getWidth());
        assertEquals(64, saved.getHeight());
        // Decoding the same bytes the camera returned makes the expected colour start from the
        // same JPEG rounding.
        Bitmap source = BitmapFactory.decodeByteArray(JpegCamera.jpeg, 0, JpegCamera.jpeg.length);
        FilterSettings sierra = new FilterSettings();
        sierra.enabled = true;
        sierra.strength = 0;
        sierra.filterType = FilterIds.SIERRA;
        // The expected colour is Sierra applied by FilterBuilder to the decoded source with these
        // settings, sampled at (32, 24), the centre of the 64x48 image.
        int expected = FilterBuilder.build(app, sierra).filterBitmap(source).getPixel(32, 24);
        // If Sierra left red and blue within 8 of SKY, the match below could not tell a filtered
        // photo from an unfiltered one, so that case fails here.
        assertFalse(Math.abs(Color.red(expected) - Color.red(SKY)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(SKY)) < 8);
        // After the turn to 48x64 the centre is (24, 32); 6 per channel allows for the re-encoding
        // of the saved JPEG.
        assertColor(expected, saved.getPixel(24, 32), 6);

        ImageView thumbnail = (ImageView) activity.findViewById(R.id.d5);
        // Waits for the d5 drawable to become a bitmap whose centre is within 12 of the filtered
        // colour on blue and red; green is not compared.
        TestSupport.waitFor(() -> {
            Drawable d = thumbnail.getDrawable();
            if (!(d instanceof BitmapDrawable)) return false;
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Math.abs(Color.blue(p) - Color.blue(expected)) < 12 && Math.abs(Color.red(p) - Color.red(expected)) < 12;
        });
        // d6 must be GONE by the time the d5 drawable has updated.
        assertEquals(View.GONE, activity.findViewById(R.id.d6).getVisibility());
    }

    @Test
    public void picksAFilterFromTheCamerasFilterPanel() {
        addCameras();
        CameraPreviewActivity activity = open(home(null));
        ListView panel = (ListView) activity.findViewById(R.id.filter_panel);

        // A click on cn makes the list visible; the item click that follows hides it again.
        activity.findViewById(R.id.cn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        int inkwell = FilterManager.indexOfFilterId(FilterIds.INKWELL);
        // Position and id are both the INKWELL index; the view argument is null because no row
        // view is needed.
        panel.performItemClick(null, inkwell, inkwell);
        assertEquals(View.GONE, panel.getVisibility());

        // Reopened, the panel marks the look now in use.
        panel.setItemChecked(0, true);
        // The check was moved to row 0 by hand just before, so INKWELL being checked afterwards
        // shows that reopening sets it from the chosen filter.
        activity.findViewById(R.id.cn).performClick();
        assertEquals(inkwell, panel.getCheckedItemPosition());
    }

    /** Taps the thumbnail and starts the preview it opens. */
    private static PhotoPagerActivity openPreview(CameraPreviewActivity camera) {
        camera.findViewById(R.id.d5).performClick();
        Intent preview = next(camera);
        assertEquals(PhotoPagerActivity.class.getName(), preview.getComponent().getClassName());
        // Opening the preview finishes the camera screen.
        assertTrue(camera.isFinishing());
        // The pager is built from the very intent the camera started.
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, preview).setup().get();
        // Polls until a fragment tagged FragmentPreviewImage is attached.
        TestSupport.waitFor(() -> pager.getSupportFragmentManager().findFragmentByTag("FragmentPreviewImage") != null);
        return pager;
    }

    /** Waits until the preview's page shows a photo of the colour. */
    private static void waitForShown(PhotoPagerActivity pager, int color) {
        ViewPager pages = (ViewPager) pager.findViewById(R.id.photo_preview_pager);
        TestSupport.waitFor(() -> {
            // Only the first page child is read; no child or no drawable means the photo has not
            // loaded yet.
            Drawable d = pages.getChildCount() == 0 ? null : ((ImageView) pages.getChildAt(0)).getDrawable();
            // A drawable with no intrinsic size can't be drawn into a sized bitmap, so it also
            // counts as not yet shown.
            if (d == null || d.getIntrinsicWidth() <= 0) return false;
            // Drawing into a bitmap of the drawable's own size lets any drawable type be sampled;
            // the centre pixel must lie within 24 of color by TestSupport.distance.
            Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            d.draw(new Canvas(b));
            return TestSupport.distance(TestSupport.pixel(b, 0.5f, 0.5f), color) < 24;
        });
    }

    @Test
    public void previewsTheLastPhotoFromTheThumbnailAndGoesBackToTheCamera() throws Exception {
        addCameras();
        // A lone SKY photo in the default save directory is the newest one the thumbnail can show
        // at first.
        File photo = new File(ImageSaver.getSaveDirectory(app), "IMG_1.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(jpegOf(48, 64, SKY));
        }
        PhotoPagerActivity pager = openPreview(open(home(null)));
        waitForShown(pager, SKY);

        // Back from the preview starts CameraPreviewActivity and finishes the pager.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(CameraPreviewActivity.class.getName(), next(pager).getComponent().getClassName());
        assertTrue(pager.isFinishing());

        // A photo taken into an album is the one previewed next.
        int brick = Color.rgb(190, 70, 40);
        // A 48x64 brick photo; only its centre colour is compared later, so its turned size does
        // not matter.
        JpegCamera.jpeg = jpegOf(48, 64, brick);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Trip");
        Intent intent = home(null);
        intent.putExtra("save_path", album.getPath());
        CameraPreviewActivity camera = open(intent);
        camera.findViewById(R.id.c9).performClick();
        TestSupport.waitFor(() -> photosIn(album).length == 1);
        pager = openPreview(camera);
        waitForShown(pager, brick);

        // Once that photo is deleted from the preview, the next preview shows the newest one left.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new GalleryTesting.UnindexedMediaStore());
        Toolbar toolbar = (Toolbar) pager.findViewById(R.id.photo_preview_toolbar);
        // Menu item id 0 on the pager toolbar, then the positive button of the dialog it shows.
        toolbar.getMenu().performIdentifierAction(0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) lets posted work from the confirmation run before the file and intent checks.
        idle(0);
        // The brick photo is gone from the album, and the pager has started the camera screen.
        assertEquals(0, photosIn(album).length);
        assertEquals(CameraPreviewActivity.class.getName(), next(pager).getComponent().getClassName());
        // A fresh camera with no save_path previews SKY again, the only photo left.
        waitForShown(openPreview(open(home(null))), SKY);
    }

    @Test
    public void aCameraThatFailsToOpenShowsTheErrorWhoseOkGoesHome() {
        // No camera on this device.
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class, home(null))
                .setup().get();

        // The error is the latest dialog; after idle, its positive button starts MainActivity and
        // finishes the camera screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCaptureWithoutPictureSavesNothingAndEndsTheBusyState() {
        addCameras();
        // The shadow's own capture hands over no JPEG bytes.
        CameraPreviewActivity activity = open(home(null));
        View busy = activity.findViewById(R.id.d6);

        // d6 turns VISIBLE on the click and, with no bytes passed, GONE again once the capture
        // ends.
        activity.findViewById(R.id.c9).performClick();
        assertEquals(View.VISIBLE, busy.getVisibility());
        TestSupport.waitFor(() -> busy.getVisibility() == View.GONE);
        // Nothing was written to the default save directory.
        assertEquals(0, photosIn(new File(ImageSaver.getSaveDirectory(app))).length);

        // No longer busy: the next capture is taken.
        activity.findViewById(R.id.c9).performClick();
        // A second click is taken only if the busy state ended; seeing d6 VISIBLE again proves it.
        assertEquals(View.VISIBLE, busy.getVisibility());
    }

    @Test
    public void backGoesHomeOrToTheEditorScreenThatOpenedTheCamera() {
        addCameras();
        CameraPreviewActivity plain = open(home(null));
        // Without jump_from, back starts MainActivity.
        plain.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(plain).getComponent().getClassName());

        Intent intent = home(null);
        // jump_from holds a class name; back starts that class and finishes the camera screen.
        intent.putExtra("jump_from", GalleryActivity.class.getName());
        CameraPreviewActivity fromGallery = open(intent);
        fromGallery.onBackPressed();
        assertEquals(GalleryActivity.class.getName(), next(fromGallery).getComponent().getClassName());
        assertTrue(fromGallery.isFinishing());
    }
}

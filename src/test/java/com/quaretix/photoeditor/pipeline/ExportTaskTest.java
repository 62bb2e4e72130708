package com.quaretix.photoeditor.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.SaveDoneActivity;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.items.model.StickerCatalog;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Save (the top bar's save) through ExportTask, as the editor starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ExportTaskTest.ScarceBitmapTools.class,
        instrumentedPackages = "com.quaretix.photoeditor.tools")
public class ExportTaskTest {

    /** BitmapTools whose memory runs out for the allocations numbered failFrom to failTo. */
    @Implements(BitmapTools.class)
    public static class ScarceBitmapTools {
        static int calls;
        static int failFrom = Integer.MAX_VALUE;
        static int failTo = Integer.MAX_VALUE;

        @Implementation
        protected static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
            calls++;
            return calls >= failFrom && calls <= failTo ? null : Bitmap.createBitmap(width, height, config);
        }

        static void failCalls(int from, int to) {
            calls = 0;
            failFrom = from;
            failTo = to;
        }
    }

    private MainEditorActivity editor;

    @After
    public void tearDown() {
        ScarceBitmapTools.failCalls(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Test
    public void savesOnePhotoWithItsFilterAndStickerWhereTheScreenShowedThem() throws Exception {
        open(2, TestSupport.writePhoto("Camera", "one.jpg", 400, 300, Color.RED, true));
        // as the adjust panel's brightness bar does
        EditParams adjust = CallbackHub.getInstance().getFilterPanelListener().getCurrentEditFilter();
        adjust.brightness = 60;
        CallbackHub.getInstance().getFilterPanelListener().removeFilter(adjust);
        CallbackHub.getInstance().getDecorationListener().setDecorationMode(StickerCatalog.stickers[0][0]);
        CallbackHub.getInstance().getDecorationListener().setDecorationEnabled(false);
        TestSupport.waitFor(() -> Color.red(screen().getPixel(10, 10)) > 30);
        Bitmap screen = screen();

        Bitmap saved = save();

        assertEquals(400f / 300f, saved.getWidth() / (float) saved.getHeight(), 0.01f);
        assertLooksLike(screen, saved);
    }

    @Test
    public void savesAGridWithRoundCornersAsTheScreenShowedIt() throws Exception {
        open(2, TestSupport.writePhoto("Camera", "g1.jpg", 300, 300, Color.RED, false),
                TestSupport.writePhoto("Camera", "g2.jpg", 300, 300, Color.BLUE, false));
        // as the border panel's radius bar does
        CallbackHub.getInstance().getTransformListener().setRotation(40);
        CallbackHub.getInstance().getTransformListener().resetTransform();
        Bitmap screen = screen();

        Bitmap saved = save();

        assertEquals(screen.getWidth() / (float) screen.getHeight(),
                saved.getWidth() / (float) saved.getHeight(), 0.02f);
        assertLooksLike(screen, saved);
    }

    @Test
    public void savesAScrapbookAsTheScreenShowedIt() throws Exception {
        open(3, TestSupport.writePhoto("Camera", "s1.jpg", 300, 400, Color.RED, false),
                TestSupport.writePhoto("Camera", "s2.jpg", 400, 300, Color.BLUE, false));
        Bitmap screen = screen();

        Bitmap saved = save();

        assertEquals(screen.getWidth() / (float) screen.getHeight(),
                saved.getWidth() / (float) saved.getHeight(), 0.02f);
        assertLooksLike(screen, saved);
    }

    @Test
    public void outOfMemoryAtFullSizeIsRetriedSmaller() throws Exception {
        open(2, TestSupport.writePhoto("Camera", "m1.jpg", 300, 300, Color.RED, false),
                TestSupport.writePhoto("Camera", "m2.jpg", 300, 300, Color.BLUE, false));
        Bitmap screen = screen();
        // the 1080 canvas is made, then memory runs out for the first collage cell
        ScarceBitmapTools.failCalls(2, 2);

        Bitmap saved = save();

        assertTrue(saved.getWidth() < 1080);
        assertLooksLike(screen, saved);
    }

    @Test
    public void outOfMemoryReportsTheErrorSavesNothingAndReloadsTheEditor() throws Exception {
        open(2, TestSupport.writePhoto("Camera", "n1.jpg", 300, 300, Color.RED, false),
                TestSupport.writePhoto("Camera", "n2.jpg", 300, 300, Color.BLUE, false));
        ScarceBitmapTools.failCalls(2, Integer.MAX_VALUE);
        File dir = new File(com.quaretix.common.util.ImageSaver.getSaveDirectory(editor));
        int before = dir.list().length;

        editor.findViewById(AppResources.Ids.saveId).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && loaded());

        assertEquals(editor.getString(AppResources.StringRes.error_no_memory), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(before, dir.list().length);
    }

    private void open(int mode, File... photos) {
        editor = EditorScreen.open(mode, photos);
    }

    private boolean loaded() {
        return EditorScreen.loaded(editor);
    }

    /** The edit area as drawn on the screen. */
    private Bitmap screen() {
        TestSupport.waitFor(() -> true);
        View area = editor.findViewById(AppResources.Ids.layoutMain).findViewWithTag("ll");
        Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps save and reads the JPEG the save-done screen is started with. */
    private Bitmap save() {
        editor.findViewById(AppResources.Ids.saveId).performClick();
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(SaveDoneActivity.class.getName(), started[0].getComponent().getClassName());
        String path = started[0].getStringExtra("path");
        assertTrue(new File(path).getName().matches("SC_Time_\\d+\\.jpg"));
        assertEquals(EditorManager.getInstance().getFilters().get(0).getCurrentPath(),
                started[0].getStringExtra("originalPath"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        return saved;
    }

    /** At 10 x 10 points over the area, the saved colour is the one the screen showed there. */
    private static void assertLooksLike(Bitmap screen, Bitmap saved) {
        int same = 0;
        StringBuilder misses = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                float fx = i / 10f + 0.05f;
                float fy = j / 10f + 0.05f;
                int a = screen.getPixel((int) (fx * screen.getWidth()), (int) (fy * screen.getHeight()));
                int b = saved.getPixel((int) (fx * saved.getWidth()), (int) (fy * saved.getHeight()));
                if (Math.abs(Color.red(a) - Color.red(b)) < 48 && Math.abs(Color.green(a) - Color.green(b)) < 48
                        && Math.abs(Color.blue(a) - Color.blue(b)) < 48) {
                    same++;
                } else {
                    misses.append(String.format(" (%.2f,%.2f) %08x/%08x", fx, fy, a, b));
                }
            }
        }
        assertTrue("screen/saved differ at" + misses, same >= 95);
    }
}

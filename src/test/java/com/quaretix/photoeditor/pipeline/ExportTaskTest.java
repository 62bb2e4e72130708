/*
 * Checks that saving from the top bar writes a JPEG that matches the on-screen edit area for a
 * single photo, a grid and a scrapbook, and how it behaves when memory runs out. ScarceBitmapTools
 * replaces BitmapTools.createBitmap with a counter that returns null for a chosen range of call
 * numbers. NoFilterPass makes GPUImage's filter pass return null. saveAsShown draws the root view
 * before saving, then checks the result's file name, the original path passed along, the aspect
 * ratio and a 10 × 10 grid of colours against that drawing. The counters are static, so tearDown
 * resets the failure range after every test.
 */
package com.quaretix.photoeditor.pipeline;

import static com.quaretix.TestSupport.draw;
import static com.quaretix.TestSupport.tap;
import static com.quaretix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorTesting;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.filter.FilterIds;
import com.quaretix.photoeditor.filter.FilterManager;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.Rotation;

import org.junit.After;
import org.junit.Before;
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
        /**
         * Counts every createBitmap call since the last failCalls, which resets it to zero.
         */
        static int calls;
        /**
         * Defaulting both bounds to Integer.MAX_VALUE keeps allocations succeeding until a test
         * sets a range.
         */
        static int failFrom = Integer.MAX_VALUE;
        static int failTo = Integer.MAX_VALUE;

        @Implementation
        protected static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
            calls++;
            // Both bounds are inclusive: after failCalls(2, 2), call 1 succeeds, call 2 yields
            // null and calls from 3 on succeed again.
            return calls >= failFrom && calls <= failTo ? null : Bitmap.createBitmap(width, height, config);
        }

        static void failCalls(int from, int to) {
            calls = 0;
            failFrom = from;
            failTo = to;
        }
    }

    /** GPUImage whose filter pass yields no bitmap, as when the offscreen read-back fails. */
    @Implements(GPUImage.class)
    public static class NoFilterPass {
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Rotation rotation) {
            // Returning null for every rotation makes each filtered render come back empty.
            return null;
        }
    }

    private EditorTesting t;

    @Before
    public void setUp() {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        ScarceBitmapTools.failCalls(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Test
    public void savesOnePhotoWithItsStickerWhereTheScreenShowedThem() throws Exception {
        t = EditorTesting.open(1, TestSupport.writePhoto("Camera", "one.jpg", 400, 300, Color.RED, true));
        t.menu(163);
        EditorTesting.clickItem(t.panel(163).getView().findViewById(AppResources.Ids.stickerRecycleView), 0);
        t.done();

        Bitmap saved = saveAsShown();

        // 400 / 300 ≈ 1.333; adding the sticker must not change the saved aspect ratio.
        assertEquals(400f / 300f, ratio(saved), 0.01f);
    }

    @Test
    public void savesAGridWithRoundCornersAsTheScreenShowedIt() throws Exception {
        t = EditorTesting.open(2, TestSupport.writePhoto("Camera", "g1.jpg", 300, 300, Color.RED, false),
                TestSupport.writePhoto("Camera", "g2.jpg", 300, 300, Color.BLUE, false));
        // as the border panel's radius bar does
        CallbackHub.getInstance().getTransformListener().setCornerRadius(40);
        CallbackHub.getInstance().getTransformListener().resetTransform();

        saveAsShown();
    }

    @Test
    public void savesAScrapbookAsTheScreenShowedIt() throws Exception {
        t = EditorTesting.open(3, TestSupport.writePhoto("Camera", "s1.jpg", 300, 400, Color.RED, false),
                TestSupport.writePhoto("Camera", "s2.jpg", 400, 300, Color.BLUE, false));

        saveAsShown();
    }

    @Test
    @Config(shadows = NoFilterPass.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
    public void aScrapbookFrameWhoseLookCannotBeRenderedIsSavedAsShownWithout() throws Exception {
        t = EditorTesting.open(3, TestSupport.writePhoto("Camera", "f1.jpg", 300, 400, Color.RED, false),
                TestSupport.writePhoto("Camera", "f2.jpg", 400, 300, Color.BLUE, false));
        ItemCanvas canvas = t.canvas();
        // Both frames must be present and the second one's bitmap loaded before drawing, or the
        // tap below could miss or hit an unloaded frame.
        waitFor(() -> canvas.getPicItems().size() == 2
                && ((FrameOverlayItem) canvas.getPicItems().get(1)).bitmap != null);
        FrameOverlayItem first = (FrameOverlayItem) canvas.getPicItems().get(0);
        draw(canvas);
        // Tapping the first frame selects it, so the filter chosen next applies to that frame.
        tap(canvas, first.getCenter()[0], first.getCenter()[1]);
        t.pageItem(4);
        EditorTesting.clickItem((RecyclerView) t.view(162, AppResources.Ids.filter_list),
                FilterManager.indexOfFilterId(FilterIds.INKWELL));
        t.done();
        waitFor(() -> t.loaded() && ((FrameOverlayItem) t.canvas().getPicItems().get(0)).bitmap != null);
        // The filter is recorded in the frame's edit state even though its render yields null; the
        // save must still match the screen.
        assertEquals(FilterIds.INKWELL, ((FrameOverlayItem) t.canvas().getPicItems().get(0)).editState.paintState.filterType);

        saveAsShown();
    }

    @Test
    public void outOfMemoryAtFullSizeIsRetriedSmaller() throws Exception {
        t = EditorTesting.open(2, TestSupport.writePhoto("Camera", "m1.jpg", 300, 300, Color.RED, false),
                TestSupport.writePhoto("Camera", "m2.jpg", 300, 300, Color.BLUE, false));
        // the 1080 canvas is made, then memory runs out for the first collage cell
        ScarceBitmapTools.failCalls(2, 2);

        // The retried save must come out narrower than the 1080 px attempt.
        assertTrue(saveAsShown().getWidth() < 1080);
    }

    @Test
    public void outOfMemoryReportsTheErrorSavesNothingAndReloadsTheEditor() throws Exception {
        t = EditorTesting.open(2, TestSupport.writePhoto("Camera", "n1.jpg", 300, 300, Color.RED, false),
                TestSupport.writePhoto("Camera", "n2.jpg", 300, 300, Color.BLUE, false));
        // Every allocation from the second one on fails, so a smaller retry cannot succeed either.
        ScarceBitmapTools.failCalls(2, Integer.MAX_VALUE);
        File dir = new File(com.quaretix.common.util.ImageSaver.getSaveDirectory(t.editor));
        // The file count before saving, used to show no file was written.
        int before = dir.list().length;

        t.editor.findViewById(AppResources.Ids.saveId).performClick();
        // Waits for both the error toast and the editor's reload.
        waitFor(() -> ShadowToast.getLatestToast() != null && t.loaded());

        assertEquals(t.editor.getString(AppResources.StringRes.error_no_memory), ShadowToast.getTextOfLatestToast());
        // No save-done screen is started after the failure.
        assertNull(shadowOf(t.editor).getNextStartedActivity());
        assertEquals(before, dir.list().length);
    }

    /**
     * Taps save: the save-done screen gets the saved SC_Time_<ms>.jpg and the original, and the
     * JPEG has the edit area's ratio and looks as the area did.
     */
    private Bitmap saveAsShown() {
        Bitmap screen = draw(t.root());
        Intent done = t.save();
        String path = done.getStringExtra("path");
        // The saved name is SC_Time_ followed by digits, then .jpg.
        assertTrue(new File(path).getName().matches("SC_Time_\\d+\\.jpg"));
        assertEquals(EditorManager.getInstance().getPhotos().get(0).getCurrentPath(),
                done.getStringExtra("originalPath"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        // Ratios are compared, not sizes, because the JPEG and the screen differ in pixel
        // dimensions.
        assertEquals(ratio(screen), ratio(saved), 0.02f);
        assertLooksLike(screen, saved);
        return saved;
    }

    private static float ratio(Bitmap bitmap) {
        return bitmap.getWidth() / (float) bitmap.getHeight();
    }

    /** At 10 x 10 points over the area, the saved colour is the one the screen showed there. */
    private static void assertLooksLike(Bitmap screen, Bitmap saved) {
        int same = 0;
        StringBuilder misses = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // Samples the centre of each tenth, at fractions 0.05, 0.15 and so on up to 0.95,
                // scaled to each bitmap's own size.
                float fx = i / 10f + 0.05f;
                float fy = j / 10f + 0.05f;
                int a = screen.getPixel((int) (fx * screen.getWidth()), (int) (fy * screen.getHeight()));
                int b = saved.getPixel((int) (fx * saved.getWidth()), (int) (fy * saved.getHeight()));
                // A point counts as the same when every channel differs by less than 48.
                if (Math.abs(Color.red(a) - Color.red(b)) < 48 && Math.abs(Color.green(a) - Color.green(b)) < 48
                        && Math.abs(Color.blue(a) - Color.blue(b)) < 48) {
                    same++;
                } else {
                    misses.append(String.format(" (%.2f,%.2f) %08x/%08x", fx, fy, a, b));
                }
            }
        }
        // At least 95 of the 100 points must match, allowing a few misses; the message lists each
        // miss with both colours.
        assertTrue("screen/saved differ at" + misses, same >= 95);
    }
}

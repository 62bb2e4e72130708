/*
 * Exercises the photo editor's filter, adjust, tint and retouch panels under Robolectric, checking
 * both the pixels a cell shows and the pixels of the saved file. Each test opens the editor on
 * photos written in setUp or by speckled, opens a panel by its numeric id, taps strip items with
 * clickItem or clickTag, and drags seek bars with slide. Filter renders run on
 * FilterState.filterExecutor, so every pixel read goes through shown or shownCopy, which call
 * settle first to drain that executor and let the main thread draw. waitForChange and changed
 * compare against a colour or bitmap captured earlier, so each capture must come before the action
 * it measures.
 */
package com.quaretix.photoeditor.panel;

import static com.quaretix.TestSupport.distance;
import static com.quaretix.TestSupport.draw;
import static com.quaretix.TestSupport.idle;
import static com.quaretix.TestSupport.pixel;
import static com.quaretix.TestSupport.tap;
import static com.quaretix.TestSupport.touch;
import static com.quaretix.TestSupport.waitFor;
import static com.quaretix.photoeditor.EditorTesting.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorTesting;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.filter.FilterIds;
import com.quaretix.photoeditor.filter.FilterManager;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.model.EditParams;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Filters, adjustments, tint and retouch, on screen and in the saved photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterAndAdjustTest {

    /**
     * Computed once from FilterManager, this is an adapter position in the strip, not a filter id;
     * model fields are compared with FilterIds.INKWELL instead, and a favourite added in front
     * shifts every position by one.
     */
    private static final int INKWELL = FilterManager.indexOfFilterId(FilterIds.INKWELL);

    private EditorTesting t;
    /**
     * Reading at fx 0.75 lands in the red half and at fx 0.25 in the black half, which is how the
     * tests tell the look from the fade.
     */
    private File red;

    /**
     * Runs before every test, so each test gets a fresh red.jpg; tests that need a second photo
     * write blue.jpg themselves.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // black left half
        red = TestSupport.writePhoto("Panels", "red.jpg", 400, 300, Color.RED, true);
    }

    // ------------------------------------------------------------------ filter panel

    @Test
    public void aLookChangesThePhotoTheBarMixesItDoneKeepsCancelReverts() {
        t = EditorTesting.open(1, red);
        // a device with OpenGL ES 2: the strip shows each look on the photo itself
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        // The device configuration is set after the editor opens but before the filter panel
        // opens, so the strip's thumbnails are built with it in place.
        shadowOf((ActivityManager) t.editor.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        // Sampled before any panel opens, so the red right half is the baseline that waitForChange
        // must leave.
        int original = shown(0, 0.75f, 0.5f);
        t.menu(162);
        RecyclerView strip = (RecyclerView) t.view(162, AppResources.Ids.filter_list);
        // thumbnail returns white while an item has no drawn image, so this keeps polling until
        // both thumbnails are rendered from the photo: the first near red, the Inkwell one far
        // from it.
        waitFor(() -> distance(thumbnail(strip, 0), Color.RED) < 90
                && distance(thumbnail(strip, INKWELL), Color.RED) > 150);
        clickItem(strip, INKWELL);
        int grey = waitForChange(0, original);
        // The photo pixel starts with red near 255 and green near 0; red and green within 20 of
        // each other shows the grey look took effect.
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 20);

        // half way on the alpha bar mixes the look with the photo
        BubbleSeekBar alpha = (BubbleSeekBar) t.view(162, AppResources.Ids.filter_alpha);
        // 50 on a 0..100 bar puts the thumb at the middle of the track.
        slide(alpha, 0, 100, 50);
        int half = waitForChange(0, grey);
        // The mix must fall strictly between the grey look and the original in the red channel.
        assertTrue(Color.red(half) > Color.red(grey) && Color.red(half) < Color.red(original));

        t.cancel();
        waitForChange(0, half);
        // Cancel drops both the look and the mix, so the pixel returns to within 20 of the
        // original.
        assertTrue(distance(shown(0, 0.75f, 0.5f), original) < 20);

        t.menu(162);
        clickItem((RecyclerView) t.view(162, AppResources.Ids.filter_list), INKWELL);
        waitForChange(0, original);
        // Done commits: the model must keep Inkwell and, after a 200 ms idle, the shown pixel must
        // stay far from the original.
        t.done();
        idle(200);
        assertEquals(FilterIds.INKWELL, t.cell(0).editData.paintState.filterType);
        assertTrue(distance(shown(0, 0.75f, 0.5f), original) > 100);
    }

    @Test
    public void theShownLookStaysWholeWhileTheNextOneRenders() throws Exception {
        t = EditorTesting.open(1, red);
        int original = shown(0, 0.75f, 0.5f);
        t.menu(162);
        RecyclerView strip = (RecyclerView) t.view(162, AppResources.Ids.filter_list);
        clickItem(strip, INKWELL);
        int grey = waitForChange(0, original);
        // Kept so the test can check that the bitmap drawn for the first look is not recycled
        // while the next render is still on the filter thread.
        Bitmap onScreen = t.cell(0).getBaseBitmap();

        // the next look renders on the filter thread; until it is shown, the main thread still
        // draws the first one
        strip.scrollToPosition(0);
        idle(50);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        CountDownLatch rendered = new CountDownLatch(1);
        // The latch task is queued on the filter executor after the click; once it runs, the first
        // look's bitmap, which the main thread may still draw, must still be usable.
        FilterState.filterExecutor.scheduleDirect(rendered::countDown);
        assertTrue(rendered.await(10, TimeUnit.SECONDS));
        assertFalse(onScreen.isRecycled());
        // Position 0 holds a different item from Inkwell, so the shown colour must eventually move
        // off the grey.
        waitForChange(0, grey);
    }

    @Test
    public void theCurrentLookIsHighlightedAndTappedAgainTurnsFavouriteAndBack() {
        t = EditorTesting.open(1, red);
        // Set directly on the model before the panel opens, so the highlight must come from
        // paintState, not from a tap.
        t.cell(0).editData.paintState.filterType = FilterIds.INKWELL;
        t.menu(162);
        RecyclerView list = (RecyclerView) t.view(162, AppResources.Ids.filter_list);
        assertHighlighted(list, INKWELL);

        // the current look tapped again becomes a favourite, shown first in the strip
        clickItem(list, INKWELL);
        // The favourite appears as an extra item in front, so the count is one more than
        // FilterManager.filters.
        assertEquals(1 + FilterManager.filters.length, list.getAdapter().getItemCount());
        assertEquals("Inkwell", name(list, 0));
        // the favourite tapped once applies it, twice makes it no favourite; its own item stays lit
        clickItem(list, 0);
        clickItem(list, 0);
        // Back to the plain count, so INKWELL is again Inkwell's position and can be checked for
        // the highlight.
        assertEquals(FilterManager.filters.length, list.getAdapter().getItemCount());
        assertHighlighted(list, INKWELL);
        assertEquals(FilterIds.INKWELL, t.cell(0).editData.paintState.filterType);
        // Unfavouriting must leave an empty saved set rather than a missing key, since the null
        // default would not equal emptySet.
        assertEquals(Collections.emptySet(), t.editor.getSharedPreferences("filterFavorite",
                Context.MODE_PRIVATE).getStringSet("pefilterfavorite", null));
    }

    @Test
    public void pickingALookKeepsRetouchAndAdjustments() {
        t = EditorTesting.open(1, red);
        // params is the cell's live model, so the asserts below see whatever the panel wrote into
        // it.
        EditParams params = t.cell(0).editData.paintState;
        params.level = 40;
        params.brightness = 30;
        t.menu(162);
        clickItem((RecyclerView) t.view(162, AppResources.Ids.filter_list), INKWELL);
        assertEquals(FilterIds.INKWELL, params.filterType);
        assertEquals(40, params.level);
        assertEquals(30, params.brightness);
        // A freshly picked look is at full strength, alpha 1.
        assertEquals(1f, params.alpha, 0f);
    }

    // ------------------------------------------------------------------ adjust

    @Test
    public void everyAdjustmentChangesThePhoto() throws Exception {
        t = EditorTesting.open(1, speckled("mid.jpg"));
        t.menu(2584);
        RecyclerView strip = (RecyclerView) t.view(2584, AppResources.Ids.fragment_edit_recyclerview);
        BubbleSeekBar signed = (BubbleSeekBar) t.view(2584, AppResources.Ids.edit_seekbar_min);
        BubbleSeekBar plain = (BubbleSeekBar) t.view(2584, AppResources.Ids.edit_seekbar_normal);
        // Each value is matched against an item view's tag by clickTag; one that no item carries
        // fails with "no item".
        int[] ids = {161, 162, 163, 164, 166, 167, 168, 169, 170, 172, 173};
        for (int id : ids) {
            // Copied inside the loop so each wait compares against the photo just before this
            // adjustment, not the first one.
            Bitmap before = shownCopy(0);
            clickTag(strip, id);
            // Signed adjustments use the -100..100 bar and the others the 0..100 bar; 70 on the
            // signed bar lands at 85% of its track, since (70 + 100) / 200 = 0.85, and 80 on the
            // plain bar at 80%.
            if (signed.getVisibility() == View.VISIBLE) {
                slide(signed, -100, 100, 70);
            } else {
                slide(plain, 0, 100, 80);
            }
            waitFor(() -> changed(before, shownCopy(0)));
        }
        EditParams params = t.cell(0).editData.paintState;
        // The pixel wait passes on any change at all, so these two fields are checked directly as
        // well.
        assertNotEquals(0, params.vignette);
        assertNotEquals(0, params.fade);

        // blur has no item of its own: set through the same listener it changes the photo too
        Bitmap before = shownCopy(0);
        params.blur = 60;
        CallbackHub.getInstance().getFilterPanelListener().applyAdjustments(params);
        waitFor(() -> changed(before, shownCopy(0)));
    }

    @Test
    public void adjustOpenedWhileANewRatioReloadsThePhotoTakesTapsOnceItIsIn() {
        t = EditorTesting.open(1, red);
        t.menu(164);
        // 1:1, done and adjust, all before the photo is laid out anew
        ((RecyclerView) t.view(164, AppResources.Ids.fragment_edit_recyclerview))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        t.bar().getView().findViewById(AppResources.Ids.edit_done).performClick();
        // Flushes the transaction started by done so the fragment tagged "161" exists before it is
        // looked up.
        t.editor.getSupportFragmentManager().executePendingTransactions();
        // Opens the 2584 panel through the view with that tag while the photo is still being laid
        // out anew.
        t.editor.findFragment("161").getView().findViewWithTag(2584).performClick();
        t.editor.getSupportFragmentManager().executePendingTransactions();
        // Waits for the reload and for the adjust listener to be registered; only then must the
        // tap below take effect.
        waitFor(() -> t.loaded() && CallbackHub.getInstance().getFilterPanelListener() != null);
        clickTag((RecyclerView) t.view(2584, AppResources.Ids.fragment_edit_recyclerview), 162);
        t.done();
        // The adjust fragment being gone shows the tap was taken and done closed the panel
        // normally.
        assertNull(t.editor.findFragment("2584"));
    }

    // ------------------------------------------------------------------ tint

    @Test
    public void tintOpensFromAdjustAndItsDotsTintShadowsAndHighlights() throws Exception {
        t = EditorTesting.open(1, speckled("mid.jpg"));
        t.menu(2584);
        // The item tagged 171 opens the tint panel, which is then looked up as 2585.
        clickTag((RecyclerView) t.view(2584, AppResources.Ids.fragment_edit_recyclerview), 171);
        TintPanel tint = t.panel(2585);
        EditParams params = t.cell(0).editData.paintState;

        Bitmap before = shownCopy(0);
        tint.getView().findViewById(AppResources.Ids.color_d).performClick();
        waitFor(() -> changed(before, shownCopy(0)));
        // Only the low 24 bits are compared, so the alpha byte of the stored tint does not matter.
        assertEquals(0xff5b6a, params.shadowTint & 0xffffff);
        // the adjust panel's shadow level is a separate field
        assertEquals(0, params.shadow);

        // the highlight tab switches the dots to the highlight palette
        t.editorBar(2592).findViewById(AppResources.Ids.edit_type_highlight).performClick();
        // Captured after the shadow tint so this wait measures the highlight tap alone.
        Bitmap mid = shownCopy(0);
        tint.getView().findViewById(AppResources.Ids.color_a).performClick();
        waitFor(() -> changed(mid, shownCopy(0)));
        assertEquals(0xfee051, params.highlightTint & 0xffffff);
        assertEquals(0, params.highlight);

        // done goes back to the adjust panel
        t.done();
        // The adjust fragment is still present, so done on tint returns to adjust rather than
        // closing both.
        assertNotNull(t.editor.findFragment("2584"));
    }

    @Test
    public void inAScrapbookASecondTintTapWhileTheFirstReloadsTakesItsColour() throws Exception {
        File blue = TestSupport.writePhoto("Panels", "blue.jpg", 300, 300, Color.BLUE, true);
        t = EditorTesting.open(3, red, blue);
        ItemCanvas canvas = t.canvas();
        // Waits for two frame items with the second one's bitmap decoded, so the panels open on a
        // fully loaded canvas.
        waitFor(() -> canvas.getPicItems().size() == 2
                && ((FrameOverlayItem) canvas.getPicItems().get(1)).bitmap != null);
        EditParams params = ((FrameOverlayItem) canvas.getPicItems().get(0)).editState.paintState;
        t.menu(2584);
        clickTag((RecyclerView) t.view(2584, AppResources.Ids.fragment_edit_recyclerview), 171);
        View tint = t.panel(2585).getView();
        // each tap reloads the scrapbook; the second comes before the first reload is in
        tint.findViewById(AppResources.Ids.color_d).performClick();
        tint.findViewById(AppResources.Ids.color_e).performClick();
        waitFor(() -> t.loaded() && CallbackHub.getInstance().getFilterPanelListener() != null);
        // The colour from color_e, the second tap, must be the one stored, even though it came
        // while the first reload was pending.
        assertEquals(0xfa4251, params.shadowTint & 0xffffff);
    }

    // ------------------------------------------------------------------ retouch

    @Test
    public void retouchSmoothsThePhoto() throws Exception {
        t = EditorTesting.open(1, speckled("mid.jpg"));
        // Baseline roughness; the speckled squares give many colour steps along the row.
        long rough = variation(shownCopy(0));
        t.menu(2580);
        BubbleSeekBar bar = (BubbleSeekBar) t.view(2580, AppResources.Ids.retouch_seekbar);
        slide(bar, 0, 100, 100);
        // Smoothing must cut the roughness by at least 20%.
        waitFor(() -> variation(shownCopy(0)) < rough * 0.8);
        // The retouch bar writes level; its far end must give more than 90.
        assertTrue(t.cell(0).editData.paintState.level > 90);
        // cancel takes the smoothing back
        t.cancel();
        // 0.9 sits above the 0.8 bound that smoothing had to reach, so passing shows the smoothing
        // is undone.
        waitFor(() -> variation(shownCopy(0)) > rough * 0.9);
        assertEquals(0, t.cell(0).editData.paintState.level);
    }

    // ------------------------------------------------------------------ saved photo

    @Test
    public void theSavedPhotoCarriesTheLookAndTheAdjustments() {
        t = EditorTesting.open(1, red);
        int original = shown(0, 0.75f, 0.5f);
        t.menu(162);
        clickItem((RecyclerView) t.view(162, AppResources.Ids.filter_list), INKWELL);
        waitForChange(0, original);
        t.done();
        // fade lifts the black half
        t.menu(2584);
        clickTag((RecyclerView) t.view(2584, AppResources.Ids.fragment_edit_recyclerview), 167);
        slide((BubbleSeekBar) t.view(2584, AppResources.Ids.edit_seekbar_normal), 0, 100, 100);
        // Red above 30 in the black left half shows the fade reached the photo.
        waitFor(() -> Color.red(shown(0, 0.25f, 0.5f)) > 30);
        t.done();
        // The intent returned by save names the written file in "path"; decoding it checks stored
        // pixels, not the screen.
        Bitmap saved = BitmapFactory.decodeFile(t.save().getStringExtra("path"));
        assertNotNull(saved);
        int c = pixel(saved, 0.75f, 0.5f);
        // The saved right half must be grey, red and green within 20, and far from red, so the
        // look is baked into the file.
        assertTrue("saved " + Integer.toHexString(c), Math.abs(Color.red(c) - Color.green(c)) < 20);
        assertTrue(distance(c, Color.RED) > 200);
        assertTrue(Color.red(pixel(saved, 0.25f, 0.5f)) > 30);
    }

    // ------------------------------------------------------------------ grid / scrapbook

    @Test
    public void inAGridTheLookGoesToTheOpenCellOnly() throws Exception {
        File blue = TestSupport.writePhoto("Panels", "blue.jpg", 300, 300, Color.BLUE, true);
        t = EditorTesting.open(2, red, blue);
        // Cell 1 is sampled first as a reference that must not move when cell 0 is filtered.
        int other = shown(1, 0.75f, 0.5f);
        int original = shown(0, 0.75f, 0.5f);
        t.tapCell(0);
        t.pageItem(4);
        clickItem((RecyclerView) t.view(162, AppResources.Ids.filter_list), INKWELL);
        waitForChange(0, original);
        // The extra idle lets any stray render reach cell 1 before the exact equality check.
        idle(300);
        assertEquals(other, shown(1, 0.75f, 0.5f));
        assertEquals(FilterIds.INKWELL, t.cell(0).editData.paintState.filterType);
        assertNotEquals(FilterIds.INKWELL, t.cell(1).editData.paintState.filterType);
    }

    @Test
    public void inAScrapbookTheLookGoesToTheChosenFrameOnly() throws Exception {
        File blue = TestSupport.writePhoto("Panels", "blue.jpg", 300, 300, Color.BLUE, true);
        t = EditorTesting.open(3, red, blue);
        ItemCanvas canvas = t.canvas();
        waitFor(() -> canvas.getPicItems().size() == 2
                && ((FrameOverlayItem) canvas.getPicItems().get(1)).bitmap != null);
        FrameOverlayItem first = (FrameOverlayItem) canvas.getPicItems().get(0);
        FrameOverlayItem second = (FrameOverlayItem) canvas.getPicItems().get(1);
        // Drawn once so item positions exist before the tap at the first frame's centre.
        draw(canvas);
        tap(canvas, first.getCenter()[0], first.getCenter()[1]);
        t.pageItem(4);
        clickItem((RecyclerView) t.view(162, AppResources.Ids.filter_list), INKWELL);
        idle(300);
        assertEquals(FilterIds.INKWELL, first.editState.paintState.filterType);
        assertNotEquals(FilterIds.INKWELL, second.editState.paintState.filterType);
        // Read again from the canvas rather than through first, and polled until its bitmap is set
        // and far from red.
        FrameOverlayItem shown = (FrameOverlayItem) canvas.getPicItems().get(0);
        waitFor(() -> shown.bitmap != null && distance(pixel(shown.bitmap, 0.75f, 0.5f), Color.RED) > 100);
    }

    // ------------------------------------------------------------------ helpers

    /** A photo of 6-px squares in two close mid tones, left half darker: something to smooth. */
    private static File speckled(String name) throws Exception {
        // 360x240 gives a grid of 60x40 squares of 6 px.
        int w = 360, h = 240;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A checkerboard: for x = 6, y = 0, (1 + 0) % 2 == 1, so that square is odd.
                boolean odd = ((x / 6) + (y / 6)) % 2 == 1;
                // Left half base 0x50 (80), right half 0x90 (144), each shifted by 14 either way,
                // so values run 66..94 and 130..158; the blue channel, v - 32, is at least 34 and
                // never negative.
                int v = (x < w / 2 ? 0x50 : 0x90) + (odd ? 14 : -14);
                bitmap.setPixel(x, y, Color.rgb(v, v - 16, v - 32));
            }
        }
        return TestSupport.writePhoto("Panels", name, bitmap);
    }

    private static String name(RecyclerView list, int position) {
        // Scrolls first, since findViewHolderForAdapterPosition gives null for items that are not
        // laid out.
        list.scrollToPosition(position);
        idle(50);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(AppResources.Ids.filter_name)).getText().toString();
    }

    /** The item is the look's and shows the selected look's favourite button. */
    private static void assertHighlighted(RecyclerView list, int position) {
        assertEquals("Inkwell", name(list, position));
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // A visible filter_no_favorite button marks the item as the selected look.
        assertEquals(View.VISIBLE, item.findViewById(AppResources.Ids.filter_no_favorite).getVisibility());
    }

    /** The colour at the right half of the strip item's thumbnail (white while none is shown). */
    private static int thumbnail(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(20);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) return Color.WHITE;
        ImageView image = holder.itemView.findViewById(AppResources.Ids.filter_image);
        Drawable d = image.getDrawable();
        // No drawable or a zero width means nothing is rendered yet; white lets a waitFor keep
        // polling.
        if (d == null || d.getIntrinsicWidth() <= 0) return Color.WHITE;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        // 0.8 across samples the red right half of the photo rather than the black left.
        return pixel(b, 0.8f, 0.5f);
    }

    /** Sum of the colour steps between neighbours along the middle row. */
    private static long variation(Bitmap b) {
        long sum = 0;
        int y = b.getHeight() / 2;
        // Adds width - 1 neighbour distances; a smoother photo gives a smaller sum.
        for (int x = 1; x < b.getWidth(); x++) {
            sum += distance(b.getPixel(x, y), b.getPixel(x - 1, y));
        }
        return sum;
    }

    private static boolean changed(Bitmap before, Bitmap now) {
        // Different sizes count as unchanged, so a wait keeps polling while a bitmap of another
        // size is shown.
        if (now.getWidth() != before.getWidth() || now.getHeight() != before.getHeight()) {
            return false;
        }
        // Samples every fifth pixel from 2 in both directions; one sample differing by more than 9
        // counts as a change.
        for (int y = 2; y < now.getHeight(); y += 5) {
            for (int x = 2; x < now.getWidth(); x += 5) {
                if (distance(now.getPixel(x, y), before.getPixel(x, y)) > 9) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void clickTag(RecyclerView strip, int tag) {
        // Scrolls to each position in turn, since only laid-out items have holders; the tag is
        // compared as an Integer, so a tag of any other type never matches.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            strip.scrollToPosition(i);
            idle(20);
            RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(i);
            if (holder != null && Integer.valueOf(tag).equals(holder.itemView.getTag())) {
                holder.itemView.performClick();
                idle(50);
                return;
            }
        }
        throw new AssertionError("no item " + tag);
    }

    /** Drags the bar's thumb to the value and lets go, as a finger does. */
    private static void slide(BubbleSeekBar bar, float min, float max, float value) {
        // Keeps 20 dp off each end of the track; at xhdpi density 2 that is 40 px.
        float touch = 20 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + touch;
        float right = bar.getWidth() - bar.getPaddingRight() - touch;
        // Linear map from value to x: 50 on a 0..100 bar gives the midpoint between left and
        // right.
        float x = left + (right - left) * (value - min) / (max - min);
        float y = bar.getHeight() / 2f;
        // Down, move and up at one point give the bar a complete gesture that ends on the target.
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    /** The colour at (fx, fy) of the cell's shown bitmap, once no filter render is running. */
    private int shown(int cell, float fx, float fy) {
        settle();
        return pixel(t.cell(cell).getBaseBitmap(), fx, fy);
    }

    /** A copy of the cell's shown bitmap, once no filter render is running. */
    private Bitmap shownCopy(int cell) {
        settle();
        // An immutable copy, so later renders cannot alter the pixels being compared.
        return t.cell(cell).getBaseBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Waits until the colour at the cell's right half differs from before; returns it. */
    private int waitForChange(int cell, int before) {
        // Samples fx 0.75, the red half; a distance above 12 counts as changed.
        waitFor(() -> distance(shown(cell, 0.75f, 0.5f), before) > 12);
        // Sampled again after the wait, so the returned colour may come from a later render than
        // the one that ended the wait.
        return shown(cell, 0.75f, 0.5f);
    }

    /**
     * Lets the filter thread finish what it was given and the main thread show the result, so
     * pixels can be read safely.
     */
    private static void settle() {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch task is queued on the filter executor behind the work already given to it;
        // await then blocks for up to 10 seconds.
        FilterState.filterExecutor.scheduleDirect(latch::countDown);
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The 20 ms idle gives the main thread time to put the finished render into the cell
        // before pixels are read.
        idle(20);
    }
}

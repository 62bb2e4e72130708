/*
 * Each test opens the editor through EditorTesting with photos written in setUp, opens one tool by
 * its menu id, and works that tool's panel. It then ends with done or cancel and checks
 * EditorManager's shared state, saved files and drawn pixels. The photos have distinct colours and
 * a black half, so pixel checks with distance thresholds tell turns and mirrors apart. Loads and
 * saves finish asynchronously. waitFor polls until a cell has its base bitmap, a path changes or a
 * listener is set, and idle gives panels time to update.
 */
package com.quaretix.photoeditor.panel;

import static com.quaretix.TestSupport.distance;
import static com.quaretix.TestSupport.drag;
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

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorTesting;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.doodle.DoodleEngine;
import com.quaretix.photoeditor.doodle.DoodleView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.StickerOverlayItem;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The editor's tools, each opened from the bottom menu and closed by done or cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorToolsTest {

    /**
     * Set by each test's EditorTesting.open; the helpers below read the editor, its cells and its
     * panels through it.
     */
    private EditorTesting t;
    private File red;
    private File blue;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // black left halves
        red = TestSupport.writePhoto("Panels", "red.jpg", 400, 300, Color.RED, true);
        blue = TestSupport.writePhoto("Panels", "blue.jpg", 300, 300, Color.BLUE, true);
    }

    // ------------------------------------------------------------------ crop

    @Test
    public void cropWritesTheCroppedPhotoAndASecondCropStartsFromIt() {
        t = EditorTesting.open(1, red);
        // The photo's state is shared with EditorManager, so setting orientation here is what the
        // crop tool sees when it starts.
        ProjectState photo = EditorManager.getInstance().getPhotos().get(0);
        // a photo shown turned a quarter: its black half is on top
        photo.orientation = 90;

        crop(6); // 16 : 9
        // The crop writes a new file under ".Crop" and resets orientation to 0, because the
        // quarter turn is now part of the saved pixels.
        String first = photo.getCurrentPath();
        assertTrue(first, first.contains(".Crop"));
        assertEquals(0, photo.orientation);
        Bitmap once = BitmapFactory.decodeFile(first);
        assertEquals(16f / 9f, (float) once.getWidth() / once.getHeight(), 0.05f);

        // The second crop starts from the first crop's file, so its height cannot exceed that
        // crop's (+1 allows for rounding) and it gets a new path.
        crop(2); // 1 : 1, from the first crop
        Bitmap twice = BitmapFactory.decodeFile(photo.getCurrentPath());
        assertNotEquals(first, photo.getCurrentPath());
        assertEquals(1f, (float) twice.getWidth() / twice.getHeight(), 0.05f);
        assertTrue(twice.getHeight() <= once.getHeight() + 1);
        // turned once only: black on top, colour below
        assertTrue(distance(pixel(twice, 0.5f, 0.1f), Color.BLACK) < 60);
        assertTrue(distance(pixel(twice, 0.5f, 0.9f), Color.RED) < 90);
        // Waits for the cell to reload its bitmap so the test does not end mid-load.
        waitFor(() -> t.cell(0) != null && t.cell(0).getBaseBitmap() != null);
    }

    private void crop(int ratioPosition) {
        // Waits until the grid root is gone, the crop view tagged "civ" is present and the sticker
        // listener is registered. Only then is the ratio strip ready to take a click.
        t.menu(166);
        waitFor(() -> t.root() == null && t.editor.findViewById(AppResources.Ids.layoutMain)
                .findViewWithTag("civ") != null && CallbackHub.getInstance().getStickerListener() != null);
        clickItem((RecyclerView) t.view(166, AppResources.Ids.fragment_edit_recyclerview), ratioPosition);
        // The path is read after choosing the ratio but before done, so the wait below ends only
        // when the saved crop replaces it.
        String before = EditorManager.getInstance().getPhotos().get(0).getCurrentPath();
        t.done();
        waitFor(() -> !before.equals(EditorManager.getInstance().getPhotos().get(0).getCurrentPath())
                && t.cell(0) != null && t.cell(0).getBaseBitmap() != null);
    }

    // ------------------------------------------------------------------ rotate, mirror

    @Test
    public void rotateTurnsByAQuarterAndTheMirrorsFlip() {
        t = EditorTesting.open(1, red);
        // The rotate button sits in the secondary bar 2614 and opens the strip of panel 165.
        t.menu(164);
        t.editorBar(2614).findViewById(AppResources.Ids.edit_secondary_rotate).performClick();
        idle(50);
        RecyclerView strip = (RecyclerView) t.view(165, AppResources.Ids.fragment_edit_recyclerview);

        clickItem(strip, 2); // mirror horizontally: the black half goes right
        Bitmap shot = draw(t.cell(0));
        assertTrue(distance(pixel(shot, 0.25f, 0.5f), Color.RED) < 90);
        assertTrue(distance(pixel(shot, 0.75f, 0.5f), Color.BLACK) < 60);
        clickItem(strip, 3); // mirror vertically
        // Two mirrors leave both scale signs at −1. The quarter turn that follows is applied to
        // the already flipped photo.
        assertEquals(-1, t.cell(0).editData.scaleSignX);
        assertEquals(-1, t.cell(0).editData.scaleSignY);

        clickItem(strip, 1); // a quarter turn right of the flipped photo: portrait, black below
        // Waits for orientation 90 and a portrait cell; the 400×300 photo turned a quarter lays
        // out taller than wide.
        waitFor(() -> t.cell(0) != null && t.cell(0).getBaseBitmap() != null
                && t.cell(0).editData.orientation == 90 && t.cell(0).getHeight() > t.cell(0).getWidth());
        shot = draw(t.cell(0));
        assertTrue(distance(pixel(shot, 0.5f, 0.2f), Color.RED) < 90);
        assertTrue(distance(pixel(shot, 0.5f, 0.8f), Color.BLACK) < 60);
        t.done();
        // Done closes panel 165 and keeps the turn in the cell's edit data.
        assertNull(t.editor.findFragment("165"));
        assertEquals(90, t.cell(0).editData.orientation);
    }

    // ------------------------------------------------------------------ ratio

    @Test
    public void theCanvasTakesTheChosenRatio() {
        t = EditorTesting.open(1, red);
        t.menu(164);
        RecyclerView strip = (RecyclerView) t.view(164, AppResources.Ids.fragment_edit_recyclerview);
        clickItem(strip, 1); // 1:1
        // canvasRatio is 0 until the grid has a height, so the wait keeps polling through
        // relayout. A ratio within 5 % of 1 counts as 1:1.
        waitFor(() -> canvasRatio() > 0.95f && canvasRatio() < 1.05f);
        // The stroke state takes the chosen ratio at the click, before done, so the match here is
        // exact.
        assertEquals(1f, EditorManager.getInstance().getStrokeState().aspectRatio, 0f);
        clickItem((RecyclerView) t.view(164, AppResources.Ids.fragment_edit_recyclerview), 5); // 3:1
        waitFor(() -> canvasRatio() > 2.9f && canvasRatio() < 3.1f);
        t.done();
        assertEquals(3f, EditorManager.getInstance().getStrokeState().aspectRatio, 0f);
    }

    @Test
    public void aScrapbookWithALandscapeRatioSavesAWideCanvas() {
        t = EditorTesting.open(3, red, blue);
        t.menu(164);
        clickItem((RecyclerView) t.view(164, AppResources.Ids.fragment_edit_recyclerview), 5); // 3:1
        idle(300);
        t.done();
        // save() returns the result intent, whose "path" extra names the written image; its width
        // to height must be 3 within 0.1.
        Bitmap saved = BitmapFactory.decodeFile(t.save().getStringExtra("path"));
        assertTrue(saved.getWidth() > 0);
        assertEquals(3f, (float) saved.getWidth() / saved.getHeight(), 0.1f);
    }

    // ------------------------------------------------------------------ layouts

    @Test
    public void anotherLayoutPlacesTheSamePhotosOtherwise() {
        t = EditorTesting.open(2, red, blue);
        // Bounds of cell 1 are captured so the wait can tell when the new layout has actually
        // moved it.
        int[] before = bounds(1);
        t.menu(4009);
        RecyclerView strip = (RecyclerView) t.view(4009, AppResources.Ids.fragment_edit_recyclerview);
        assertEquals(3, strip.getAdapter().getItemCount());
        clickItem(strip, 1);
        // Requires a non-null cell, because bounds returns an empty array for a missing cell and
        // that alone would differ from before.
        waitFor(() -> t.cell(1) != null && t.cell(1).getBaseBitmap() != null
                && !java.util.Arrays.equals(before, bounds(1)));
        assertEquals(1, EditorManager.getInstance().getStrokeState().layoutIndex);
        // The layout changes where the photos go, not which photo is in which cell.
        assertEquals(red.getPath(), t.cell(0).editData.name);
        assertEquals(blue.getPath(), t.cell(1).editData.name);
        // the chosen layout is the highlighted one
        RecyclerView shown = (RecyclerView) t.view(4009, AppResources.Ids.fragment_edit_recyclerview);
        int selected = t.editor.getResources().getColor(AppResources.ColorIds.main_selected);
        // The highlighted item's icon is tinted with main_selected in SRC_IN mode, and the other
        // items' icons are not.
        assertEquals(new PorterDuffColorFilter(selected, PorterDuff.Mode.SRC_IN), tintOf(shown, 1));
        assertNotEquals(new PorterDuffColorFilter(selected, PorterDuff.Mode.SRC_IN), tintOf(shown, 0));
    }

    // ------------------------------------------------------------------ border

    @Test
    public void bordersAndPresetsChangeTheGridAndThePresetStaysHighlighted() {
        t = EditorTesting.open(2, red, blue);
        t.menu(4010);
        StrokeState state = EditorManager.getInstance().getStrokeState();
        int[] before = bounds(0);

        t.view(4010, AppResources.Ids.border_index_4).performClick();
        idle(100);
        // Preset 4 sets outer 1.4 and inner 1.0, records 4 as the preset and turns its label red.
        assertEquals(1.4f, state.outerBorder, 0.001f);
        assertEquals(1.0f, state.innerBorder, 0.001f);
        assertEquals(4, state.borderPreset);
        TextView preset = (TextView) t.view(4010, AppResources.Ids.border_index_4);
        int red = t.editor.getResources().getColor(AppResources.ColorIds.red);
        assertEquals(red, preset.getCurrentTextColor());
        waitFor(() -> !java.util.Arrays.equals(before, bounds(0)));

        // moving a bar is a custom border: no preset is highlighted any more
        int[] preset4 = bounds(0);
        // Position 10 on the inner bar gives an inner border of about 0.2, and any bar move sets
        // the preset to −1.
        slideBorder(AppResources.Ids.bg_border_inner_seekbar, 10);
        assertEquals(0.2f, state.innerBorder, 0.03f);
        assertEquals(-1, state.borderPreset);
        assertNotEquals(red, preset.getCurrentTextColor());
        waitFor(() -> !java.util.Arrays.equals(preset4, bounds(0)));

        // Position 60 on the radius bar gives a corner radius of about 60, which done keeps.
        slideBorder(AppResources.Ids.bg_border_radius_seekbar, 60);
        assertEquals(60f, state.cornerRadius, 1f);
        t.done();
        assertEquals(60f, state.cornerRadius, 1f);
    }

    @Test
    public void aBorderOpenedWhileANewRatioReloadsTheGridTakesTheBarsOnceItIsIn() {
        t = EditorTesting.open(2, red, blue);
        t.menu(4009);
        t.editorBar(2618).findViewById(AppResources.Ids.edit_secondary_ratio_view).performClick();
        idle(50);
        // 1:1, done and border, all before the grid is laid out anew
        ((RecyclerView) t.view(164, AppResources.Ids.fragment_edit_recyclerview))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        t.bar().getView().findViewById(AppResources.Ids.edit_done).performClick();
        t.editor.getSupportFragmentManager().executePendingTransactions();
        t.editor.findFragment("161").getView().findViewWithTag(4010).performClick();
        t.editor.getSupportFragmentManager().executePendingTransactions();
        // Waits until the editor has loaded again and a transform listener is registered, so the
        // bar moves below act on the finished panel.
        waitFor(() -> t.loaded() && CallbackHub.getInstance().getTransformListener() != null);
        // the panel came up without the grid's controller: like its presets, the bars change nothing
        float inner = EditorManager.getInstance().getStrokeState().innerBorder;
        slideBorder(AppResources.Ids.bg_border_inner_seekbar, 10);
        assertEquals(inner, EditorManager.getInstance().getStrokeState().innerBorder, 0f);
    }

    // ------------------------------------------------------------------ background

    @Test
    public void aColourOrTheBlurredPhotoGoesBehindThePhotosAndBlurTurnsOnAndOff() {
        t = EditorTesting.open(2, red, blue);
        t.menu(168);
        ViewGroup swatches = (ViewGroup) t.view(168, AppResources.Ids.bg_color_container);
        // Each swatch holds its colour as an Integer tag. The background is sampled near the top
        // edge at (0.5, 0.02), where no photo covers it.
        View swatch = swatches.getChildAt(4);
        int colour = (Integer) swatch.getTag();
        swatch.performClick();
        idle(50);
        assertEquals(colour, background(0.5f, 0.02f));
        t.done();
        // Done stores the chosen colour as the text state's background colour.
        assertEquals(colour, EditorManager.getInstance().getTextState().bgColor);

        t.menu(167);
        // The blur tool replaces the plain colour with the blurred photo, so the sample moves more
        // than 60 away from the colour.
        waitFor(() -> distance(background(0.5f, 0.02f), colour) > 60);
        TextView toggle = (TextView) t.view(167, AppResources.Ids.bg_blur_visible);
        toggle.performClick();
        idle(50);
        assertEquals(colour, background(0.5f, 0.02f));
        toggle.performClick();
        waitFor(() -> distance(background(0.5f, 0.02f), colour) > 60);
        // Cancel leaves the blur tool with the colour chosen earlier behind the photos again.
        t.cancel();
        assertEquals(colour, background(0.5f, 0.02f));
    }

    // ------------------------------------------------------------------ doodle

    @Test
    public void doodleDrawsErasesUndoesAndRedoesAndDoneKeepsTheStrokes() {
        t = EditorTesting.open(1, red);
        t.menu(2579);
        DoodleView doodle = (DoodleView) t.root().findViewWithTag("dd");
        ViewGroup swatches = (ViewGroup) t.view(2579, AppResources.Ids.doodle_color_container);
        // Swatch 2 sets the pen colour and doodle_5x the pen size before the first stroke.
        swatches.getChildAt(2).performClick();
        int colour = (Integer) swatches.getChildAt(2).getTag();
        t.view(2579, AppResources.Ids.doodle_5x).performClick();

        stroke(doodle, 0.2f, 0.8f, 0.5f);
        assertEquals(colour, pixel(doodle.getPaintBitmap(), 0.5f, 0.5f));
        t.view(2579, AppResources.Ids.doodle_eraser).performClick();
        stroke(doodle, 0.4f, 0.6f, 0.5f);
        // The eraser clears the paint, leaving a fully transparent pixel where the stroke crossed.
        assertEquals(0, Color.alpha(pixel(doodle.getPaintBitmap(), 0.5f, 0.5f)));

        View bar = t.editorBar(2615);
        bar.findViewById(AppResources.Ids.edit_secondary_undo).performClick();
        assertEquals(colour, pixel(doodle.getPaintBitmap(), 0.5f, 0.5f));
        bar.findViewById(AppResources.Ids.edit_secondary_redo).performClick();
        assertEquals(0, Color.alpha(pixel(doodle.getPaintBitmap(), 0.5f, 0.5f)));

        t.done();
        // Both the drawn and the erased stroke are kept after done, and the pen mode left is 12.
        assertEquals(2, EditorManager.getInstance().getPenState().strokes.size());
        assertEquals(12, EditorManager.getInstance().getPenState().penMode);
    }

    // ------------------------------------------------------------------ mosaic, blur brush

    @Test
    public void theMosaicButtonPaintsMosaicTheBlurButtonBlurAndDoneSavesOnce() {
        t = EditorTesting.open(1, red);
        ProjectState photo = EditorManager.getInstance().getPhotos().get(0);
        // A quarter turn set before the tool opens must be built into the saved file.
        photo.orientation = 90;
        DoodleView doodle = openMosaic();

        t.view(2576, AppResources.Ids.mosaic_mosaic).performClick();
        // Waits for the mosaic bitmap before stroking, so the stroke paints mosaic rather than
        // nothing.
        waitFor(() -> DoodleEngine.getInstance().getMosaicBitmap(null) != null);
        idle(50);
        // down across the black/red edge (black on top, turned): mosaic paints 10-px blocks
        stroke(doodle, 0.5f, 0.3f, 0.5f, 0.7f);
        // Mosaic fills blocks of one colour, so the column from 0.4 to 0.6 changes colour only a
        // few times.
        assertTrue(changes(doodle.getPaintBitmap(), 0.5f, 0.4f, 0.6f) <= 12);

        // the blur button paints a smooth blur
        t.view(2576, AppResources.Ids.mosaic_blur).performClick();
        idle(50);
        stroke(doodle, 0.3f, 0.3f, 0.3f, 0.7f);
        // A blur blends smoothly, so nearly every row differs from the one above it.
        assertTrue(changes(doodle.getPaintBitmap(), 0.3f, 0.4f, 0.6f) >= 20);

        t.done();
        // Done saves once under ".Doodle"; the wait needs the new path and a reloaded cell.
        waitFor(() -> photo.getCurrentPath().contains(".Doodle") && t.cell(0) != null
                && t.cell(0).getBaseBitmap() != null);
        // Orientation goes back to 0 because the saved file is already turned: portrait, with
        // black at the top.
        assertEquals(0, photo.orientation);
        Bitmap saved = BitmapFactory.decodeFile(photo.getCurrentPath());
        // turned once: portrait, black on top
        assertTrue(saved.getHeight() > saved.getWidth());
        assertTrue(distance(pixel(saved, 0.8f, 0.1f), Color.BLACK) < 60);

        // a second session starts from the saved result
        String first = photo.getCurrentPath();
        DoodleView again = openMosaic();
        Bitmap base = again.getPaintBitmap();
        assertTrue(base.getHeight() > base.getWidth());
        assertTrue(distance(pixel(base, 0.8f, 0.1f), Color.BLACK) < 60);
        // Cancel in the second session writes nothing, so the path stays the one from the first
        // save.
        t.cancel();
        waitFor(() -> t.cell(0) != null && t.cell(0).getBaseBitmap() != null);
        assertEquals(first, photo.getCurrentPath());
    }

    @Test
    public void aMosaicThatCannotBeSavedReportsTheErrorAndStaysOpen() throws Exception {
        t = EditorTesting.open(1, red);
        DoodleView doodle = openMosaic();
        stroke(doodle, 0.2f, 0.8f, 0.5f);
        // a file where the folder should be: the save fails
        File root = new File(com.quaretix.common.util.ImageSaver.getStorageRoot(t.editor));
        root.mkdirs();
        // Any earlier ".Doodle" is deleted so createNewFile succeeds; a plain file with that name
        // then blocks the folder the save needs.
        new File(root, ".Doodle").delete();
        assertTrue(new File(root, ".Doodle").createNewFile());
        String before = EditorManager.getInstance().getPhotos().get(0).getCurrentPath();
        // Clears earlier toasts so the wait sees only the one reporting this failure.
        ShadowToast.reset();
        t.done();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure the path is unchanged, the progress bar is hidden and the doodle view
        // is still open.
        assertEquals(before, EditorManager.getInstance().getPhotos().get(0).getCurrentPath());
        assertEquals(View.GONE, t.editor.findViewById(AppResources.Ids.progressbar).getVisibility());
        assertNotNull(t.editor.findViewById(AppResources.Ids.layoutMain).findViewWithTag("dd"));
    }

    private DoodleView openMosaic() {
        t.menu(2576);
        // the session starts with the blur brush, once the blurred copy is made
        waitFor(() -> {
            View v = t.editor.findViewById(AppResources.Ids.layoutMain).findViewWithTag("dd");
            return v instanceof DoodleView && ((DoodleView) v).getPaintBitmap() != null
                    && DoodleEngine.getInstance().getBlurBitmap(null) != null;
        });
        idle(300);
        // Looks the doodle view up again rather than reusing the one seen in the wait, so the
        // caller gets the view present now.
        return (DoodleView) t.editor.findViewById(AppResources.Ids.layoutMain).findViewWithTag("dd");
    }

    // ------------------------------------------------------------------ stickers

    @Test
    public void aTappedStickerLandsOnTheCanvasAndDragsTurnsScalesAndDeletes() {
        t = EditorTesting.open(1, red);
        t.menu(163);
        ItemCanvas canvas = t.canvas();
        RecyclerView grid = t.panel(163).getView().findViewById(AppResources.Ids.stickerRecycleView);
        clickItem(grid, 0);
        // A tap on the first sticker adds exactly one StickerOverlayItem to the canvas.
        assertEquals(1, canvas.getItems().size());
        OverlayItem sticker = canvas.getItems().get(0);
        assertTrue(sticker instanceof StickerOverlayItem);

        // Drawing first makes the sticker's centre and mapped points current before they are used
        // as touch targets.
        draw(canvas);
        float[] c = sticker.getCenter();
        float x0 = sticker.offsetX;
        drag(canvas, c[0], c[1], c[0] + 40, c[1] + 10);
        // A 40 px drag must move the offset by more than 20, leaving room for scaling between
        // screen and item.
        assertTrue(sticker.offsetX > x0 + 20);

        // the corner handle turns and scales it
        sticker.showOutline = true;
        draw(canvas);
        // With the outline shown, the point at indexes 8 and 9 is the corner handle used to turn
        // and scale.
        float[] p = sticker.mappedPoints;
        c = sticker.getCenter();
        float scale = sticker.scale;
        touch(canvas, MotionEvent.ACTION_DOWN, p[8], p[9]);
        touch(canvas, MotionEvent.ACTION_MOVE, p[8] + 2, p[9] + 2);
        float dx = p[8] - c[0], dy = p[9] - c[1];
        // (−dy, dx) is the handle's offset from the centre turned a quarter, and × 1.5 makes it
        // half again as far. So the sticker should turn well over 30° and grow more than 1.2
        // times. The 2 px move first starts the handle drag.
        touch(canvas, MotionEvent.ACTION_MOVE, c[0] - dy * 1.5f, c[1] + dx * 1.5f);
        touch(canvas, MotionEvent.ACTION_UP, c[0] - dy * 1.5f, c[1] + dx * 1.5f);
        assertTrue(Math.abs(sticker.rotation) > 30);
        assertTrue(sticker.scale > scale * 1.2f);

        draw(canvas);
        // A tap at the first mapped point deletes the sticker.
        tap(canvas, sticker.mappedPoints[0], sticker.mappedPoints[1]);
        assertTrue(canvas.getItems().isEmpty());
    }

    @Test
    public void aLockedPackRefusesTapsUntilUnlockedAndThePremiumButtonOpensPremium() {
        t = EditorTesting.open(1, red);
        t.menu(163);
        RecyclerView packs = (RecyclerView) t.editorBar(2619)
                .findViewById(AppResources.Ids.fragment_secondary_edit_recyclerview);
        // Pack 2 in the pack strip is a locked one: its mask shows and taps on its stickers add
        // nothing.
        clickItem(packs, 2);
        StickerFragment locked = t.panel(163);
        assertTrue(locked.isLocked());
        View mask = locked.getView().findViewById(AppResources.Ids.maskLayout);
        assertEquals(View.VISIBLE, mask.getVisibility());
        RecyclerView grid = locked.getView().findViewById(AppResources.Ids.stickerRecycleView);
        ItemCanvas canvas = t.canvas();
        clickItem(grid, 0);
        assertTrue(canvas.getItems().isEmpty());

        locked.getView().findViewById(AppResources.Ids.maskPremiumView).performClick();
        Intent premium = shadowOf(t.editor).getNextStartedActivity();
        assertTrue(premium.getComponent().getClassName().endsWith(".PremiumActivity"));

        // a video closed before its end leaves the pack locked
        View init = locked.getView().findViewById(AppResources.Ids.maskInitView);
        // Without the reward granted, finishing the video flow leaves the pack locked and the
        // mask's first view showing.
        locked.getView().findViewById(AppResources.Ids.textLayout).performClick();
        idle(100);
        assertTrue(locked.isLocked());
        assertEquals(View.VISIBLE, init.getVisibility());

        // watched to its end (the ad stand-in grants the reward), it unlocks
        MobileAds.setRewardGranted(true);
        // With the reward granted, the same tap unlocks the pack, hides the mask and lets a
        // sticker tap add one item.
        locked.getView().findViewById(AppResources.Ids.textLayout).performClick();
        idle(100);
        assertFalse(locked.isLocked());
        assertEquals(View.GONE, mask.getVisibility());
        clickItem(grid, 0);
        assertEquals(1, canvas.getItems().size());
    }

    /** A finger stroke over the view from (fx0, fy) to (fx1, fy). */
    private static void stroke(View view, float fx0, float fx1, float fy) {
        stroke(view, fx0, fy, fx1, fy);
    }

    private static void stroke(View view, float fx0, float fy0, float fx1, float fy1) {
        // Points are fractions of the view size. The stroke is one down, eight even moves and one
        // up. For a 720 px width from 0.2 to 0.8 it runs from x 144 to 576 in steps of 54.
        float w = view.getWidth(), h = view.getHeight();
        touch(view, MotionEvent.ACTION_DOWN, w * fx0, h * fy0);
        for (int i = 1; i <= 8; i++) {
            float f = i / 8f;
            touch(view, MotionEvent.ACTION_MOVE, w * (fx0 + (fx1 - fx0) * f), h * (fy0 + (fy1 - fy0) * f));
        }
        touch(view, MotionEvent.ACTION_UP, w * fx1, h * fy1);
    }

    /** How often the colour changes down the column at fx between fy0 and fy1. */
    private static int changes(Bitmap b, float fx, float fy0, float fy1) {
        int x = (int) (b.getWidth() * fx);
        int count = 0;
        // Starts one row below fy0 so y − 1 stays in the range. For a height of 400 and 0.4 to 0.6
        // it compares rows 161 to 239.
        for (int y = (int) (b.getHeight() * fy0) + 1; y < b.getHeight() * fy1; y++) {
            if (b.getPixel(x, y) != b.getPixel(x, y - 1)) count++;
        }
        return count;
    }

    /** The colour of the editor's background view at (fx, fy). */
    private int background(float fx, float fy) {
        // Draws the view tagged "bg" into a fresh bitmap on each call, so it shows the background
        // as it is now.
        return pixel(draw(t.editor.findViewById(AppResources.Ids.layoutMain).findViewWithTag("bg")), fx, fy);
    }

    // ------------------------------------------------------------------ helpers

    /** The border panel maps a touch over the bar's whole width to 0..100. */
    private void slideBorder(int bar, int value) {
        View v = t.view(4010, bar);
        // value percent of the bar's width plus half a pixel: a 600 px bar with value 10 gives x
        // 60.5. Down, move and up all use that x.
        float x = v.getWidth() * value / 100f + 0.5f;
        touch(v, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_MOVE, x, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, x, v.getHeight() / 2f);
    }

    private float canvasRatio() {
        ViewGroup root = t.root();
        View lgt = root == null ? null : root.findViewWithTag("lgt");
        // Returns 0 while the grid is missing or has no height, so ratio waits keep polling.
        if (lgt == null || lgt.getHeight() == 0) return 0;
        return (float) lgt.getWidth() / lgt.getHeight();
    }

    /** left, top, width, height of the cell in its layout. */
    private int[] bounds(int index) {
        View v = t.cell(index);
        // A missing cell gives an empty array, which never equals real bounds.
        return v == null ? new int[0] : new int[]{v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()};
    }

    /** The tint of the strip item's icon. */
    private static ColorFilter tintOf(RecyclerView strip, int position) {
        // Scrolls first so the item is bound; otherwise findViewHolderForAdapterPosition could
        // return null.
        strip.scrollToPosition(position);
        idle(50);
        ImageView image = strip.findViewHolderForAdapterPosition(position).itemView
                .findViewById(AppResources.Ids.fragment_edit_item_image);
        return image.getColorFilter();
    }
}

/*
 * Robolectric tests drive the editor screen through EditorTesting and TestSupport. Each test opens
 * the editor on photos written in setUp and feeds the root view synthetic touches, clicks and key
 * presses, so the results come from the real gesture handling. It then checks the cells' edit
 * data, EditorManager's shared photo list and edit mode, the fragments shown by tag, and the
 * activity started next. draw calls sit where a gesture reads state from the last drawn frame.
 */
package com.quaretix.photoeditor;

import static com.quaretix.TestSupport.drag;
import static com.quaretix.TestSupport.draw;
import static com.quaretix.TestSupport.idle;
import static com.quaretix.TestSupport.tap;
import static com.quaretix.TestSupport.touch;
import static com.quaretix.TestSupport.waitFor;
import static com.quaretix.photoeditor.EditorTesting.twoFingers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.TestSupport;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor screen as the gallery opens it: one photo, a grid and a scrapbook. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainEditorActivityTest {

    /**
     * The three photos differ in shape (400x300, 300x400, 300x300) and colour, so layouts can be
     * checked by aspect ratio and swaps or replaces by file path.
     */
    private File red;
    private File green;
    private File blue;
    /**
     * Opened anew by each test; it holds the editor activity and the helpers that reach its cells,
     * pages and menus.
     */
    private EditorTesting t;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        red = TestSupport.writePhoto("Editor", "red.jpg", 400, 300, Color.RED, false);
        green = TestSupport.writePhoto("Editor", "green.jpg", 300, 400, Color.GREEN, false);
        blue = TestSupport.writePhoto("Editor", "blue.jpg", 300, 300, Color.BLUE, true);
    }

    // ---------------------------------------------------------------- one photo

    @Test
    public void onePhotoFillsTheCanvasAndPansZoomsAndFits() {
        t = EditorTesting.open(1, red);
        ViewGroup root = t.root();
        ImageEditView photo = t.cell(0);
        // the single photo keeps its own 4:3 shape and fills the canvas width
        View lgt = root.findViewWithTag("lgt");
        // 400 / 300 gives the 4:3 expected here; the 0.05 tolerance allows for rounding of the
        // laid-out pixel sizes.
        assertEquals(4f / 3f, (float) lgt.getWidth() / lgt.getHeight(), 0.05f);
        View main = t.editor.findViewById(AppResources.Ids.layoutMain);
        // Filling the canvas width is checked as the root taking more than 90% of layoutMain's
        // width.
        assertTrue(root.getWidth() > main.getWidth() * 0.9f);

        // one-finger pan moves the photo and shows the fit button
        float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, cx, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx + 5, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx + 45, cy + 20);
        // the release keeps the offset the last frame drew
        draw(root);
        touch(root, MotionEvent.ACTION_UP, cx + 45, cy + 20);
        // The expected 40 is the 45 px release point less the 5 px of the first move, so the pan
        // counts from the first move and not from the down.
        assertEquals(40f, photo.editData.offsetX, 1f);
        View fit = t.editor.findViewById(AppResources.Ids.layout_edit_fit);
        assertEquals(View.VISIBLE, fit.getVisibility());

        // two fingers spreading from 60 to 90 px scale the photo by 1.5; when the second finger
        // lifts, the first one pans on from where it is (30 px back) instead of jumping
        touch(root, MotionEvent.ACTION_DOWN, cx - 30, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx - 30, cy);
        // Pointer index 1 is ORed in above ACTION_POINTER_INDEX_SHIFT (8), marking the second
        // finger as the one going down; the fingers start 60 px apart.
        root.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), cx, cy, 60, 0));
        root.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, 60, 0));
        root.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, 90, 0));
        // The same shift marks the second finger as the one lifting, leaving the first finger
        // down.
        root.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), cx, cy, 90, 0));
        touch(root, MotionEvent.ACTION_MOVE, cx - 45, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx - 75, cy);
        draw(root);
        touch(root, MotionEvent.ACTION_UP, cx - 75, cy);
        // 90 / 60 gives the 1.5 scale; the offset is the earlier 40 less the 30 px from cx-45 to
        // cx-75, since the move to cx-45 only takes up the remaining finger's position.
        assertEquals(1.5f, photo.editData.scale, 0.05f);
        assertEquals(10f, photo.editData.offsetX, 1f);

        // the fit button puts the photo back and switches fit/fill
        int quality = photo.editData.quality;
        fit.performClick();
        assertEquals(1f, photo.editData.scale, 0f);
        assertEquals(0f, photo.editData.offsetX, 0f);
        assertNotEquals(quality, photo.editData.quality);
        assertEquals(View.GONE, fit.getVisibility());

        // a double tap on the untouched photo switches fit/fill back
        quality = photo.editData.quality;
        // Two taps at one point make the double tap; the photo is untouched because the fit click
        // reset scale to 1 and offset to 0.
        tap(root, cx, cy);
        tap(root, cx, cy);
        assertNotEquals(quality, photo.editData.quality);
    }

    // ---------------------------------------------------------------- grid

    @Test
    public void gridFillsItsCellsOpensACellAndSwapsByLongPress() {
        // Each of the three cells must have a decoded base bitmap before any gesture starts.
        t = EditorTesting.open(2, red, green, blue);
        for (int i = 0; i < 3; i++) {
            assertNotNull(t.cell(i).getBaseBitmap());
        }
        // a tap on a cell opens its page with the edge handles
        t.tapCell(0);
        assertNotNull(t.editor.findFragment("4011"));
        assertTrue(t.cell(0).inEdit);
        // a drag and a tap in the gap between the cells move and open no photo, so the next tap
        // on the open cell closes it
        View lgt = t.root().findViewWithTag("lgt");
        // getTop and getBottom are relative to the cells' parent, and lgt's top is added to bring
        // the midpoint between cell 0 and cell 1 into the root's frame.
        float gap = lgt.getTop() + (t.cell(0).getBottom() + t.cell(1).getTop()) / 2f;
        touch(t.root(), MotionEvent.ACTION_DOWN, 100, gap);
        touch(t.root(), MotionEvent.ACTION_MOVE, 120, gap);
        touch(t.root(), MotionEvent.ACTION_MOVE, 140, gap);
        // Checked before the release: a drag begun in the gap must not pan the open cell.
        assertEquals(0f, t.cell(0).editData.offsetX, 0f);
        touch(t.root(), MotionEvent.ACTION_UP, 140, gap);
        tap(t.root(), 100, gap);
        t.tapCell(0);
        // The tap on cell 0 closes it only because the gap tap opened nothing else.
        assertFalse(t.cell(0).inEdit);

        // long-press cell 0, drag it onto cell 1 and let go: the two photos change places
        float[] from = t.centre(0);
        float[] to = t.centre(1);
        touch(t.root(), MotionEvent.ACTION_DOWN, from[0], from[1]);
        // 800 ms of idle time runs past the platform's default 500 ms long-press timeout, which is
        // what shows the floating swap image.
        idle(800);
        View floating = t.editor.findViewById(AppResources.Ids.swap_temp_image);
        assertEquals(View.VISIBLE, floating.getVisibility());
        touch(t.root(), MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(t.root(), MotionEvent.ACTION_UP, to[0], to[1]);
        assertEquals(View.GONE, floating.getVisibility());
        List<ProjectState> photos = EditorManager.getInstance().getPhotos();
        // After the swap green is first and red second in EditorManager's list.
        assertEquals(green.getPath(), photos.get(0).name);
        assertEquals(red.getPath(), photos.get(1).name);

        // a later long-press drag let go in the gap, over no cell, changes no places
        float[] third = t.centre(2);
        touch(t.root(), MotionEvent.ACTION_DOWN, third[0], third[1]);
        idle(800);
        touch(t.root(), MotionEvent.ACTION_MOVE, third[0], gap);
        touch(t.root(), MotionEvent.ACTION_UP, third[0], gap);
        assertEquals(View.GONE, floating.getVisibility());
        assertEquals(red.getPath(), photos.get(1).name);
        assertEquals(blue.getPath(), photos.get(2).name);
        // The dragged cell's drawDisabled flag must be cleared again after a drop over no cell.
        assertFalse(t.cell(2).drawDisabled);
    }

    @Test
    public void gridSwapButtonThenTapSwapsThePhotos() {
        t = EditorTesting.open(2, red, green, blue);
        // the page's swap button marks the open cell, then a tap picks the other one
        t.tapCell(0);
        // Page item 1 is the swap button; the next tapped cell, 2, trades photos with the open
        // cell 0, so blue and red change places.
        t.pageItem(1);
        t.tapCell(2);
        List<ProjectState> photos = EditorManager.getInstance().getPhotos();
        assertEquals(blue.getPath(), photos.get(0).name);
        assertEquals(red.getPath(), photos.get(2).name);
    }

    @Test
    public void gridDeleteReloadsWithOneCellFewerAndReplaceGoesToTheGallery() {
        t = EditorTesting.open(2, red, green, blue);
        t.tapCell(1);
        t.pageItem(10);
        // Page item 10 deleted the open cell 1 (green); the wait lasts until the third cell is
        // gone and both remaining cells have bitmaps, so the checks see the reloaded grid.
        waitFor(() -> t.loaded() && t.cell(2) == null && t.cell(1) != null
                && t.cell(0).getBaseBitmap() != null && t.cell(1).getBaseBitmap() != null);
        assertEquals(2, EditorManager.getInstance().getPhotos().size());
        assertEquals(blue.getPath(), EditorManager.getInstance().getPhotos().get(1).name);

        // replace: the cell's photo is marked pending and the gallery opens in mode 5
        t.tapCell(0);
        t.pageItem(2);
        // The replaced photo stays in the list, marked pending, for the gallery to fill.
        assertTrue(EditorManager.getInstance().getPhotos().get(0).pending);
        assertEquals(5, EditorManager.getInstance().getEditMode());
        assertGalleryStarted();
    }

    @Test
    public void gridAddOpensTheGalleryUnlessFifteenPhotosAreIn() {
        t = EditorTesting.open(2, red, green);
        List<ProjectState> photos = EditorManager.getInstance().getPhotos();
        // The list from getPhotos is filled in place to 15 entries, and the test relies on the
        // editor counting this same list when menu 2583 is clicked.
        while (photos.size() < 15) {
            photos.add(new ProjectState(blue.getPath()));
        }
        t.menu(2583);
        assertEquals(t.editor.getString(AppResources.StringRes.grid_max, "15"),
                ShadowToast.getTextOfLatestToast());
        // At the limit only the grid_max toast, formatted with "15", appears and no activity
        // starts.
        assertNull(shadowOf(t.editor).getNextStartedActivity());

        // Dropping index 14 leaves 14 photos, one under the limit, so the same menu item sets edit
        // mode 6 and opens the gallery.
        photos.remove(14);
        t.menu(2583);
        assertEquals(6, EditorManager.getInstance().getEditMode());
        assertGalleryStarted();
    }

    // ---------------------------------------------------------------- scrapbook

    @Test
    public void scrapbookShowsFramesThatMoveAndDelete() {
        t = EditorTesting.open(3, red, green, blue);
        ItemCanvas canvas = t.canvas();
        // The wait covers both the frame count and the third frame's bitmap before any frame is
        // checked.
        waitFor(() -> canvas.getPicItems().size() == 3
                && ((FrameOverlayItem) canvas.getPicItems().get(2)).bitmap != null);
        for (OverlayItem item : canvas.getPicItems()) {
            FrameOverlayItem frame = (FrameOverlayItem) item;
            assertNotNull(frame.bitmap);
            // Each frame is tagged with the current path of its edit state.
            assertEquals(frame.editState.getCurrentPath(), frame.tag);
        }
        // Drawn once so the centre and corner points read below come from a drawn frame.
        draw(canvas);
        FrameOverlayItem frame = (FrameOverlayItem) canvas.getPicItems().get(0);
        float[] c = frame.getCenter();

        // a drag on the frame moves it
        float before = frame.offsetX;
        drag(canvas, c[0], c[1], c[0] + 40, c[1] + 10);
        // Only more than 20 px of the 40 px drag is required.
        assertTrue(frame.offsetX > before + 20);

        // selected, it shows its delete icon at its first corner; a tap there removes the photo
        touch(canvas, MotionEvent.ACTION_DOWN, frame.getCenter()[0], frame.getCenter()[1]);
        draw(canvas);
        assertTrue(frame.showOutline);
        // mappedPoints[0] and [1] are the x and y of the first corner, where the delete icon sits.
        tap(canvas, frame.mappedPoints[0], frame.mappedPoints[1]);
        assertEquals(2, canvas.getPicItems().size());
        // Deleting the frame also removes its photo from EditorManager's list, 3 down to 2.
        assertEquals(2, EditorManager.getInstance().getPhotos().size());
        assertFalse(canvas.getPicItems().contains(frame));
    }

    // ---------------------------------------------------------------- commit / cancel

    @Test
    public void cancelRevertsABorderChangeAndDoneKeepsIt() {
        t = EditorTesting.open(2, red, green);
        StrokeState state = EditorManager.getInstance().getStrokeState();
        float gap = state.innerBorder;
        t.menu(4010);
        // Picking border preset 4 changes innerBorder at once, before any commit.
        t.view(4010, AppResources.Ids.border_index_4).performClick();
        assertNotEquals(gap, state.innerBorder, 0f);
        t.cancel();
        // Cancel restores the value held on entry, and neither the 4010 nor the 2613 fragment
        // stays.
        assertEquals(gap, state.innerBorder, 0f);
        assertNull(t.editor.findFragment("4010"));
        assertNull(t.editor.findFragment("2613"));

        // the main menu is back
        t.menu(4010);
        t.view(4010, AppResources.Ids.border_index_4).performClick();
        float preset = state.innerBorder;
        t.done();
        // The value read right after the click must survive Done.
        assertEquals(preset, state.innerBorder, 0f);
        assertNull(t.editor.findFragment("2613"));
    }

    // ---------------------------------------------------------------- back

    @Test
    public void backClosesThePanelThenAsksBeforeDiscardingChanges() {
        t = EditorTesting.open(1, red);
        t.menu(164);
        assertNotNull(t.editor.findFragment("2613"));
        t.back();
        // Nothing was changed, so the first back only closes the 2613 fragment and shows no
        // dialog.
        assertNull(t.editor.findFragment("2613"));
        assertNull(ShadowDialog.getLatestDialog());

        // Setting offsetX directly marks the cell as changed without a gesture, so the next back
        // asks first.
        t.cell(0).editData.offsetX = 30;
        t.back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(10) lets the work posted by the button click run before the checks.
        idle(10);
        assertFalse(t.editor.isFinishing());
        assertNull(shadowOf(t.editor).getNextStartedActivity());

        t.back();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle(10);
        // The positive button discards the change, starts the gallery and finishes the editor.
        assertGalleryStarted();
        assertTrue(t.editor.isFinishing());
    }

    @Test
    public void backWithoutChangesLeavesAtOnceEvenForAGrid() {
        t = EditorTesting.open(2, red, green, blue);
        t.back();
        // A grid of three unedited photos leaves without a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertGalleryStarted();
        assertTrue(t.editor.isFinishing());
    }

    // ---------------------------------------------------------------- errors

    @Test
    public void aSaveWithNoFolderToWriteToShowsTheStorageError() throws Exception {
        t = EditorTesting.open(1, red);
        // a file where the save folder should be
        File folder = new File(ImageSaver.getSaveDirectory(t.editor));
        // An empty file takes the save folder's path so the save cannot write there; delete must
        // succeed, which needs the folder to be empty.
        assertTrue(folder.delete() && folder.createNewFile());
        t.editor.findViewById(AppResources.Ids.saveId).performClick();
        // Waiting on loaded as well as the toast lets the save finish before the checks.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && t.loaded());
        assertTrue(ShadowToast.showedToast(t.editor.getString(AppResources.StringRes.error_no_storage_path)));
        assertNull(shadowOf(t.editor).getNextStartedActivity());
    }

    @Test
    public void aPhotoThatCannotBeReadShowsTheLoadError() {
        // gone.jpg sits next to red.jpg but is never written, so reading it fails.
        t = EditorTesting.start(1, new ProjectState(new File(red.getParentFile(), "gone.jpg").getPath()));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(t.editor.getString(AppResources.StringRes.error_no_memory),
                ShadowToast.getTextOfLatestToast());
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, t.editor.findViewById(AppResources.Ids.progressbar).getVisibility());
    }

    private void assertGalleryStarted() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next start.
        Intent next = shadowOf(t.editor).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
    }
}

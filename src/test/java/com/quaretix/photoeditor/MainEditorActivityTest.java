package com.quaretix.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.layout2.LayoutCache;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.panels.PanelSwitcher;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The editor screen as the gallery opens it: one photo, a grid and a scrapbook. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainEditorActivityTest {

    private File red;
    private File green;
    private File blue;
    private MainEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        EditorManager.releaseAll();
        CallbackHub.releaseInstance();
        TestSupport.setStatic(LayoutCache.class, "instance", null);
        FilterState.pendingLabel = null;
        red = TestSupport.writePhoto("Editor", "red.jpg", 400, 300, Color.RED, false);
        green = TestSupport.writePhoto("Editor", "green.jpg", 300, 400, Color.GREEN, false);
        blue = TestSupport.writePhoto("Editor", "blue.jpg", 300, 300, Color.BLUE, true);
    }

    // ---------------------------------------------------------------- job 1: one photo

    @Test
    public void onePhotoFillsTheCanvasAndPansZoomsAndFits() {
        open(1, red);
        ViewGroup root = root();
        ImageEditView photo = cell(0);
        assertNotNull(photo.getBaseBitmap());
        // the single photo keeps its own 4:3 shape and fills the canvas width
        View lgt = root.findViewWithTag("lgt");
        assertEquals(4f / 3f, (float) lgt.getWidth() / lgt.getHeight(), 0.05f);
        View main = editor.findViewById(AppResources.Ids.layoutMain);
        assertTrue(root.getWidth() > main.getWidth() * 0.9f);

        // one-finger pan moves the photo and shows the fit button
        float cx = root.getWidth() / 2f, cy = root.getHeight() / 2f;
        touch(root, MotionEvent.ACTION_DOWN, cx, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx + 5, cy);
        touch(root, MotionEvent.ACTION_MOVE, cx + 45, cy + 20);
        // the release keeps the offset the last frame drew
        draw(root);
        touch(root, MotionEvent.ACTION_UP, cx + 45, cy + 20);
        assertEquals(40f, photo.editData.offsetX, 1f);
        View fit = editor.findViewById(AppResources.Ids.layout_edit_fit);
        assertEquals(View.VISIBLE, fit.getVisibility());

        // two fingers spreading from 60 to 90 px scale the photo by 1.5; when the second finger
        // lifts, the first one pans on from where it is (30 px back) instead of jumping
        pinch(root, cx, cy, 60, 90);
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
        tap(root, cx, cy);
        tap(root, cx, cy);
        assertNotEquals(quality, photo.editData.quality);
    }

    // ---------------------------------------------------------------- job 2: grid

    @Test
    public void gridFillsItsCellsOpensACellAndSwapsByLongPress() {
        open(2, red, green, blue);
        ViewGroup root = root();
        for (int i = 0; i < 3; i++) {
            assertNotNull(cell(i).getBaseBitmap());
        }
        // a tap on a cell opens its page with the edge handles
        tap(root, centreX(0), centreY(0));
        assertNotNull(editor.findFragment("4011"));
        assertTrue(cell(0).inEdit);

        // long-press cell 0, drag it onto cell 1 and let go: the two photos change places
        touch(root, MotionEvent.ACTION_DOWN, centreX(0), centreY(0));
        idle(800);
        View floating = editor.findViewById(AppResources.Ids.swap_temp_image);
        assertEquals(View.VISIBLE, floating.getVisibility());
        touch(root, MotionEvent.ACTION_MOVE, centreX(1), centreY(1));
        touch(root, MotionEvent.ACTION_UP, centreX(1), centreY(1));
        assertEquals(View.GONE, floating.getVisibility());
        List<ProjectState> photos = EditorManager.getInstance().getFilters();
        assertEquals(green.getPath(), photos.get(0).name);
        assertEquals(red.getPath(), photos.get(1).name);
    }

    @Test
    public void gridSwapButtonThenTapSwapsThePhotos() {
        open(2, red, green, blue);
        tap(root(), centreX(0), centreY(0));
        // the page's swap button marks the open cell, then a tap picks the other one
        CallbackHub.getInstance().getEditorListener().toggleEditorItem(cell(0), true);
        tap(root(), centreX(2), centreY(2));
        List<ProjectState> photos = EditorManager.getInstance().getFilters();
        assertEquals(blue.getPath(), photos.get(0).name);
        assertEquals(red.getPath(), photos.get(2).name);
    }

    @Test
    public void gridDeleteReloadsWithOneCellFewerAndReplaceAndAddGoToTheGallery() {
        open(2, red, green, blue);
        ProjectState middle = EditorManager.getInstance().getFilters().get(1);
        CallbackHub.getInstance().getEditorListener().attachEditor(middle);
        waitFor(() -> root() != null && cell(1) != null && cell(1).getBaseBitmap() != null
                && cell(2) == null);
        assertEquals(2, EditorManager.getInstance().getFilters().size());

        // replace: the cell's photo is marked pending and the gallery opens in mode 5
        CallbackHub.getInstance().getEditorListener().onEditorItem(cell(1), 2);
        assertTrue(EditorManager.getInstance().getFilters().get(1).pending);
        assertEquals(5, EditorManager.getInstance().getEditMode());
        assertGalleryStarted();
    }

    @Test
    public void gridAddOpensTheGalleryUnlessFifteenPhotosAreIn() {
        open(2, red, green);
        List<ProjectState> photos = EditorManager.getInstance().getFilters();
        while (photos.size() < 15) {
            photos.add(new ProjectState(blue.getPath()));
        }
        CallbackHub.getInstance().getEditorListener().setEditorMode(2);
        assertEquals(editor.getString(AppResources.StringRes.grid_max, "15"),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        photos.remove(14);
        CallbackHub.getInstance().getEditorListener().setEditorMode(2);
        assertEquals(6, EditorManager.getInstance().getEditMode());
        assertGalleryStarted();
    }

    // ---------------------------------------------------------------- job 3: scrapbook

    @Test
    public void scrapbookShowsFramesThatMoveAndDelete() {
        open(3, red, green, blue);
        ItemCanvas canvas = (ItemCanvas) root().findViewWithTag("decv");
        waitFor(() -> canvas.getPicItems().size() == 3
                && ((FrameOverlayItem) canvas.getPicItems().get(2)).bitmap != null);
        for (OverlayItem item : canvas.getPicItems()) {
            FrameOverlayItem frame = (FrameOverlayItem) item;
            assertNotNull(frame.bitmap);
            assertEquals(frame.editState.getCurrentPath(), frame.tag);
        }
        draw(canvas);
        FrameOverlayItem frame = (FrameOverlayItem) canvas.getPicItems().get(0);
        float[] c = frame.getCenter();

        // a drag on the frame moves it
        float before = frame.offsetX;
        touch(canvas, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, c[0] + 10, c[1]);
        touch(canvas, MotionEvent.ACTION_MOVE, c[0] + 40, c[1] + 10);
        touch(canvas, MotionEvent.ACTION_UP, c[0] + 40, c[1] + 10);
        assertTrue(frame.offsetX > before + 20);

        // selected, it shows its delete icon at its first corner; a tap there removes the photo
        touch(canvas, MotionEvent.ACTION_DOWN, frame.getCenter()[0], frame.getCenter()[1]);
        draw(canvas);
        assertTrue(frame.showOutline);
        float[] corner = {frame.mappedPoints[0], frame.mappedPoints[1]};
        touch(canvas, MotionEvent.ACTION_DOWN, corner[0], corner[1]);
        touch(canvas, MotionEvent.ACTION_UP, corner[0], corner[1]);
        assertEquals(2, canvas.getPicItems().size());
        assertEquals(2, EditorManager.getInstance().getFilters().size());
        assertFalse(canvas.getPicItems().contains(frame));
    }

    // ---------------------------------------------------------------- job 4: commit / cancel

    @Test
    public void cancelRevertsABorderChangeAndDoneKeepsIt() {
        open(2, red, green);
        float gap = EditorManager.getInstance().getFilterState().shadowX;
        PanelSwitcher.openPanel(4010, editor);
        idle(10);
        CallbackHub.getInstance().getTransformListener().setScaleX(gap + 2);
        CallbackHub.getInstance().getTransformListener().resetTransform();
        pressBack();
        assertEquals(gap, EditorManager.getInstance().getFilterState().shadowX, 0f);
        assertNull(editor.findFragment("2613"));

        PanelSwitcher.openPanel(4010, editor);
        idle(10);
        CallbackHub.getInstance().getTransformListener().setScaleX(gap + 2);
        editor.findFragment("2613").getView().findViewById(AppResources.Ids.edit_done).performClick();
        idle(10);
        assertEquals(gap + 2, EditorManager.getInstance().getFilterState().shadowX, 0f);
        assertNull(editor.findFragment("2613"));
    }

    // ---------------------------------------------------------------- job 5: back

    @Test
    public void backClosesThePanelThenAsksBeforeDiscardingChanges() {
        open(1, red);
        PanelSwitcher.openPanel(164, editor);
        idle(10);
        assertNotNull(editor.findFragment("2613"));
        pressBack();
        assertNull(editor.findFragment("2613"));
        assertNull(ShadowDialog.getLatestDialog());

        cell(0).editData.offsetX = 30;
        pressBack();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        pressBack();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle(10);
        assertGalleryStarted();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backWithoutChangesLeavesAtOnceEvenForAGrid() {
        open(2, red, green, blue);
        pressBack();
        assertNull(ShadowDialog.getLatestDialog());
        assertGalleryStarted();
        assertTrue(editor.isFinishing());
    }

    // ---------------------------------------------------------------- job 6: errors

    @Test
    public void errorsFromSavingAndLoadingShowTheirToasts() {
        open(1, red);
        int[] codes = {9, 10, 11, 12};
        int[] texts = {AppResources.StringRes.error_no_storage_path,
                AppResources.StringRes.error_no_enough_storage,
                AppResources.StringRes.error_no_memory, AppResources.StringRes.error_io};
        for (int i = 0; i < codes.length; i++) {
            CallbackHub.getInstance().getCommonListener().postMessage(codes[i]);
            idle(10);
            assertEquals(editor.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPhotoThatCannotBeReadShowsTheLoadError() {
        start(1, new ProjectState(new File(red.getParentFile(), "gone.jpg").getPath()));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(AppResources.StringRes.error_no_memory),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(AppResources.Ids.progressbar).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Picks the photos as the gallery does and lets it start the editor; waits for the canvas. */
    private void open(int mode, File... files) {
        List<ProjectState> photos = new ArrayList<>();
        for (File f : files) {
            photos.add(new ProjectState(f.getPath()));
        }
        start(mode, photos.toArray(new ProjectState[0]));
        waitFor(() -> editor.findFragment("2624") != null && root() != null
                && (mode == 3 || cell(files.length - 1) != null));
        if (mode != 3) {
            waitFor(() -> cell(files.length - 1).getBaseBitmap() != null);
        }
    }

    private void start(int mode, ProjectState... photos) {
        List<ProjectState> list = new ArrayList<>();
        for (ProjectState p : photos) {
            list.add(p);
        }
        EditorManager.getInstance().setEditMode(mode);
        EditorManager.getInstance().setFilters(list);
        EditorManager.getInstance().setBusy(true);
        Activity gallery = Robolectric.buildActivity(Activity.class).create().get();
        MainEditorActivity.launchEditorWithLabel(gallery, null, -1, false,
                GalleryActivity.class.getName());
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();
    }

    private ViewGroup root() {
        ViewGroup main = editor.findViewById(AppResources.Ids.layoutMain);
        return main.findViewWithTag("ll");
    }

    private ImageEditView cell(int index) {
        ViewGroup root = root();
        View lgt = root == null ? null : root.findViewWithTag("lgt");
        return lgt == null ? null : (ImageEditView) lgt.findViewById(index);
    }

    private float centreX(int index) {
        View v = cell(index);
        return ((View) v.getParent()).getLeft() + v.getLeft() + v.getWidth() / 2f;
    }

    private float centreY(int index) {
        View v = cell(index);
        return ((View) v.getParent()).getTop() + v.getTop() + v.getHeight() / 2f;
    }

    private void assertGalleryStarted() {
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
    }

    private void pressBack() {
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    private static void draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(1);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Two fingers around (cx, cy) spread from span `from` to span `to`; the first pans on. */
    private static void pinch(View view, float cx, float cy, float from, float to) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, cx - from / 2, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx - from / 2, cy);
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), cx, cy, from));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, cx, cy, from));
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, cx, cy, to));
        // the second finger lifts first, then the first one moves on alone by 30 px
        view.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_UP | (1 << 8), cx, cy, to));
        touch(view, MotionEvent.ACTION_MOVE, cx - to / 2, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx - to / 2 - 30, cy);
        draw(view);
        touch(view, MotionEvent.ACTION_UP, cx - to / 2 - 30, cy);
    }

    private static MotionEvent twoFingers(long time, int action, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            idle(16);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

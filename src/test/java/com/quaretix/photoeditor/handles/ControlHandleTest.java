package com.quaretix.photoeditor.handles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.layout2.LayoutCache;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The edge handles of a selected grid cell move the whole grid line. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControlHandleTest {

    private MainEditorActivity editor;

    @Test
    public void draggingACellsTopHandleMovesTheWholeLineAcrossTheGrid() throws Exception {
        TestSupport.start();
        EditorManager.releaseAll();
        CallbackHub.releaseInstance();
        TestSupport.setStatic(LayoutCache.class, "instance", null);
        FilterState.pendingLabel = null;
        // three photos: one across the top, two side by side below the line at 50 %
        List<ProjectState> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File f = TestSupport.writePhoto("Grid", name, 300, 300, Color.GRAY, false);
            photos.add(new ProjectState(f.getPath()));
        }
        open(photos);
        int top = cell(0).getHeight();
        int left = cell(1).getHeight();
        int right = cell(2).getHeight();
        assertEquals(left, right);

        // the bottom-left cell selected, its top handle sits on the line; drag it up by 40 px
        View lgt = root().findViewWithTag("lgt");
        float x = lgt.getLeft() + cell(1).getLeft() + cell(1).getWidth() / 2f;
        float y = lgt.getTop() + cell(1).getTop();
        float cy = lgt.getTop() + cell(1).getTop() + cell(1).getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, cy);
        touch(MotionEvent.ACTION_UP, x, cy);
        idle(50);
        View canvas = root().findViewWithTag("decv");
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x, y - 20);
        touch(canvas, MotionEvent.ACTION_MOVE, x, y - 40);
        touch(canvas, MotionEvent.ACTION_UP, x, y - 40);
        idle(50);

        // the top cell lost 40 px, and both cells below gained them, not just the one selected
        assertEquals(top - 40, cell(0).getHeight(), 2);
        assertEquals(left + 40, cell(1).getHeight(), 2);
        assertEquals(right + 40, cell(2).getHeight(), 2);
        assertEquals(cell(1).getTop(), cell(2).getTop());

        // a drag that would squeeze the top cell to nothing stops at its smallest size
        y = lgt.getTop() + cell(1).getTop();
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x, 2);
        touch(canvas, MotionEvent.ACTION_UP, x, 2);
        idle(50);
        assertTrue(cell(0).getHeight() > 0);
        assertEquals(cell(1).getTop(), cell(2).getTop());
    }

    private void open(List<ProjectState> photos) {
        EditorManager.getInstance().setEditMode(2);
        EditorManager.getInstance().setFilters(photos);
        EditorManager.getInstance().setBusy(true);
        Activity gallery = Robolectric.buildActivity(Activity.class).create().get();
        MainEditorActivity.launchEditorWithLabel(gallery, null, -1, false, GalleryActivity.class.getName());
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();
        waitFor(() -> root() != null && cell(2) != null && cell(2).getBaseBitmap() != null
                && editor.findFragment("2624") != null);
    }

    private ViewGroup root() {
        ViewGroup main = editor.findViewById(AppResources.Ids.layoutMain);
        return main.findViewWithTag("ll");
    }

    private ImageEditView cell(int index) {
        View lgt = root() == null ? null : root().findViewWithTag("lgt");
        return lgt == null ? null : (ImageEditView) lgt.findViewById(index);
    }

    private void touch(int action, float x, float y) {
        touch(root(), action, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(16);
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

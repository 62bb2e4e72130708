package com.quaretix.photoeditor.panel;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.TestSupport;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.doodle.DoodleEngine;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.layout2.LayoutCache;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The editor as the gallery opens it, and its panels as the bottom menu opens them. */
final class PanelTesting {

    MainEditorActivity editor;

    /** Fresh singletons; call before writing photos. */
    static void reset() {
        TestSupport.start();
        EditorManager.releaseAll();
        CallbackHub.releaseInstance();
        TestSupport.setStatic(LayoutCache.class, "instance", null);
        FilterState.pendingLabel = null;
        DoodleEngine.destroy();
    }

    /** A w x h photo: black left half, the colour on the right. */
    static File photo(String name, int w, int h, int color) throws Exception {
        return TestSupport.writePhoto("Panels", name, w, h, color, true);
    }

    /** Picks the photos as the gallery does (mode 1 one photo, 2 grid, 3 scrapbook), waits. */
    PanelTesting open(int mode, File... files) {
        List<ProjectState> photos = new ArrayList<>();
        for (File f : files) {
            photos.add(new ProjectState(f.getPath()));
        }
        EditorManager.getInstance().setEditMode(mode);
        EditorManager.getInstance().setFilters(photos);
        EditorManager.getInstance().setBusy(true);
        Activity gallery = Robolectric.buildActivity(Activity.class).create().get();
        MainEditorActivity.launchEditorWithLabel(gallery, null, -1, false,
                GalleryActivity.class.getName());
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        editor = Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get();
        waitFor(() -> editor.findFragment("2624") != null && root() != null
                && (mode == 3 || (cell(files.length - 1) != null
                && cell(files.length - 1).getBaseBitmap() != null)));
        return this;
    }

    ViewGroup root() {
        ViewGroup main = editor.findViewById(AppResources.Ids.layoutMain);
        return main.findViewWithTag("ll");
    }

    ImageEditView cell(int index) {
        ViewGroup root = root();
        View lgt = root == null ? null : root.findViewWithTag("lgt");
        return lgt == null ? null : (ImageEditView) lgt.findViewById(index);
    }

    /** Taps the bottom menu's item for the feature, as the user opens a tool. */
    void menu(int featureId) {
        Fragment page = editor.findFragment("161");
        if (page == null) page = editor.findFragment("4011");
        assertNotNull("no bottom menu", page);
        View item = page.getView().findViewWithTag(featureId);
        assertNotNull("no menu item " + featureId, item);
        item.performClick();
        idle(50);
    }

    /** Taps the open cell's page menu item (ListPage codes: 4 filter, 12 adjust, 9 crop...). */
    void pageItem(int code) {
        Fragment page = editor.findFragment("4011");
        assertNotNull("no cell page", page);
        View item = page.getView().findViewWithTag(code);
        assertNotNull("no page item " + code, item);
        item.performClick();
        idle(50);
    }

    /** The view of the done/cancel bar's child panel with the tag. */
    View editorBar(int childTag) {
        Fragment bar = editor.findFragment("2613");
        assertNotNull("no done/cancel bar", bar);
        Fragment child = bar.getChildFragmentManager().findFragmentByTag(String.valueOf(childTag));
        assertNotNull("no bar child " + childTag, child);
        return child.getView();
    }

    /** A tap on the cell's centre, which opens its page. */
    static void tapCell(PanelTesting t, int index) {
        View v = t.cell(index);
        float x = ((View) v.getParent()).getLeft() + v.getLeft() + v.getWidth() / 2f;
        float y = ((View) v.getParent()).getTop() + v.getTop() + v.getHeight() / 2f;
        touch(t.root(), MotionEvent.ACTION_DOWN, x, y);
        touch(t.root(), MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    static void draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T panel(int featureId) {
        T panel = (T) editor.findFragment(String.valueOf(featureId));
        assertNotNull("panel " + featureId + " not shown", panel);
        return panel;
    }

    View view(int featureId, int id) {
        View v = panel(featureId).getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    void done() {
        bar(AppResources.Ids.edit_done);
    }

    void cancel() {
        bar(AppResources.Ids.edit_cancel);
    }

    private void bar(int id) {
        Fragment bar = editor.findFragment("2613");
        assertNotNull("no done/cancel bar", bar);
        bar.getView().findViewById(id).performClick();
        idle(50);
    }

    /** Clicks the strip item at the adapter position, scrolling it into view first. */
    static void clickItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " not laid out", holder);
        holder.itemView.performClick();
        idle(50);
    }

    /** Drags the bar's thumb to the value and lets go, as a finger does. */
    static void slide(BubbleSeekBar bar, float min, float max, float value) {
        float touch = 20 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + touch;
        float right = bar.getWidth() - bar.getPaddingRight() - touch;
        float x = left + (right - left) * (value - min) / (max - min);
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(1);
    }

    /** The colour at (fx, fy) of the bitmap, as fractions of its size. */
    static int pixel(Bitmap bitmap, float fx, float fy) {
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    /** Sum of the channel differences of two colours. */
    static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** The colour at (fx, fy) of the cell's shown bitmap, once no filter render is running. */
    int shown(int cell, float fx, float fy) {
        settle();
        return pixel(cell(cell).getBaseBitmap(), fx, fy);
    }

    /** A copy of the cell's shown bitmap, once no filter render is running. */
    Bitmap shownCopy(int cell) {
        settle();
        return cell(cell).getBaseBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Waits until the colour at the cell's right half differs from before; returns it. */
    int waitForChange(int cell, int before) {
        waitFor(() -> distance(shown(cell, 0.75f, 0.5f), before) > 12);
        return shown(cell, 0.75f, 0.5f);
    }

    /**
     * Lets the filter thread finish what it was given (it recycles the shown bitmap when it
     * starts a render) and the main thread show the result, so pixels can be read safely.
     */
    static void settle() {
        CountDownLatch latch = new CountDownLatch(1);
        FilterState.filterExecutor.scheduleDirect(latch::countDown);
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(20);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitFor(BooleanSupplier condition) {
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

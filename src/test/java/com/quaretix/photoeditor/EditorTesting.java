/*
 * Drives MainEditorActivity under Robolectric the way the gallery does. EditorManager is loaded
 * with the mode and photos, launchEditorWithLabel is called on a plain host activity, and the
 * intent it starts builds the editor. The other methods find fragments by tag strings and views by
 * tags or ids, then press them with performClick or key events. They idle the main looper so the
 * result settles before the test checks it. Methods that assert fail the test at once when the
 * fragment or view they need is absent. root, cell and canvas return null instead, which the waits
 * in open and loaded rely on.
 */
package com.quaretix.photoeditor;

import static com.quaretix.TestSupport.idle;
import static com.quaretix.TestSupport.tap;
import static com.quaretix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;

/** The editor as the gallery opens it on the test's photos; its canvas, menus and panels. */
public final class EditorTesting {

    public final MainEditorActivity editor;

    private EditorTesting(MainEditorActivity editor) {
        this.editor = editor;
    }

    /** Picks the photos as the gallery does (mode 1 one photo, 2 grid, 3 scrapbook); waits. */
    public static EditorTesting open(int mode, File... files) {
        ProjectState[] photos = new ProjectState[files.length];
        for (int i = 0; i < files.length; i++) {
            photos[i] = new ProjectState(files[i].getPath());
        }
        EditorTesting t = start(mode, photos);
        int last = files.length - 1;
        // Mode 3 waits only for the editor to load. Other modes also wait for the last cell's
        // photo, found by id files.length - 1, so with three files the wait ends once cell 2 has
        // its base bitmap.
        waitFor(() -> t.loaded() && (mode == 3
                || (t.cell(last) != null && t.cell(last).getBaseBitmap() != null)));
        return t;
    }

    /** Lets the gallery start the editor on the photos, without waiting for them to load. */
    public static EditorTesting start(int mode, ProjectState... photos) {
        // The mode, photos and busy flag go into EditorManager before launch; the editor is built
        // only after they are set.
        EditorManager.getInstance().setEditMode(mode);
        EditorManager.getInstance().setPhotos(new ArrayList<>(Arrays.asList(photos)));
        EditorManager.getInstance().setBusy(true);
        Activity gallery = Robolectric.buildActivity(Activity.class).create().get();
        MainEditorActivity.launchEditorWithLabel(gallery, null, -1, false,
                GalleryActivity.class.getName());
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        return new EditorTesting(Robolectric.buildActivity(MainEditorActivity.class, intent).setup().get());
    }

    /** The top bar, the edit area and its item canvas are there and nothing is loading. */
    public boolean loaded() {
        // All three must hold: the fragment tagged "2624" exists, the item canvas is found, and
        // the progressbar view is not visible.
        return editor.findFragment("2624") != null && canvas() != null
                && editor.findViewById(AppResources.Ids.progressbar).getVisibility() != View.VISIBLE;
    }

    /** The edit area. */
    public ViewGroup root() {
        ViewGroup main = editor.findViewById(AppResources.Ids.layoutMain);
        return main.findViewWithTag("ll");
    }

    public ImageEditView cell(int index) {
        ViewGroup root = root();
        View lgt = root == null ? null : root.findViewWithTag("lgt");
        // A cell's view id equals its index inside the view tagged "lgt".
        return lgt == null ? null : (ImageEditView) lgt.findViewById(index);
    }

    /** The canvas of stickers, texts and scrapbook frames over the photos. */
    public ItemCanvas canvas() {
        ViewGroup root = root();
        return root == null ? null : (ItemCanvas) root.findViewWithTag("decv");
    }

    /** The cell's centre in the edit area. */
    public float[] centre(int index) {
        View v = cell(index);
        View lgt = (View) v.getParent();
        // Cell positions are relative to their parent, so the parent's offset is added: parent
        // left 10, cell left 100 and width 200 give x = 10 + 100 + 100 = 210.
        return new float[]{lgt.getLeft() + v.getLeft() + v.getWidth() / 2f,
                lgt.getTop() + v.getTop() + v.getHeight() / 2f};
    }

    /** A tap on the cell's centre, which opens its page. */
    public void tapCell(int index) {
        float[] c = centre(index);
        // The touch goes to the root view, which passes it down as normal dispatch does.
        tap(root(), c[0], c[1]);
    }

    /** Taps the bottom menu's (or the open cell page's) item for the feature. */
    public void menu(int featureId) {
        Fragment page = editor.findFragment("161");
        // The fragment tagged "161" is tried first, and "4011" only when it is absent.
        if (page == null) page = editor.findFragment("4011");
        assertNotNull("no bottom menu", page);
        // findViewWithTag compares with equals, so the item's tag must be an Integer of that
        // value, not a String.
        click(page.getView().findViewWithTag(featureId));
    }

    /** Taps the open cell's page item (ListPage codes: 1 swap, 2 replace, 4 filter, 10 delete...). */
    public void pageItem(int code) {
        Fragment page = editor.findFragment("4011");
        assertNotNull("no cell page", page);
        click(page.getView().findViewWithTag(code));
    }

    /** The view of the done/cancel bar's child panel with the tag. */
    public View editorBar(int childTag) {
        Fragment child = bar().getChildFragmentManager().findFragmentByTag(String.valueOf(childTag));
        assertNotNull("no bar child " + childTag, child);
        return child.getView();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T panel(int featureId) {
        // The cast is unchecked, so a fragment of another type fails with ClassCastException where
        // the caller uses the result, not here.
        T panel = (T) editor.findFragment(String.valueOf(featureId));
        assertNotNull("panel " + featureId + " not shown", panel);
        return panel;
    }

    public View view(int featureId, int id) {
        View v = panel(featureId).getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    public void done() {
        click(bar().getView().findViewById(AppResources.Ids.edit_done));
    }

    public void cancel() {
        click(bar().getView().findViewById(AppResources.Ids.edit_cancel));
    }

    public Fragment bar() {
        return panel(2613);
    }

    public void back() {
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    /** Taps the top bar's save; returns the intent of the save-done screen it starts. */
    public Intent save() {
        click(editor.findViewById(AppResources.Ids.saveId));
        // peekNextStartedActivity leaves the intent queued, so the following line can take it.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        // Fails if the first activity started is not the save-done screen.
        assertEquals(SaveDoneActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Clicks the list item at the adapter position, scrolling it into view first. */
    public static void clickItem(RecyclerView list, int position) {
        // Scrolling and then idling gives the list a layout pass; until then
        // findViewHolderForAdapterPosition may return null.
        list.scrollToPosition(position);
        idle(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " not laid out", holder);
        click(holder.itemView);
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle(50);
    }

    /** Two fingers across (cx, cy), span apart, the line between them turned by angle degrees. */
    public static MotionEvent twoFingers(int action, float cx, float cy, float span, float angle) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        double rad = Math.toRadians(angle);
        for (int i = 0; i < 2; i++) {
            float sign = i == 0 ? -1 : 1;
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // With cx 100, cy 100, span 40 and angle 0, the fingers sit at (80, 100) and (120,
            // 100); at 90 degrees they sit at (100, 80) and (100, 120).
            coords[i].x = cx + sign * (float) (Math.cos(rad) * span / 2);
            coords[i].y = cy + sign * (float) (Math.sin(rad) * span / 2);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count 2, no meta or button state, precision 1 in both axes, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

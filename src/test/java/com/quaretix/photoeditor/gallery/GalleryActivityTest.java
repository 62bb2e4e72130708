/*
 * Robolectric tests for the photo picker. Each test writes photos with set timestamps through
 * GalleryTesting, sets EditorManager's edit mode, then opens GalleryActivity and clicks grid
 * cells, the selected strip, the album drawer and menu items. Results are read from
 * EditorManager's shared photo list and edit mode and from the next started activity. The edit
 * mode decides what a pick does: mode 1 opens the editor on one photo, mode 3 collects several,
 * mode 5 replaces a pending photo and mode 6 adds one.
 */
package com.quaretix.photoeditor.gallery;

import static com.quaretix.TestSupport.idle;
import static com.quaretix.TestSupport.waitFor;
import static com.quaretix.photoeditor.gallery.GalleryTesting.cell;
import static com.quaretix.photoeditor.gallery.GalleryTesting.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.R;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.selfiecamera.app.camera.CameraPreviewActivity;
import com.quaretix.selfiecamera.app.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The photo picker in front of the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryActivityTest {

    /**
     * Base time in milliseconds; the photos get 1000 ms steps after it, which fixes their order in
     * the newest-first recent grid.
     */
    private static final long JAN_2024 = 1705312800000L;

    private GalleryActivity activity;

    @Before
    public void setUp() {
        GalleryTesting.start();
    }

    private RecyclerView open(int editMode, int photos) {
        // The mode is set before the activity is built, and the wait is for the last expected
        // cell, so every photo is bound before any click.
        EditorManager.getInstance().setEditMode(editMode);
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.photo_gallery);
        waitFor(() -> cell(grid, photos - 1) != null);
        return grid;
    }

    private void assertEditorStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainEditorActivity.class.getName(), next.getComponent().getClassName());
    }

    private static List<String> picks() {
        // Names of the photos now in the project, in list order.
        List<String> names = new ArrayList<>();
        for (ProjectState state : EditorManager.getInstance().getPhotos()) {
            names.add(state.name);
        }
        return names;
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // idle(300) lets the back handling finish before the checks.
        idle(300);
    }

    @Test
    public void editModeOnePickOpensTheEditor() throws Exception {
        String a = photo("Camera", "a.jpg", JAN_2024);
        photo("Camera", "b.jpg", JAN_2024 + 1000);
        RecyclerView grid = open(1, 2);
        assertEquals(activity.getString(R.string.recent),
                String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));

        cell(grid, 1).performClick(); // recent is newest first: b, a
        assertEditorStarted();
        assertEquals(a, picks().get(0));
        // Mode 1 keeps exactly the one picked photo.
        assertEquals(1, picks().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrapbookPicksFromAlbumsUnselectsPreviewsAndHandsOver() throws Exception {
        String a = photo("Camera", "a.jpg", JAN_2024);
        String b = photo("Camera", "b.jpg", JAN_2024 + 1000);
        String t = photo("Trip", "t.jpg", JAN_2024 + 2000);
        // Newest first, the grid reads t, b, a.
        RecyclerView grid = open(3, 3);
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.photo_selected_list);

        cell(grid, 2).performClick(); // a
        cell(grid, 1).performClick(); // b
        assertEquals(2, strip.getAdapter().getItemCount());
        waitFor(() -> cell(strip, 0) != null);
        // Strip cell 0 is the earliest selection still held.
        cell(strip, 0).performClick(); // unselects a
        assertEquals(1, strip.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.action_photolibrary);
        RecyclerView albums = (RecyclerView) activity.findViewById(R.id.up_drawer);
        waitFor(() -> cell(albums, 2) != null);
        // The drawer lists Recent, then Trip, then Camera.
        String[] names = {"Recent", "Trip", "Camera"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) cell(albums, i).findViewById(R.id.pictitle)).getText().toString());
        }
        cell(albums, 1).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && cell(grid, 0) != null); // t and the footer
        assertEquals("Trip", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));

        // The preview button opens the GFP fragment; back closes only that fragment and leaves the
        // picker and its selection.
        cell(grid, 0).findViewById(R.id.grid_item_ic_preview_layout).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GFP") != null);
        back();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GFP") == null);

        cell(grid, 0).performClick(); // t
        activity.findViewById(R.id.photo_selected_next).performClick();
        assertEditorStarted();
        List<String> expected = new ArrayList<>();
        expected.add(b);
        expected.add(t);
        // The photos are handed over in selection order, without the unselected a.
        assertEquals(expected, picks());
    }

    @Test
    public void scrapbookRefusesATenthPhoto() throws Exception {
        for (int i = 0; i < 10; i++) {
            photo("Camera", "p" + i + ".jpg", JAN_2024 + i * 1000);
        }
        RecyclerView grid = open(3, 10);
        // Cells beyond the screen are scrolled in and waited for before the click.
        for (int i = 0; i < 10; i++) {
            View photo = cell(grid, i);
            if (photo == null) {
                grid.scrollToPosition(i);
                final int position = i;
                waitFor(() -> cell(grid, position) != null);
                photo = cell(grid, i);
            }
            photo.performClick();
        }
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.photo_selected_list)).getAdapter().getItemCount());
        // The tenth click is refused: nine stay selected and the toast is grid_max formatted with
        // 9.
        assertEquals(activity.getString(R.string.grid_max, 9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replaceAndAddFromTheEditorReturnWithTheChange() throws Exception {
        String a = photo("Camera", "a.jpg", JAN_2024);
        String b = photo("Camera", "b.jpg", JAN_2024 + 1000);
        String c = photo("Camera", "c.jpg", JAN_2024 + 2000);
        ProjectState replaced = new ProjectState(a);
        // a is marked pending as the slot to replace; view mode 2 is the grid the editor returns
        // to.
        replaced.pending = true;
        List<ProjectState> project = new ArrayList<>();
        project.add(replaced);
        project.add(new ProjectState(b));
        EditorManager.getInstance().setPhotos(project);
        EditorManager.getInstance().setViewMode(2);
        RecyclerView grid = open(5, 3);

        // c is newest, so it sits in cell 0 and takes a's place, leaving [c, b] and resetting the
        // edit mode to 2.
        cell(grid, 0).performClick(); // c replaces a
        assertEditorStarted();
        List<String> expected = new ArrayList<>();
        expected.add(c);
        expected.add(b);
        assertEquals(expected, picks());
        assertEquals(2, EditorManager.getInstance().getEditMode());

        grid = open(6, 3);
        // In mode 6 the oldest photo, a in cell 2, is appended to the end.
        cell(grid, 2).performClick(); // a is added
        assertEditorStarted();
        expected.add(a);
        assertEquals(expected, picks());
        assertEquals(2, EditorManager.getInstance().getEditMode());
    }

    @Test
    public void cameraGiftAndBackAndUpThroughTheNameStack() throws Exception {
        photo("Camera", "a.jpg", JAN_2024);
        open(1, 1);

        shadowOf(activity).clickMenuItem(R.id.action_camera);
        assertEquals(CameraPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_gift);
        assertEquals(GiftActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A class name on the stack makes back start that activity and pop the name.
        FilterState.nameStack.add(GalleryAlbumActivity.class.getName());
        back();
        assertEquals(GalleryAlbumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(FilterState.nameStack.isEmpty());

        open(1, 1);
        shadowOf(activity).clickMenuItem(android.R.id.home); // empty stack: home
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithoutPermissionLeavesThroughTheNameStack() {
        // Storage permissions are denied before the activity is built; back still leads to
        // MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        back();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

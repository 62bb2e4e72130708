/*
 * Drives the gallery activity under Robolectric on a fixed 360×640 dp screen. Each test seeds
 * photos and database records through GalleryTesting and the repositories, builds the activity
 * with open(), then acts through clicks, long-presses, raw touch events, menu items and dialog
 * buttons. It checks the grids, the toolbar title, started intents, the favourite and album
 * repositories and the files on disk. Loading, dialogs and deletes finish asynchronously, so steps
 * wait with waitFor or idle. The grid and albumList lookups return null until their fragment has a
 * view, which keeps those waits from throwing. setUp resets all shared state, so no test depends
 * on another's photos or records.
 */
package com.quaretix.photoeditor.gallery;

import static com.quaretix.TestSupport.idle;
import static com.quaretix.TestSupport.touch;
import static com.quaretix.TestSupport.waitFor;
import static com.quaretix.photoeditor.gallery.GalleryTesting.cell;
import static com.quaretix.photoeditor.gallery.GalleryTesting.fragment;
import static com.quaretix.photoeditor.gallery.GalleryTesting.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quaretix.photoeditor.R;
import com.quaretix.photoeditor.database.DataAccess;
import com.quaretix.photoeditor.entity.AlbumRecord;
import com.quaretix.photoeditor.entity.FavRecord;
import com.quaretix.photoeditor.gallery.album2.AlbumFragment;
import com.quaretix.photoeditor.gallery.detail.FavoriteGalleryFragment;
import com.quaretix.photoeditor.gallery.detail.FolderDetailFragment;
import com.quaretix.photoeditor.gallery.detail.MonthDetailFragment;
import com.quaretix.photoeditor.gallery.pager.PhotoPagerAdapter;
import com.quaretix.photoeditor.gallery.preview.PhotoPreviewFragment;
import com.quaretix.selfiecamera.app.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The gallery browser (home's gallery button): photos, albums, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryAlbumActivityTest {

    /**
     * Used only as file modification times: photos stamped JAN_2024 (or a second or two later)
     * share one month group in the photos tab, and MAY_2023 photos form a separate, older group.
     */
    private static final long JAN_2024 = 1705312800000L;
    private static final long MAY_2023 = 1683720000000L;

    /**
     * Set only by open(), so every test must write its photos first and call open() before
     * touching any view.
     */
    private GalleryAlbumActivity activity;

    @Before
    public void setUp() {
        // Resets singletons and registers the empty media index before each test, so photos and
        // records from one test never leak into the next.
        GalleryTesting.start();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its fragments can begin
        // loading straight away.
        activity = Robolectric.buildActivity(GalleryAlbumActivity.class).setup().get();
    }

    private RecyclerView grid(Class<? extends Fragment> page) {
        Fragment fragment = fragment(activity, page);
        // Returns null until a fragment of that class exists with a view, so waitFor conditions
        // can poll this before the page has loaded.
        return fragment == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.pinned_recycler_view);
    }

    private RecyclerView albumList() {
        Fragment fragment = fragment(activity, AlbumFragment.class);
        return fragment == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.albumRecyclerView);
    }

    private String title() {
        // String.valueOf turns a missing title into "null" instead of throwing, so a title
        // assertion fails with a message rather than an exception.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    private void back() {
        // Goes through onKeyDown rather than onBackPressed, so the activity's own back handling
        // runs (leaving selection, closing a folder, finishing). The idle lets the resulting
        // fragment changes settle.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(300);
    }

    /** Long-presses the photo at first and drags the selection on to last. */
    private void select(RecyclerView grid, int first, int last) {
        // The long click starts selection on the first cell. The move and up events then land on
        // the centre of the last cell. getX and getY are relative to the grid, so they are already
        // in the grid's touch coordinates.
        cell(grid, first).performLongClick();
        idle(300);
        View to = cell(grid, last);
        float x = to.getX() + to.getWidth() / 2f;
        float y = to.getY() + to.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_MOVE, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        idle(300);
    }

    /** Presses the positive button of the prompt the delete / favourite runner shows. */
    private void confirm() {
        // Waits until the latest dialog is a showing AlertDialog, so an older or dismissed dialog
        // is never pressed by mistake.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The new-album menu item, then the name typed into its dialog. */
    private void nameAlbum(String name) {
        // Menu items are clicked by their numeric id. The album name is entered in the
        // MaterialDialog's input field and confirmed with its positive action.
        shadowOf(activity).clickMenuItem(17);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(300);
    }

    /**
     * Reads straight from the favourites repository in loadAll order, so checks reflect what was
     * stored, not what a grid shows.
     */
    private static List<String> favourites() {
        List<String> paths = new ArrayList<>();
        for (FavRecord record : DataAccess.getFavRepository().loadAll()) {
            paths.add(record.getPath());
        }
        return paths;
    }

    @Test
    public void photosTabGroupsByMonthTapPreviewsAndDragCloses() throws Exception {
        photo("Camera", "a.jpg", JAN_2024);
        photo("Camera", "b.jpg", JAN_2024 + 1000);
        photo("Trip", "c.jpg", MAY_2023);
        open();
        // The first photo cell in the grid is created only after the adapter has loaded, so
        // waiting for it ensures every row below exists.
        waitFor(() -> cell(grid(MonthDetailFragment.class), 4) != null);

        RecyclerView grid = grid(MonthDetailFragment.class);
        // Rows run newest month first: 1 is a month header, 2 a photo and 3 the footer. So the
        // rows are the 2024-01 header, a and b, the May 2023 header, c, then the footer.
        int[] types = {1, 2, 2, 1, 2, 3};
        assertEquals(types.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], grid.getAdapter().getItemViewType(i));
        }
        assertEquals("2024-01", ((TextView) cell(grid, 0).findViewById(R.id.month_grid_header)).getText().toString());

        // Tapping the second January photo opens the preview on page 1. The pager holds only that
        // month's two photos, plus one extra page when hasPreview is true.
        cell(grid, 2).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FragmentPreviewImage") != null);
        Fragment preview = activity.getSupportFragmentManager().findFragmentByTag("FragmentPreviewImage");
        waitFor(() -> preview.getView() != null);
        ViewPager pager = (ViewPager) preview.getView().findViewById(R.id.photo_preview_pager);
        PhotoPagerAdapter pages = (PhotoPagerAdapter) pager.getAdapter();
        int adCard = ((PhotoPreviewFragment) preview).hasPreview() ? 1 : 0;
        assertEquals(2 + adCard, pages.getCount());
        assertEquals(1, pager.getCurrentItem());

        // Waits for the page to have a height so the touch points fall inside it. The finger first
        // moves 80 px down, then to a 700 px drag in total, and lifting it there closes the
        // preview and removes its fragment.
        waitFor(() -> pages.getPageView(1) != null && pages.getPageView(1).getHeight() > 0);
        DragPhotoView page = pages.getPageView(1);
        touch(page, MotionEvent.ACTION_DOWN, 300, 300);
        touch(page, MotionEvent.ACTION_MOVE, 300, 380);
        touch(page, MotionEvent.ACTION_MOVE, 300, 1000);
        touch(page, MotionEvent.ACTION_UP, 300, 1000);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FragmentPreviewImage") == null);

        // A second tap after closing must bring the preview back; idle lets it finish opening
        // before the test ends.
        cell(grid, 4).performClick(); // opens again, with the same ad card if there is one
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FragmentPreviewImage") != null);
        idle(300);
    }

    @Test
    public void selectionSharesFavouritesAndDeletesAndOtherTabsReload() throws Exception {
        String a = photo("Camera", "a.jpg", JAN_2024);
        String b = photo("Camera", "b.jpg", JAN_2024 + 1000);
        String c = photo("Camera", "c.jpg", JAN_2024 + 2000);
        open();
        // Rows are header, c, b, a and footer (newest first), so cell 3 is the last photo.
        waitFor(() -> cell(grid(MonthDetailFragment.class), 3) != null);
        RecyclerView grid = grid(MonthDetailFragment.class);

        select(grid, 1, 2); // c, b
        // The title shows the number selected over the number of photos while selection is active.
        assertEquals("2/3", title());

        // Sharing starts one chooser that wraps a multi-send of the two selected images as
        // streams.
        shadowOf(activity).clickMenuItem(20);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The favourite action asks first. The wait also requires the "fof" fragment to be gone,
        // so the action has fully finished before the next step.
        shadowOf(activity).clickMenuItem(21);
        confirm();
        waitFor(() -> favourites().size() == 2 && activity.getSupportFragmentManager().findFragmentByTag("fof") == null);
        assertTrue(favourites().contains(b) && favourites().contains(c));

        back(); // leaves selection
        assertEquals(activity.getString(R.string.gallery_photos), title());
        activity.findViewById(R.id.favoriteTab).performClick();
        // The favourites tab has to reload to show the two new favourites; position 2 exists only
        // once both are listed after its header.
        waitFor(() -> cell(grid(FavoriteGalleryFragment.class), 2) != null);

        activity.findViewById(R.id.photoTab).performClick();
        idle(300);
        // The grid captured earlier is still the photos tab's view, so selecting 1 to 2 picks c
        // and b again.
        select(grid, 1, 2);
        shadowOf(activity).clickMenuItem(4);
        confirm();
        // Deleting removes the files and also their favourite records, while a stays on disk.
        waitFor(() -> !new File(b).exists() && !new File(c).exists() && favourites().isEmpty());
        assertTrue(new File(a).exists());
        waitFor(() -> grid.getAdapter().getItemCount() == 3); // header, a, footer

        activity.findViewById(R.id.favoriteTab).performClick();
        // With no favourites left, the favourites page hides its grid instead of showing an empty
        // list.
        waitFor(() -> grid(FavoriteGalleryFragment.class).getVisibility() == View.GONE);
    }

    @Test
    public void albumsTabListsOpensCreatesAndDeletesAlbums() throws Exception {
        photo("Camera", "a.jpg", JAN_2024);
        photo("Camera", "b.jpg", JAN_2024 + 1000);
        String trip = photo("Trip", "c.jpg", MAY_2023);
        // The Trip photo's folder is stored as an album record, so the albums tab lists it by that
        // name.
        String tripFolder = new File(trip).getParent();
        AlbumRecord record = DataAccess.getAlbumRepository().createEntity(1L);
        record.setName("Trip");
        record.setPath(tripFolder);
        DataAccess.getAlbumRepository().insert(record, 1L);
        open();
        activity.findViewById(R.id.albumTab).performClick();
        waitFor(() -> cell(albumList(), 2) != null);

        // Rows are Recent (all three photos), then each folder with its photo count: Camera with
        // two photos, Trip with one.
        String[][] albums = {{"Recent", "(3)"}, {"Camera", "(2)"}, {"Trip", "(1)"}};
        for (int i = 0; i < albums.length; i++) {
            View album = cell(albumList(), i);
            assertEquals(albums[i][0], ((TextView) album.findViewById(R.id.grid_item_ic_text)).getText().toString());
            assertEquals(albums[i][1], ((TextView) album.findViewById(R.id.grid_item_ic_count)).getText().toString());
        }

        // Opening a folder shows its photos in a FolderDetailFragment and puts the folder name in
        // the title.
        cell(albumList(), 1).performClick();
        waitFor(() -> cell(grid(FolderDetailFragment.class), 2) != null);
        assertEquals("Camera", title());
        back();
        waitFor(() -> cell(albumList(), 2) != null);

        // a name of forbidden characters only is refused; the rest of a name makes the album
        nameAlbum("?*/");
        // The refused name adds no record (only Trip remains) and the title stays on the albums
        // label.
        assertEquals(1, DataAccess.getAlbumRepository().loadAll().size());
        assertEquals(activity.getString(R.string.album), title());
        // The slash is dropped from "Party/", so the album becomes the SelfieCamera/Party folder
        // under the public Pictures directory. Its record is keyed by that path, and the new album
        // opens at once.
        nameAlbum("Party/");
        File party = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SelfieCamera/Party");
        assertTrue(party.isDirectory());
        assertNotNull(DataAccess.getAlbumRepository().findByKey(party.getPath()));
        assertEquals("Party", title());
        back(); // an album left empty goes again
        assertFalse(party.exists());
        waitFor(() -> cell(albumList(), 2) != null);

        cell(albumList(), 2).performLongClick(); // selects Trip
        shadowOf(activity).clickMenuItem(4);
        confirm();
        // Deleting the album removes both its photo and its record. The list is then left with
        // Recent, Camera and the footer.
        waitFor(() -> !new File(trip).exists() && DataAccess.getAlbumRepository().findByKey(tripFolder) == null);
        waitFor(() -> albumList().getAdapter().getItemCount() == 3); // Recent, Camera, footer
    }

    @Test
    public void favouritesTabListsFavouritesAndDeletesThem() throws Exception {
        String a = photo("Camera", "a.jpg", JAN_2024);
        String b = photo("Camera", "b.jpg", JAN_2024 + 1000);
        photo("Camera", "c.jpg", JAN_2024 + 2000);
        // a is stored with time 1 and b with time 2. The favourites grid lists the higher time
        // first, so b comes before a.
        for (String path : new String[]{a, b}) {
            long time = path.equals(a) ? 1L : 2L;
            FavRecord record = DataAccess.getFavRepository().createEntity(time);
            record.setPath(path);
            DataAccess.getFavRepository().insert(record, time);
        }
        open();
        activity.findViewById(R.id.favoriteTab).performClick();
        waitFor(() -> cell(grid(FavoriteGalleryFragment.class), 2) != null);
        RecyclerView grid = grid(FavoriteGalleryFragment.class);
        assertEquals(4, grid.getAdapter().getItemCount()); // hidden header, b, a, footer
        assertEquals(activity.getString(R.string.favourite), title());

        cell(grid, 1).performLongClick(); // b
        shadowOf(activity).clickMenuItem(4);
        confirm();
        // Deleting from the favourites tab removes the file as well as its record, and leaves the
        // other favourite and its file alone.
        waitFor(() -> !new File(b).exists() && favourites().size() == 1);
        assertEquals(a, favourites().get(0));
        assertTrue(new File(a).exists());
    }

    @Test
    public void backWithoutPermissionLeavesThroughTheNameStack() {
        // With both storage permissions denied before the activity starts, back does not close a
        // gallery page. It starts MainActivity and finishes the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        back();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

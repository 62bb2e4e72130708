/*
 * Photo picker that shows one device album's photos in a grid, lets the user switch albums from a
 * drawer, and collects picks up to a limit set by the current edit mode before handing them to the
 * editor. When the gallery permission is held, each resume rebuilds the views in initViews and
 * asks the presenter to load; answers come back through the handler, which stores the album list
 * (message 1) or shows an album's contents (message 7). Picks flow through addPhotoPath or
 * selectItem and removePhotoPath, which keep photoPaths, the per-position counts in
 * selectedIndexs, the grid and the selected bar in step. The album path, album name and grid
 * scroll position live in static FilterState fields, so they outlive this activity.
 */
package com.quaretix.photoeditor.gallery;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaretix.common.adapter.FooterAdapter;
import com.quaretix.common.ads.AdHandler;
import com.quaretix.common.ads.ResourceGroup;
import com.quaretix.common.base.BaseActivity;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.DisplayUtils;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.MainEditorActivity;
import com.quaretix.photoeditor.R;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.filter.PhotoLimits;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.loader.Album;
import com.quaretix.photoeditor.gallery.loader.AlbumLoadRequest;
import com.quaretix.photoeditor.gallery.loader.AlbumPresenter;
import com.quaretix.photoeditor.gallery.loader.AlbumSource;
import com.quaretix.photoeditor.gallery.preview.ImagePreviewFragment;
import com.quaretix.photoeditor.gallery.adapter.AlbumListAdapter;
import com.quaretix.photoeditor.gallery.adapter.EditorGridAdapter;
import com.quaretix.photoeditor.gallery.adapter.SelectedPhotosAdapter;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.tools.PermissionHelper;
import com.quaretix.photoeditor.tools.ToolIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.grantland.widget.AutofitTextView;

public class GalleryActivity extends BaseActivity implements View.OnClickListener, ImagePreviewFragment.PreviewListener {

    private Toolbar toolbar;
    private RecyclerView photoGrid;
    private GridLayoutManager gridLayoutManager;
    private EditorGridAdapter photoGridAdapter;
    private AlbumListAdapter albumListAdapter;
    private DrawerLayout drawerLayout;
    private FrameLayout albumDrawer;
    private RecyclerView albumList;
    /**
     * True only between switchAlbumMode(true, ...) and switchAlbumMode(false, ...); the toolbar
     * home button reads it to decide whether to close the drawer or leave the screen.
     */
    private boolean inAlbumMode;

    private FrameLayout previewLayer;
    private TextView removeAllButton;
    private AutofitTextView nextButton;
    private RecyclerView selectedList;
    private SelectedPhotosAdapter selectedAdapter;

    private TextView photoTipView;
    private TextView albumTipView;
    private ViewGroup selectedLayout;

    /**
     * The 4 matches the grid's span count of 4. onPause removes this decoration and each resume
     * adds it again in initViews, so it is never applied twice.
     */
    GridLastRowSpacingDecoration gridSpacing = new GridLastRowSpacingDecoration(4);
    private AdHandler bannerManager;
    private boolean fromPhotoEditor;
    /**
     * Read from EditorManager on every resume; modes 1, 5 and 6 start with an empty selection, and
     * 5 and 6 also change how a pick and the back key are handled.
     */
    private int editMode;

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return "GalleryActivity";
    }

    /**
     * Picked photos in pick order, possibly holding the same name more than once; in most modes it
     * starts from EditorManager's photos, and goToEditor writes it back there.
     */
    private List<ProjectState> photoPaths;
    /**
     * One count per position in the shown album: how many entries of photoPaths carry that
     * position's path. Rebuilt in showPhotoAlbum and adjusted by one in updateSelectedCount.
     */
    private int[] selectedIndexs;

    private String currentAlbumPath;
    private AlbumSource data;
    private AlbumPresenter presenter;
    /**
     * Set once the gallery permission is seen in onResume; only then does the empty-album message
     * show its tip.
     */
    private boolean hasPermission;
    /**
     * Derived from the edit mode; 1 means a pick goes straight to the editor, and anything larger
     * enables the selected-photos bar.
     */
    private int maxSelectCount;

    /**
     * Receives the presenter's results on the main thread; the case numbers are the message codes
     * the presenter and loadDefaultAlbum send.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // album list loaded
                case 1:
                    // data must be stored before showAlbumPhotos, because a null albumPath
                    // goes to loadDefaultAlbum, which reads data.
                    data = (AlbumSource) msg.obj;
                    // On the first load FilterState.albumPath is null, so this falls through to
                    // loadDefaultAlbum; later loads reopen the album picked last time.
                    showAlbumPhotos(FilterState.albumPath);
                    switchAlbumMode(false, FilterState.albumName);
                    // Restores the first-visible position and pixel offset saved by the grid's
                    // scroll listener.
                    scrollToSavedPosition();
                    break;
                // album content loaded
                case 7:
                    showPhotoAlbum(((AlbumSource) msg.obj).getAlbum());
                    break;
                // no album content
                case 10090:
                    // Without permission the tip stays hidden, since the empty list reflects a
                    // blocked read rather than an empty device.
                    if (hasPermission) {
                        photoTipView.setVisibility(View.VISIBLE);
                        photoTipView.setText(R.string.gallery_no_image);
                    } else {
                        photoTipView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in initViews so one presenter serves every resume; onDestroy
        // releases it.
        presenter = new AlbumPresenter(this, handler);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(DisplayUtils.getStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_bar_bg_color)));
        }

        setContentView(R.layout.activity_gallery);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request sends the user back through EditorBridge to the screen popped from
        // FilterState.
        boolean granted = PermissionHelper.isGranted(requestCode, grantResults);
        if (!granted) {
            EditorBridge.getInstance().launch(this, FilterState.popName(), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission, the method returns before building views, loading albums or
        // starting ads.
        if (PermissionHelper.hasPermissions(this, PermissionHelper.galleryPermissions)) {
            hasPermission = true;
        } else {
            return;
        }
        // Runs on every resume, not once: views, listeners and adapters are set up again, while
        // the grid's layout manager and adapter are reused when they already exist.
        initViews();

        // The first resume builds the banner; later resumes only resume the existing one.
        if (bannerManager == null) {
            initAds();
        } else {
            bannerManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching the adapter and decoration here pairs with initViews re-adding them, so the
        // grid does not collect a second spacing decoration.
        if (photoGrid != null) {
            photoGrid.removeItemDecoration(gridSpacing);
            photoGrid.setAdapter(null);
        }

        if (bannerManager != null) {
            bannerManager.pause();
        }

        // An open preview is closed when the screen leaves the foreground, so it is not still
        // showing on return.
        if (FragmentDialogs.hasFragment(this, "GFP")) {
            ((ImagePreviewFragment) FragmentDialogs.findFragment(this, "GFP")).closePreview();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        if (bannerManager != null) {
            bannerManager.destroy(true);
            bannerManager = null;
        }
    }

    private void initViews() {
        fromPhotoEditor = getIntent().getBooleanExtra("activity_from_pe", false);
        editMode = EditorManager.getInstance().getEditMode();
        maxSelectCount = PhotoLimits.maxPhotosForMode(editMode);
        photoTipView = (TextView) findViewById(R.id.photo_gallery_tip);
        albumTipView = (TextView) findViewById(R.id.slidelayout_tip);
        selectedLayout = (ViewGroup) findViewById(R.id.photo_selected_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_edit_back);
        toolbar.setNavigationIcon(drawable);
        toolbar.setTitleTextColor(getResources().getColor(R.color.main_title_text));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photoGrid = (RecyclerView) findViewById(R.id.photo_gallery);
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(this, 4);
        }
        photoGrid.setLayoutManager(gridLayoutManager);
        if (photoGridAdapter == null) {
            photoGridAdapter = new EditorGridAdapter(this);
        }
        if (maxSelectCount > 1) {
            // spacer so the last rows are not hidden behind the selected-photos bar
            Space footerView = new Space(this);
            // The footer is as tall as the selected-photos bar plus 3dp, so the grid's last row
            // can scroll clear of the bar.
            footerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources()
                                            .getDimensionPixelSize(R.dimen.gallery_selected_layout_height) + DensityUtils.dpToPx(3.0F)));
            FooterAdapter footerAdapter = new FooterAdapter(photoGridAdapter);
            footerAdapter.addFooterView(footerView);
            photoGrid.setAdapter(footerAdapter);
            selectedLayout.setOnClickListener(this);
        } else {
            selectedLayout.setVisibility(View.GONE);
            photoGrid.setAdapter(photoGridAdapter);
        }
        photoGrid.addItemDecoration(gridSpacing);
        // Whenever the scroll state changes, the top pixel and adapter position of the first
        // laid-out child go into FilterState; scrollToSavedPosition replays them after the next
        // album-list load.
        photoGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (gridLayoutManager != null) {
                    View headView = gridLayoutManager.getChildAt(0);
                    if (headView != null) {
                        FilterState.gridScrollOffset = headView.getTop();
                        FilterState.gridScrollPosition = gridLayoutManager.getPosition(headView);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawlayout);
        // Locked closed so a swipe cannot open it; switchAlbumMode opens and closes it in code.
        drawerLayout.setDrawerLockMode(drawerLayout.LOCK_MODE_LOCKED_CLOSED);

        albumDrawer = (FrameLayout) findViewById(R.id.slidelayout);
        albumList = (RecyclerView) findViewById(R.id.up_drawer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumList.setLayoutManager(linearLayoutManager);
        albumListAdapter = new AlbumListAdapter(this);
        albumListAdapter.setOnAlbumClickListener(new AlbumListAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(String path, String name) {
                onAlbumSelected(path, name);
            }
        });

        selectedList = (RecyclerView) findViewById(R.id.photo_selected_list);
        LinearLayoutManager llmh = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(llmh);
        // Modes 1, 5 and 6 start from an empty list; other modes continue with the project's
        // current photos, and a null list becomes empty below.
        switch (editMode) {
            case 1:
            case 5:
            case 6:
                photoPaths = new ArrayList<>();
                break;
            default:
                photoPaths = EditorManager.getInstance().getPhotos();
                break;
        }
        if (photoPaths == null) {
            photoPaths = new ArrayList<>();
        }
        selectedAdapter = new SelectedPhotosAdapter(this, photoPaths);
        selectedList.setAdapter(selectedAdapter);
        nextButton = (AutofitTextView) findViewById(R.id.photo_selected_next);
        nextButton.setOnClickListener(this);
        removeAllButton = (TextView) findViewById(R.id.photo_remove_all_next);
        removeAllButton.setOnClickListener(this);
        // Sets the bar's text and the next button's look before any album has loaded.
        updateSelectedBar();

        previewLayer = (FrameLayout) findViewById(R.id.fragment_preview);
        // Starts the load whose results reach the handler. It runs on each resume, so albums are
        // re-read whenever the screen comes back.
        presenter.load(AlbumLoadRequest.ofType(3));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_gallery, menu);
        MenuItem giftItem = menu.findItem(R.id.action_gift);
        // The gift item shows only when the ad config's gallery key is true; a missing key counts
        // as false.
        boolean showAd = ConfigHolder.getInstance().getShowAdConfig().getBoolean(ShowAdConfig.galleryShowKey, false);
        if (showAd) {
            giftItem.setVisible(true);
            giftItem.setIcon(ToolIcons.getGiftIcon());
        } else {
            giftItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        String title = null;

        if (id == android.R.id.home) {
            Analytics.logEvent("Gallery", "back");
            // In album mode the back arrow only closes the drawer. The title is the last path
            // segment of the current album, or the "recent" title when no album has been picked.
            if (inAlbumMode) {
                if (currentAlbumPath != null) {
                    title = getAlbumName(currentAlbumPath);
                }
                switchAlbumMode(false, title);
            } else {
                EditorBridge.getInstance().launch(this, FilterState.popName(), null);
            }
            return true;
        }

        if (id == R.id.action_camera) {
            Analytics.logEvent("Gallery", "camera");
            EditorBridge.getInstance().openCamera(this);
            return true;
        }

        if (id == R.id.action_photolibrary) {
            Analytics.logEvent("Gallery", "photoalbum");
            // With no albums the drawer still opens, showing a tip in place of a list.
            if (data == null || data.isEmpty()) {
                albumTipView.setText(R.string.gallery_no_album);
                albumTipView.setVisibility(View.VISIBLE);
                switchAlbumMode(true, null);
            } else {
                switchAlbumMode(true, null);
                albumListAdapter.setAlbums(data.albums);
                // The adapter is attached on first open; later opens only refresh it with the new
                // album list.
                if (albumList.getAdapter() == null) {
                    albumList.setAdapter(albumListAdapter);
                } else {
                    albumListAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        // The gift screen is started, but the item is then passed to the superclass as well.
        if (id == R.id.action_gift) {
            GiftActivity.start(this, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    private void scrollToSavedPosition() {
        if (gridLayoutManager != null) {
            gridLayoutManager.scrollToPositionWithOffset(FilterState.gridScrollPosition, FilterState.gridScrollOffset);
        }
    }

    /**
     * Stores the choice in FilterState so the next album-list load reopens it, then loads it and
     * closes the drawer with the album name as title.
     */
    private void onAlbumSelected(String path, String name) {
        currentAlbumPath = path;
        FilterState.albumPath = path;
        FilterState.albumName = name;
        showAlbumPhotos(currentAlbumPath);
        switchAlbumMode(false, name);
    }

    /**
     * Returns the text after the last slash: "/sdcard/DCIM/Camera" gives "Camera"; a path with no
     * slash gives null.
     */
    private String getAlbumName(String path) {
        int length = path.length();
        int begin = path.lastIndexOf("/");
        if (begin < 0) {
            return null;
        }
        String name = path.substring(begin + 1, length);
        return name;
    }

    private void showAlbumPhotos(String path) {
        photoTipView.setVisibility(View.GONE);
        // A null path means nothing was picked yet, so the default album is chosen.
        if (path == null) {
            loadDefaultAlbum();
        } else {
            currentAlbumPath = path;
            presenter.load(AlbumLoadRequest.ofType(4).withPath(path));
        }
    }

    /**
     * Needs data to be set first. A recent album is preferred; otherwise the first album is
     * selected, which also stores it in FilterState; with no albums the empty-album message is
     * posted.
     */
    private void loadDefaultAlbum() {
        if (data.getRecentAlbum(this) == null) {
            if (!data.isEmpty()) {
                String path = data.getAlbumAt(0).path;
                onAlbumSelected(path, getAlbumName(path));
            } else {
                handler.sendEmptyMessage(10090);
            }

        } else {
            showPhotoAlbum(data.getRecentAlbum(this));
        }
    }

    private void showPhotoAlbum(Album album) {
        // A null album shows the empty-photo tip and leaves the grid's current data unchanged.
        if (album == null) {
            photoTipView.setVisibility(View.VISIBLE);
            photoTipView.setText(R.string.tip_empty_photo);
            return;
        }
        // Selection counts are rebuilt for the new album. For example, photoPaths named [a, b, a]
        // give the map {a:2, b:1}, and album paths [c, a, b] then give selectedIndexs [0, 2, 1].
        selectedIndexs = new int[album.count];
        if (photoPaths != null && !photoPaths.isEmpty()) {
            // how many times each path is already selected
            ArrayMap<String, Integer> selectedPaths = new ArrayMap<>();
            for (ProjectState photo : photoPaths) {
                if (selectedPaths.containsKey(photo.name)) {
                    int index = selectedPaths.get(photo.name);
                    selectedPaths.put(photo.name, index + 1);
                } else {
                    selectedPaths.put(photo.name, 1);
                }
            }
            int index = 0;
            // Each matched key is removed, so if the album lists a path twice only its first
            // position gets the count. The loop stops early once every selected path is matched.
            for (String path : album.paths) {
                if (selectedPaths.size() == 0) {
                    break;
                }
                Set<String> paths = selectedPaths.keySet();
                for (String p : paths) {
                    if (path.equals(p)) {
                        selectedIndexs[index] = selectedPaths.get(p);
                        selectedPaths.remove(p);
                        break;
                    }
                }
                index++;
            }
        }
        // The grid gets the album and the count array together, so both describe the same
        // positions.
        photoGridAdapter.setData(album, selectedIndexs);
        photoGridAdapter.notifyDataSetChanged();
    }

    /**
     * Closing the drawer also sets the title. Opening it leaves the title unchanged.
     */
    private void switchAlbumMode(boolean isAlbum, String title) {
        inAlbumMode = isAlbum;
        if (isAlbum) {
            drawerLayout.openDrawer(albumDrawer);
        } else {
            drawerLayout.closeDrawer(albumDrawer);
            if (title != null) {
                toolbar.setTitle(title);
            } else {
                toolbar.setTitle(R.string.recent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: close an open preview, then close an open drawer, then leave
        // according to the edit mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FragmentDialogs.hasFragment(this, "GFP")) {
                ((ImagePreviewFragment) FragmentDialogs.findFragment(this, "GFP")).closePreview();
                return true;
            }
            if (drawerLayout != null && drawerLayout.isDrawerOpen(albumDrawer)) {
                drawerLayout.closeDrawer(albumDrawer);
                return true;
            }
            // modes 5 and 6 return to the editor with the current project
            if (editMode == 5 || editMode == 6) {
                // Modes 5 and 6 restore the view mode, clear the busy flag and reopen the editor
                // with the project's current photos. The key then also reaches the superclass
                // handler.
                EditorManager.getInstance().setEditMode(EditorManager.getInstance().getViewMode());
                EditorManager.getInstance().setBusy(false);
                photoPaths = EditorManager.getInstance().getPhotos();
                goToEditor();
            } else {
                EditorBridge.getInstance().launch(this, FilterState.popName(), null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With single selection the bar is hidden, so the preview layer's margins are cleared to fill
     * the space. The bar's background changes here and is restored in onPreviewClosed.
     */
    public void openPreview(List<String> paths, int index) {
        ImagePreviewFragment previewFragment = new ImagePreviewFragment();
        previewFragment.setData(this, paths, index);
        if (maxSelectCount <= 1) {
            FrameLayout.MarginLayoutParams marginLayoutParams = (FrameLayout.MarginLayoutParams) previewLayer.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);
            previewLayer.setLayoutParams(marginLayoutParams);
        }
        selectedLayout.setBackgroundResource(R.color.editor_gallery_main_bg);
        FragmentDialogs.addFragment(this, R.id.fragment_preview, previewFragment, "GFP");
    }

    public void addPhotoPath(String path) {
        // At the limit nothing is added and a toast shows the maximum.
        if (isSelectionFull()) {
            showSelectionLimit();
        } else {
            ProjectState photo = new ProjectState(path);
            selectItem(photo);
        }
    }

    /**
     * Removes only the first entry whose name matches, then lowers that grid position's count,
     * tells an open preview, and updates the bar at the removed index i.
     */
    public void removePhotoPath(String path) {
        ImagePreviewFragment previewFragment = ((ImagePreviewFragment) FragmentDialogs.findFragment(GalleryActivity.this, "GFP"));
        for (int i = 0; i < photoPaths.size(); i++) {
            ProjectState photo = photoPaths.get(i);
            if (photo.getName().equals(path)) {
                photoPaths.remove(photo);
                updateSelectedCount(path, false);
                if (previewFragment != null) {
                    previewFragment.setSelectedPath(photo.name);
                }
                refreshSelectedItem(path, i, false);
                break;
            }
        }
    }

    /**
     * An empty path refreshes the whole grid; otherwise only the grid cell at that path's position
     * is redrawn. index is the position in the selected-photos list.
     */
    private void refreshSelectedItem(String path, int index, boolean isAddAction) {

        if (TextUtils.isEmpty(path)) {
            if (photoGridAdapter != null) {
                photoGridAdapter.notifyDataSetChanged();
            }
        } else {
            if (photoGridAdapter != null && photoGridAdapter.getPhotoPaths() != null) {
                int i = photoGridAdapter.getPhotoPaths().indexOf(path);
                photoGridAdapter.notifyItemChanged(i);
            }
        }

        if (isAddAction) {
            selectedAdapter.notifyItemInserted(index);
            selectedList.scrollToPosition(index);
        } else {
            selectedAdapter.notifyItemRemoved(index);
        }

        updateSelectedBar();
    }


    /**
     * Builds text from the select and photos strings with the range "1-" plus the limit; with a
     * limit of 9 and three picks the range is "1-9" and the suffix is "  (3)". An empty selection
     * also greys out the next button.
     */
    private void updateSelectedBar() {
        if (photoPaths == null) return;
        int max = getMaxSelectCount();
        String range = "1-" + max;
        String text = getString(R.string.select) + " " + range + " " + getString(R.string.photos);

        if (photoPaths.isEmpty()) {
            removeAllButton.setText(text);
            nextButton.setTextColor(getResources().getColor(R.color.editor_gallery_selected_next));
            nextButton.setBackground(null);
        } else {
            nextButton.setTextColor(getResources().getColor(R.color.white));
            nextButton.setBackgroundResource(R.drawable.gallery_next_bg);
            text += String.format("  (%d)", photoPaths.size());
            removeAllButton.setText(text);
        }
    }

    /**
     * Renames only the first filter marked pending and clears the mark. If none is pending,
     * the list is unchanged, but the editor is still opened.
     */
    private void selectSingleEditPhoto(String path) {
        // photoPaths is replaced with EditorManager's list before the pending entry is renamed, so
        // the renamed list is what goToEditor writes back.
        photoPaths = EditorManager.getInstance().getPhotos();
        for (ProjectState filter : photoPaths) {
            if (filter.pending) {
                filter.pending = false;
                filter.setName(path);
                break;
            }
        }

        // Leaves single-photo editing: the edit mode goes back to the view mode and the busy flag
        // is cleared before the editor opens.
        EditorManager.getInstance().setEditMode(EditorManager.getInstance().getViewMode());
        EditorManager.getInstance().setBusy(false);
        goToEditor();
    }

    /**
     * Writes the selection back to EditorManager, then stops Glide requests for this activity and
     * opens the editor labelled with this class's name.
     */
    private void goToEditor() {
        EditorManager.getInstance().setPhotos(photoPaths);
        Glide.with(this).onStop();
        MainEditorActivity.launchEditorWithLabel(this, null, -1, false, getClass().getName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.photo_selected_next) {
            // Does nothing with an empty selection. Otherwise all counts are reset to zero, sized
            // to the grid's item count, and the editor opens with the busy flag set.
            if (photoPaths.isEmpty()) return;

            selectedIndexs = new int[photoGridAdapter.getItemCount()];
            EditorManager.getInstance().setBusy(true);
            goToEditor();
        }
    }

    @Override
    public void initBanners() {
        ArrayList<ResourceGroup> resourceGroup = new ArrayList<>();
        // One banner group built from three ad ids read from EditorBridge; initAds, called on the
        // first resume, is expected to lead here.
        ResourceGroup mainBanner = new ResourceGroup(new String[]{EditorBridge.getInstance().getAdId9(), EditorBridge.getInstance().getAdId10(), EditorBridge.getInstance().getAdId11()}, 104, 1);
        resourceGroup.add(mainBanner);


        bannerManager = new AdHandler(resourceGroup, 1, "mainEditorBanner");
        bannerManager.attach(this);
        ViewGroup bannerLayout = (ViewGroup) findViewById(R.id.bannerIdLayout);
        bannerManager.showIn(bannerLayout);
    }

    @Override
    public boolean isSelectionFull() {
        // Uses >=, so the selection is full once its size reaches maxSelectCount.
        return photoPaths.size() >= maxSelectCount;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    @Override
    public void showSelectionLimit() {
        ToastUtils.show(this, getString(R.string.grid_max, getMaxSelectCount()));
    }

    @Override
    public void selectItem(ProjectState photo) {
        List<ProjectState> selectedPaths;
        // Mode 5 replaces the pending photo and mode 6 appends to the project; both go straight to
        // the editor. Other modes add to the local selection.
        switch (editMode) {
            case 5:
                selectSingleEditPhoto(photo.name);
                break;
            case 6:
                // Appends to EditorManager's list and opens the editor at once, without updating
                // the grid or the bar.
                selectedPaths = EditorManager.getInstance().getPhotos();
                selectedPaths.add(photo);
                photoPaths = selectedPaths;
                EditorManager.getInstance().setEditMode(EditorManager.getInstance().getViewMode());
                EditorManager.getInstance().setBusy(true);
                goToEditor();
                break;
            default:
                photoPaths.add(photo);
                // With a limit of one a single tap opens the editor. Otherwise the count goes up
                // and the new entry is shown at the end of the bar, which scrolls to it.
                if (maxSelectCount == 1) {
                    EditorManager.getInstance().setBusy(true);
                    goToEditor();
                } else {
                    updateSelectedCount(photo.name, true);
                    refreshSelectedItem(photo.name, photoPaths.size() - 1, true);
                }
                break;
        }
    }

    @Override
    public int[] getSelectionCounts() {
        return selectedIndexs;
    }

    @Override
    public void onPreviewClosed() {
        // Removes the preview fragment and puts back the bar's background that openPreview
        // changed.
        FragmentDialogs.removeFragment(getSupportFragmentManager(), "GFP");
        selectedLayout.setBackgroundResource(R.color.editor_gallery_selected_bg);
    }

    /**
     * Changes the count of only the first grid position whose path matches; a path not in the
     * current album changes nothing.
     */
    private void updateSelectedCount(String path, boolean toAdd) {
        if (photoGridAdapter == null || photoGridAdapter.getPhotoPaths() == null) return;
        for (int i = 0; i < photoGridAdapter.getPhotoPaths().size(); i++) {
            String p = photoGridAdapter.getPhotoPaths().get(i);
            if (path.equals(p)) {
                if (toAdd) {
                    selectedIndexs[i]++;
                } else {
                    selectedIndexs[i]--;
                }
                return;
            }
        }
    }


}

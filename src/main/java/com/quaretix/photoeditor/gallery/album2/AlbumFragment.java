/*
 * Shows the album grid of the gallery. It asks the AlbumPresenter for albums the first time it is
 * shown, or when an event has marked the list stale. Each time albums arrive, or the page comes
 * back without a reload, it builds a new two-column RecyclerView with a footer spacer. Selection
 * mode is switched by the menu and by back(). It swaps the edit and create items for a delete item
 * and hides the host's tab bar, and deleting goes through a DeleteDialogFragment whose callbacks
 * remove albums from the adapter. openAlbum and album creation put a FolderDetailFragment in this
 * page's pager slot and keep this page so it can come back. setDependencies must run before the
 * page first becomes visible, because onVisibilityChanged uses both the presenter and the message
 * handler.
 */
package com.quaretix.photoeditor.gallery.album2;

import android.support.v4.widget.Space;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaretix.common.adapter.FooterAdapter;
import com.quaretix.common.util.Analytics;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ImageSaver;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.R;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.GridEdgeSpacingDecoration;
import com.quaretix.photoeditor.gallery.album.AlbumAdapter;
import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;
import com.quaretix.photoeditor.gallery.delete.DeleteCallback;
import com.quaretix.photoeditor.gallery.delete.DeleteDialogFragment;
import com.quaretix.photoeditor.gallery.detail.FolderDetailFragment;
import com.quaretix.photoeditor.gallery.host.MenuIds;
import com.quaretix.photoeditor.gallery.host.MessageHandler;
import com.quaretix.photoeditor.gallery.host.SelectionHost;
import com.quaretix.photoeditor.gallery.loader.Album;
import com.quaretix.photoeditor.gallery.loader.AlbumLoadRequest;
import com.quaretix.photoeditor.gallery.loader.AlbumPresenter;
import com.quaretix.photoeditor.gallery.loader.AlbumSource;
import com.quaretix.photoeditor.gallery.event.EventCenter;
import com.quaretix.photoeditor.tools.ToolIcons;

import java.util.List;

/**
 * 自定义相册。
 */
public class AlbumFragment extends BaseGalleryFragment
        implements View.OnClickListener, AlbumNameListener, DeleteCallback<Album>, SelectionHost,
        MessageHandler.ItemListener {

    /**
     * Replaced on every setupList. The scroll listener reads whichever instance is current to
     * record the top row.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ViewGroup emptyContainer;
    private ImageView emptyImage;
    private TextView emptyText;
    private View rootView;

    private AlbumPresenter presenter;
    private MessageHandler messageHandler;
    /**
     * Holds the last source from onAlbumsLoaded. It is reused when the page becomes visible again
     * without a reload.
     */
    private AlbumSource pendingAlbum = null;

    private AlbumAdapter albumAdapter;
    private FooterAdapter footerAdapter;

    private GridEdgeSpacingDecoration gridDecoration;
    private MenuItem editMenuItem;
    private MenuItem createMenuItem;
    private MenuItem deleteMenuItem;
    /**
     * The pixel top and adapter position of the first attached child, saved on every scroll state
     * change and applied to the next layout manager. For example, a top child at position 6 with
     * top -40 makes the rebuilt list open at item 6, shifted 40 pixels up.
     */
    private int scrollOffset = 0;
    private int scrollPosition = 0;

    /**
     * Read and reset by onVisibilityChanged. It is set back to true by setNeedsLoad or by event 1.
     */
    protected boolean needsLoad = true;

    @Override
    protected void initViews(View view) {
        // Kept because setupList and showEmptyView look up views later, from load callbacks rather
        // than from view creation.
        this.rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.albumRecyclerView);
        // Built once with 2 columns to match the grid, so setupList can remove and re-add this
        // same object without stacking spacing.
        gridDecoration = new GridEdgeSpacingDecoration(2, DensityUtils.dpToPx(4.0F), false);
    }

    public void setDependencies(final AlbumPresenter presenter, final MessageHandler handler) {
        this.presenter = presenter;
        this.messageHandler = handler;
    }

    public void setNeedsLoad(final boolean reload) {
        needsLoad = reload;
    }

    /**
     * A new layout manager, adapter and footer are built on every call: each visible call without
     * reload and each onAlbumsLoaded.
     */
    private void setupList(View rootView, AlbumSource album) {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        emptyContainer = (ViewGroup) rootView.findViewById(R.id.gallery_empty_parent);

        layoutManager = new GridLayoutManager(getActivity(), 2);

        if(layoutManager!=null)
        {
            // The position is queued before the manager is attached, so the first layout of the
            // new list already starts at the saved row.
            layoutManager.scrollToPositionWithOffset(scrollPosition,scrollOffset);
        }
        recyclerView.setLayoutManager(layoutManager);
        // The same decoration object is added on each rebuild, and onHidden removes it, so
        // removing first keeps exactly one copy.
        recyclerView.removeItemDecoration(gridDecoration);
        recyclerView.addItemDecoration(gridDecoration);

        albumAdapter = new AlbumAdapter(getActivity());
        albumAdapter.setSelectionActions(this);
        albumAdapter.setClickListener(this);

        // The RecyclerView gets this wrapper, not albumAdapter, so a blank footer row follows the
        // albums.
        footerAdapter = new FooterAdapter<>(albumAdapter);

        Space footer = new Space(getContext());
        footer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.edit_bottom_height)));

        footerAdapter.addFooterView(footer);

        recyclerView.setAdapter(footerAdapter);

        // 记住滚动位置，重新建立列表时恢复
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (layoutManager != null) {
                    View topView = layoutManager.getChildAt(0);
                    if (topView != null) {
                        scrollOffset = topView.getTop();
                        scrollPosition = layoutManager.getPosition(topView);
                    }
                }

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // With a null album the adapter stays empty. The empty view is not shown from here, but a
        // loaded album hides it again.
        if (album != null) {
            // The adapter is filled from the source's albums list and fully redrawn, since it is
            // brand new.
            albumAdapter.setPhotos(album.albums);
            albumAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyImage != null) {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_gallery_album;
    }

    @Override
    public void onDestroyView() {
        // Dropping albumAdapter makes update, delete and the selection-mode title skip adapter
        // work until setupList builds a new one.
        super.onDestroyView();

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            albumAdapter = null;
        }
        // The empty view belonged to the old layout, so showEmptyView builds it anew.
        emptyImage = null;
    }

    @Override
    protected void onVisibilityChanged(final boolean first) {
        super.onVisibilityChanged(first);

        // Events and the album-list listener are registered once per instance, on the first visible
        // call only.
        if (first) {
            // Subscribes to event 1, the only id onEvent handles. The base class unsubscribes in
            // onDestroy.
            registerEvents(1);
            messageHandler.bindAlbumList(this);
        }

        // Reset on every show, because selection mode and pages opened from here change the host
        // title.
        host.setTitle(getActivity().getString(R.string.album));

        // This path does not call setupList. The list is built only by onAlbumsLoaded or by a later
        // visible call that skips the reload.
        if (needsLoad) {
            needsLoad = false;
            // While the load runs albumAdapter stays null, so update and delete do nothing until
            // onAlbumsLoaded builds the new list.
            if (albumAdapter != null) {
                recyclerView.setAdapter(null);
                albumAdapter.clear();
                albumAdapter = null;
            }
            this.presenter.load(AlbumLoadRequest.ofType(3));

        } else {
            setupList(rootView, pendingAlbum);
        }

    }

    @Override
    protected void onHidden() {
        super.onHidden();

        // Paired with the remove-then-add in setupList, so the decoration is off while the page is
        // hidden.
        recyclerView.removeItemDecoration(gridDecoration);
    }

    @Override
    public void update() {
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void delete() {
        // Without an adapter there is nothing to select, so the request is dropped silently.
        if (albumAdapter == null) return;
        final List<Album> pictures = albumAdapter.getSelectedPhotos();
        if (pictures.isEmpty()) {
            ToastUtils.show(getContext(), getString(R.string.select_album_tips));
            return;
        }

        DeleteDialogFragment<Album> dialog = new DeleteDialogFragment<>();
        dialog.setCallback(this);
        dialog.collectMarked(pictures);
        // The dialog goes into fragment_preview_deleting under the tag "DD". dismissPendingDialog
        // finds it by that same tag, so the two must match.
        FragmentDialogs.addFragment(getActivity().getSupportFragmentManager(),
                R.id.fragment_preview_deleting, dialog, "DD");
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Shown on the bar only when the ad config sets galleryAlbumShowKey to true. A missing key
        // counts as false.
        MenuItem gift = menu.add(1, MenuIds.MENU_GIFT, 0, R.string.album_create);
        gift.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        gift.setIcon(ToolIcons.getGiftIcon());

        if(ConfigHolder.getInstance().getShowAdConfig().getBoolean(ShowAdConfig.galleryAlbumShowKey,false))
        {
            gift.setVisible(true);
        }
        else
        {
            gift.setVisible(false);
        }

        // Create and edit sit in the overflow menu. Delete starts hidden because its visibility is
        // the selection-mode flag that isSelectionMode reads.
        createMenuItem = menu.add(1, MenuIds.MENU_CREATE_ALBUM, 1, R.string.album_create);
        createMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        createMenuItem.setVisible(true);

        editMenuItem = menu.add(1, MenuIds.MENU_EDIT, 2, R.string.album_edit);
        editMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        editMenuItem.setVisible(true);

        deleteMenuItem = menu.add(1, MenuIds.MENU_DELETE, 2, R.string.delete);
        deleteMenuItem.setIcon(R.drawable.icon_gallery_delete_white);
        deleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteMenuItem.setVisible(false);
    }

    @Override
    public boolean onMenuItemClicked(final MenuItem item) {
        // Returns true for each item it consumes. The gift item starts GiftActivity and still
        // falls through to false.
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            back();
            return true;

        } else if (itemId == MenuIds.MENU_CREATE_ALBUM) {
            Analytics.logEvent("GalleryAlbum", "album/create");
            showCreateAlbum();
            return true;

        } else if (itemId == MenuIds.MENU_EDIT) {
            Analytics.logEvent("GalleryAlbum", "album/edit");
            setSelectionMode(true);
            return true;

        } else if (itemId == MenuIds.MENU_DELETE) {
            Analytics.logEvent("GalleryAlbum", "album/delete");
            delete();
            return true;

        } else if (itemId == MenuIds.MENU_GIFT) {
            Analytics.logEvent("GalleryAlbum", "album/gift");
            GiftActivity.start(getActivity(), 1);
        }

        return false;
    }

    @Override
    public boolean isSelectionMode() {
        // Before prepareMenu has run, deleteMenuItem is null, which counts as not selecting.
        return deleteMenuItem == null ? false : deleteMenuItem.isVisible();
    }

    @Override
    public void setTitle(String string) {
        host.setTitle(string);
    }

    @Override
    public void setSelectionMode(boolean on) {

        // Both branches use the three menu items directly, so prepareMenu must have run first.
        if (on) {
            deleteMenuItem.setVisible(true);
            editMenuItem.setVisible(false);
            createMenuItem.setVisible(false);
            if (albumAdapter != null) {
                // The counter starts at zero selected out of the adapter's own count. For example,
                // 5 albums give "0/5".
                host.setTitle(String.format("%d/%d", 0, albumAdapter.getItemCount()));
            }
            host.setTabBarHidden(true);
            host.setSelectionToolbar(true);

        } else {
            deleteMenuItem.setVisible(false);
            editMenuItem.setVisible(true);
            createMenuItem.setVisible(true);
            host.setTitle(getActivity().getString(R.string.album));
            host.setTabBarHidden(false);
            host.setSelectionToolbar(false);

            if (albumAdapter != null) {
                // Leaving selection mode drops all marks, and the update() below redraws the cells
                // without them.
                albumAdapter.clearSelection();
            }
        }
        update();
    }

    @Override
    public void onAlbumsLoaded(AlbumSource source) {
        // Stored so that a later visible call that skips the reload can rebuild from the same
        // albums.
        pendingAlbum = source;

        setupList(rootView, pendingAlbum);
    }

    @Override
    public void onLoadFailed() {

        showEmptyView();
    }

    @Override
    public boolean onBackPressed() {
        // An open delete dialog takes the back press first, so the host does not act on it.
        if (dismissPendingDialog()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void back() {

        // Back leaves selection mode first. Only outside it does it launch the editor with the
        // name popped from FilterState.
        if (isSelectionMode()) {
            setSelectionMode(false);
        } else {
            EditorBridge.getInstance().launch(this.getActivity(), FilterState.popName(), null);
        }
    }

    @Override
    public void openAlbum(String albumPath) {
        // keepPrevious is true, so this page is pushed to the host and showInPager in the new page
        // can return to it.
        final FolderDetailFragment items = new FolderDetailFragment();
        items.setDependencies(this.presenter, this.messageHandler);
        items.setFolderPath(albumPath);
        replaceCurrent(items, true);
        host.setTabBarHidden(true);
        host.refreshItems();
    }

    private void showCreateAlbum() {
        final FolderDetailFragment items = new FolderDetailFragment();
        items.setDependencies(this.presenter, this.messageHandler);
        // Same page type as openAlbum, but started in creation mode instead of given a folder
        // path.
        items.startAlbumCreation();
        replaceCurrent(items, true);
        host.setTabBarHidden(true);
        host.refreshItems();
    }

    @Override
    public void onEvent(int eventId, Object data, boolean self) {

        // Events this page raised itself are ignored. Event 1 marks the list for reload on the
        // next visible call.
        if (self) {
            return;
        }

        switch (eventId) {
            case 1: {
                needsLoad = true;
                break;
            }
        }
    }

    @Override
    public void onItemsDeleted(List<Album> list) {
        // Deleted albums are taken out of the grid.
        removeAlbums(list);
    }

    @Override
    public void onItemsRestored(List<Album> list) {
        // Restored albums are also taken out of this grid, through the same removal path as
        // deleted ones.
        removeAlbums(list);
    }

    private void removeAlbums(List<Album> photos) {
        int index;
        for (Album photo : photos) {
            // removePhoto returns the row the album held. That row is announced as removed, and
            // the rows after it are then rebound so their positions stay correct.
            index = albumAdapter.removePhoto(photo);
            albumAdapter.notifyItemRemoved(index);
            // getItemCount is read after removePhoto. For example, 4 items left and index 1 give a
            // count of 4 − 1 = 3, the rows from index to the end.
            albumAdapter.notifyItemRangeChanged(index, albumAdapter.getItemCount() - index);
        }
        // Sent once after the whole batch, not once per album, with this page as the sender.
        EventCenter.getInstance().notifyPhotosDeleted(this);
    }

    public boolean dismissPendingDialog() {
        // Looks up the delete dialog by the "DD" tag used in delete(). onDeleteCancelled closes
        // it, and true tells the caller the back press was consumed.
        DeleteDialogFragment d = (DeleteDialogFragment) FragmentDialogs.
                findFragment(getActivity(), "DD");
        if (d != null) {
            d.onDeleteCancelled();
            return true;
        }
        return false;
    }

    private void showEmptyView() {

        // The empty view is built once per view; a null emptyImage means it has not been built yet.
        // The container is cleared so the tip is never added twice.
        if (emptyImage == null) {

            emptyContainer = (ViewGroup) rootView.findViewById(R.id.gallery_empty_parent);

            // Inflated with no parent and added by hand below, after the container has been
            // emptied.
            View emptyView = getLayoutInflater().inflate(R.layout.fragment_gallery_empty_tip_folder, null, false);

            emptyImage = (ImageView) emptyView.findViewById(R.id.gallery_folder_detail_emptyView);
            emptyText = (TextView) emptyView.findViewById(R.id.gallery_folder_detail_takePhotoText);

            emptyText.setOnClickListener(this);

            emptyContainer.removeAllViews();
            emptyContainer.addView(emptyView);

        }

        // With no albums there is nothing to edit, so the edit item is hidden.
        editMenuItem.setVisible(false);

        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {

        // Only the empty tip's text is given this listener. It opens the camera and saves into the
        // editor's save directory.
        if (view.getId() == R.id.gallery_folder_detail_takePhotoText) {

            EditorBridge.getInstance().openCameraSavingTo(getActivity(), ImageSaver.getSaveDirectory(getActivity()));

        }
    }

}

/*
 * Shows a page's albums as one flattened list in a 4-column staggered grid and runs the selection
 * actions on it. A subclass supplies loadData, the title and its callbacks. When a load answers
 * through onAlbumsLoaded, buildItems turns the albums into header, photo and footer items, each
 * carrying its own position and its header's position, and a fresh GalleryAdapter is bound.
 * Delete, add-to-favourite and preview open fragments that are found again by tag, and the back
 * key closes them one at a time. Deletions remove items from the same list in place, and
 * reindexItems restores the numbering.
 */
package com.quaretix.photoeditor.gallery.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.bumptech.glide.Glide;
import com.quaretix.common.util.FragmentDialogs;
import com.quaretix.common.util.ToastUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.EditorBridge;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.gallery.ParcelableRect;
import com.quaretix.photoeditor.gallery.StaggeredGridSpacingDecoration;
import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;
import com.quaretix.photoeditor.gallery.grid.GalleryAdapter;
import com.quaretix.photoeditor.gallery.grid.GalleryItem;
import com.quaretix.photoeditor.gallery.loader.Album;
import com.quaretix.photoeditor.gallery.loader.AlbumPresenter;
import com.quaretix.photoeditor.gallery.loader.AlbumSource;
import com.quaretix.photoeditor.gallery.event.EventCenter;
import com.quaretix.photoeditor.gallery.delete.DeleteCallback;
import com.quaretix.photoeditor.gallery.delete.DeleteDialogFragment;
import com.quaretix.photoeditor.gallery.host.MessageHandler;
import com.quaretix.photoeditor.gallery.host.SelectionHost;
import com.quaretix.photoeditor.gallery.preview.PhotoPreviewFragment;
import com.quaretix.photoeditor.tools.ShareProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for gallery photo grids with selection, deletion, sharing and preview.
 */
public abstract class PhotoGridFragment extends BaseGalleryFragment implements
        View.OnClickListener, DeleteCallback<GalleryItem>,
        PhotoPreviewFragment.PreviewCallback, SelectionHost, MessageHandler.ItemListener {

    /**
     * Optional source of a custom view for the preview. A null provider or a null view leaves the
     * preview without one.
     */
    public interface OnViewProvider {

        View getView();
    }

    /**
     * Replaced on every non-empty load, and null until the first one.
     */
    protected GalleryAdapter photoAdapter;

    /**
     * Spacing decoration added to the list once, in initViews.
     */
    private StaggeredGridSpacingDecoration selector = new StaggeredGridSpacingDecoration();

    protected DragSelectRecyclerView recyclerView;
    /**
     * Flattened list of headers (type 1), photos (type 2) and one footer (type 3). It is rebuilt
     * on each load and changed in place by removals; the adapter is built over it.
     */
    protected List<GalleryItem> photoItems;
    protected ViewGroup emptyContainer;
    protected OnViewProvider viewProvider;
    /**
     * Set by load results and removals; this class only stores it.
     */
    protected boolean emptyState;
    protected AlbumPresenter galleryPresenter;
    protected MessageHandler messageHandler;

    /**
     * Starts true so the first visibility change loads data. It is set again by events that mark
     * the data stale.
     */
    protected boolean needsReload = true;

    public void setDependencies(AlbumPresenter presenter, MessageHandler handler) {
        this.galleryPresenter = presenter;
        this.messageHandler = handler;
    }

    public void setViewProvider(OnViewProvider provider) {
        this.viewProvider = provider;
    }

    protected void setEmptyState(boolean empty) {
        emptyState = empty;
    }

    protected final void setEmptyView(View view) {
        // Replaces any view shown before; emptyContainer exists only after initViews has run.
        emptyContainer.removeAllViews();
        emptyContainer.addView(view);
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (DragSelectRecyclerView) view.findViewById(AppResources.Ids.pinned_recycler_view);
        recyclerView.addItemDecoration(selector);
        // With no item animator, data changes show at once without item animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        setScrollPaused(true);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        setScrollPaused(false);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        emptyContainer = (ViewGroup) view.findViewById(AppResources.Ids.gallery_empty_parent);
    }

    /**
     * SETTLING pauses and IDLE resumes. The isPaused checks make repeated callbacks for the same
     * state harmless. DRAGGING changes nothing, so loading continues while a finger moves the
     * list.
     */
    private void setScrollPaused(boolean pause) {
        if (pause) {
            if (!Glide.with(this).isPaused()) {
                Glide.with(this).pauseRequests();
            }
        } else {
            if (Glide.with(this).isPaused()) {
                Glide.with(this).resumeRequests();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.Layouts.fragment_gallery_photo;
    }

    /**
     * Entering selection switches every normal item (1) to selectable (2) and titles the page
     * "0/N", because nothing is selected yet. Leaving it forces every item back to 1.
     */
    @Override
    public void setSelectionMode(boolean on) {
        if (on) {
            for (GalleryItem item : photoItems) {
                // state 1: normal, state 2: selectable
                if (item.state == 1) {
                    item.state = 2;
                }
            }
            setTitle(String.format("%d/%d", 0, photoAdapter.getPhotoCount()));
            host.setTabBarHidden(true);
            host.setSelectionToolbar(true);
        } else {
            for (GalleryItem item : photoItems) {
                item.state = 1;
            }
            setTitle(getTitleText());
            host.setTabBarHidden(false);
            host.setSelectionToolbar(false);
        }
        // Rebinds every item so the new states show.
        update();
    }

    @Override
    public void delete() {
        // With nothing selected, only a hint is shown and no dialog opens.
        if (photoAdapter.getSelectedCount() == 0) {
            ToastUtils.show(getContext(), AppResources.StringRes.select_photo_tips);
        } else {
            DeleteDialogFragment fragment = new DeleteDialogFragment<GalleryItem>();
            fragment.setCallback(this);
            // collectMarked gets the whole list and picks out the marked items itself.
            fragment.collectMarked(photoItems);
            // The "DD" tag is how dismissDeleteDialog finds this fragment on back.
            FragmentDialogs.addFragment(getActivity().getSupportFragmentManager(), AppResources.Ids.fragment_preview_deleting, fragment, "DD");
        }
    }

    @Override
    public void update() {
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVisibilityChanged(boolean first) {
        super.onVisibilityChanged(first);
        if (first) {
            // Event registration and callback binding happen only on the first showing, so they
            // are not repeated when the page comes back.
            registerEvents(1, 2);
            bindCallbacks();
        }
        setTitle(getTitleText());
        // A stale page reloads on every showing, not only the first. Otherwise an adapter
        // detached from the list is reattached.
        if (needsReload) {
            reloadData();
        } else if (recyclerView.getAdapter() == null && photoAdapter != null) {
            recyclerView.setAdapter(photoAdapter);
        }
    }

    protected final void reloadData() {
        // Cleared before loading, so an event that arrives during the load marks the data stale
        // again instead of being lost.
        needsReload = false;
        // clear old data
        if (photoItems != null) {
            // Cleared in place, so anything still holding this list sees it empty until new items
            // arrive.
            photoItems.clear();
        }
        if (photoAdapter != null) {
            // The old adapter is set again before loading; onAlbumsLoaded later replaces it with a
            // new one.
            recyclerView.setAdapter(photoAdapter);
        }
        // Subclass hook that starts the actual load.
        loadData();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
    }

    @Override
    public void onAlbumsLoaded(AlbumSource source) {
        // Ignores results that arrive after the fragment is no longer alive.
        if (!isAlive()) {
            return;
        }
        // An empty source only switches on the empty state and leaves the previous items and
        // adapter in place.
        if (source.isEmpty()) {
            setEmptyState(true);
            return;
        } else {
            setEmptyState(false);
        }
        // Source types 5, 2 and 4 are passed to the adapter as a timeline. FavoriteGalleryFragment
        // loads type 5.
        boolean timeline = source.type == 5
                || source.type == 2
                || source.type == 4;
        photoItems = buildItems(source.albums);
        // Every load replaces both the 4-column layout manager and the adapter.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        photoAdapter = new GalleryAdapter(this, recyclerView, photoItems, timeline, this);
        recyclerView.setAdapter(photoAdapter);
    }

    @Override
    public void onLoadFailed() {
        // Only the empty state changes; the current items and adapter stay as they were.
        setEmptyState(true);
    }

    /**
     * Example with album A (2 photos) and album B (1 photo). Positions are A 0, photos 1 and 2, B
     * 3, photo 4, footer 5. extra equals the list position, groupStart is the position of the
     * item's own header, A's anchor is 3 (the next header), and the footer gets groupStart 5 and
     * extra 5.
     */
    private List<GalleryItem> buildItems(List<Album> sourceItems) {
        List<GalleryItem> items = new ArrayList<>();
        // count and index both track the next list position; count ends equal to index and becomes
        // the footer's extra.
        int count = 0;
        int group = 0;
        int lastGroup = -1;
        int index = 0;
        for (Album album : sourceItems) {
            // type 1: album header
            GalleryItem item = new GalleryItem(1, album.name, 1);
            item.label = album.name;
            item.groupStart = group;
            item.extra = index++;
            if (lastGroup > -1) {
                // Now that the next header's position is known, the previous header's anchor
                // points at it; the last header gets no anchor here.
                items.get(lastGroup).anchor = group;
            }
            items.add(item);
            for (int i = 0, len = album.paths.size(); i < len; i++) {
                // type 2: photo
                item = new GalleryItem(2, album.paths.get(i), 1);
                item.label = album.name;
                item.groupStart = group;
                item.extra = index++;
                items.add(item);
            }
            lastGroup = group;
            group = index;
            // Example with album A of 2 photos: afterwards index is 3, so group and count are 3
            // and lastGroup is 0, ready for B's header at position 3.
            index = count = group;
        }
        // footer item
        GalleryItem footer = new GalleryItem(3, null, 1);
        footer.groupStart = index;
        footer.extra = count;
        items.add(footer);
        return items;
    }

    /**
     * Renumbers the list after removals with the same scheme as buildItems, so extra again equals
     * the position and groupStart points at the item's own header.
     */
    private void reindexItems() {
        int group = 0;
        int lastGroup = -1;
        // Position of the latest header, given as groupStart to the photos that follow it.
        int placeholderHeader = 0;
        int index = 0;
        // group equals index before each item, so a header or footer gets its own position as
        // groupStart.
        for (GalleryItem item : photoItems) {
            switch (item.type) {
                case 1: // header
                    item.groupStart = group;
                    item.extra = index++;
                    if (lastGroup > -1) {
                        // Points the previous header's anchor at this one; the last header keeps
                        // whatever anchor it already had.
                        photoItems.get(lastGroup).anchor = group;
                    }
                    lastGroup = group;
                    placeholderHeader = group;
                    break;
                case 2: // photo
                    item.groupStart = placeholderHeader;
                    item.extra = index++;
                    break;
                case 3: // footer
                    item.groupStart = group;
                    item.extra = index++;
                    break;
            }
            // Example: with A at 0, photos at 1 and 2, B at 3 and the footer at 4, the photos get
            // groupStart 0, B gets groupStart 3, A's anchor becomes 3, and the footer gets
            // groupStart 4 and extra 4.
            group = index;
        }
    }

    protected void showAddToFavoriteDialog() {
        if (photoAdapter.getSelectedCount() == 0) {
            ToastUtils.show(getContext(), AppResources.StringRes.select_photo_tips);
        } else {
            // Action 0 means add. The "fof" tag must match FavoriteDialogFragment.release
            // and dismissFavoriteDialog.
            FavoriteDialogFragment fragment = new FavoriteDialogFragment<GalleryItem>();
            fragment.collectMarked(photoItems, 0);
            FragmentDialogs.addFragment(getActivity().getSupportFragmentManager(), AppResources.Ids.fragment_preview_deleting, fragment, "fof");
        }
    }

    protected void sharePhotos() {
        if (photoAdapter.getSelectedCount() == 0) {
            ToastUtils.show(getContext(), AppResources.StringRes.select_photo_tips);
        } else {
            List<Uri> uris = new ArrayList<>();
            for (GalleryItem item : photoAdapter.getSelectedItems()) {
                // item.title holds the file path of the photo.
                uris.add(ShareProvider.getUri(new File(item.title)));
            }
            Intent intent;
            // One photo is sent as a single stream and several as a list. A failure to start the
            // chooser is only logged.
            if (uris.size() == 1) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // The cast holds because uris was created as an ArrayList, so EXTRA_STREAM carries
                // the whole list.
                intent.putExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uris);
            }
            intent.setType("image/*");
            try {
                // Any result from this chooser comes back with request code 16.
                startActivityForResult(Intent.createChooser(intent, getString(AppResources.StringRes.title_share_photo)), 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showPreview(RecyclerView recyclerView, int pos, View v, List<String> items, int target) {
        // The screen position and size of the tapped view go to the preview.
        ParcelableRect rect = new ParcelableRect();
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        rect.left = xy[0];
        rect.top = xy[1];
        rect.width = v.getWidth();
        rect.height = v.getHeight();
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        // getView is called twice, and the second result is the one passed to the preview.
        if (viewProvider != null && viewProvider.getView() != null) {
            fragment.setCustomView(viewProvider.getView());
        }
        fragment.setupFromList(recyclerView, pos, items, target, this);
        // This tag must match the one handleBackPressed looks up.
        FragmentDialogs.addFragment(getActivity().getSupportFragmentManager(), AppResources.Ids.fragment_preview_deleting, fragment, "FragmentPreviewImage");
    }

    @Override
    public boolean handleBackPressed() {
        PhotoPreviewFragment fragment = (PhotoPreviewFragment) FragmentDialogs.findFragment(getActivity(), "FragmentPreviewImage");
        if (fragment != null) {
            // The preview handles back itself, and the press counts as handled for as long as the
            // preview is attached.
            fragment.handleBack();
            return true;
        }
        return false;
    }

    /**
     * When lastItem is true, path must match an item, because the removed item's label is read to
     * find its album header. Only that case removes the header and renumbers the list.
     */
    @Override
    public void onPhotoDeleted(String path, boolean lastItem) {
        int deleted = -1;
        GalleryItem selected = null;
        for (int i = 0; i < photoItems.size(); i++) {
            // Only the first item whose title equals the path is removed.
            if (path.equals(photoItems.get(i).title)) {
                deleted = i;
                selected = photoItems.get(deleted);
                photoItems.remove(deleted);
                break;
            }
        }
        if (lastItem) {
            String label = selected.label;
            for (int i = 0; i < photoItems.size(); i++) {
                // The header is found by album name, so the first header with the same label is
                // the one removed.
                if (photoItems.get(i).type == 1 && label.equals(photoItems.get(i).label)) {
                    photoItems.remove(i);
                    break;
                }
            }
            reindexItems();
        }
        update();
        if (isListEmpty()) {
            setEmptyState(true);
        }
    }

    /**
     * Only one thing is undone per press, in this order: preview, delete dialog, favourite dialog,
     * selection mode.
     */
    @Override
    public boolean onBackPressed() {
        if (handleBackPressed()) {
            return true;
        } else if (dismissDeleteDialog()) {
            return true;
        } else if (dismissFavoriteDialog()) {
            return true;
        } else if (isSelectionMode()) {
            setSelectionMode(false);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void back() {
        if (isSelectionMode()) {
            setSelectionMode(false);
            return;
        }
        // A page not shown in the pager returns to the editor with FilterState.popName() before
        // the gallery exits.
        if (!showInPager()) {
            EditorBridge.getInstance().launch(getActivity(), FilterState.popName(), null);
        }
        host.setTabBarHidden(false);
        host.refreshItems();
    }

    /**
     * Returns the title text for this page.
     *
     * @return title text
     */
    protected abstract String getTitleText();

    /**
     * Bind callbacks for this page.
     */
    protected abstract void bindCallbacks();

    @Override
    public void setTitle(String title) {
        host.setTitle(title);
    }

    /**
     * Loads data for this page.
     */
    protected abstract void loadData();

    @Override
    public void onItemsRestored(List<GalleryItem> items) {
        // A null or empty list is ignored.
        if (items != null && !items.isEmpty()) {
            removeItems(items);
        }
    }

    @Override
    public void onItemsDeleted(List<GalleryItem> items) {
        removeItems(items);
    }

    public boolean dismissDeleteDialog() {
        DeleteDialogFragment fragment = (DeleteDialogFragment) FragmentDialogs.findFragment(getActivity(), "DD");
        if (fragment != null) {
            // The delete dialog closes through its own cancel handling, and the press counts as
            // handled.
            fragment.onDeleteCancelled();
            return true;
        }
        return false;
    }

    private void removeItems(List<GalleryItem> items) {
        // Items are matched with equals against the whole list; any not in it are ignored.
        photoItems.removeAll(items);
        // Always called, whether or not any of the given items were in the list.
        EventCenter.getInstance().notifyPhotosDeleted(this);
        if (isListEmpty()) {
            update();
            // An empty page also leaves selection mode, which restores the tab bar and the normal
            // toolbar.
            setEmptyState(true);
            setSelectionMode(false);
        } else {
            reindexItems();
            update();
            // The title restarts at 0 over the remaining photo count.
            setTitle(String.format("%d/%d", 0, photoAdapter.getPhotoCount()));
        }
    }

    /**
     * A list holding only the footer (type 3) counts as empty and is cleared, so no footer is left
     * with nothing above it.
     */
    private boolean isListEmpty() {
        if (photoItems.isEmpty()) {
            return true;
        } else if (photoItems.size() == 1 && photoItems.get(0).type == 3) {
            photoItems.clear();
            return true;
        }
        return false;
    }

    private boolean dismissFavoriteDialog() {
        FavoriteDialogFragment fragment = (FavoriteDialogFragment) FragmentDialogs.findFragment
                (getActivity(), "fof");
        if (fragment != null) {
            // Stops any running favourites work and removes that fragment through its release.
            fragment.cancel();
            return true;
        }
        return false;
    }

    @Override
    public void onEvent(int event, Object data, boolean requester) {
        // Events this page raised itself are ignored. Event 1 marks the data stale for the next
        // visibility change.
        if (requester) {
            return;
        }
        switch (event) {
            case 1:
                // Any other event number changes nothing here.
                needsReload = true;
                break;
        }
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onClick(View v) {

    }
}

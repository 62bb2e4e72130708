/*
 * Shows the favourite photos as a grid by loading album source type 5 through the inherited
 * presenter, and builds a three-item action menu around it. The delete item's visibility doubles
 * as the selection-mode flag, so prepareMenu must run before setSelectionMode, which uses the menu
 * fields without checking them. setEmptyState swaps the grid for a lazily inflated tip view and
 * shows or hides edit and delete to match. Event 2 only marks the page stale, and the reload
 * happens later in onClosed.
 */
package com.quaretix.photoeditor.gallery.detail;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.quaretix.common.util.Analytics;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.GiftActivity;
import com.quaretix.photoeditor.ads.ConfigHolder;
import com.quaretix.photoeditor.ads.ShowAdConfig;
import com.quaretix.photoeditor.gallery.loader.AlbumLoadRequest;
import com.quaretix.photoeditor.gallery.host.MenuIds;
import com.quaretix.photoeditor.tools.ToolIcons;

/**
 * Gallery page listing the favourite photos.
 */
public class FavoriteGalleryFragment extends PhotoGridFragment {

    /**
     * Inflated on the first setEmptyState call made while the fragment is alive, then kept and
     * toggled on later calls.
     */
    private View emptyView;
    /**
     * Null until prepareMenu runs, which is why setEmptyState and isSelectionMode test it before
     * use.
     */
    private MenuItem deleteItem;
    private MenuItem editItem;

    /**
     * The gift item shows only when the galleryAlbumShowKey config flag is true, defaulting to
     * hidden. Edit is hidden while the page is empty. Delete starts hidden, and its
     * visibility is what isSelectionMode reads.
     */
    @Override
    public void prepareMenu(Menu menu) {
        MenuItem gift = menu.add(1, MenuIds.MENU_GIFT, 1, AppResources.StringRes.album_create);
        gift.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        gift.setIcon(ToolIcons.getGiftIcon());
        if (ConfigHolder.getInstance().getShowAdConfig().getBoolean(ShowAdConfig.galleryAlbumShowKey, false)) {
            gift.setVisible(true);
        } else {
            gift.setVisible(false);
        }

        editItem = menu.add(1, MenuIds.MENU_EDIT, 2, AppResources.StringRes.editor_edit);
        editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (emptyState) {
            editItem.setVisible(false);
        } else {
            editItem.setVisible(true);
        }
        deleteItem = menu.add(1, MenuIds.MENU_DELETE, 2, AppResources.StringRes.delete);
        deleteItem.setIcon(AppResources.DrawableIds.icon_gallery_delete_white);
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        deleteItem.setVisible(false);
    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        int id = item.getItemId();
        // Home/up goes back and consumes the click; ids that match no branch return false so the
        // caller can handle them.
        if (id == android.R.id.home) {
            back();
            return true;
        } else if (id == MenuIds.MENU_EDIT) {
            setSelectionMode(true);
            return true;
        } else if (id == MenuIds.MENU_DELETE) {
            Analytics.logEvent("GalleryAlbum", "fav/delete");
            delete();
            return true;
        } else if (id == MenuIds.MENU_GIFT) {
            Analytics.logEvent("GalleryAlbum", "album/gift");
            GiftActivity.start(getActivity(), 1);
        }
        return false;
    }

    @Override
    protected void loadData() {
        // Type 5 is one of the source types PhotoGridFragment lays out as a timeline.
        galleryPresenter.load(AlbumLoadRequest.ofType(5));
    }


    @Override
    protected void bindCallbacks() {
        messageHandler.bindFavorites(this);
    }

    @Override
    protected String getTitleText() {
        return getString(AppResources.StringRes.favourite);
    }

    @Override
    protected void setEmptyState(boolean empty) {
        // The superclass update runs before the alive check, so its state changes even when the
        // views can no longer be touched.
        super.setEmptyState(empty);
        if (!isAlive()) {
            return;
        }
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(AppResources.Layouts.fragment_gallery_empty_tip_fav,
                        emptyContainer, false);
            setEmptyView(emptyView);
        }
        if (empty) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // prepareMenu assigns editItem before deleteItem, so a non-null deleteItem means both
            // items exist.
            if (deleteItem != null) {
                deleteItem.setVisible(false);
                editItem.setVisible(false);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (deleteItem != null) {
                deleteItem.setVisible(false);
                editItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean isSelectionMode() {
        // Returns false before the menu is built, so the page never reports selection mode until
        // prepareMenu has run.
        return deleteItem != null && deleteItem.isVisible();
    }

    @Override
    public void setSelectionMode(boolean on) {
        // Calls super first, then swaps the items: entering selection shows delete and hides edit,
        // and leaving does the reverse.
        super.setSelectionMode(on);
        if (on) {
            deleteItem.setVisible(true);
            editItem.setVisible(false);
        } else {
            deleteItem.setVisible(false);
            editItem.setVisible(true);
        }
    }

    @Override
    public void onEvent(int event, Object data, boolean requester) {
        switch(event) {
            case 2:
                // Marks the page stale so the reload waits for onClosed; every other event goes to
                // the superclass.
                needsReload = true;
                break;
            default:
                super.onEvent(event, data, requester);
                break;
        }
    }

    @Override
    public void onClosed() {
        // Reloads only if event 2 has set needsReload; otherwise closing leaves the grid as it is.
        if (needsReload) {
            reloadData();
        }
    }

}

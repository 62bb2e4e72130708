/*
 * Shows a list of photo paths in a ViewPager. This fragment is passed to PhotoPagerAdapter and
 * serves its drag and preview callbacks. A setup method must run before onCreateView, which builds
 * the adapter from paths and startOffset. Page changes scroll the source RecyclerView so that
 * getThumbRect can find the thumbnail to return into. Back, drag-out, dismiss and the end of the
 * exit animation all meet in close, which removes the fragment once and tells the callback.
 * Deletes go through a confirmation dialog and deletePhoto, which updates the list, storage,
 * favourites and listeners in turn.
 */
package com.quaretix.photoeditor.gallery.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.common.data.PhotoSet;
import com.quaretix.common.util.FileHelper;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.R;
import com.quaretix.photoeditor.database.DataAccess;
import com.quaretix.photoeditor.entity.FavRecord;
import com.quaretix.photoeditor.gallery.DragPhotoView;
import com.quaretix.photoeditor.gallery.ParcelableRect;
import com.quaretix.photoeditor.gallery.event.EventCenter;
import com.quaretix.photoeditor.gallery.pager.PhotoPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over photos: opened from a grid thumbnail (setupFromList) or for one file
 * (setupFromPath). A page is closed by dragging it down or by Back; it then shrinks into its
 * thumbnail when the grid shows one. The toolbar deletes the shown photo. A custom view, if set, is
 * one more page after the photos.
 */
public class PhotoPreviewFragment extends Fragment implements DragPhotoView.DragDismissListener,
        PhotoPagerAdapter.PreviewProvider {

    public interface PreviewCallback {
        /**
         * True when the host took care of Back itself.
         */
        boolean handleBackPressed();

        void onClosed();

        /**
         * lastItem: the deleted photo was the last one this preview showed.
         */
        void onPhotoDeleted(String path, boolean lastItem);
    }

    /**
     * The grid the photos came from. It is null after setupFromPath, which turns thumbnail lookup
     * and grid scrolling off.
     */
    private RecyclerView recyclerView;
    /**
     * Adapter position in the grid of the first entry of paths; pager position p maps to grid
     * position firstIndex + p.
     */
    private int firstIndex;
    /**
     * This fragment's own list. Deletes remove from it, and the custom page sits right after its
     * last entry.
     */
    private List<String> paths = new ArrayList<>();
    private int startOffset;
    private PreviewCallback callback;
    private View customView;

    private View root;
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    /**
     * Set by the first close, so later calls from the exit animation, a dismiss or Back do
     * nothing.
     */
    private boolean closed;

    public void setCustomView(View view) {
        this.customView = view;
    }

    /**
     * paths are the photos of the grid from adapter position firstIndex on; the one at startOffset
     * opens first.
     */
    public void setupFromList(RecyclerView recyclerView, int firstIndex, List<String> paths, int startOffset,
            PreviewCallback callback) {
        this.recyclerView = recyclerView;
        this.firstIndex = firstIndex;
        // Copied, so deletions here never change the caller's list.
        this.paths = new ArrayList<>(paths);
        this.startOffset = startOffset;
        this.callback = callback;
    }

    /**
     * One photo with no thumbnail to grow from; a null path shows nothing.
     */
    public void setupFromPath(Activity activity, String path, PreviewCallback callback) {
        this.paths = new ArrayList<>();
        if (path != null) {
            paths.add(path);
        }
        this.startOffset = 0;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_photo_preview, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.photo_preview_pager);
        // Built from paths and startOffset as they are at this moment, so a setup call made after
        // this point does not reach the pager.
        adapter = new PhotoPagerAdapter(this, new PhotoSet(paths), this, startOffset);
        adapter.setPreviewProvider(this);
        viewPager.setAdapter(adapter);
        // false jumps to the start page without a scroll animation.
        viewPager.setCurrentItem(startOffset, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the grid showing the thumbnail of the page, for the exit animation.
                if (position < paths.size()) {
                    // The custom page sits at paths.size() and has no thumbnail, so it is
                    // excluded. Each photo page resets the background to fully transparent.
                    setBgAlpha(0);
                    onPositionChanged(position);
                }
            }
        });

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.photo_preview_toolbar);
        toolbar.setNavigationIcon(AppResources.DrawableIds.icon_edit_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the first say; the preview runs its own exit only when the host
                // declines.
                if (callback == null || !callback.handleBackPressed()) {
                    handleBack();
                }
            }
        });
        // The only item added, so the click listener below does not check which item was clicked.
        MenuItem delete = toolbar.getMenu().add(AppResources.StringRes.delete);
        delete.setIcon(AppResources.DrawableIds.icon_gallery_delete_white);
        delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                confirmDelete();
                return true;
            }
        });
        return root;
    }

    /**
     * The shown photo shrinks back into its thumbnail, then the preview closes.
     */
    public void handleBack() {
        // viewPager is null before onCreateView, and getPageView may return no page. In either
        // case the preview closes at once, without an animation.
        DragPhotoView page = viewPager == null ? null : adapter.getPageView(viewPager.getCurrentItem());
        if (page != null) {
            page.exit(true);
        } else {
            close();
        }
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        // isAdded covers a preview that was never attached or is already removed.
        // commitAllowingStateLoss keeps the removal from throwing when it runs after the activity
        // saved its state.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // The callback hears onClosed once, however many paths reach close.
        if (callback != null) {
            callback.onClosed();
        }
    }

    private void confirmDelete() {
        // Captured now, so the dialog deletes the page that was shown when it opened.
        final int position = viewPager.getCurrentItem();
        // The custom page lies at paths.size() and cannot be deleted.
        if (position >= paths.size()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(AppResources.StringRes.delete_photos, 1))
                .setPositiveButton(AppResources.StringRes.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto(position);
                    }
                })
                .setNegativeButton(AppResources.StringRes.cancel, null)
                .create().show();
    }

    /**
     * The file and its favourite record go; the other gallery pages reload when shown next.
     */
    private void deletePhoto(int position) {
        // The path leaves the list first, so lastItem below reflects the remaining photos.
        // Example: with one photo left, paths becomes empty, the callback gets lastItem true, and
        // the preview closes instead of refreshing.
        String path = paths.remove(position);
        new FileHelper(getContext()).deleteFile(path);
        // Favourite records are keyed by path; a photo that is not a favourite has none.
        FavRecord record = DataAccess.getFavRepository().findByKey(path);
        if (record != null) {
            DataAccess.getFavRepository().remove(record);
        }
        EventCenter.getInstance().notifyPhotosDeleted(null);
        boolean lastItem = paths.isEmpty();
        if (callback != null) {
            callback.onPhotoDeleted(path, lastItem);
        }
        if (lastItem) {
            close();
        } else {
            // Otherwise the pager refreshes, so the removed page disappears and the custom page,
            // if any, moves down one position.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ParcelableRect getThumbRect(int position) {
        // Without a grid there is no target rect, so the page has no thumbnail to shrink into.
        if (recyclerView == null) {
            return null;
        }
        // Converts the pager position to a grid position: firstIndex 4 and page 2 give holder 6.
        // The holder is null when that item is not laid out, such as after scrolling far off
        // screen.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(firstIndex + position);
        if (holder == null) {
            return null;
        }
        int[] location = new int[2];
        // The rect holds the screen coordinates of the thumbnail's top-left corner, plus its
        // current size.
        holder.itemView.getLocationOnScreen(location);
        ParcelableRect rect = new ParcelableRect();
        rect.left = location[0];
        rect.top = location[1];
        rect.width = holder.itemView.getWidth();
        rect.height = holder.itemView.getHeight();
        return rect;
    }

    @Override
    public void onDragOut(DragPhotoView view) {
        view.exit(false);
    }

    @Override
    public void onPositionChanged(int position) {
        if (recyclerView != null) {
            // Brings the matching thumbnail into view, so that findViewHolderForAdapterPosition
            // can find it at exit.
            recyclerView.scrollToPosition(firstIndex + position);
        }
    }

    @Override
    public void onExitAnimationEnd() {
        close();
    }

    @Override
    public void onDismiss() {
        close();
    }

    @Override
    public boolean hasPreview() {
        // A custom page exists only when setCustomView supplied one.
        return customView != null;
    }

    @Override
    public int getPreviewPosition() {
        // The custom page comes right after the last photo: with three photos it is page 3, and
        // after one delete it is page 2.
        return paths.size();
    }

    /**
     * The host hands out the same view to every preview; it leaves the pager of an earlier one.
     */
    @Override
    public View getPreviewView() {
        // Adding a view that still has a parent throws, so it is detached first.
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        return customView;
    }

    @Override
    public void setBgAlpha(int alpha) {
        if (root != null) {
            // alpha runs from 0 to 255 over black; before the view exists the call is ignored.
            root.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
    }
}

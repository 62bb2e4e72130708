/*
 * Shows albums in a two-column grid of square cells and lets the user pick several of them. Each
 * cell's position is stored as its view tag, and one shared click listener reads it back. Outside
 * selection mode a tap opens the album's path through the name listener. Inside selection mode a
 * tap toggles the album's selected flag and its entry in selectedPhotos. The selection host
 * supplies the mode and receives a "selected/total" title. The item count is cached, so list
 * changes only show after setPhotos, removePhoto or clear.
 */
package com.quaretix.photoeditor.gallery.album;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.gallery.loader.Album;
import com.quaretix.photoeditor.gallery.album2.AlbumNameListener;
import com.quaretix.photoeditor.gallery.host.SelectionHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    /**
     * Each Album's selected flag must match its membership in selectedPhotos; the click listener
     * and clearSelection change both together.
     */
    private List<Album> photos;
    /**
     * Side length in pixels of each square thumbnail, half the screen width, e.g. 540 on a
     * 1080-pixel-wide screen.
     */
    private int itemSize;
    private FragmentActivity activity;
    private SelectionHost selectionActions;
    private AlbumNameListener clickListener;
    private List<Album> selectedPhotos = new ArrayList<>();
    /**
     * Cached size of photos, returned by getItemCount and shown as the title's total.
     */
    private int count;

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag that bindHolder sets on the cell.
            int index = (int) v.getTag();
            if (selectionActions != null && selectionActions.isSelectionMode()) {
                if (photos.get(index).selected) {
                    selectedPhotos.remove(photos.get(index));
                    photos.get(index).selected = false;
                } else {
                    photos.get(index).selected = true;
                    selectedPhotos.add(photos.get(index));
                }
                // The title counts selected albums over all albums, e.g. 3 picked out of 12 gives
                // "3/12".
                selectionActions.setTitle(String.format("%d/%d", selectedPhotos.size(), count));
                // Only this cell is rebound, so only its circle icon switches.
                notifyItemChanged(index);
            } else {
                String path = photos.get(index).path;
                if (clickListener != null && (selectionActions == null || !selectionActions.isSelectionMode())) {
                    clickListener.openAlbum(path);
                }
            }
        }
    };

    private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Enters selection mode, then replays a normal click on the same cell. Returning true
            // keeps a second click from firing on release.
            if (selectionActions != null) {
                selectionActions.setSelectionMode(true);
            }
            v.performClick();
            return true;
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The activity is used both to inflate cells and as the lifecycle owner for Glide loads.
     */
    public AlbumAdapter(FragmentActivity activity) {
        this.activity = activity;
        itemSize = DensityUtils.getScreenWidth() / 2;
    }

    /**
     * Keeps the caller's list itself, so later outside edits are not counted until count is
     * refreshed. After clear() it also gives the selection a new empty list.
     */
    public void setPhotos(List<Album> photos) {
        this.photos = photos;
        count = this.photos.size();
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }
    }

    /**
     * Removes the album from both lists and returns the position it had before removal, so the
     * caller can notify that row; indexOf gives -1 when the album is absent, and the lists then
     * stay unchanged.
     */
    public int removePhoto(Album album) {
        final int index = photos.indexOf(album);
        photos.remove(album);
        count = photos.size();
        selectedPhotos.remove(album);
        return index;
    }

    /**
     * Both lists end up null and the count 0, so setPhotos must run before the adapter binds again.
     */
    public void clear() {
        if (photos != null) {
            photos.clear();
            photos = null;
        }
        count = 0;
        if (selectedPhotos != null) {
            selectedPhotos.clear();
            selectedPhotos = null;
        }
    }

    public void setSelectionActions(SelectionHost actions) {
        selectionActions = actions;
    }

    public void setClickListener(AlbumNameListener clickListener) {
        this.clickListener = clickListener;
    }

    public List<Album> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * Resets every album's flag and empties the selection without notifying rows or setting the
     * title, so the caller must refresh the grid.
     */
    public void clearSelection() {
        if (photos != null) {
            for (Album photo : photos) {
                photo.selected = false;
            }
        }
        if (selectedPhotos != null) {
            selectedPhotos.clear();
        }
    }

    /**
     * Inflating against the parent with attachToRoot false gives correct layout params and leaves
     * attaching to RecyclerView.
     */
    public AlbumViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(AppResources.Layouts.gallery_album_grid_item, parent, false);
        return new AlbumViewHolder(v);
    }

    public void bindHolder(AlbumViewHolder holder, int position) {
        // 设置缩略图长宽
        ViewGroup.LayoutParams para = holder.thumbnail.getLayoutParams();
        // Both sides take itemSize so every thumbnail is square.
        para.width = para.height = itemSize;

        // The tag and listeners are set again on every bind because a recycled holder may now show
        // another position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(onItemClickListener);
        holder.itemView.setOnLongClickListener(onItemLongClickListener);

        // Circles and mask appear only in selection mode, and the icon follows the album's
        // selected flag.
        if (selectionActions != null && selectionActions.isSelectionMode()) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.selectMask.setVisibility(View.VISIBLE);
            if (!photos.get(position).selected) {
                holder.editButton.setBackgroundResource(AppResources.DrawableIds.icon_ablum_circle);
            } else {
                holder.editButton.setBackgroundResource(AppResources.DrawableIds.icon_ablum_circle_selected);
            }
        } else {
            holder.selectMask.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
        }

        File file = new File(photos.get(position).path);

        holder.countText.setText("(" + photos.get(position).count + ")");
        // The shown name is the last segment of the album path, as File.getName returns it.
        holder.nameText.setText(file.getName());

        // Loads the cover into the thumbnail with a grey placeholder; dontAnimate keeps rebinds
        // from fading in again.
        Glide.with(activity)
                .load(photos.get(position).coverPath)
                .dontAnimate()
                .placeholder(AppResources.ColorIds.md_grey_500)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}

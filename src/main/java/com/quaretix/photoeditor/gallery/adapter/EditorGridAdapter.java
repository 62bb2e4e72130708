/*
 * Fills a four-column grid with an album's photos and a per-photo selection-count badge, and
 * forwards taps to the hosting activity, which must be a GalleryActivity because onClick casts it.
 * setData supplies the album and a count array indexed by grid position, and must be called before
 * binding. The item count comes from the album's count field rather than from the size of the path
 * list, so the two are expected to agree. Tapping a cell adds its path to the selection, while
 * tapping the preview area inside it opens a preview at that position.
 */
package com.quaretix.photoeditor.gallery.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.quaretix.common.util.DensityUtils;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.gallery.loader.Album;

import java.util.List;

public class EditorGridAdapter extends RecyclerView.Adapter<PhotoViewHolder> implements View.OnClickListener {
    private String albumPath;
    private FragmentActivity activity;
    private int count;
    private int itemSize;
    private List<String> photoPaths;
    /**
     * Selection count per grid position; it needs at least as many entries as the album count.
     */
    private int[] selectCounts;

    public EditorGridAdapter(FragmentActivity activity) {
        this.activity = activity;
        // Four square cells per row.
        this.itemSize = DensityUtils.getScreenWidth() / 4;
    }

    /**
     * Stores references only and does not notify the grid.
     */
    public void setData(Album album, int[] selectCounts) {
        this.albumPath = album.path;
        this.count = album.count;
        this.photoPaths = album.paths;
        this.selectCounts = selectCounts;
    }

    public List<String> getPhotoPaths() {
        return this.photoPaths;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.activity).inflate(AppResources.Layouts.gallery_editor_item, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Each thumbnail is forced square at a quarter of the screen width, for example 270 px on
        // a 1080 px screen.
        ViewGroup.LayoutParams thumLp = holder.photoView.getLayoutParams();
        thumLp.width = this.itemSize;
        thumLp.height = this.itemSize;
        View view = holder.itemView;
        view.setOnClickListener(this);
        // The cell tag is the photo path and the preview tag is the position; onClick casts each
        // tag to exactly these types.
        view.setTag(this.photoPaths.get(position));
        holder.previewLayout.setTag(Integer.valueOf(position));
        holder.previewLayout.setOnClickListener(this);
        // A count of zero hides the badge.
        if (this.selectCounts[position] == 0) {
            holder.selectCountView.setVisibility(View.GONE);
        } else {
            holder.selectCountView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.selectCountView.getLayoutParams();
            rlp.bottomMargin = DensityUtils.dpToPx(8.0f);
            holder.selectCountView.setLayoutParams(rlp);
            holder.selectCountView.setText(String.valueOf(this.selectCounts[position]));
        }
        Glide.with(this.activity).load(this.photoPaths.get(position)).dontAnimate().placeholder(AppResources.Colors.md_grey_500).into(holder.photoView);
    }

    @Override
    public int getItemCount() {
        return this.count;
    }

    @Override
    public void onClick(View v) {
        // Preview clicks are recognised by view id; every other click comes from a whole cell.
        if (v.getId() == AppResources.Ids.grid_item_ic_preview_layout) {
            int position = ((Integer) v.getTag()).intValue();
            ((GalleryActivity) this.activity).openPreview(this.photoPaths, position);
            return;
        }
        ((GalleryActivity) this.activity).addPhotoPath((String) v.getTag());
    }
}

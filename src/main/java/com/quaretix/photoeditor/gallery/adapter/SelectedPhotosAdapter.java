/*
 * Shows the photos currently selected for editing as a row of thumbnails and removes a photo from
 * the selection when its thumbnail is tapped. Each entry is a ProjectState whose current path is
 * what gets displayed, while its name is stored as the view tag. On click that name is handed to
 * removePhotoPath, so the activity passed in must be a GalleryActivity.
 */
package com.quaretix.photoeditor.gallery.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaretix.common.view.SparseViewHolder;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.gallery.GalleryActivity;
import com.quaretix.photoeditor.model.ProjectState;

import java.util.List;

public class SelectedPhotosAdapter extends RecyclerView.Adapter<SparseViewHolder> implements View.OnClickListener {
    private Activity activity;
    private List<ProjectState> selectedPhotos;

    public SelectedPhotosAdapter(Activity activity, List<ProjectState> selectedPhotos) {
        this.activity = activity;
        // The list is held by reference, so changes made elsewhere appear once the RecyclerView is
        // notified.
        this.selectedPhotos = selectedPhotos;
    }

    @Override
    public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.gallery_selected_item, parent, false);
        SparseViewHolder holder = new SparseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SparseViewHolder holder, int position) {
        String path = this.selectedPhotos.get(position).getCurrentPath();
        View view = holder.itemView;
        // A single adapter instance handles clicks for every item.
        view.setOnClickListener(this);
        // The tag holds the name the selection and the grid know the photo by, so a click reports
        // it even after an edit moved its current path.
        view.setTag(this.selectedPhotos.get(position).getName());
        Glide.with(this.activity).load(path).dontAnimate().placeholder(AppResources.Colors.md_grey_500).into((ImageView) holder.findView(AppResources.Ids.selected_image));
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list from the constructor.
        return this.selectedPhotos.size();
    }

    @Override
    public void onClick(View v) {
        // Reads the name set in onBindViewHolder.
        String tag = (String) v.getTag();
        ((GalleryActivity) this.activity).removePhotoPath(tag);
    }
}

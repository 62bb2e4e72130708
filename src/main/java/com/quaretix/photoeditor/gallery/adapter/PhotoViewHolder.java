/*
 * Holds the three child views of a gallery grid cell, looked up once by id when the holder is
 * created, so EditorGridAdapter can bind them on every recycle without searching again.
 */
package com.quaretix.photoeditor.gallery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaretix.photoeditor.AppResources;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    public ImageView photoView;
    public RelativeLayout previewLayout;
    public TextView selectCountView;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        this.photoView = (ImageView) itemView.findViewById(AppResources.Ids.grid_item_photo);
        this.previewLayout = (RelativeLayout) itemView.findViewById(AppResources.Ids.grid_item_ic_preview_layout);
        this.selectCountView = (TextView) itemView.findViewById(AppResources.Ids.grid_item_select_count);
    }
}

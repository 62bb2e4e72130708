/*
 * Base for gallery row holders; bind receives the holder typed as its own subclass, avoiding
 * casts.
 */
package com.quaretix.photoeditor.gallery.grid;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class GalleryHolder<T extends RecyclerView.ViewHolder> extends RecyclerView.ViewHolder {

    public GalleryHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T gh, int position, GalleryItem item);

}

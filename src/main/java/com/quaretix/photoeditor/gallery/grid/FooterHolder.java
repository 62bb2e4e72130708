/*
 * Holds the footer row, which the gallery adapter stretches across all columns; bind changes
 * nothing.
 */
package com.quaretix.photoeditor.gallery.grid;

import android.view.View;

public class FooterHolder extends GalleryHolder<FooterHolder> {

    public FooterHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(FooterHolder gh, int position, GalleryItem item) {
    }

}

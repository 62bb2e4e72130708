package com.quaretix.photoeditor.gallery.host;

import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;

/**
 * Holds one slot change: its index, whether the page left is kept to come back to, and the
 * fragments before and after.
 */
public class ChangeRecord {
    public int index;
    public boolean keepPrevious;
    public BaseGalleryFragment previousItem;
    public BaseGalleryFragment currentItem;

    public ChangeRecord(int index, boolean keepPrevious, BaseGalleryFragment previousItem, BaseGalleryFragment currentItem) {
        this.index = index;
        this.keepPrevious = keepPrevious;
        this.previousItem = previousItem;
        this.currentItem = currentItem;
    }
}

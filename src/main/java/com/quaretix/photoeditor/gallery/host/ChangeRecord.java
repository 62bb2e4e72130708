package com.quaretix.photoeditor.gallery.host;

import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;

/**
 * Holds one slot change: its index, a selected flag, and the fragments before and after.
 */
public class ChangeRecord {
    public int index;
    public boolean selected;
    public BaseGalleryFragment previousItem;
    public BaseGalleryFragment currentItem;

    public ChangeRecord(int index, boolean selected, BaseGalleryFragment previousItem, BaseGalleryFragment currentItem) {
        this.index = index;
        this.selected = selected;
        this.previousItem = previousItem;
        this.currentItem = currentItem;
    }
}

package com.quaretix.photoeditor.gallery.host;

import android.support.v4.view.ViewPager;

import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;

/**
 * What a preview screen can ask of its host: title, bars, the pager and its fragment slots.
 */
public interface PreviewHost {
    boolean isPreviewOpen();
    void refreshItems();
    void setTitle(String title);

    void setToolbarVisible(boolean visible);

    void setBottomBarVisible(boolean visible);

    ViewPager getPager();

    BaseGalleryFragment getItemAt(int index);

    void insertItem(int index, BaseGalleryFragment item, int mode);

    void addItem(BaseGalleryFragment item);
}

package com.quaretix.photoeditor.gallery.host;

import android.support.v4.view.ViewPager;

import com.quaretix.photoeditor.gallery.base.BaseGalleryFragment;

/**
 * What a gallery page can ask of its host: title, bars, the pager and its fragment slots.
 */
public interface PreviewHost {
    boolean isPreviewOpen();
    void refreshItems();
    void setTitle(String title);

    void setTabBarHidden(boolean hidden);

    void setSelectionToolbar(boolean selecting);

    ViewPager getPager();

    BaseGalleryFragment popPage(int key);

    void replacePage(int index, BaseGalleryFragment page, int key);

    void pushPage(BaseGalleryFragment page);
}

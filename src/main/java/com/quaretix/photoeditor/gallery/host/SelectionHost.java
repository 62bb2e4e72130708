package com.quaretix.photoeditor.gallery.host;

/**
 * Host callbacks for selection mode: title, bottom bar visibility and mode query.
 */
public interface SelectionHost {
    void setBottomBarVisible(boolean visible);

    void setTitle(String title);

    boolean isSelectionMode();
}

package com.quaretix.photoeditor.gallery.host;

/**
 * Host callbacks for selection mode: title, entering or leaving the mode and mode query.
 */
public interface SelectionHost {
    void setSelectionMode(boolean on);

    void setTitle(String title);

    boolean isSelectionMode();
}

/*
 * Exposes the mark, group-header and path data that deletion reads from each item.
 */
package com.quaretix.photoeditor.gallery.delete;

import java.util.List;

public interface DeletableItem {

    boolean isGroupHeader();

    boolean isMarked();

    boolean hasSubItems();

    String getPath();

    List<String> getSubPaths();
}

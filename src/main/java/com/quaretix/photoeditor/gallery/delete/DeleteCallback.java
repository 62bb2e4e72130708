/*
 * Reports a list of items back to the caller, either as deleted or as restored.
 */
package com.quaretix.photoeditor.gallery.delete;

import java.util.List;

public interface DeleteCallback<T extends DeletableItem> {

    void onItemsDeleted(List<T> items);

    void onItemsRestored(List<T> items);
}

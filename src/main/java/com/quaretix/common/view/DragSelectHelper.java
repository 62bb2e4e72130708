/*
 * Groups the two callback interfaces a photo grid uses: one for item taps with their adapter
 * position, and one for setting and checking selection by index.
 */
package com.quaretix.common.view;

import android.view.View;

/**
 * The callbacks of drag selection in a photo grid.
 */
public class DragSelectHelper {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Implemented by the grid's adapter; the same calls as the drag-select library's
     * IDragSelectAdapter, so one adapter serves both.
     */
    public interface DragSelectListener {
        void setSelected(int index, boolean selected);

        boolean isIndexSelectable(int index);
    }
}

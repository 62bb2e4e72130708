/*
 * Adds even gaps between the columns and rows of a grid RecyclerView, using the item's column
 * (position modulo spanCount) and assuming each item takes one span. With spanCount 3 and spacing
 * 30, includeEdge gives left/right of 30/10, 20/20 and 10/30, so inner gaps and outer edges are
 * all 30; without it the values are 0/20, 10/10 and 20/0. Integer division truncates when spacing
 * is not a multiple of spanCount.
 */
package com.quaretix.photoeditor.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridEdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridEdgeSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            // Only the first row gets top spacing; every row gets bottom spacing, so rows end up
            // one spacing apart.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Without edges, each row after the first gets top spacing, and the first row sits
            // flush with the top.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}

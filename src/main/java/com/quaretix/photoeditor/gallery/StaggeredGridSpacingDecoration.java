/*
 * Spaces items in a staggered grid of up to four lanes: every item gets 2 dp below it, and 1 dp on
 * each side that faces another lane.
 */
package com.quaretix.photoeditor.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.quaretix.common.util.DensityUtils;

public class StaggeredGridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int border;

    public StaggeredGridSpacingDecoration(){
        verticalSpacing = DensityUtils.dpToPx(2.0F);
        border = DensityUtils.dpToPx(1.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // Items of view type 1 get no offsets at all, whatever lane they are in.
        int itemType = parent.getAdapter().getItemViewType(position);
        // view type 1 gets no spacing
        if (itemType == 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)
               view.getLayoutParams();
        int lane = layoutParams.getSpanIndex();
        // The outer lanes 0 and 3 get no border on their outer side, so the gap between lanes is 1
        // + 1 = 2 dp, matching the vertical spacing. A lane index above 3 matches no case, so the
        // item's offsets are not set here.
        switch (lane) {
            case 0:
                outRect.set(0, 0, border, verticalSpacing);
                break;
            case 1:
                outRect.set(border, 0, border, verticalSpacing);
                break;
            case 2:
                outRect.set(border, 0, border, verticalSpacing);
                break;
            case 3:
                outRect.set(border, 0, 0, verticalSpacing);
                break;
        }
    }
}

/*
 * Spreads a fixed 3 dp gap across grid columns and adds bottom spacing to every row but the last.
 * With spacing 9 px and spanCount 3, each column's share is 6: left is 0, 3, 6 and right is 6, 3,
 * 0, so each inner gap is 9.
 */
package com.quaretix.photoeditor.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaretix.common.util.DensityUtils;

public class GridLastRowSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    public GridLastRowSpacingDecoration(int spanCount) {
        this.spanCount = spanCount;
        spacing = DensityUtils.dpToPx(3.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);

        int totalSpacing = spacing * (spanCount - 1);
        int totalSpacingPerColumn = totalSpacing / spanCount;
        int column = position % spanCount;
        int childSpacingForColumn = spacing - totalSpacingPerColumn;
        int leftSpacing = column * childSpacingForColumn;
        int rightSpacing = totalSpacingPerColumn - leftSpacing;
        int itemCount = parent.getAdapter().getItemCount();
        // Despite its name, this becomes the position of the first item in the last row: 10 items
        // over 3 columns gives 9, and 9 items gives 6; those items get no bottom spacing.
        int totalRowCount = itemCount;
        totalRowCount = (totalRowCount % spanCount == 0 ? totalRowCount - spanCount
                : totalRowCount - totalRowCount % spanCount);


        outRect.set(leftSpacing, 0, rightSpacing, position >= totalRowCount ? 0 : spacing);
    }
}

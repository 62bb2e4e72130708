/*
 * Adapter that shows one square GridItemView per RectF[] entry in gridRects and highlights the
 * entry at selectedPosition. Each bound row stores its position in the view tag, and the shared
 * click handler reads the tag back to tell the OnGridClickListener which entry was tapped.
 */
package com.quaretix.selfiecamera.app.camera.ui;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.view.SparseViewHolder;
import com.quaretix.selfiecamera.R;
import com.quaretix.selfiecamera.app.camera.grid.GridItemView;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<SparseViewHolder> implements View.OnClickListener {
    private Context mContext;
    private ArrayList<RectF[]> gridRects;
    private float cellSize;
    private float itemSize;
    /**
     * Defaults to 0, so the first entry is highlighted until set.
     */
    private int selectedPosition;

    public GridAdapter(Context context, float cellSize, ArrayList<RectF[]> gridRects) {
        this.mContext = context;
        this.cellSize = cellSize;
        this.gridRects = gridRects;

        // Five items per row with six 18dp gaps.
        itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(18.0F) * 6) / 5;
    }

    /**
     * Only the stored index changes; rows already bound keep their highlight until they are bound
     * again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setGridClickListener(OnGridClickListener gridClickListener) {
        this.gridClickListener = gridClickListener;
    }

    @Override
    public SparseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.an, parent, false);
        SparseViewHolder vh = new SparseViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final SparseViewHolder holder, int position) {
        // The tag is set on every bind because a recycled holder may now show a different
        // position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        GridItemView itemView = (GridItemView) holder.findView(R.id.hz);
        itemView.setCells(gridRects.get(position));
        // Both states are set because a recycled view may still carry an earlier selection.
        if (selectedPosition == position)
            itemView.setSelected(true);
        else
            itemView.setSelected(false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Width and height both use itemSize, so every cell is square.
        layoutParams.width = (int) itemSize;
        layoutParams.height = (int) itemSize;
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return gridRects.size();
    }

    @Override
    public void onClick(View v) {
        // setGridClickListener must have been called before any row is tapped.
        int position = (Integer) v.getTag();
        gridClickListener.onGridClick(position);
    }

    private OnGridClickListener gridClickListener;

    interface OnGridClickListener {
        void onGridClick(int position);
    }
}

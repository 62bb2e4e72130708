/*
 * Wraps another RecyclerView adapter so that positions 0 to n-1 are its items and the positions
 * after them are the added footer views, in the order they were added. View types keep the two
 * apart. Below the footer base, the type, the holder and the binding all come from the wrapped
 * adapter. From the base up, the type indexes the footers list, so each footer is its own type and
 * its holder is built around that stored view. Change and removal notices from the wrapped adapter
 * are re-sent at the same positions, which holds because its items come first.
 */
package com.quaretix.common.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the wrapped adapter's items followed by footer views. The wrapped adapter's changes and
 * removals are passed on; in a grid every footer spans the full row.
 */
public class FooterAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Footer view types are FOOTER_TYPE + footer index, far above the wrapped adapter's types.
    private static final int FOOTER_TYPE = 0x7f000000;

    private final A adapter;
    /**
     * Footers are only ever added, never removed, and their order here gives both their positions
     * and their view types.
     */
    private final List<View> footers = new ArrayList<>();

    public FooterAdapter(A adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        // The new footer is the last position. With 3 items and one footer before the call,
        // getItemCount is 5, so position 4 is announced.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = adapter.getItemCount();
        if (position < count) {
            return adapter.getItemViewType(position);
        }
        // With 3 wrapped items, position 4 gives FOOTER_TYPE + 1, which is the second footer.
        return FOOTER_TYPE + position - count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= FOOTER_TYPE) {
            // The holder wraps the very view passed to addFooterView; nothing is inflated, and
            // nothing is bound to it later.
            return new RecyclerView.ViewHolder(footers.get(viewType - FOOTER_TYPE)) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer positions skip binding, because their view is already complete.
        if (position < adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The lookup in place at attach time is kept, so the wrapped items still get the spans
            // it gave them.
            final GridLayoutManager.SpanSizeLookup itemLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A footer takes every span of the grid, so it fills its own row.
                    if (position >= adapter.getItemCount()) {
                        return grid.getSpanCount();
                    }
                    return itemLookup.getSpanSize(position);
                }
            });
        }
    }
}

/*
 * Base RecyclerView adapter that serves a list passed in by the caller, kept by reference, so
 * later changes to that list show up in the next count or lookup. Subclasses build their holders
 * with the shared inflater.
 */
package com.quaretix.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

public abstract class BaseItemAdapter<T,VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{

    private final Object lock = new Object();

    protected LayoutInflater inflater;

    private boolean autoNotify = true;

    private List<T> items;

    public BaseItemAdapter(Context context, List<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items move.
        return position;
    }
}

/*
 * RecyclerView holder that caches child views by id, so repeated findView calls for the same id
 * skip findViewById.
 */
package com.quaretix.common.view;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 带缓存的系统ViewHolder
 */
public class SparseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    @SuppressWarnings("unchecked")
    public SparseViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A missing view caches null, which reads back as null, so that id is looked up again on
        // each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}

package com.quaretix.photoeditor.layout2;

import android.content.Context;
import android.util.SparseArray;

import com.quaretix.common.task.BackgroundTask;

/**
 * layout cache
 */
public class LayoutCache {

    /**
     * Created on first use and kept for the life of the process, so all callers share one entry
     * table.
     */
    private static LayoutCache instance;

    public static LayoutCache getInstance() {
        if (instance == null)
            instance = new LayoutCache();
        return instance;
    }

    /**
     * get the entry of layout
     */
    public LayoutEntry getEntry(int index) {
        // Guards against a null table stored through setEntries. An unknown index also returns null.
        if (entries != null)
            return entries.get(index);
        return null;
    }

    /**
     * load the entries of a layout
     */
    public void requestLayouts(Context context, Listener listener, int layoutId) {
        final LayoutInfoLoader loader = new LayoutInfoLoader(context, listener);
        // The result arrives through onInfoLoaded after the table has been replaced, or through
        // onInfoFailed.
        loader.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR, new Integer[] {layoutId});
    }

    /**
     * request layout detail
     */
    public void requestLayout(Context context, Listener listener, int layoutId, LayoutEntry entry) {
        final LayoutLoader loader = new LayoutLoader(context, listener, layoutId);
        // A null entry is accepted here and reported through onDetailFailed.
        loader.executeOnExecutor(BackgroundTask.DEFAULT_EXECUTOR, new LayoutEntry[] {entry});
    }

    /** layout id */
    private int     layoutId;

    /** layout entries */
    private SparseArray<LayoutEntry> entries = new SparseArray<LayoutEntry>();

    /**
     * get layout id
     */
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * set layout id
     */
    public void setLayoutId(int layoutId) {
        // Only stored. The loaders take their id as a parameter and never read this field.
        this.layoutId = layoutId;
    }

    /**
     * get layout entries
     */
    public SparseArray<LayoutEntry> getEntries() {
        return entries;
    }

    /**
     * set layout entries
     */
    public void setEntries(SparseArray<LayoutEntry> entries) {
        this.entries = entries;
    }

    /**
     * layout listener
     */
    public interface Listener {

        /**
         * called when layout info loaded
         */
        void onInfoLoaded(int layoutId);

        /**
         * called when failed to load layout info
         */
        void onInfoFailed();

        /**
         * called when detail loaded
         */
        void onDetailLoaded(LayoutEntry entry, LayoutDetail detail);

        /**
         * called when failed to load layout detail
         */
        void onDetailFailed();
    }

}

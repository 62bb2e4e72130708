// Stands in for GPUImage 1.x (CPU render path): GPUImageFilterGroup.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Applies its filters one after the other; an empty group passes the image through. */
public class GPUImageFilterGroup extends GPUImageFilter {
    protected List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup() {
        this(new ArrayList<GPUImageFilter>());
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
    }

    public void addFilter(GPUImageFilter filter) {
        mFilters.add(filter);
    }

    @Override
    public Bitmap filterBitmap(Bitmap source) {
        Bitmap current = source;
        for (GPUImageFilter filter : mFilters) {
            Bitmap next = filter.filterBitmap(current);
            if (current != source && next != current) current.recycle();
            current = next;
        }
        return current;
    }
}

/*
 * Gives each photo's edit view a base bitmap when it has none or its bitmap was recycled. It loads
 * the image at the view's own layout size and re-renders any filter adjustments. It runs on the
 * computation scheduler and finds views through the ids that ViewPlacer gives both photo and view,
 * so placement must come first.
 */
package com.quaretix.photoeditor.layout;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;

import io.reactivex.Scheduler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.handles.ImageEditView;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.util.List;

public class BitmapFillTask extends HandlerTransform {

    public BitmapFillTask(Handler handler) {
        super(handler);
    }

    @Override
    public Object apply(Object o) {
        return fillBitmaps((Optional) o);
    }

    @Override
    public Scheduler getScheduler() {

        return io.reactivex.schedulers.Schedulers.computation();
    }

    public Optional<ViewGroup> fillBitmaps(Optional<ViewGroup> viewOpt) {

        if (!viewOpt.isPresent()) return Optional.ofNullable(null);

        ViewGroup parent = viewOpt.get();
        StrokeState sss = EditorManager.getInstance().getStrokeState();
        List<ProjectState> filters = EditorManager.getInstance().getPhotos();
        for (ProjectState ps : filters) {
            ImageEditView et = parent.findViewById(ps.id);
            // only views without a usable bitmap get a new one
            if (et.getBaseBitmap() == null || et.getBaseBitmap().isRecycled()) {
                Bitmap bmp = BitmapTools.getInstance().loadBitmap(sss.aspectRatio, ps.getCurrentPath(), ps.orientation, false, et.getSelfLayoutWidth(), et.getSelfLayoutHeight());
                // A single failed load ends the pass with an empty result, and views filled
                // earlier in the loop keep their new bitmaps.
                if (bmp == null) return Optional.ofNullable(null);
                et.setBaseBitmap(bmp);
                // The same decoded bitmap is stored as both the base and the original.
                et.setOriginalBitmap(bmp);
                if (ps.paintState.hasAdjustments()){
                    // Filters are rendered only when the paint state reports adjustments;
                    // otherwise the plain bitmap stays.
                    et.renderFilterNow(ps.paintState);
                }
            }
        }

        return Optional.ofNullable(parent);

    }

}

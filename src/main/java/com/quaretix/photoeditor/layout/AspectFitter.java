/*
 * Sizes and centers a ViewGroup inside a fixed container so that it keeps a width-to-height ratio,
 * then trims a thin border off it. fitAspect chooses the ratio: the constructor value, or, when
 * that is -1, either the bounds of the one photo (for modes other than 3 when there is exactly one
 * photo) or the container's own ratio (mode 3). It fits the largest box of that ratio into the
 * container, and applyLayout writes the result as RelativeLayout params on the Android main
 * thread.
 */
package com.quaretix.photoeditor.layout;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.reactivex.Scheduler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.util.List;

public class AspectFitter extends HandlerTransform {


    /**
     * Container size in pixels and the requested ratio, where -1 asks fitAspect to derive a ratio.
     */
    private int containerWidth;
    private int containerHeight;
    private float aspectRatio;
    /**
     * Only the value 3 is tested; it selects the container-ratio fallback instead of the
     * photo-ratio one.
     */
    private int mode;


    public AspectFitter(int mode, Handler handler, int containerWidth, int containerHeight, float aspectRatio) {
        super(handler);
        this.mode = mode;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public Object apply(Object o) {
        return fitAspect((Optional) o);
    }

    @Override
    public Scheduler getScheduler() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    public Optional<ViewGroup> fitAspect(Optional<ViewGroup> viewOpt) {
        if (!viewOpt.isPresent()) return Optional.ofNullable(null);

        ViewGroup container = viewOpt.get();
        List<ProjectState> filters = EditorManager.getInstance().getPhotos();
        StrokeState sss = EditorManager.getInstance().getStrokeState();

        // This is a local copy, so a derived ratio never overwrites the field and every call
        // starts again from the constructor value.
        float aspectRatio = this.aspectRatio;
        //适应model
        if (mode != 3) {
            //适应素材长宽比
            if (filters.size() == 1 && aspectRatio == -1.0F) {
                ProjectState ps = filters.get(0);
                BitmapFactory.Options opt = BitmapTools.decodeBounds(ps.getCurrentPath());
                int bmpw = opt.outWidth;
                int bmph = opt.outHeight;
                if (bmpw > 0 && bmph > 0) {

                    // An orientation of 90 or 270 swaps the sides, so a 4000x3000 photo at 90
                    // gives 3000/4000 = 0.75 instead of 1.33.
                    if (ps.orientation % 180 != 0) {
                        aspectRatio = bmph * 1.0f / bmpw;
                    } else {
                        aspectRatio = bmpw * 1.0f / bmph;
                    }
                } else {

                    // If the bounds can't be read (a zero or negative size), the chain ends with
                    // an empty result and the view keeps its params.
                    return Optional.ofNullable(null);
                }
            }
        } else if (aspectRatio == -1.0f) {
            // without a given ratio the container's own ratio is used
            aspectRatio = containerWidth * 1.0f / containerHeight;
        }


        //根据最大化原则，计算容器大小
        int layoutWidth, layoutHeight;
        // Example: a 1000x800 container (1.25) with ratio 0.75 is the narrower case, so height
        // stays 800 and width becomes ceil(600) = 600. Ratio 2.0 would keep width 1000 and give
        // height 500.
        if (aspectRatio < containerWidth * 1.0f / containerHeight) {
            // 适应 height
            layoutHeight = containerHeight;
            float rate = layoutHeight * aspectRatio;
            layoutWidth = (int) Math.ceil(rate);
        } else {
            //适应width
            layoutWidth = containerWidth;
            float rate = layoutWidth / aspectRatio;
            layoutHeight = (int) Math.ceil(rate);
        }
        applyLayout(layoutWidth, layoutHeight, container, filters, aspectRatio, sss);
        return viewOpt;
    }

    /**
     * Shrinks the fitted box by 0.655% of its short side on every edge, then centers it.
     * Continuing 600x800 in 1000x800: the margin is round(3.93) = 4, the size is 592x792, and the
     * left and top margins are 204 and 4.
     */
    private void applyLayout(int layoutWidth, int layoutHeight, ViewGroup layoutGroup, List<ProjectState> filters, float ratio, StrokeState sss) {

        float shortSide = 0;
        if (ratio < 1) {
            shortSide = layoutWidth;
        } else if (ratio > 1) {
            shortSide = layoutHeight;
        } else if (ratio == 1) {
            shortSide = layoutWidth;

        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutGroup.getLayoutParams();
        float x = shortSide * 0.655f / 100.f;
        int margin = Math.round(x);
        int bottomPixel = margin;
        int w = layoutWidth - margin * 2;
        int h = layoutHeight - bottomPixel * 2;

        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(w,
                    h);
        } else {
            lp.width = w;
            lp.height = h;
        }
        // Centering uses the container fields rather than layoutWidth, so the group sits in the
        // middle of the whole container.
        lp.setMargins((containerWidth - w) / 2, (containerHeight - h) / 2, 0, 0);
        layoutGroup.setLayoutParams(lp);

    }


}

/*
 * Pipeline step that keeps one DoodleView tagged "dd" in the container. It creates the view at the
 * container's size if it is missing, and on every run resizes it to the container's layout params.
 * The input Optional is returned unchanged, and an empty one skips all work.
 */
package com.quaretix.photoeditor.pipeline.layer;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.doodle.DoodleView;

public class ViewTransform extends HandlerTransform {
    @Override
    public Object apply(Object o) {
        return attachView((Optional) o);
    }

    public ViewTransform(Handler handler) {
        super(handler);
    }

    public Optional<ViewGroup> attachView(Optional<ViewGroup> param) {
        if(!param.isPresent()) {
            return param;
        } else {
            ViewGroup container = param.get();
            int viewWidth = container.getLayoutParams().width;
            int viewHeight = container.getLayoutParams().height;
            DoodleView doodleView = (DoodleView)container.findViewWithTag("dd");
            if(doodleView == null) {
                doodleView = new DoodleView(container.getContext(), viewWidth, viewHeight);
                // Tagged at creation, so later runs reuse this view instead of adding another.
                doodleView.setTag("dd");
                container.addView(doodleView);
            }

            // Width and height are reapplied on every run whether or not they changed, and the
            // params are set even when newly created.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)doodleView.getLayoutParams();
            if(lp == null) {
                lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
            } else {
                lp.width = viewWidth;
                lp.height = viewHeight;
            }

            doodleView.setLayoutParams(lp);
            return param;
        }
    }
}

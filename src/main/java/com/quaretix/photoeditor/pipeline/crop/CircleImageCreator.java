/*
 * Pipeline step that, on the main thread, adds a new circular image view of width by height to the
 * container it receives and passes that view on wrapped in an Optional. CropPresenter later finds
 * the view again through its "civ" tag.
 */
package com.quaretix.photoeditor.pipeline.crop;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.reactivex.Scheduler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.cropview.CircleImageView;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;

public class CircleImageCreator extends HandlerTransform {
    private int width;
    private int height;

    @Override
    public Object apply(Object o) {
        return createCircleImage((Optional) o);
    }

    public CircleImageCreator(Handler handler, int width, int height) {
        super(handler);
        this.width = width;
        this.height = height;
    }

    @Override
    public Scheduler getScheduler() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    /**
     * An empty input yields an empty result and adds nothing. Each call adds another view, so the
     * caller clears the container first.
     */
    public Optional<CircleImageView> createCircleImage(Optional<ViewGroup> param) {
        if(!param.isPresent()) {
            return Optional.ofNullable(null);
        } else {
            ViewGroup container = param.get();
            CircleImageView civ = new CircleImageView(container.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.width, this.height);
            lp.setMargins((this.width - this.width) / 2, (this.height - this.height) / 2, 0, 0);
            civ.setLayoutParams(lp);
            // The tag is the only way back to this view after the chain, because the next step
            // passes on a bitmap rather than this view.
            civ.setTag("civ");
            container.addView(civ);
            return Optional.ofNullable(civ);
        }
    }
}

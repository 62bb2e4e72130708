/*
 * Turns an optional circle view into an optional bitmap for the crop pipeline. apply casts its
 * input and passes it to processBitmap. processBitmap reads the view's layout width and height and
 * has BitmapTools decode the crop state's current photo, turned upright by its orientation and
 * sub-sampled to cover that size. The handler goes to HandlerTransform, and getScheduler moves the
 * decoding onto the computation pool.
 */
package com.quaretix.photoeditor.pipeline.crop;

import android.graphics.Bitmap;
import android.os.Handler;

import io.reactivex.Scheduler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.cropview.CircleImageView;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.tools.BitmapTools;

/**
 * Loads the crop state's image at the size given by the circle view's layout params.
 */
public class CropBitmapLoader extends HandlerTransform {
    /**
     * Path and orientation are read from it on each call, so a change to the state is picked up by
     * the next load.
     */
    private ProjectState cropState;

    @Override
    public Object apply(Object o) {
        return processBitmap((Optional) o);
    }

    public CropBitmapLoader(Handler handler, ProjectState cropState) {
        super(handler);
        this.cropState = cropState;
    }

    /**
     * CropPresenter runs this step on this scheduler, not on the one used to create the view.
     */
    @Override
    public Scheduler getScheduler() {
        return io.reactivex.schedulers.Schedulers.computation();
    }

    public Optional<Bitmap> processBitmap(Optional<CircleImageView> param) {
        if(!param.isPresent()) {
            // An empty input, or a null bitmap from the loader, gives an empty result.
            // CropPresenter reports that as an error.
            return Optional.ofNullable(null);
        } else {
            CircleImageView civ = param.get();
            // Layout params hold the size the view was given, which can be the negative
            // MATCH_PARENT or WRAP_CONTENT constant; loadBitmap returns null for any side of zero
            // or less, giving an empty result.
            int width = civ.getLayoutParams().width;
            int height = civ.getLayoutParams().height;
            // exact is false, so the bitmap is only sub-sampled: it covers the view, and at least
            // one side stays under twice the target.
            Bitmap bitmap = BitmapTools.getInstance().loadBitmap(-1.0F, this.cropState.getCurrentPath(), this.cropState.orientation, false, width, height);
            return Optional.ofNullable(bitmap);
        }
    }
}

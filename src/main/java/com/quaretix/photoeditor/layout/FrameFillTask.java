/*
 * Decodes and filters the photo of every frame item on the tagged canvas on a computation thread,
 * then posts one task to the handler that hands the bitmaps to the frames and redraws the canvas.
 * The two lists are filled in step on the worker and read only by the posted task. fillFrames
 * returns the view as soon as the task is posted, before the frames have changed.
 */
package com.quaretix.photoeditor.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;

import io.reactivex.Scheduler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.pipeline.OverlayDrawFunction;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the scrapbook chain: fills every frame on the canvas tagged "decv" with its photo,
 * fitted into a square of the layout's size (MaskShape.scale, a fraction of the canvas' short
 * side) and with the frame's filter applied. The path goes into the frame's tag for the export.
 */
public class FrameFillTask extends HandlerTransform {

    private Context context;

    public FrameFillTask(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    public Object apply(Object o) {
        // The input is taken to be an Optional holding the view group.
        return fillFrames((Optional) o);
    }

    @Override
    public Scheduler getScheduler() {
        // Decoding and filtering run on the computation pool, off the main thread.
        return io.reactivex.schedulers.Schedulers.computation();
    }

    /**
     * Empty when the input is empty or a photo cannot be decoded, as in BitmapFillTask. Photos are
     * decoded here; they are handed to the frames on the handler's (main) thread, since setBitmap
     * recycles the bitmap the canvas may be drawing.
     */
    public Optional<ViewGroup> fillFrames(Optional<ViewGroup> viewOpt) {
        if (!viewOpt.isPresent()) return Optional.ofNullable(null);

        ViewGroup parent = viewOpt.get();
        final ItemCanvas canvas = (ItemCanvas) parent.findViewWithTag("decv");
        // Without the tagged canvas, the view passes through unchanged.
        if (canvas == null) return viewOpt;

        final List<FrameOverlayItem> frames = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();
        for (OverlayItem item : canvas.getPicItems()) {
            // Every picture item is taken to be a frame; any other kind stops the task with a
            // ClassCastException.
            FrameOverlayItem frame = (FrameOverlayItem) item;
            ProjectState ps = frame.editState;
            MaskShape origin = frame.origin;
            // For example, a 1080 by 1920 view and a scale of 0.4 give a 432 px side; a missing or
            // non-positive scale gives 540.
            float fraction = origin.scale > 0 ? origin.scale : 0.5f;
            int side = (int) (Math.min(frame.viewWidth, frame.viewHeight) * fraction);
            Bitmap bmp = BitmapTools.getInstance().loadBitmap(-1f, ps.getCurrentPath(), ps.orientation, true, side, side);
            // One failed decode abandons the whole batch, and nothing is posted.
            if (bmp == null) return Optional.ofNullable(null);
            if (ps.paintState.hasAdjustments()) {
                // The export's own filtering, so that the frame shows what will be saved.
                Bitmap filtered = new OverlayDrawFunction(context, handler).applyFilter(bmp, ps.paintState);
                // A failed filter keeps the unfiltered bitmap.
                if (filtered != null) {
                    bmp = filtered;
                }
            }
            frames.add(frame);
            bitmaps.add(bmp);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < frames.size(); i++) {
                    FrameOverlayItem frame = frames.get(i);
                    // The tag is set from the same path the bitmap was decoded from.
                    frame.tag = frame.editState.getCurrentPath();
                    frame.setBitmap(bitmaps.get(i), false);
                }
                // One redraw after all frames are filled.
                canvas.invalidate();
            }
        });
        // The returned view is the input, which the posted task has not yet updated.
        return viewOpt;
    }
}

/*
 * Pipeline step that keeps one ItemCanvas tagged "decv" in the container and rescales its overlay
 * items to the container's current size. When the canvas has no items, it takes the editor's saved
 * element list, clears the selection, hides each item's outline and appends each item. Otherwise
 * it rescales the items the canvas already holds. Stickers, shapes and frames are each adapted in
 * their own way. The canvas becomes the hub's decoration listener, and the input Optional is
 * returned unchanged for the next step.
 */
package com.quaretix.photoeditor.pipeline.layer;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaretix.common.app.AppContext;
import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.items.model.StickerOverlayItem;
import com.quaretix.photoeditor.model.EditorManager;

import java.util.List;

public class DecorationTransform extends HandlerTransform {
    @Override
    public Object apply(Object o) {
        return applyDecorations((Optional) o);
    }

    public DecorationTransform(Handler handler) {
        super(handler);
    }

    public Optional<ViewGroup> applyDecorations(Optional<ViewGroup> param) {
        if(!param.isPresent()) {
            return param;
        } else {
            ViewGroup container = param.get();
            int viewWidth = container.getLayoutParams().width;
            int viewHeight = container.getLayoutParams().height;
            ItemCanvas decorationView = (ItemCanvas)container.findViewWithTag("decv");
            if(decorationView == null) {
                decorationView = new ItemCanvas(container.getContext(), CallbackHub.getInstance().getFragmentListener());
                container.addView(decorationView);
            }

            List<OverlayItem> items = decorationView.getItems();
            // An empty canvas is refilled from the editor's saved items
            boolean deco = false;
            if(items == null || items.isEmpty()) {
                items = EditorManager.getInstance().getElementListState().elements;
                // deco records that the items came from the saved list; only then are they
                // appended, so the canvas is filled from that list only while it is empty.
                deco = true;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)decorationView.getLayoutParams();
            if(lp == null) {
                lp = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                decorationView.setLayoutParams(lp);
            } else {
                lp.width = viewWidth;
                lp.height = viewHeight;
                decorationView.setLayoutParams(lp);
            }

            Context appContext = AppContext.getApplication().getApplicationContext();
            if(deco) {
                // Clears any selection on the canvas before the saved items are appended.
                decorationView.deselectItem(false);
            }

            if(items != null && !items.isEmpty()) {
                for(OverlayItem item : items) {
                    if(deco) {
                        item.showOutline = false;
                    }

                    if(item instanceof StickerOverlayItem) {
                        StickerOverlayItem soi = (StickerOverlayItem)item;
                        // Offsets scale by the ratio of new to old view size: an offsetX of 100
                        // recorded at width 500 becomes 200 at width 1000. The stored size is then
                        // updated, so a later run scales from the new size.
                        soi.offsetX *= (float)viewWidth / soi.viewWidth;
                        soi.offsetY *= (float)viewHeight / soi.viewHeight;
                        soi.viewWidth = viewWidth;
                        soi.viewHeight = viewHeight;
                        soi.load(appContext);
                    } else if(item instanceof ShapeItem) {
                        ShapeItem si = (ShapeItem)item;
                        float centerX = si.offsetX;
                        float centerY = si.offsetY;
                        float ax = (float)viewWidth / si.viewWidth;
                        float ay = (float)viewHeight / si.viewHeight;
                        si.viewWidth = viewWidth;
                        si.viewHeight = viewHeight;
                        si.prepareResize();
                        // The shape is first moved to the origin. It is then resized with its
                        // scale multiplied by the width ratio and its rotation kept, and its
                        // centre is placed at the old centre scaled per axis. With ax 2 and ay
                        // 1.5, a centre at (100, 40) ends at (200, 60) and a scale of 1 becomes 2.
                        // The steps are bracketed by prepareResize and finishResize.
                        si.translate(-centerX, -centerY);
                        si.resize(si.scale * ax, si.rotation, centerX * ax, ay * centerY);
                        si.finishResize();
                    } else if(item instanceof FrameOverlayItem) {
                        FrameOverlayItem foi = (FrameOverlayItem)item;
                        // Frames take the new size and are rebuilt by init. They have no offsets
                        // to scale.
                        foi.viewWidth = viewWidth;
                        foi.viewHeight = viewHeight;
                        foi.init(appContext);
                    }

                    if(deco) {
                        // Only items taken from the saved list are appended. Items already on the
                        // canvas are rescaled in place.
                        decorationView.appendItem(item);
                    }
                }
            }

            // Registered on every run, so the hub always points at the canvas now in this
            // container.
            CallbackHub.getInstance().setDecorationListener(decorationView);
            decorationView.setTag("decv");
            return param;
        }
    }
}

/*
 * A pipeline stage that rebuilds the frame items from EditorManager's photo list and adds them
 * either to ElementListState or to the ItemCanvas found by tag "decv". apply casts its input and
 * delegates to fillItems. Every path returns the Optional it received, so later stages get the
 * same container whether or not anything was rebuilt.
 */
package com.quaretix.photoeditor.layout;

import android.os.Handler;
import android.view.ViewGroup;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.pipeline.layer.HandlerTransform;
import com.quaretix.photoeditor.items.ItemCanvas;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.model.ElementListState;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;

import java.util.List;

/**
 * 当画布中的图片项数量与所选图片数量不一致时，重新填充图片项
 */
public class ViewItemFiller extends HandlerTransform {

    public ViewItemFiller(Handler handler) {
        super(handler);
    }

    public Optional<ViewGroup> fillItems(Optional<ViewGroup> container) {
        if (!container.isPresent()) {
            return container;
        }
        ViewGroup realRoot = container.get();
        ItemCanvas canvas = (ItemCanvas)realRoot.findViewWithTag("decv");
        List<ProjectState> filterStates = EditorManager.getInstance().getPhotos();

        // For example, 3 photos and 3 pic items on the canvas mean nothing is rebuilt; a matching
        // count of text elements in the background skips the rebuild in the same way.
        if (canvas != null && canvas.getPicItems().size() == filterStates.size()) {
            return container;
        }
        ElementListState background = EditorManager.getInstance().getElementListState();
        int elementCount = background.countTextElements();
        if (elementCount == filterStates.size()) {
            return container;
        }

        // Items go to the background when there is no canvas or the canvas has no items, and to
        // the canvas otherwise. Their size comes from the layout params of the canvas, or of the
        // root when there is no canvas.
        boolean isSingle = false;
        background.removeTextElements();
        int cx = 0;
        int cy = 0;
        if (canvas != null) {
            canvas.removeAllPicItems();
            cx = canvas.getLayoutParams().width;
            cy = canvas.getLayoutParams().height;
            if(canvas.getItems() == null || canvas.getItems().isEmpty()) isSingle = true;
        } else {
            cx = realRoot.getLayoutParams().width;
            cy = realRoot.getLayoutParams().height;
            isSingle = true;
        }
        for (ProjectState filterState : filterStates) {
            FrameOverlayItem overlayItem = new FrameOverlayItem();
            overlayItem.setShowBorder(true);
            overlayItem.viewWidth = cx;
            overlayItem.viewHeight = cy;
            MaskShape layerState = filterState.layerState;
            overlayItem.setEditState(filterState);
            // Each item starts from its photo's stored mask rotation, which also goes into
            // paddingX, so every photo needs a non-null layerState here.
            overlayItem.rotateBy(layerState.rotate);
            overlayItem.paddingX += layerState.rotate;
            overlayItem.lastScale = -1;
            if(isSingle) background.addElement(overlayItem);
            else {
                canvas.appendItem(overlayItem);
            }
        }

        return container;
    }

    @Override
    public Object apply(Object value) {
        //noinspection unchecked
        return fillItems((Optional<ViewGroup>)value);
    }
}

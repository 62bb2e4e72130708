/*
 * Keeps an ordered list of overlay items, with helpers that count or strip the FrameOverlayItem
 * entries; duplicate() gives a new list over the same item objects.
 */
package com.quaretix.photoeditor.model;

import java.util.ArrayList;
import java.util.List;

import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;

public class ElementListState extends BaseState<ElementListState> {

    public List<OverlayItem> elements = new ArrayList<>();

    @Override
    public ElementListState copy() {
        return (ElementListState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public void reset() {
        if (elements != null) {
            elements.clear();
        }
    }

    /**
     * Counts only FrameOverlayItem instances; a null or empty list gives 0.
     */
    public int countTextElements() {
        int count = 0;
        if (elements == null || elements.isEmpty()) {
            return 0;
        }
        for (OverlayItem element : elements) {
            if (element instanceof FrameOverlayItem) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a new list of the items that are not FrameOverlayItem, in their old order. The old
     * list object is cleared before it is replaced, so any other holder of that same list sees it
     * emptied.
     */
    public void removeTextElements() {
        if (elements == null || elements.isEmpty()) {
            return;
        }
        List<OverlayItem> filtered = new ArrayList<>();
        for (OverlayItem element : elements) {
            if (!(element instanceof FrameOverlayItem)) {
                filtered.add(element);
            }
        }
        elements.clear();
        elements = filtered;
    }

    public void addElement(OverlayItem item) {
        elements.add(item);
    }

    public ElementListState duplicate() {
        ElementListState ret = new ElementListState();
        ret.elements.addAll(elements);
        return ret;
    }
}

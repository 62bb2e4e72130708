/*
 * Holds doodle settings and the list of doodle items; reset() empties only the list and leaves
 * lineWeight and mode as they were.
 */
package com.quaretix.photoeditor.model;

import java.util.ArrayList;

import com.quaretix.photoeditor.doodle.LayerItem;

public class DrawState extends BaseState<DrawState> {

    public int lineWeight = 7;
    public int mode = 2;
    public ArrayList<LayerItem> doodleItems = new ArrayList<>();

    @Override
    public DrawState copy() {
        return (DrawState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public void reset() {
        doodleItems.clear();
    }

    /**
     * The copy gets its own list, but that list holds the same LayerItem objects, so changing an
     * item shows in both states.
     */
    public DrawState duplicate() {
        DrawState ret = new DrawState();
        ret.lineWeight = lineWeight;
        ret.mode = mode;
        ret.doodleItems.addAll(doodleItems);
        return ret;
    }
}

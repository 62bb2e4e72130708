/*
 * Holds pen settings and its stroke list; reset() restores mode 3, the palette color and an empty
 * list, but leaves penX and penY unchanged.
 */
package com.quaretix.photoeditor.model;

import java.util.ArrayList;

import com.quaretix.photoeditor.doodle.LayerItem;
import com.quaretix.photoeditor.filter.ColorPalettes;

public class PenState extends BaseState<PenState> {

    public int penMode = 3;
    public int penColor = ColorPalettes.swatchColors[20];
    public ArrayList<LayerItem> strokes = new ArrayList<>();
    public int penX;
    public int penY;

    @Override
    public PenState copy() {
        return (PenState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public void reset() {
        strokes.clear();
        penMode = 3;
        penColor = ColorPalettes.swatchColors[20];
    }

    /**
     * The copy gets its own strokes list, but that list holds the same LayerItem objects as this
     * state.
     */
    public PenState duplicate() {
        PenState ret = new PenState();
        ret.penMode = penMode;
        ret.penColor = penColor;
        ret.strokes.addAll(strokes);
        ret.penX = penX;
        ret.penY = penY;
        return ret;
    }
}

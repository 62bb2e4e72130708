/*
 * Holds collage layout and border settings. copyFrom() and duplicate() carry all nine fields,
 * while sameBrush() and copyBrushFrom() deal only with the four border fields: borderPreset,
 * innerBorder, outerBorder and cornerRadius.
 */
package com.quaretix.photoeditor.model;

public class StrokeState extends BaseState<StrokeState> {

    public int layoutIndex;
    /**
     * outerBorder and cornerRadius start at 0.66, but reset() sets them to 0, so a reset state
     * differs from a new one. aspectRatio is width over height of the collage; -1 keeps the
     * photo's own ratio.
     */
    public float aspectRatio = 1;
    public int borderPreset = 1;
    public float innerBorder;
    public float outerBorder = 0.66f;
    public float cornerRadius = 0.66f;
    public float borderLimit;
    public float cellInsetX;
    public float cellInsetY;

    @Override
    public StrokeState copy() {
        return (StrokeState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    /**
     * Every field goes to 0 except aspectRatio and borderPreset, which go back to 1.
     */
    public void reset() {
        layoutIndex = 0;
        aspectRatio = 1;
        borderPreset = 1;
        innerBorder = 0;
        outerBorder = 0;
        cornerRadius = 0;
        borderLimit = 0;
        cellInsetX = 0;
        cellInsetY = 0;
    }

    public void copyFrom(StrokeState other) {
        this.layoutIndex = other.layoutIndex;
        this.aspectRatio = other.aspectRatio;
        this.borderPreset = other.borderPreset;
        this.innerBorder = other.innerBorder;
        this.outerBorder = other.outerBorder;
        this.cornerRadius = other.cornerRadius;
        this.borderLimit = other.borderLimit;
        this.cellInsetX = other.cellInsetX;
        this.cellInsetY = other.cellInsetY;
    }

    public StrokeState duplicate() {
        StrokeState ret = new StrokeState();
        ret.copyFrom(this);
        return ret;
    }

    /**
     * Uses exact float equality, so values that differ only by rounding count as different;
     * layoutIndex, aspectRatio, borderLimit and both insets are ignored.
     */
    public boolean sameBrush(StrokeState other) {
        return borderPreset == other.borderPreset
                && innerBorder == other.innerBorder
                && outerBorder == other.outerBorder
                && cornerRadius == other.cornerRadius;
    }

    /**
     * Copies the same four fields that sameBrush() compares and leaves the layout, ratio, limit
     * and inset fields untouched.
     */
    public void copyBrushFrom(StrokeState other) {
        borderPreset = other.borderPreset;
        innerBorder = other.innerBorder;
        outerBorder = other.outerBorder;
        cornerRadius = other.cornerRadius;
    }
}

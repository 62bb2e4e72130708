/*
 * Holds text style settings; setStrokeWidth() also keeps the width it replaced.
 */
package com.quaretix.photoeditor.model;

import android.graphics.Color;

public class TextState extends BaseState<TextState> {

    private String fontFamily;

    public int strokeWidth = 1;
    public int bgColor = Color.WHITE;
    public int opacity = 50;

    /**
     * Field initializers run in order, so this starts at 1, the starting strokeWidth.
     */
    public int previousStrokeWidth = strokeWidth;

    @Override
    public TextState copy() {
        return (TextState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * previousStrokeWidth changes only when the width really changes: going from 1 to 3 stores 1,
     * and setting 3 again keeps 1.
     */
    public void setStrokeWidth(int width) {
        if (width != strokeWidth) {
            previousStrokeWidth = strokeWidth;
        }
        strokeWidth = width;
    }

    /**
     * previousStrokeWidth is left as it is here, and copyFrom() does not carry it either.
     */
    public void reset() {
        strokeWidth = 1;
        bgColor = Color.WHITE;
        opacity = 50;
        fontFamily = null;
    }

    public void copyFrom(TextState other) {
        this.strokeWidth = other.strokeWidth;
        this.bgColor = other.bgColor;
        this.opacity = other.opacity;
        this.fontFamily = other.fontFamily;
    }

    /**
     * Works exactly like copyFrom(), copying the same four fields.
     */
    public void copyAll(TextState other) {
        copyFrom(other);
    }

    public TextState duplicate() {
        TextState ret = new TextState();
        ret.copyFrom(this);
        return ret;
    }
}

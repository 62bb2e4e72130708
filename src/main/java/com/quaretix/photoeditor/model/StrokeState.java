package com.quaretix.photoeditor.model;

public class StrokeState extends BaseState<StrokeState> {

    public int strokeType;
    /**
     * softness and hardness start at 0.66, but reset() sets them to 0, so a reset state differs
     * from a new one.
     */
    public float alphaScale = 1;
    public int blendMode = 1;
    public float shadowX;
    public float softness = 0.66f;
    public float hardness = 0.66f;
    public float rotation;
    public float shadowY;
    public float shadowRadius;

    @Override
    public StrokeState copy() {
        return (StrokeState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public void reset() {
        strokeType = 0;
        alphaScale = 1;
        blendMode = 1;
        shadowX = 0;
        softness = 0;
        hardness = 0;
        rotation = 0;
        shadowY = 0;
        shadowRadius = 0;
    }

    public void copyFrom(StrokeState other) {
        this.strokeType = other.strokeType;
        this.alphaScale = other.alphaScale;
        this.blendMode = other.blendMode;
        this.shadowX = other.shadowX;
        this.softness = other.softness;
        this.hardness = other.hardness;
        this.rotation = other.rotation;
        this.shadowY = other.shadowY;
        this.shadowRadius = other.shadowRadius;
    }

    public StrokeState duplicate() {
        StrokeState ret = new StrokeState();
        ret.copyFrom(this);
        return ret;
    }

    /**
     * Compares only the four fields copyBrushFrom copies, so sameBrush is true right after
     * copyBrushFrom. Floats are compared exactly.
     */
    public boolean sameBrush(StrokeState other) {
        return blendMode == other.blendMode
                && shadowX == other.shadowX
                && softness == other.softness
                && hardness == other.hardness;
    }

    public void copyBrushFrom(StrokeState other) {
        blendMode = other.blendMode;
        shadowX = other.shadowX;
        softness = other.softness;
        hardness = other.hardness;
    }
}

/*
 * Describes one photo slot: its name and file paths, a view transform (scale, offsets, rotation,
 * flip signs, orientation), a MaskShape and EditParams. copyFrom(), duplicate() and sameAs() copy
 * and compare the persistent fields, while the transient flags hold screen-only state. The custom
 * name and custom path setters also repoint currentPath, which is the path the render code
 * decodes.
 */
package com.quaretix.photoeditor.model;

import android.text.TextUtils;

public class ProjectState extends BaseState<ProjectState> {

    public int id;
    public String name;
    public int rotationDegrees;
    public int orientation;
    public int scaleSignX = 1;
    public int scaleSignY = 1;
    public float offsetX;
    public float offsetY;
    public float scale = 1.0f;
    public int quality = 2;
    /**
     * Java serialization skips transient fields, and copyFrom() and sameAs() never touch them
     * either.
     */
    public transient int tempX;
    public transient int tempY;
    public transient boolean visible;
    public transient boolean selected;
    public transient boolean locked;
    private String currentPath;
    public transient boolean dirty;

    public transient boolean pending;
    public transient boolean saving;
    public transient boolean loading;
    /** Edges of its cell the photo was snapped to on screen; the export aligns to the same. */
    public transient boolean atLeftEdge;
    public transient boolean atTopEdge;
    public transient boolean atRightEdge;
    public transient boolean atBottomEdge;
    /** On-screen cell size the offsets were made in; the export rescales them from it. */
    public transient int viewWidth;
    public transient int viewHeight;
    private String customPath;
    private String customName;

    public MaskShape layerState;
    public EditParams paintState;

    /**
     * init() creates paintState, so copyFrom() and sameAs() can call into it without a null check.
     */
    public ProjectState() {
        init();
    }

    /**
     * currentPath starts out equal to the name.
     */
    public ProjectState(String name) {
        this.name = name;
        this.currentPath = name;
        init();
    }

    @Override
    public ProjectState copy() {
        return (ProjectState) duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    private void init() {
        paintState = new EditParams();
    }

    public String getName() {
        return name;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * customPath wins when set.
     */
    public String getCustomPathOrName() {
        if (customPath != null) {
            return customPath;
        }
        return name;
    }

    public String getCustomNameOrName() {
        if (customName != null) {
            return customName;
        }
        return name;
    }

    /**
     * Neither customName nor any transient field is copied. layerState is copied into this state's
     * own MaskShape, which is created if needed; when other has no layerState, this state keeps
     * the one it has.
     */
    public void copyFrom(ProjectState other) {
        id = other.id;
        name = other.name;
        customPath = other.customPath;
        currentPath = other.currentPath;
        rotationDegrees = other.rotationDegrees;
        orientation = other.orientation;
        scaleSignX = other.scaleSignX;
        scaleSignY = other.scaleSignY;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        scale = other.scale;
        quality = other.quality;
        if (other.layerState != null) {
            if (layerState == null) {
                layerState = new MaskShape();
            }
            layerState.copyFrom(other.layerState);
        }
        paintState.copyFrom(other.paintState);
    }

    public void replaceFrom(ProjectState other) {
        copyFrom(other);
    }

    /**
     * copyFrom() fills the persistent fields first. layerState and paintState are then replaced
     * with each source object's duplicate(), or with null.
     */
    public ProjectState duplicate() {
        ProjectState ret = new ProjectState();
        ret.copyFrom(this);
        ret.layerState = (layerState == null) ? null : layerState.duplicate();
        ret.paintState = (paintState != null) ? paintState.duplicate() : null;
        return ret;
    }

    /**
     * One-sided: a null name or path field on this side matches anything, so a.sameAs(b) can be
     * true while b.sameAs(a) is false. Floats are compared with exact ==, and this state's
     * paintState must not be null.
     */
    public boolean sameAs(ProjectState other) {
        return id == other.id
                && (name == null || name.equals(other.name))
                && (customPath == null || customPath.equals(other.customPath))
                && (customName == null || customName.equals(other.customName))
                && (currentPath == null || currentPath.equals(other.currentPath))
                && rotationDegrees == other.rotationDegrees
                && orientation == other.orientation
                && scaleSignX == other.scaleSignX
                && scaleSignY == other.scaleSignY
                && offsetX == other.offsetX
                && offsetY == other.offsetY
                && scale == other.scale
                && quality == other.quality
                && (layerState == null || layerState.matches(other.layerState))
                && paintState.sameAs(other.paintState);
    }

    /**
     * Passing true also restores the scale signs to 1. Passing false does the same as
     * resetTransform().
     */
    public void reset(boolean withFlips) {
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
        rotationDegrees = 0;
        if (withFlips) {
            scaleSignX = 1;
            scaleSignY = 1;
        }
    }

    public void resetTransform() {
        scale = 1.0f;
        offsetX = 0;
        offsetY = 0;
        rotationDegrees = 0;
    }

    public void setCustomPath(String path) {
        updateCustomField(customPath, path);
        customPath = path;
    }

    public void setCustomName(String customName) {
        updateCustomField(this.customName, customName);
        this.customName = customName;
    }

    /**
     * Clears both custom values and points currentPath back at the name.
     */
    public void setName(String name) {
        this.name = name;
        this.currentPath = name;
        this.customPath = null;
        this.customName = null;
    }

    /**
     * A null new value clears currentPath only while it still equals the old custom value: with
     * customName "a" and currentPath "a", setCustomName(null) leaves currentPath null, but if
     * currentPath had moved to "b" it stays "b". A non-null value always becomes currentPath.
     */
    private void updateCustomField(String oldValue, String newValue) {
        if (newValue == null) {
            if (!TextUtils.isEmpty(currentPath) && currentPath.equals(oldValue)) {
                currentPath = null;
            }
        } else {
            currentPath = newValue;
        }
    }

    /**
     * Compares against a fresh state built from the same name and id (the id is the state's place
     * in the layout), so any edit to the transform, orientation or paths makes this false.
     */
    public boolean isUnchanged() {
        // The fresh state has scale 1, zero offsets and rotation, flip signs of 1, quality 2 and
        // no custom values, so a non-null customPath or customName here already counts as a
        // change.
        ProjectState fresh = new ProjectState(name);
        fresh.id = id;
        return sameAs(fresh);
    }

    /**
     * Offsets up to 2 in either direction still pass, and so does any multiple of 90, including
     * 180 or -90. Flips and orientation are not checked, so offsetX 1.5 with rotation 270 returns
     * true.
     */
    public boolean isIdentityTransform() {
        return scale == 1.0f
                && Math.abs(offsetX) <= 2
                && Math.abs(offsetY) <= 2
                && rotationDegrees % 90 == 0;
    }
}

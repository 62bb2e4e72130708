/*
 * Describes one mask outline: its point lists, Path, anchor, placement (x, y, size, scale,
 * rotation) and clip Region. copyFrom and duplicate produce copies that differ in how much they
 * share with the source. copyLocalPoints gives independent copies of the local points.
 */
package com.quaretix.photoeditor.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

public class MaskShape extends BaseState {
    public List<PointF> points = new ArrayList<>();
    public List<PointF> localPoints = new ArrayList<>();
    public List<PointF> tempPoints = new ArrayList<>();
    public PointF anchor;
    public boolean closed;
    public Path path;
    public float x;
    public float y;
    public float width;
    public float height;
    public float scale;
    public int rotate;
    public Region clipRegion = new Region();

    public MaskShape() {
    }

    /**
     * Shares every list, the Path, the anchor and the clip Region with the source, so later
     * changes to any of them show in both objects. tempPoints is left untouched.
     */
    public void copyFrom(MaskShape other) {
        this.path = other.path;
        this.points = other.points;
        this.localPoints = other.localPoints;
        this.anchor = other.anchor;
        this.closed = other.closed;
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
        this.scale = other.scale;
        this.rotate = other.rotate;
        this.clipRegion = other.clipRegion;
    }

    /**
     * Only points gets fresh PointF objects; localPoints, path, anchor and clipRegion stay shared,
     * and tempPoints starts empty. Moving a point of the copy leaves the source's points
     * unchanged.
     */
    public MaskShape duplicate() {
        MaskShape cloned = new MaskShape();
        cloned.path = this.path;
        for (PointF point : this.points) {
            PointF pointf = new PointF(point.x, point.y);
            cloned.points.add(pointf);
        }
        cloned.localPoints = this.localPoints;
        cloned.anchor = this.anchor;
        cloned.closed = this.closed;
        cloned.x = this.x;
        cloned.y = this.y;
        cloned.width = this.width;
        cloned.height = this.height;
        cloned.scale = this.scale;
        cloned.rotate = this.rotate;
        cloned.clipRegion = this.clipRegion;
        return cloned;
    }

    /**
     * 深拷贝 localPoints 列表
     */
    public ArrayList<PointF> copyLocalPoints() {
        // Needed because duplicate shares localPoints with its source; the returned list can be
        // changed without touching either shape.
        ArrayList<PointF> list = new ArrayList<>();
        for (PointF p : localPoints) {
            list.add(new PointF(p.x, p.y));
        }
        return list;
    }

    /**
     * copy and clone both return duplicate, with the same sharing rules.
     */
    @Override
    public BaseState copy() {
        return duplicate();
    }

    @Override
    public Object clone() {
        return duplicate();
    }

    public boolean matches(MaskShape other) {
        return true;
    }
}

/*
 * Draws one edge handle and turns its drags into moves of shared cell corners. The owner sets the
 * edge, the grid size and the gaps, places the handle with setCenter, then feeds touch positions
 * to moveTo. moveTo converts the pixel move to percent and gathers the corners of the whole line
 * with collectLine. It then shifts them in place, rolls back if fits rejects the result, and
 * otherwise asks the TransformListener to lay the grid out again. The points are the cells' own
 * objects, so every cell sharing the line sees the move; recycle drops them.
 */
package com.quaretix.photoeditor.handles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A drag handle on one edge of the selected grid cell (side 0 top, 1 right, 2 bottom, 3 left).
 * Dragging it moves the whole grid line the edge lies on: every cell corner on that line, in the
 * layout's percent coordinates (MaskShape.localPoints), then lays the grid out again through
 * TransformListener.resetTransform(). left and top are the handle's centre in canvas pixels.
 */
public class ControlHandle {

    /** Points closer than this (percent) count as the same line. */
    private static final float EPS = 0.01f;

    /**
     * Read by the owner; within this class only recycle changes it.
     */
    public boolean shown;
    /**
     * A touchSize square around the centre, used for hit testing; set by setCenter.
     */
    public RectF touchRect = new RectF();
    public int side;
    public float left;
    public float top;

    /**
     * The cell's live corner objects, not copies; moving them edits the layout.
     */
    private PointF edgeStart;
    private PointF edgeEnd;
    private int containerWidth;
    private int containerHeight;
    private float insetX;
    private float insetY;
    /**
     * True from the first moveTo until reset or an initial setCenter; draw fills the bar while it
     * holds.
     */
    private boolean pressed;
    private final float touchSize;
    private final float barLength;
    private final float barThickness;
    private Paint fillPaint;
    private Paint strokePaint;

    public ControlHandle(Context context, int side) {
        this.side = side;
        // Sizes are in dp scaled to pixels: at density 2 the touch square is 80 px and the bar 48
        // by 12 px.
        float density = context.getResources().getDisplayMetrics().density;
        touchSize = 40 * density;
        barLength = 24 * density;
        barThickness = 6 * density;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xffffffff);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xffff4081);
    }

    /** The two corners (percent, the cell's own objects) of the edge this handle moves. */
    public void setEdge(PointF a, PointF b) {
        edgeStart = a;
        edgeEnd = b;
    }

    /**
     * Size of the grid in pixels. Its offset in the canvas is not needed: moves are taken
     * relative to the handle's own position.
     */
    public void setContainer(int w, int h, int leftMargin, int topMargin) {
        containerWidth = w;
        containerHeight = h;
    }

    /** The gap between cells, in pixels; a cell may not shrink below two gaps plus a handle. */
    public void setInsets(float insetX, float insetY) {
        this.insetX = insetX;
        this.insetY = insetY;
    }

    /** Places the handle; the initial placement also ends any drag. */
    public void setCenter(float x, float y, boolean initial) {
        left = x;
        top = y;
        // Example: touchSize 80 and centre (100, 200) give the rect 60, 160, 140, 240.
        touchRect.set(x - touchSize / 2, y - touchSize / 2, x + touchSize / 2, y + touchSize / 2);
        if (initial) {
            pressed = false;
        }
    }

    /** Ends a drag. */
    public void reset() {
        pressed = false;
    }

    /**
     * Drags the handle to (x, y); only y counts for the top and bottom handles, only x for the
     * others. Unless keepEdge is set, the grid line moves with it and the grid is laid out again:
     * then the result is false, so the caller places all handles again from the new cells. True
     * means the line did not move (it would leave the grid or make a cell too small).
     */
    public boolean moveTo(float x, float y, boolean keepEdge) {
        pressed = true;
        // Without an edge or a laid-out grid nothing can move, and this check also keeps the
        // percent conversion from dividing by zero.
        if (edgeStart == null || edgeEnd == null || containerWidth <= 0 || containerHeight <= 0) {
            return true;
        }
        // Top and bottom handles move a horizontal line along y; left and right handles move a
        // vertical line along x.
        boolean horizontal = side == 0 || side == 2;
        // The move since the handle's current centre, in percent of the grid: with a grid 800 px
        // high, top at 200 and y at 208, delta is 1. The centre follows each kept move, so deltas
        // add up step by step.
        float delta = horizontal
                ? (y - top) * 100f / containerHeight
                : (x - left) * 100f / containerWidth;
        if (keepEdge || delta == 0) {
            // The handle follows the finger only along its own axis; its other coordinate stays.
            setCenter(horizontal ? left : x, horizontal ? y : top, false);
            return true;
        }

        List<ProjectState> cells = EditorManager.getInstance().getPhotos();
        List<PointF> line = collectLine(cells, horizontal);
        // Shifted in place, so every cell holding one of these objects changes at once.
        for (PointF p : line) {
            if (horizontal) p.y += delta; else p.x += delta;
        }
        // If any cell would leave the grid or get too thin, the points are moved back by the same
        // delta.
        if (!fits(cells, horizontal)) {
            for (PointF p : line) {
                if (horizontal) p.y -= delta; else p.x -= delta;
            }
            return true;
        }
        // Placed only after the move is kept, so a rejected drag leaves the handle where it was.
        setCenter(horizontal ? left : x, horizontal ? y : top, false);
        EditCallbacks.TransformListener listener = CallbackHub.getInstance().getTransformListener();
        // With no listener the points still move, but the grid is not laid out again.
        if (listener != null) {
            listener.resetTransform();
        }
        return false;
    }

    /**
     * Every corner on the grid line through this edge: the cell edges lying on the line that
     * overlap the edge, and those that overlap them in turn. Each point object is taken once.
     */
    private List<PointF> collectLine(List<ProjectState> cells, boolean horizontal) {
        // at is the line's position across its length; from and to span the part of the line found
        // so far and widen as overlapping edges are found.
        float at = horizontal ? edgeStart.y : edgeStart.x;
        float from = Math.min(along(edgeStart, horizontal), along(edgeEnd, horizontal));
        float to = Math.max(along(edgeStart, horizontal), along(edgeEnd, horizontal));
        Map<PointF, Boolean> taken = new IdentityHashMap<>();
        List<PointF> line = new ArrayList<>();
        boolean grown = true;
        // Repeats until a whole pass widens nothing, so edges reached only through a chain of
        // overlaps are found too. Later passes meet the same edges again, and the identity map
        // keeps their points from being added twice.
        while (grown) {
            grown = false;
            for (ProjectState cell : cells) {
                if (cell.layerState == null) continue;
                List<PointF> pts = cell.layerState.localPoints;
                for (int i = 0, n = pts.size(); i < n; i++) {
                    PointF p = pts.get(i);
                    // The wrap to 0 closes the polygon, so the last corner pairs with the first.
                    PointF q = pts.get((i + 1) % n);
                    // Both ends must lie on the line within EPS; other edges are skipped.
                    if (Math.abs(across(p, horizontal) - at) > EPS || Math.abs(across(q, horizontal) - at) > EPS) {
                        continue;
                    }
                    float a = Math.min(along(p, horizontal), along(q, horizontal));
                    float b = Math.max(along(p, horizontal), along(q, horizontal));
                    // Edges that only touch the span, or overlap it by EPS or less, do not join.
                    // Example: with the span 0 to 50, an edge from 40 to 100 overlaps by 10 and
                    // widens the span to 100, while an edge from 50 to 100 overlaps by 0 and is
                    // skipped.
                    if (Math.min(b, to) - Math.max(a, from) <= EPS) {
                        continue;
                    }
                    if (a < from) { from = a; grown = true; }
                    if (b > to) { to = b; grown = true; }
                    for (PointF point : new PointF[]{p, q}) {
                        // Uses identity, not PointF equality: distinct objects at the same spot
                        // are each moved, and a shared object is moved only once.
                        if (taken.put(point, Boolean.TRUE) == null) {
                            line.add(point);
                        }
                    }
                }
            }
        }
        return line;
    }

    /** Whether every cell stays inside the grid and at least two gaps plus a handle high/wide. */
    private boolean fits(List<ProjectState> cells, boolean horizontal) {
        // The smallest allowed size, converted from pixels to percent: insetY 10, barLength 48 and
        // a height of 800 give (20 + 48) * 100 / 800 = 8.5.
        float min = horizontal
                ? (2 * insetY + barLength) * 100f / containerHeight
                : (2 * insetX + barLength) * 100f / containerWidth;
        // Every cell is checked, not only those on the line, since any cell may hold a moved
        // point.
        for (ProjectState cell : cells) {
            if (cell.layerState == null) continue;
            float lo = Float.MAX_VALUE;
            float hi = -Float.MAX_VALUE;
            for (PointF p : cell.layerState.localPoints) {
                float v = across(p, horizontal);
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
            // lo and hi are the cell's extent across the line. A cell with no points keeps lo at
            // MAX_VALUE and hi at -MAX_VALUE, so it fails the size test.
            if (lo < 0 || hi > 100 || hi - lo < min) {
                return false;
            }
        }
        return true;
    }

    private static float along(PointF p, boolean horizontal) {
        return horizontal ? p.x : p.y;
    }

    private static float across(PointF p, boolean horizontal) {
        return horizontal ? p.y : p.x;
    }

    /** A short bar along the edge, filled while dragged. */
    public void draw(Canvas canvas) {
        boolean horizontal = side == 0 || side == 2;
        // The bar is long along the edge and thin across it; a corner radius of half the thickness
        // rounds its ends.
        float hw = (horizontal ? barLength : barThickness) / 2;
        float hh = (horizontal ? barThickness : barLength) / 2;
        RectF bar = new RectF(left - hw, top - hh, left + hw, top + hh);
        // The fill changes colour while the handle is pressed, and the stroke is drawn over the
        // fill.
        fillPaint.setColor(pressed ? 0xffff4081 : 0xffffffff);
        canvas.drawRoundRect(bar, barThickness / 2, barThickness / 2, fillPaint);
        canvas.drawRoundRect(bar, barThickness / 2, barThickness / 2, strokePaint);
    }

    /** Lets go of the cell's points. */
    public void recycle() {
        // After this, moveTo returns true without moving anything until setEdge is called again.
        edgeStart = null;
        edgeEnd = null;
        shown = false;
    }
}

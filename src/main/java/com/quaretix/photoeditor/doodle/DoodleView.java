/*
 * Touches are mapped into layer coordinates and grow a Path; when the finger lifts, the path
 * becomes a LayerItem in strokes. render redraws the base and every stroke into committed, then
 * drawCurrent copies committed into paintBitmap and adds the live stroke, and onDraw stretches
 * that to the view. Undo and redo move items between the strokes and undone stacks, and every
 * change is reported through DoodleCallback when one is set. The layer size is fixed at
 * construction, so both bitmaps are created once at that size and reused.
 */
package com.quaretix.photoeditor.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A drawing layer of a fixed size. Finger strokes become LayerItems: mode 1 paints with a colour
 * (colour 0 erases), modes 2, 3 and 4 reveal the blurred, mosaic or base bitmap. With a base
 * bitmap (the mosaic page) the strokes are drawn over it and getPaintBitmap returns the result;
 * without one (the doodle layer over the editor) the layer is transparent and the export draws
 * the strokes itself. Strokes are only taken while editing is on.
 */
public class DoodleView extends View {

    /** Tells the owner about the stroke list. */
    public interface DoodleCallback {
        /** true after a stroke: there is something to undo and nothing to redo. */
        void onVisibilityChanged(boolean visible);

        void onUndoStateChanged(boolean canUndo);

        void onRedoStateChanged(boolean canRedo);

        /** After confirm; true when the strokes were merged into the bitmap and cleared. */
        void onSaveComplete(boolean clear);

        /** After setDoodleList; true when the list holds strokes. */
        void onLoadComplete(boolean hasState);
    }

    private int layerWidth;
    private int layerHeight;
    private DoodleCallback callback;
    private Bitmap baseBitmap;
    /** Base plus the finished strokes. */
    private Bitmap committed;
    /** committed plus the stroke under the finger; what is shown. */
    private Bitmap paintBitmap;
    /**
     * Drawn in list order, so a later stroke paints over earlier ones; undo takes from the end.
     */
    private final ArrayList<LayerItem> strokes = new ArrayList<>();
    /**
     * Most recent last; redo takes from the end, and every new stroke empties it.
     */
    private final ArrayList<LayerItem> undone = new ArrayList<>();
    /**
     * Set by new strokes, undo and redo; never cleared here, only through setModified.
     */
    private boolean modified;
    private boolean compareMode;
    private boolean canEdit;
    private int mode = 1;
    private int color = Color.RED;
    /**
     * The bitmap that modes 2 to 4 reveal, chosen in setPaintMode; null in mode 1.
     */
    private Bitmap source;
    private float lineWidth;
    private final float density;
    private Path currentPath;
    private float lastX;
    private float lastY;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public DoodleView(Context context, int width, int height) {
        super(context);
        // Clamping to 1 keeps createBitmap in render and the touch scaling away from a zero size.
        layerWidth = Math.max(1, width);
        layerHeight = Math.max(1, height);
        density = context.getResources().getDisplayMetrics().density;
        // The default is weight 3 in steps of 3 dp, the same as setLineWeight(3): 9 dp, or 18 px
        // at density 2.
        lineWidth = 3 * 3 * density;
    }

    public void setCallback(DoodleCallback callback) {
        this.callback = callback;
    }

    /** The photo the strokes are drawn over. */
    public void setBaseBitmap(Bitmap bitmap) {
        this.baseBitmap = bitmap;
        render();
    }

    /** Shows a copy of the given strokes; the list itself is not changed. */
    public void setDoodleList(List<LayerItem> list) {
        strokes.clear();
        undone.clear();
        if (list != null) {
            strokes.addAll(list);
        }
        render();
        if (callback != null) {
            // Loading leaves modified as it is; redo is always off afterwards because undone was
            // just emptied.
            callback.onLoadComplete(!strokes.isEmpty());
            notifyHistory();
        }
    }

    /** The strokes shown now. */
    public Collection<LayerItem> getCurrentDoodleList() {
        // A new list holding the same LayerItem objects, so a later undo or redo here does not
        // change it.
        return new ArrayList<>(strokes);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    /** While on, the base bitmap is shown without the strokes. */
    public void setCompareMode(boolean compare) {
        this.compareMode = compare;
        invalidate();
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * 1 paints with color (0 erases), 2 the blurred and 3 the mosaic bitmap, 4 the base bitmap.
     * For 2 and 3 a null bitmap means the one DoodleEngine already holds.
     */
    public void setPaintMode(int mode, int color, Bitmap bitmap) {
        // Only strokes started after this call use the new settings; finished strokes keep the
        // mode, colour and source they were made with.
        this.mode = mode;
        this.color = color;
        switch (mode) {
            case 2:
                source = DoodleEngine.getInstance().getBlurBitmap(bitmap);
                break;
            case 3:
                source = DoodleEngine.getInstance().getMosaicBitmap(bitmap);
                break;
            case 4:
                // Without an explicit bitmap, mode 4 takes the base as it is now; a later
                // setBaseBitmap does not change this source.
                source = bitmap != null ? bitmap : baseBitmap;
                break;
            default:
                source = null;
                break;
        }
    }

    /** Stroke width in steps of 3 dp. */
    public void setLineWeight(int weight) {
        // Weight 2 at density 3 gives 18 px, used by strokes started after this call.
        lineWidth = weight * 3 * density;
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        // Moves the newest stroke to the redo stack; render rebuilds the picture from the base, so
        // the stroke disappears without any pixel-level undo.
        undone.add(strokes.remove(strokes.size() - 1));
        modified = true;
        render();
        notifyHistory();
    }

    public void redo() {
        if (undone.isEmpty()) return;
        strokes.add(undone.remove(undone.size() - 1));
        modified = true;
        render();
        notifyHistory();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    /** Keeps the strokes in the bitmap and starts an empty history. */
    public void confirm() {
        // No render here: paintBitmap keeps the current picture while both lists are emptied, so
        // undo has nothing left to remove.
        strokes.clear();
        undone.clear();
        if (callback != null) {
            callback.onSaveComplete(true);
            notifyHistory();
        }
    }

    /** Drops the strokes. */
    public void cancel() {
        strokes.clear();
        undone.clear();
        // Unlike confirm, this re-renders, so the picture falls back to the base bitmap alone.
        render();
        if (callback != null) {
            notifyHistory();
        }
    }

    /** Base and strokes, at the layer size. */
    public Bitmap getPaintBitmap() {
        if (paintBitmap == null) {
            // Before the first render both bitmaps are null; this creates and fills them. The
            // bitmap returned is the one the view keeps drawing into, so later strokes change it.
            render();
        }
        return paintBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the layer size; the parent may grant another size, and onDraw and the touch
        // mapping scale between the two.
        setMeasuredDimension(resolveSize(layerWidth, widthMeasureSpec), resolveSize(layerHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        if (compareMode) {
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                canvas.drawBitmap(baseBitmap, null, dst, bitmapPaint);
            }
            return;
        }
        if (paintBitmap != null) {
            canvas.drawBitmap(paintBitmap, null, dst, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means this view gets no further events of that
        // gesture.
        if (!canEdit || compareMode) {
            return false;
        }
        // Maps view pixels to layer pixels: with a 1080-wide layer shown 540 wide, a touch at x
        // 100 lands at 200. Math.max guards against a view that has not been laid out yet.
        float x = event.getX() * layerWidth / Math.max(1, getWidth());
        float y = event.getY() * layerHeight / Math.max(1, getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                // A tenth-pixel segment makes a plain tap a non-empty path, so it leaves a round
                // dot.
                currentPath.lineTo(x + 0.1f, y);
                lastX = x;
                lastY = y;
                drawCurrent();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentPath == null) return false;
                // The previous point is the control point and the midpoint to the new point is the
                // end, which smooths the line; the last stretch to the lift point is added on
                // ACTION_UP.
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                drawCurrent();
                return true;
            case MotionEvent.ACTION_UP:
                if (currentPath == null) return false;
                currentPath.lineTo(x, y);
                // The Path object itself is stored in the stroke, which is why currentPath is set
                // to null rather than reused.
                strokes.add(new LayerItem(currentPath, mode, color, lineWidth, source));
                currentPath = null;
                undone.clear();
                modified = true;
                render();
                if (callback != null) {
                    callback.onVisibilityChanged(true);
                    notifyHistory();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without becoming a stroke.
                currentPath = null;
                render();
                return true;
            default:
                return true;
        }
    }

    private void notifyHistory() {
        // Callers check callback for null first; this method does not.
        callback.onUndoStateChanged(canUndo());
        callback.onRedoStateChanged(canRedo());
    }

    /** Rebuilds committed and paintBitmap from the base and the strokes. */
    private void render() {
        if (committed == null) {
            committed = Bitmap.createBitmap(layerWidth, layerHeight, Bitmap.Config.ARGB_8888);
            paintBitmap = Bitmap.createBitmap(layerWidth, layerHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(committed);
        // Clearing first matters when there is no base bitmap: the layer then stays transparent
        // outside the strokes.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            canvas.drawBitmap(baseBitmap, null, new Rect(0, 0, layerWidth, layerHeight), bitmapPaint);
        }
        for (LayerItem item : strokes) {
            canvas.save();
            // Each stroke's Transform applies to its own draw only and is restored before the next
            // stroke.
            canvas.concat(item.transform.matrix);
            item.drawLayer(canvas, 1, 1);
            canvas.restore();
        }
        drawCurrent();
    }

    private void drawCurrent() {
        // On a first call before any render, render creates the bitmaps and calls back here once
        // they exist, so the recursion stops after one round.
        if (committed == null) {
            render();
            return;
        }
        Canvas canvas = new Canvas(paintBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(committed, 0, 0, null);
        if (currentPath != null) {
            // The live stroke is rebuilt from the current settings on every move and drawn only
            // into paintBitmap, so committed holds finished strokes only.
            new LayerItem(currentPath, mode, color, lineWidth, source).drawLayer(canvas, 1, 1);
        }
        invalidate();
    }
}

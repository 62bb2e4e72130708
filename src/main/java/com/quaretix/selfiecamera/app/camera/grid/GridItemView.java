/*
 * Scales each cell's fractions by the view's current width and height in onDraw, then pulls each
 * edge in by one density unit. The stroke, two units wide and centred on that edge, therefore
 * reaches out exactly to the cell's border. Neighbouring outlines touch without overlapping, and
 * the outer ones stay inside the view.
 */
package com.quaretix.selfiecamera.app.camera.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One grid layout of the grid picker: its cells (RectFs in fractions of the view, 0..1) drawn as
 * outlines, white, or yellow while selected.
 */
public class GridItemView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every cell so drawing allocates nothing.
     */
    private final RectF cellRect = new RectF();
    private RectF[] cells;

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCells(RectF[] cells) {
        this.cells = cells;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cells == null) return;
        float inset = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inset * 2);
        paint.setColor(isSelected() ? Color.YELLOW : Color.WHITE);
        int w = getWidth(), h = getHeight();
        for (RectF cell : cells) {
            // On a 300 x 200 view at density 2, a cell from 0 to 0.5 across and 0 to 1 down
            // becomes the rectangle 2, 2, 148, 198.
            cellRect.set(cell.left * w + inset, cell.top * h + inset, cell.right * w - inset, cell.bottom * h - inset);
            canvas.drawRect(cellRect, paint);
        }
    }
}

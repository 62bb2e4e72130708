/*
 * Draws a bitmap layer together with an optional nine-patch frame and a white stroked outline, and
 * holds filter parameters for the layer in a ProjectState. Callers run init first to get the
 * density-based sizes and the paint, then setEditState, then setBitmap, whose layout step builds
 * the outline segments, the nine corner-and-center points and the frame bounds. draw rebuilds the
 * transform from the scale, flip, rotation and offset fields on every call, so translate and
 * rotate only change those fields. When bordered is set, the frame gets its own transform,
 * anchored at anchorX and anchorY.
 */
package com.quaretix.photoeditor.items.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;

/**
 * 画框项目
 * 处理带有边框的图像叠加层
 * 管理 9-patch 边框，支持缩放、旋转、滤镜
 */

public class FrameOverlayItem extends OverlayItem implements EditCallbacks.FilterPanelListener {

    /**
     * 翻转方向
     */
    public int flipDirection = 1;


    /**
     * Replaces density when setInsetForDensityDpi is called with isSaved true, and sets the extra
     * stroke width added to frameBounds.
     */
    public float densityScale = 1.0F;                                    // 相应密度尺寸比例
    private NinePatchDrawable frame = null;                                // 边框资源
    /**
     * Four segments of four floats each (x0, y0, x1, y1), rebuilt by layoutFrame and passed to
     * drawLines.
     */
    private float[] borderLines;                                                // 边框线的顶点数组
    private Paint borderPaint;

    /**
     * 内边距（按 densityDpi 取值）
     */
    public float insetDp;

    /**
     * 内边距（扣除描边宽度）
     */
    public float insetPx;

    public Bitmap bitmap;

    /**
     * Null until setBitmap has laid out a bitmap, and draw returns early while it is null; its
     * center is the pivot for the layer transform.
     */
    private RectF bounds;

    /**
     * Its center is the pivot for the frame transform in drawFrame, and its size positions anchorX
     * and anchorY.
     */
    private RectF frameBounds;

    public ProjectState editState;

    public MaskShape origin;

    private ProjectState editStateSnapshot;                                        // 编辑状态的备份

    /**
     * Applied only to the frame in drawFrame, never to the bitmap.
     */
    public float frameScale = 1.0F;                                                // 边框资源相应密度尺寸比例

    /**
     * Chooses between the two layout branches in layoutFrame and the two drawing paths in draw;
     * when set, draw does not scale the layer itself.
     */
    public boolean bordered;                                                    // 含边框标记


    private boolean showBorder;

    public float frameWidth;                                                    // 边框相关属性

    public float frameHeight;

    public float anchorX;                                                        // 边框绘制偏移

    public float anchorY;


    /**
     * 初始化密度相关尺寸和边框线画笔
     */
    public void init(Context context) {
        // computeDensityScale must run before setInsetForDensityDpi, because the inset reads the
        // rounded density it stores.
        computeDensityScale(context.getResources().getDisplayMetrics().density);
        setInsetForDensityDpi(context.getResources().getDisplayMetrics().densityDpi, false);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFFFFFFF);
        // The stroke is four pixels per rounded density step, e.g. 8 px at density 2.0;
        // layoutFrame uses half of it to extend the outline.
        float strokeWidth = density * 4.0F;
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setDither(true);

        showBorder = true;
    }


    /**
     * 设置边框显示标志
     */
    public void setShowBorder(boolean val) {
        showBorder = val;
    }


    /**
     * 设置边框 Drawable
     */
    public void setFrame(NinePatchDrawable frame) {
        this.frame = frame;
    }


    /**
     * 获取边框 Drawable
     */
    public NinePatchDrawable getFrame() {
        return frame;
    }


    /**
     * 设置编辑状态
     */
    public void setEditState(ProjectState editState) {
        this.editState = editState;
        // The snapshot is what revertEdit reverts to, and origin supplies the normalized
        // center that setBitmap reads; editState must not be null.
        editStateSnapshot = editState.duplicate();
        origin = editState.layerState;
    }

    /**
     * 计算适配的最终密度尺寸
     */
    public float computeDensityScale(float density) {
        // Rounds the display density up to the next of 1.0, 1.5, 2.0 or 3.0, e.g. 2.625 becomes
        // 3.0 and 1.3 becomes 1.5; a value below 1.0 or above 3.0 keeps the 1.0 set here.
        this.density = 1.0F;

        if (density == 1.0F) {
            this.density = 1.0F;
        }

        if (density > 1.0F && density <= 1.5) {
            this.density = 1.5F;
        }

        if (density > 1.5 && density <= 2.0F) {
            this.density = 2.0F;
        }

        if (density > 2.0F && density <= 3.0F) {
            this.density = 3.0F;
        }

        return this.density;
    }


    /**
     * 根据不同的相适应的密度适配不同尺寸
     */
    public void setInsetForDensityDpi(int densityDpi, boolean isSaved) {

        // f is half the outline stroke width, taken from densityScale when isSaved is true and
        // from density otherwise.
        float f = isSaved ? this.densityScale * 4.0F / 2.0F : this.density * 4.0F / 2.0F;

        // Unlisted dpi values get -3; every value is negative, so RectF.inset grows the frame
        // rectangle outward.
        switch (densityDpi) {
            case 120:
                this.insetDp = -1.0F;
                break;

            case 160:
                this.insetDp = -2.0F;
                break;

            case 240:
                this.insetDp = -3.0F;
                break;

            case 320:
                this.insetDp = -4.0F;
                break;

            case 480:
                this.insetDp = -4.0F;
                break;

            default:
                this.insetDp = -3.0F;
                break;
        }

        double d1 = this.insetDp;
        double d2 = Math.floor(f);
        Double.isNaN(d1);
        // The floored half stroke is subtracted and the result truncated, e.g. 320 dpi with
        // density 2.0 gives f = 4 and insetPx = -4 - 4 = -8, so the frame reaches 8 px past each
        // side.
        this.insetPx = (int) (d1 - d2);

    }


    /**
     * Changes only the paint; borderLines keep the half-stroke extension computed from density at
     * the last layout.
     */
    public void setStrokeWidth(float density) {
        borderPaint.setStrokeWidth(density * 4.0F);
    }

    private Rect toRect(RectF rectF) {
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Returns a rectangle of the outlined layer's size, which setBitmap uses for centering and
     * draw uses as the transform pivot.
     */
    private RectF layoutFrame(Bitmap bitmap) {

        int w = this.bitmap.getWidth();
        int h = this.bitmap.getHeight();

        // The horizontal lines run half a stroke past each corner so the stroke covers the
        // corners, e.g. a 100x80 bitmap at density 2.0 gives lineWidth 4 and top and bottom lines
        // from -4 to 104.
        float lineWidth = density * 4.0F / 2.0F;
        // 对应图层矩形边界
        RectF r = new RectF(0, 0, w, h);

        borderLines = new float[]{
                //上下两条横线
                r.left - lineWidth, r.top, r.right + lineWidth, r.top,
                r.left - lineWidth, r.bottom, r.right + lineWidth, r.bottom,
                // 左右两条竖线
                r.left, r.top, r.left, r.bottom, r.right, r.top, r.right, r.bottom
        };

        // lineW includes both extensions while lineH is just the bitmap height, so the example
        // above gives 108 by 80.
        float lineW = borderLines[2] - borderLines[0];
        float lineH = borderLines[11] - borderLines[9];

        //四极点坐标由左上顺时针到左中，最后为中心
        localPoints = new float[]{
                0, 0, lineW / 2f, 0,
                lineW, 0, lineW, lineH / 2f,
                lineW, lineH, lineW / 2f, lineH,
                0, lineH, 0, lineH / 2f,
                lineW / 2f, lineH / 2f};//长方形的中心


        // Starts as an untransformed copy; draw overwrites it with screen positions, and scale
        // uses those as its pivot.
        mappedPoints = localPoints.clone();


        if (bordered) {

            RectF rT = new RectF(0, 0, frameWidth, frameHeight);

            if (showBorder) {
                // insetPx also subtracts the half stroke, so the frame grows further when the
                // white outline is shown than when it is hidden.
                rT.inset(insetPx, insetPx);

            } else {

                rT.inset(insetDp, insetDp);
            }

            if (frame != null) {
                frame.setBounds(toRect(rT));
            }

            // Adds one full stroke at densityScale to the width; the height is unchanged.
            // drawFrame and setBitmap with modified=true read it.
            frameBounds = new RectF(0, 0, frameWidth + (densityScale * 4.0F / 2.0F) * 2, frameHeight);

        } else {

            // Without a frame size of its own, the frame takes the bitmap size and is laid out
            // around the bitmap rectangle.
            frameWidth = w;
            frameHeight = h;
            frameBounds = new RectF(0, 0, frameWidth, frameHeight);

            if (showBorder) {
                r.inset(insetPx, insetPx);
            } else {
                r.inset(insetDp, insetDp);
            }

            if (frame != null) {
                frame.setBounds(toRect(r));
            }
        }

        return new RectF(0, 0, lineW, lineH);
    }

    /**
     * A null or recycled bitmap is ignored and the current one kept; the current one passed again
     * is kept and laid out anew. The field is assigned before layoutFrame because layoutFrame
     * reads it. setEditState must have set origin first.
     */
    public void setBitmap(Bitmap bitmap, boolean modified) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // A different bitmap recycles the previous one, so callers must not keep drawing the old
        // one.
        if (bitmap != this.bitmap) release();

        this.bitmap = bitmap;

        bounds = layoutFrame(bitmap);

        if (modified) {

            // Centers the frame on the same point as the layer, but only when modified is true;
            // otherwise the earlier anchor stays.
            anchorX = (origin.x * viewWidth) - (frameBounds.width() / 2);
            anchorY = (origin.y * viewHeight) - (frameBounds.height() / 2);
        }

        // origin.x and origin.y are fractions of the view, e.g. 0.5 with viewWidth 1000 and a 108
        // px wide layer gives translateX = 500 - 54 = 446.
        translateX = (origin.x * viewWidth) - (bounds.width() / 2);
        translateY = (origin.y * viewHeight) - (bounds.height() / 2);
    }


    private void drawFrame(Canvas canvas) {
        if (this.frame != null) {
            // save and restore keep the frame transform from reaching the bitmap drawn after it.
            canvas.save();

            Matrix m = new Matrix();

            m.postScale(frameScale, frameScale, frameBounds.width() / 2, frameBounds.height() / 2);
            // In post order this scales, then mirrors (flipDirection -1 flips horizontally), then
            // rotates, all about the frame center, and last moves to the anchor plus the drag
            // offset.
            m.postScale(flipDirection, 1, frameBounds.width() / 2, frameBounds.height() / 2);
            m.postRotate(rotation, frameBounds.width() / 2, frameBounds.height() / 2);
            m.postTranslate(offsetX + anchorX, offsetY + anchorY);
            canvas.concat(m);

            frame.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds == null) {
            return;
        }

        canvas.save();

        // The matrix is rebuilt from the fields on every draw, so those fields hold the state and
        // the matrix is only derived from them.
        matrix.reset();

        //带边框时不在此处缩放图层
        if (!bordered) {
            matrix.postScale(scale, scale, bounds.width() / 2, bounds.height() / 2);
        }

        //先图层翻转
        matrix.postScale(flipDirection, 1, bounds.width() / 2, bounds.height() / 2);


        //旋转后平移
        matrix.postRotate(rotation, bounds.width() / 2, bounds.height() / 2);
        // Translation comes last so the offsets move the already rotated layer; the following
        // mapPoints keeps mappedPoints in step with this draw for hit testing and the scale pivot.
        matrix.postTranslate(offsetX + translateX, offsetY + translateY);

        //更新变换后的顶点
        matrix.mapPoints(mappedPoints, localPoints);


        if (bordered) {

            drawFrame(canvas);
            // Resetting the canvas to identity drops the frame transform, and any transform the
            // canvas already had, before the layer transform is applied.
            canvas.setMatrix(new Matrix());
            canvas.concat(matrix);

        } else {

            canvas.concat(matrix);    //绘制图片和边框的包裹图层

            if (this.frame != null) {
                // Here the frame shares the layer transform and is drawn under the bitmap.
                frame.draw(canvas);
            }
        }

        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            // The bitmap is drawn at the local origin, so all placement comes from the
            // concatenated matrix.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        if (showBorder) {
            // Drawn last, over the bitmap, in the same local space.
            canvas.drawLines(borderLines, borderPaint);
        }

        canvas.restore();
    }

    /**
     * 按整数角度旋转
     *
     * @param pos 旋转角度
     */
    public void rotateBy(int pos) {
        this.rotation += pos;
    }

    /**
     * 旋转，不修改矩阵
     *
     * @param rotate 旋转角度
     */
    @Override
    public void rotate(float rotate) {
        rotation += rotate;
    }


    @Override
    public boolean scale(float scaleFactor) {

        // The trial starts from the matrix as of the last draw and scales about the center that
        // draw stored in mappedPoints.
        Matrix tempMatrix = new Matrix(matrix);
        // 按缩放因子试算
        tempMatrix.postScale(scaleFactor, scaleFactor, mappedPoints[16], mappedPoints[17]);


        float[] p = localPoints.clone();
        tempMatrix.mapPoints(p, localPoints);
        // 获取最大的坐标
        float ver = distance(p[0], p[1], p[12], p[13]);//获得长方形的第一条边
        float hor = distance(p[0], p[1], p[4], p[5]);//获得长方形的第二条边
        ver = ver >= hor ? ver : hor;//最大的边

        //得到显示边界的长方形的最长边
        float maxSide = viewHeight >= viewWidth ? viewHeight : viewWidth;
        // 最大的坐标大小是否满足大小
        if (ver <= maxSide || scaleFactor < 1) {
            // 提交缩放
            scale *= scaleFactor;
            lastScale = scale;

            return true;
        }

        // Shrinking is always accepted; an enlargement whose longest trial side exceeds the
        // longest view side is refused and leaves scale unchanged, e.g. in a 1080x1920 view a 1800
        // px side times 1.1 is 1980 and fails.
        return false;
    }

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();

        // Nulled even when already recycled, so draw skips the bitmap and setBitmap treats the
        // next one as new.
        bitmap = null;
    }

    @Override
    public OverlayItem copy() {
        // The copy gets a fresh matrix but shares the same editState and origin objects, so filter
        // changes through one item show in the other; bitmap, frame, paint, snapshot and layout
        // arrays are not carried over, so draw returns early until setBitmap runs on it.
        FrameOverlayItem frameOIC=new FrameOverlayItem();
        frameOIC.matrix=new Matrix();
        frameOIC.tag=tag;
        frameOIC.offsetX=offsetX;
        frameOIC.offsetY=offsetY;
        frameOIC.flipDirection=flipDirection;
        frameOIC.rotation=rotation;
        frameOIC.baseHeight=getBaseHeight();
        frameOIC.baseWidth=getBaseWidth();
        frameOIC.scale=scale;
        frameOIC.center=getCenter();
        frameOIC.editState=editState;
        frameOIC.origin=origin;
        frameOIC.lastScale=lastScale;
        frameOIC.contentWidth=contentWidth;
        frameOIC.contentHeight=contentHeight;
        frameOIC.showBorder=showBorder;
        frameOIC.insetPx=insetPx;
        frameOIC.insetDp=insetDp;
        frameOIC.frameWidth=frameWidth;
        frameOIC.frameHeight=frameHeight;
        frameOIC.viewWidth=viewWidth;
        frameOIC.viewHeight=viewHeight;
        frameOIC.bordered=bordered;
        frameOIC.frameScale=frameScale;
        frameOIC.densityScale=densityScale;
        frameOIC.anchorX=anchorX;
        frameOIC.anchorY=anchorY;

        return frameOIC;
    }

    @Override
    public void translate(float offsetX, float offsetY) {
        // Only the offsets change; draw adds them to the translation when it rebuilds the matrix.
        this.offsetY += offsetY;
        this.offsetX += offsetX;
    }

    @Override
    public void commitEdit(int mode) {
        // Saving the current paint parameters into the snapshot makes them the point that
        // revertEdit returns to; mode is not used.
        editStateSnapshot.paintState.copyParams(editState.paintState);
    }

    @Override
    public void revertEdit(int base) {
        editState.paintState.copyParams(editStateSnapshot.paintState);
    }

    @Override
    public void applyFilter(EditParams params) {
        // resetAdjustments changes the caller's params, and only filterType and alpha are taken
        // from them.
        params.resetAdjustments();
        editState.paintState.filterType = params.filterType; editState.paintState.alpha = params.alpha;
    }


    @Override
    public void applyAdjustments(EditParams params) {
        // Copies every parameter, unlike applyFilter.
        editState.paintState.copyParams(params);
    }


    @Override
    public void setFilterLevel(int i) {
        if (editState.paintState.level == i)
            return;

        editState.paintState.level = i;
    }


    @Override
    public void showOriginal(boolean bl) {
    }


    @Override
    public void setFilterAlpha(float alpha) {
        editState.paintState.alpha = alpha;
    }


    @Override
    public EditParams getCurrentEditFilter() {
        // Returns the live paintState, so changes the caller makes to it act on this item
        // directly.
        return editState.paintState;
    }
}

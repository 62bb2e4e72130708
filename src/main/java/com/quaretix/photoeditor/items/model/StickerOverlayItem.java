/*
 * Loads a sticker image from a resource, pads it with a transparent margin for an outline, and
 * draws it with a transform rebuilt on each draw from scale, flip, rotation and offsets. load must
 * run after viewWidth and viewHeight are set, because the sticker size comes from the shorter view
 * side. applyOutline then sets the corner-and-center points and centers the sticker at the x and y
 * view fractions. draw refreshes mappedPoints, which scale uses as its pivot and the outline path
 * follows.
 */
package com.quaretix.photoeditor.items.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;

import com.quaretix.photoeditor.tools.BitmapTools;

public class StickerOverlayItem extends OverlayItem {

    public float baseSize = 6F;
    public boolean flipX = false;

    private boolean flipY = false;

    private boolean hidden = false;

    /**
     * Sticker center as fractions of the view width and height, read by applyOutline.
     */
    public float x = .5F;
    public float y = .5F;


    /**
     * 最大尺寸系数（相对于视图短边）
     */
    public float sizeRatio = .25F;

    /**
     * Used as the x scale in draw, so -1 mirrors horizontally.
     */
    public int flipDirection = 1;

    public int resId;

    public String stickerKey;

    public String stickerName;

    public String packageName;

    public int type;

    public int position;

    protected String category;

    public Bitmap bitmap;

    /**
     * 描边宽度
     */
    private float outlineWidth = 2;

    /**
     * 描边画笔
     */
    private Paint outlinePaint;

    @Override
    public boolean scale(float scaleFactor) {
        // 创建变换测试对象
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
        if (ver <= maxSide) {
            // 提交缩放
            scale *= scaleFactor;
            lastScale = scale;

            return true;
        }

        // Any factor, including one below 1, is refused when the trial longest side exceeds the
        // longest view side.
        return false;
    }

    @Override
    public void translate(float offsetX, float offsetY) {
        // Only the offsets change; the matrix is rebuilt in draw.
        this.offsetY += offsetY;
        this.offsetX += offsetX;
    }

    public boolean load(Context context) {

        outlinePaint = new Paint();

        outlineWidth = 2 * context.getResources().getDisplayMetrics().density;

        // Scales baseSize by the screen width over 1024 and rounds it, e.g. 6 at 1080 px wide
        // gives 6.33, stored as 6.0.
        baseSize = Math.round((baseSize * context.getResources().getDisplayMetrics().widthPixels) / 1024f);//按当前屏幕宽度换算

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xfffffb00);

        release();

        Bitmap bitmap;

        // The limit is sizeRatio of the shorter view side, e.g. 0.25 of 1080 in a 1080x1920 view
        // gives 270.
        float maxWidthOrHeight = viewWidth * sizeRatio;

        if (viewWidth > viewHeight)
            maxWidthOrHeight = viewHeight * sizeRatio;

        bitmap = BitmapTools.getInstance().loadBitmap(context, this.resId, maxWidthOrHeight);

        if (bitmap == null)
            return false;

        // The factor fits the longer bitmap side to that limit, e.g. a 540x300 image gets 0.5 and
        // becomes 270x150.
        float scale = bitmap.getWidth() > bitmap.getHeight() ? maxWidthOrHeight / bitmap.getWidth() : maxWidthOrHeight / bitmap.getHeight();

        this.bitmap = BitmapTools.getInstance().scaleBitmap(bitmap, scale);

        if (this.bitmap == null)
            return false;

        // Content size includes the outline margin on both sides.
        setContentSize(this.bitmap.getWidth(), this.bitmap.getHeight());

        applyOutline();

        return true;
    }

    public void applyOutline() {
        // 为描边预留边距
        if (bitmap != null && !bitmap.isRecycled()) {
            BitmapTools.getInstance();
            // The new bitmap is outlineWidth larger on each side, e.g. 2 px at density 1 turns
            // 270x150 into 274x154, and the original is drawn inset by that margin.
            final Bitmap tmp = BitmapTools.createBitmap((int) (bitmap.getWidth() + outlineWidth * 2), (int) (bitmap.getHeight() + outlineWidth * 2),
                    Bitmap.Config.ARGB_8888);

            if (tmp == null)
                return;

            Canvas canvas = new Canvas(tmp);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(0x00000000);

            canvas.drawBitmap(bitmap, outlineWidth, outlineWidth, null);

            // The source is recycled once it has been copied, so the field is replaced right
            // after.
            bitmap.recycle();

            bitmap = tmp;
        }

        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            //四极点坐标由左上顺时针到左中，最后为中心
            localPoints = new float[]{
                    0, 0, w / 2f, 0,
                    w, 0, w, h / 2f,
                    w, h, w / 2f, h,
                    0, h, 0, h / 2f,
                    w / 2f, h / 2f};//长方形的中心

            mappedPoints = localPoints.clone();

            // Centers the padded sticker on the x and y fractions, e.g. x 0.5 with viewWidth 1080
            // and w 274 gives translateX 403.
            translateX = (x * viewWidth) - (w / 2f);
            translateY = (y * viewHeight) - (h / 2f);
        }
    }

    public void setContentSize(int w, int h) {
        contentWidth = (int) (w + outlineWidth * 2);
        contentHeight = (int) (h + outlineWidth * 2);
    }

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        matrix.reset();
        // Every step pivots on the bitmap center, and translation comes last so the offsets move
        // the already rotated sticker.
        matrix.postScale(scale, scale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postScale(flipDirection, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);    // 基于图像中心点（默认绕 0.0 旋转）

        matrix.postTranslate(offsetX + translateX, offsetY + translateY);


        // Keeps mappedPoints in step with what is drawn, for hit testing, the scale pivot and the
        // outline.
        matrix.mapPoints(mappedPoints, localPoints);

        canvas.drawBitmap(bitmap, matrix, null);


        if (showOutline) {
            canvas.save();

            Path path = new Path();
            // The path joins the four corners at indices 0, 4, 8 and 12, so it follows rotation
            // and flip.
            path.moveTo(mappedPoints[0], mappedPoints[1]);
            path.lineTo(mappedPoints[4], mappedPoints[5]);
            path.lineTo(mappedPoints[8], mappedPoints[9]);
            path.lineTo(mappedPoints[12], mappedPoints[13]);
            path.close();

            canvas.drawPath(path, outlinePaint);

            canvas.restore();
        }
    }


    public StickerOverlayItem copySticker() {
        // The copy has no bitmap or outline paint, so its draw does nothing until load runs on it;
        // getCenter also refreshes this item's mappedPoints from its matrix.
        StickerOverlayItem cp = new StickerOverlayItem();

        cp.matrix = new Matrix();
        cp.x = this.x;
        cp.y = this.y;
        cp.flipDirection = this.flipDirection;
        cp.tag = this.tag;
        cp.offsetX = this.offsetX;
        cp.offsetY = this.offsetY;
        cp.rotation = this.rotation;
        cp.baseHeight = this.getBaseHeight();
        cp.baseWidth = this.getBaseWidth();
        cp.scale = this.scale;

        cp.center = this.getCenter();//中心点坐标

        cp.contentWidth = this.contentWidth;
        cp.contentHeight = this.contentHeight;
        cp.resId = this.resId;
        cp.stickerKey = this.stickerKey;
        cp.flipX = this.flipX;
        cp.flipY = this.flipY;
        cp.hidden = this.hidden;
        cp.viewWidth = this.viewWidth;
        cp.viewHeight = this.viewHeight;
        cp.outlineWidth = this.outlineWidth;
        cp.lastScale = this.lastScale;
        cp.sizeRatio = this.sizeRatio;

        cp.stickerName = this.stickerName;
        cp.packageName = this.packageName;
        cp.type = this.type;
        cp.category = this.category;
        cp.position = this.position;

        return cp;
    }

    @Override
    public OverlayItem copy() {
        return copySticker();
    }
}

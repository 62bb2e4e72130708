package com.quaretix.photoeditor.items.model;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * 叠加层项目基类
 * 提供点击检测、变换等通用功能
 */
public abstract class OverlayItem {
    public float lastScale = 1.0f;

    public boolean flagged;

    /**
     * Y 轴偏移
     */
    public float offsetY;

    /**
     * X 轴偏移
     */
    public float offsetX;

    /**
     * X 轴平移
     */
    public float translateX;

    /**
     * Y 轴平移
     */
    public float translateY;

    /**
     * 内容高度（像素）
     */
    public int contentHeight;

    /**
     * 内容宽度（像素）
     */
    public int contentWidth;

    /**
     * 缩放比例
     */
    public float scale = 1.0f;
    /**
     * 偏转角度（度）
     */
    public float rotation;

    /**
     * 基础宽度
     */
    public int baseWidth;

    /**
     * 基础高度
     */
    public int baseHeight;

    /**
     * 中心点坐标
     */
    public float[] center;

    /**
     * 标签
     */
    public String tag;

    /**
     * 显示边框
     */
    public boolean showOutline;

    public float paddingX;

    public Point anchor;

    public boolean locked = false;

    public boolean visible = true;

    public boolean removable = false;

    public int viewWidth;

    public int viewHeight;
    /**
     * 密度比例
     */
    public float density = 1.0f;


    public Matrix matrix = new Matrix();                // 将处理点坐标的矩阵

    public float[] mappedPoints;                // 用于保存当前的四极点


    /**
     * Nine points, 18 floats: corners at pairs 0, 4, 8, 12 (clockwise from top-left) with edge
     * midpoints between them, and the center at indices 16 and 17.
     */
    public float[] localPoints;                    //保存未变换四级点





    /**
     * Hit test against the current matrix. The corners are checked edge by edge in clockwise
     * order. For a 100x50 box at the origin, (30,20) passes all four edges, but (30,60) fails the
     * bottom-left to top-left edge.
     */
    public boolean contains(float eventX, float eventY) {
        if (localPoints == null)
            return false;
        // The clone is only a destination of the right length; localPoints itself stays
        // untransformed.
        float[] origin = localPoints.clone();
        // 变换四极点坐标，计算当前坐标
        matrix.mapPoints(origin, localPoints);

        // 检测是否有效的坐标
        if (hasNaN(origin))
            return true;

        // This is a side effect: mappedPoints now holds the freshly mapped points, which rotate
        // and getCachedCenter read.
        mappedPoints = origin;

        // 声明四个PointF对象表示四级点
        PointF left = new PointF(mappedPoints[0], mappedPoints[1]);
        PointF top = new PointF(mappedPoints[4], mappedPoints[5]);
        PointF right = new PointF(mappedPoints[8], mappedPoints[9]);
        PointF bottom = new PointF(mappedPoints[12], mappedPoints[13]);
        PointF touchPoint = new PointF(eventX, eventY);

        // 检测触点位置
        boolean inLeft = isSameSide(left, top, touchPoint);
        boolean inTop = isSameSide(top, right, touchPoint);
        boolean inRight = isSameSide(right, bottom, touchPoint);
        boolean inBottom = isSameSide(bottom, left, touchPoint);

        // Only a point strictly inside all four edges counts; a point exactly on an edge has a dot
        // product of 0 and misses.
        if (inLeft && inTop && inRight && inBottom) {
            return true;
        } else if (!inLeft && !inTop && !inRight && !inBottom) {
            return false;
        }
        return false;
    }

    /**
     * 检测是否出现NAN
     * @param origin float数组
     * @return true/false
     */
    private boolean hasNaN(float[] origin) {
        for (int i = 0; i < origin.length; i++) {
            if(Float.isNaN(origin[i]))
                return true;

        }
        return false;
    }

    /**
     * 判断点相对于线段起点是否朝线段方向
     * @param a 线段端点1
     * @param b 线段端点2
     * @param point - 待检测的点
     * @return true: 点积大于 0 或为 NAN；false: 其他情况
     */
    private boolean isSameSide(PointF a, PointF b, PointF point) {
        // 点积: (point - a) · (b - a)
        double d = (point.x - a.x) * (b.x - a.x) + (point.y - a.y) * (b.y - a.y);

        // A NaN product counts as inside, matching the NaN shortcut in contains.
        return d > 0 || Double.isNaN(d);
    }

    /**
     * 渲染
     * @param canvas Canvas
     */
    public abstract void draw(Canvas canvas);


    /**
     * 位移
     * @param offsetX x 轴偏移
     * @param offsetY y 轴偏移
     */
    public void translate(float offsetX, float offsetY) {
        // The base version moves the matrix and the offsets together; subclasses that rebuild the
        // matrix in draw only accumulate offsets.
        matrix.postTranslate(offsetX, offsetY);
        this.offsetY += offsetY;
        this.offsetX += offsetX;
    }


    /**
     * 旋转
     * @param rotationDelta 旋转度
     */

    public void rotate(float rotationDelta) {
        // Pivots on the center from the last mapping, so mappedPoints must already be filled.
        matrix.postRotate(rotationDelta, mappedPoints[16], mappedPoints[17]);
        rotation += rotationDelta;
    }


    /**
     * 在不超出 viewWidth 和 viewHeight 最长边的前提下缩放
     * @param scaleFactor 缩放比例
     * @return true/false
     */
    public abstract boolean scale(float scaleFactor);


    /**
     * Euclidean distance between (width, height) and (right, bottom), despite the names; (0,0) to
     * (3,4) gives 5.
     */
    public float distance(float width, float height, float right, float bottom) {
        float x = width - right;
        float y = height - bottom;

        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * 获取宽度
     * @return 宽度
     */
    public int getBaseWidth() {
        // Top-edge length times scale, truncated; a 200-wide item at scale 1.5 gives 300.
        return (int)(distance(localPoints[0], localPoints[1], localPoints[4], localPoints[5]) * scale);
    }

    /**
     * 获取高度
     * @return 高度
     */
    public int getBaseHeight() {
        // Left-edge length times scale, truncated.
        return (int)(distance(localPoints[0], localPoints[1], localPoints[12], localPoints[13]) * scale);
    }

    /**
     * 返回 overlay item 的中心坐标
     * @return 中心坐标
     */
    public float[] getCenter() {
        // Remaps with the current matrix and overwrites mappedPoints; getCachedCenter skips this
        // step.
        matrix.mapPoints(mappedPoints, localPoints);
        return new float[] { mappedPoints[16], mappedPoints[17] };
    }

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 复制
     * @return OverlayItem
     */
    public abstract OverlayItem copy();


    /**
     * 上次计算的中心点坐标
     * @return float[]
     */
    public float[] getCachedCenter() {
        return new float[] { mappedPoints[16], mappedPoints[17] };
    }
}

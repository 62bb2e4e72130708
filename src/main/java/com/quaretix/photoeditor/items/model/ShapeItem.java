/*
 * Keeps a styled text item and draws it through three matrices that are kept in step: matrix for
 * the background box and the fill, outlineMatrix for the stroke, and shadowMatrix for the blurred
 * shadow. updateBounds turns the text and style into a StaticLayout. updateLayout wraps a padded,
 * rounded box around that layout and resets all three matrices to the bare offset.
 * rebuildMatrices, reached through relayout or finishResize, then adds scale and rotation about
 * the box centre. Text edits happen between startEditing and finishEditing so the box regrows
 * around a fixed centre, and resize calls are bracketed by prepareResize and finishResize.
 */
package com.quaretix.photoeditor.items.model;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.quaretix.photoeditor.model.EditorManager;

/**
 * A text item on the canvas. The text is laid out with one line per paragraph, padded by
 * borderScaleX/Y and drawn in four passes: background (matrix), shadow (shadowMatrix), outline
 * (outlineMatrix) and fill (matrix). Unlike the sticker, the matrices are kept up to date by
 * translate, rotate and scale instead of being rebuilt in draw, so the export can scale a copy
 * to the bitmap size and draw it with them.
 */
public class ShapeItem extends OverlayItem {

    /** Text size in dp; drawn at textSize * widthScale * textScale / 100 pixels. */
    public float textSize;
    public int textColor = Color.BLACK;
    /** Name of the font in the picker list; never null. */
    public String fontName = "Default";
    /**
     * Passed as it is to TextPaint.setTypeface in updateBounds, where null means the platform
     * default.
     */
    public Typeface typeface;
    /** Line spacing in percent added to the normal line height; -11 draws lines closer. */
    public int spacing;
    /**
     * Horizontal stretch of the glyphs; 1 draws them unstretched.
     */
    public float textScaleX = 1.0f;
    /** 2 draws an outline strokeStyle dp wide around the letters; other values draw none. */
    public int strokeMode;
    /**
     * Outline width in dp; the constructor multiplies it by density into outlineWidth only when
     * strokeMode is 2.
     */
    public int strokeStyle;
    /** Opacity of the whole item, 0..255. */
    public int alpha = 255;
    public int shadowColor = Color.BLACK;
    /**
     * Radius and offsets are in dp-like units; draw multiplies each by shadowScale, so radius 3 at
     * shadowScale 2 blurs 6 pixels.
     */
    public float shadowRadius;
    public float shadowOffsetX;
    public float shadowOffsetY;
    public boolean bold;
    /**
     * Applied in drawText after the padding translate, so the skew pivots on the layout's top-left
     * corner inside the box.
     */
    public float skewX;
    public float skewY;
    /** Text size in percent. */
    public float textScale = 100;

    /** Pixels per text size unit; the export multiplies it by the bitmap-to-view factor. */
    public float widthScale = 1.0f;
    /** Corner radii of the background box, in pixels. */
    public float textureScaleX;
    public float textureScaleY;
    /** Outline stroke width in pixels; 0 draws no outline. */
    public float outlineWidth;
    /** Padding between the text and the edge of the box, in pixels. */
    public float borderScaleX;
    public float borderScaleY;
    /** Pixels per unit of shadow offset and radius. */
    public float shadowScale = 1.0f;
    /** The background box in item coordinates. */
    public Path basePath = new Path();
    /**
     * Set equal to matrix by updateLayout and rebuildMatrices, then given the same translate,
     * rotate and scale steps, so all three passes line up.
     */
    public Matrix outlineMatrix = new Matrix();
    public Matrix shadowMatrix = new Matrix();
    /** Width the item had on screen when it was created. */
    public int displayWidth;

    /** Set by the canvas when drawing ran out of memory; the layout is rebuilt on the next draw. */
    public boolean drawError;
    /**
     * Set by setText and setAlignment; drawContent then rebuilds the text layout, and updateBounds
     * clears it.
     */
    public boolean textCacheInvalid;
    /** True while a change waits to be drawn; the canvas clears it after drawing. */
    public boolean drawPending;
    /** The last text that was drawn without running out of memory. */
    public String lastDrawnText;

    /**
     * May be null; updateBounds lays out an empty string then.
     */
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private int outlineColor = Color.WHITE;
    /** 0 draws no background. */
    private int bgColor;
    /**
     * Turned on by setShadowSpace and setShadowRadius as well as by setShadowEnabled.
     */
    private boolean shadowEnabled;
    /** Positions (0..1) of the colour bars and of the opacity bar, read back by the panels. */
    private float colorOffset = 1.0f;
    private float shadowColorOffset = 1.0f;
    /**
     * Kept only for the panel; the constructor derives it as 1 - alpha / 255, so alpha 255 gives 0
     * and alpha 51 gives 0.8, while draw uses alpha.
     */
    private float opacity;

    /**
     * One paint shared by the shadow, outline and fill passes; draw sets colour, style and mask
     * filter per pass and resets the last two so the next pass starts plain.
     */
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null means the layout must be rebuilt; release and onOutOfMemory clear it, and draw,
     * updateLayout and finishResize rebuild it.
     */
    private StaticLayout layout;
    /**
     * Null outside an edit, which makes finishEditing keep the current centre.
     */
    private float[] editCenter;
    /**
     * While true, translate only adds to the offsets and leaves the matrices for finishResize to
     * rebuild.
     */
    private boolean resizing;
    private float[] resizeFrom;

    /**
     * At density 2 the padding is 16 px and the corner radii are 12 px. With strokeMode 2 and
     * strokeStyle 3, outlineWidth comes out at 6 px. outlineWidth and opacity are derived after
     * applyTo, so they use the fields as they stand once it has run.
     */
    public ShapeItem(Context context, String text) {
        this();
        this.text = text;
        float density = context.getResources().getDisplayMetrics().density;
        widthScale = density;
        shadowScale = density;
        borderScaleX = borderScaleY = 8 * density;
        textureScaleX = textureScaleY = 6 * density;
        framePaint.setStrokeWidth(2 * density);
        this.density = density;
        EditorManager.getInstance().getDataView(context).applyTo(this, context);
        outlineWidth = strokeMode == 2 ? strokeStyle * density : 0;
        opacity = 1 - alpha / 255f;
    }

    /**
     * The 18-slot arrays hold nine x,y points: four corners, four edge midpoints and the centre.
     * copy uses this constructor so none of the density defaults or applyTo run for the copy.
     */
    private ShapeItem() {
        localPoints = new float[18];
        mappedPoints = new float[18];
        center = new float[2];
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xfffffb00);
    }

    public String getText() {
        return text;
    }

    /** Takes effect with finishEditing, which lays the new text out around the kept centre. */
    public void setText(String text) {
        this.text = text;
        textCacheInvalid = true;
        drawPending = true;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    /** Takes effect with finishEditing, like setText. */
    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        textCacheInvalid = true;
        drawPending = true;
    }

    /** Keeps the centre the item has now; the edit that follows is laid out around it. */
    public void startEditing() {
        editCenter = getCenter();
    }

    /** Lays the text out again around the centre kept by startEditing (or the current one). */
    public void finishEditing() {
        relayout(editCenter);
        editCenter = null;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        // The typeface changes the glyph widths, so the box is rebuilt at once around the current
        // centre.
        relayout(null);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        drawPending = true;
    }

    public float getColorOffset() {
        return colorOffset;
    }

    /**
     * Only stores the bar position; nothing is redrawn.
     */
    public void setColorOffset(float offset) {
        this.colorOffset = offset;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        drawPending = true;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        drawPending = true;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
        drawPending = true;
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        drawPending = true;
    }

    public float getShadowColorOffset() {
        return shadowColorOffset;
    }

    public void setShadowColorOffset(float offset) {
        this.shadowColorOffset = offset;
    }

    /** The shadow offset, the same on both axes. Setting it turns the shadow on. */
    public float getShadowSpace() {
        return shadowOffsetX;
    }

    public void setShadowSpace(float space) {
        shadowOffsetX = shadowOffsetY = space;
        setShadowEnabled(true);
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    /** Setting the blur radius turns the shadow on. */
    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
        setShadowEnabled(true);
    }

    /** Creates the text layout from the current text and style. */
    public void initLayout() {
        // A fresh paint drops any colour, style or mask filter left by an earlier draw.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        updateBounds();
    }

    /**
     * Lays the text out again with the current sizes (after the export has scaled them), one line
     * per paragraph, as wide as the longest line.
     */
    public void updateBounds() {
        String s = text == null ? "" : text;
        textPaint.setTypeface(typeface);
        // For example, textSize 20, widthScale 2 and textScale 150 give 20 * 2 * 150 / 100 = 60
        // px.
        textPaint.setTextSize(textSize * widthScale * textScale / 100f);
        textPaint.setTextScaleX(textScaleX);
        textPaint.setFakeBoldText(bold);
        // The desired width is that of the widest paragraph, rounded up so no line wraps; empty
        // text gives 0, which Math.max raises to 1.
        int width = (int) Math.ceil(Layout.getDesiredWidth(s, textPaint));
        // The spacing multiplier is 1 + spacing / 100, so 20 gives 1.2 and -11 gives 0.89.
        layout = new StaticLayout(s, textPaint, Math.max(1, width), alignment,
                1 + spacing / 100f, 0, false);
        textCacheInvalid = false;
    }

    /**
     * Builds the box around the laid-out text and sets the three matrices to the item's offset
     * alone; scale and rotation are applied on top by the caller (or by relayout).
     */
    public void updateLayout() {
        if (layout == null) {
            updateBounds();
        }
        // For example, a 200 by 60 layout with 16 px padding gives a 232 by 92 box, with the
        // centre slot at (116, 46).
        float w = layout.getWidth() + 2 * borderScaleX;
        float h = layout.getHeight() + 2 * borderScaleY;
        baseWidth = (int) w;
        baseHeight = (int) h;
        contentWidth = layout.getWidth();
        contentHeight = layout.getHeight();
        // Order is top-left, top-middle, top-right, right-middle, bottom-right, bottom-middle,
        // bottom-left, left-middle, centre, so slots 16 and 17 are the centre.
        localPoints = new float[]{
                0, 0, w / 2f, 0,
                w, 0, w, h / 2f,
                w, h, w / 2f, h,
                0, h, 0, h / 2f,
                w / 2f, h / 2f};
        basePath.reset();
        basePath.addRoundRect(new RectF(0, 0, w, h), textureScaleX, textureScaleY, Path.Direction.CW);
        // Scale and rotation are dropped here; callers that need them must call rebuildMatrices
        // afterwards.
        matrix.setTranslate(offsetX, offsetY);
        outlineMatrix.set(matrix);
        shadowMatrix.set(matrix);
        matrix.mapPoints(mappedPoints, localPoints);
    }

    /** Scales the path about the item's origin, for the export's bitmap-to-view factor. */
    public void scaleBy(Path path, float factor) {
        // The path is scaled about (0,0) of its own coordinates, which is the box's top-left
        // corner.
        Matrix m = new Matrix();
        m.setScale(factor, factor);
        path.transform(m);
    }

    /**
     * Lays the text out again and puts the new box, with the item's scale and rotation, around
     * keep (null keeps the current centre).
     */
    private void relayout(float[] keep) {
        // The centre is read before the layout changes, while the old box and matrices still
        // apply.
        float[] c = keep != null ? keep : getCenter();
        updateBounds();
        updateLayout();
        float[] now = getCenter();
        // updateLayout leaves only the translation, so the centre is measured unscaled. For
        // example, a wanted centre (300, 400) against (280, 390) moves the offset by (20, 10).
        // Scaling and rotating about that centre afterwards leaves it where it is.
        offsetX += c[0] - now[0];
        offsetY += c[1] - now[1];
        rebuildMatrices();
        drawPending = true;
    }

    /** Sets the matrices from offset, scale and rotation about the box centre. */
    private void rebuildMatrices() {
        // The pivot is the unscaled box centre in view coordinates: the offset plus half the box.
        float cx = offsetX + localPoints[16];
        float cy = offsetY + localPoints[17];
        matrix.setTranslate(offsetX, offsetY);
        // Scale goes before rotation, both about the same pivot, so the centre stays fixed.
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(rotation, cx, cy);
        outlineMatrix.set(matrix);
        shadowMatrix.set(matrix);
        matrix.mapPoints(mappedPoints, localPoints);
    }

    /**
     * Starts a resize for a new view size: remembers the offset the caller is about to move away
     * from. Until finishResize, translate and resize only change the fields.
     */
    public void prepareResize() {
        resizing = true;
        resizeFrom = new float[]{offsetX, offsetY};
    }

    /**
     * Takes the new scale and turn and places the item for the new view size. x and y are the
     * remembered offset times the view's growth across and down; the growth across is also
     * scale over the old scale. The centre moves by the same factors, so the text keeps its place
     * in the view.
     */
    public void resize(float scale, float rotation, float x, float y) {
        // For example, an old scale of 1 and a new scale of 2 give kx = 2; with no old scale, kx
        // falls back to 1.
        float kx = this.scale != 0 ? scale / this.scale : 1;
        // For example, a remembered offsetY of 100 and y = 150 give ky = 1.5. Without
        // prepareResize, or with an old offsetY of 0, the vertical factor follows kx.
        float ky = resizeFrom != null && resizeFrom[1] != 0 ? y / resizeFrom[1] : kx;
        this.scale = scale;
        this.lastScale = scale;
        this.rotation = rotation;
        // Because resizing is on, this only adds to the offsets. With a centre slot of 116 and kx
        // = 2, offsetX grows by x + 116.
        translate(x + localPoints[16] * (kx - 1), y + localPoints[17] * (ky - 1));
    }

    /** Rebuilds the matrices from the fields changed since prepareResize. */
    public void finishResize() {
        resizing = false;
        resizeFrom = null;
        if (layout == null) {
            updateBounds();
        }
        // updateLayout resets the matrices to the bare offset, and rebuildMatrices then restores
        // scale and rotation, so the order matters.
        updateLayout();
        rebuildMatrices();
    }

    @Override
    public void translate(float offsetX, float offsetY) {
        if (resizing) {
            // The matrices are not touched here, so finishResize must follow to bring them up to
            // date.
            this.offsetX += offsetX;
            this.offsetY += offsetY;
            return;
        }
        super.translate(offsetX, offsetY);
        // The other two matrices get the same step so the stroke and shadow stay under the fill.
        outlineMatrix.postTranslate(offsetX, offsetY);
        shadowMatrix.postTranslate(offsetX, offsetY);
    }

    @Override
    public void rotate(float rotationDelta) {
        super.rotate(rotationDelta);
        // The pivot is the mapped box centre, the same one used for matrix.
        outlineMatrix.postRotate(rotationDelta, mappedPoints[16], mappedPoints[17]);
        shadowMatrix.postRotate(rotationDelta, mappedPoints[16], mappedPoints[17]);
    }

    /** Refuses a step that makes the longer side of the box longer than the longer view side. */
    @Override
    public boolean scale(float scaleFactor) {
        // The step is tried on a copy so a refused step leaves every matrix and the scale
        // untouched.
        Matrix tempMatrix = new Matrix(matrix);
        tempMatrix.postScale(scaleFactor, scaleFactor, mappedPoints[16], mappedPoints[17]);
        float[] p = localPoints.clone();
        tempMatrix.mapPoints(p, localPoints);
        // The side lengths are taken from the top-left corner to the bottom-left corner and to the
        // top-right corner, so they hold under rotation. For example, in a 1080 by 1920 view a
        // 1000 px side scaled by 2 becomes 2000 > 1920 and is refused.
        float ver = distance(p[0], p[1], p[12], p[13]);
        float hor = distance(p[0], p[1], p[4], p[5]);
        float maxSide = viewHeight >= viewWidth ? viewHeight : viewWidth;
        if (Math.max(ver, hor) > maxSide) {
            return false;
        }
        matrix.set(tempMatrix);
        // mappedPoints are not remapped here; draw maps them again before they are next read.
        outlineMatrix.postScale(scaleFactor, scaleFactor, mappedPoints[16], mappedPoints[17]);
        shadowMatrix.postScale(scaleFactor, scaleFactor, mappedPoints[16], mappedPoints[17]);
        scale *= scaleFactor;
        lastScale = scale;
        return true;
    }

    /** Draws the item and, while it is selected, its frame. May throw OutOfMemoryError. */
    public void drawContent(Canvas canvas) {
        // Only the text layout is rebuilt here; the box and matrices change with finishEditing.
        if (textCacheInvalid) {
            updateBounds();
        }
        draw(canvas);
        if (showOutline) {
            Path frame = new Path();
            // The frame joins the four mapped corners (slots 0, 4, 8, 12), so it follows rotation.
            frame.moveTo(mappedPoints[0], mappedPoints[1]);
            frame.lineTo(mappedPoints[4], mappedPoints[5]);
            frame.lineTo(mappedPoints[8], mappedPoints[9]);
            frame.lineTo(mappedPoints[12], mappedPoints[13]);
            frame.close();
            canvas.drawPath(frame, framePaint);
        }
    }

    /** Goes back to the last text that could be drawn. */
    public void onOutOfMemory() {
        // Clearing the layout makes the next draw build it again, even when the text is kept.
        layout = null;
        // The text is reverted and relaid only when there is a last good text that differs from
        // the current one.
        if (lastDrawnText != null && !lastDrawnText.equals(text)) {
            text = lastDrawnText;
            relayout(null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            updateBounds();
        }
        // scale changes matrix without mapping the points, so they are mapped here before the
        // frame and pivots use them.
        matrix.mapPoints(mappedPoints, localPoints);
        // Below 255, every pass is drawn into one offscreen layer that is composited at alpha, so
        // overlapping shadow, outline and fill fade as one image. restoreToCount(layer) undoes
        // either kind of save.
        int layer = alpha < 255 ? canvas.saveLayerAlpha(null, alpha) : canvas.save();

        // A colour of 0 is transparent and means no background; basePath is in item coordinates,
        // so it is drawn through matrix.
        if (bgColor != 0) {
            canvas.save();
            canvas.concat(matrix);
            bgPaint.setColor(bgColor);
            canvas.drawPath(basePath, bgPaint);
            canvas.restore();
        }

        if (shadowEnabled) {
            textPaint.setColor(shadowColor);
            float blur = shadowRadius * shadowScale;
            // Radii under half a pixel draw a sharp shadow with no filter.
            textPaint.setMaskFilter(blur >= 0.5f ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
            // The shadow offset is added inside the matrix, so it is scaled and rotated with the
            // item.
            drawText(canvas, shadowMatrix, shadowOffsetX * shadowScale, shadowOffsetY * shadowScale);
            // Cleared so the outline and fill are not blurred.
            textPaint.setMaskFilter(null);
        }

        if (outlineWidth > 0) {
            textPaint.setColor(outlineColor);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeWidth(outlineWidth);
            drawText(canvas, outlineMatrix, 0, 0);
            // Back to fill for the final pass.
            textPaint.setStyle(Paint.Style.FILL);
        }

        textPaint.setColor(textColor);
        // The fill is drawn last so it sits on top of the shadow and outline.
        drawText(canvas, matrix, 0, 0);
        canvas.restoreToCount(layer);
    }

    private void drawText(Canvas canvas, Matrix m, float dx, float dy) {
        canvas.save();
        canvas.concat(m);
        // The padding puts the text inside the box; dx and dy carry only the shadow offset.
        canvas.translate(borderScaleX + dx, borderScaleY + dy);
        if (skewX != 0 || skewY != 0) {
            canvas.skew(skewX, skewY);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void release() {
        layout = null;
    }

    /** The copy shares nothing with this item; its center is this item's centre now. */
    @Override
    public OverlayItem copy() {
        // Neither the layout nor the paints are copied: the copy builds its own layout on first
        // draw, so the export can rescale it without touching this item. Edit, resize and draw
        // flags start false.
        ShapeItem cp = new ShapeItem();
        cp.text = text;
        cp.alignment = alignment;
        cp.textSize = textSize;
        cp.textColor = textColor;
        cp.fontName = fontName;
        cp.typeface = typeface;
        cp.spacing = spacing;
        cp.textScaleX = textScaleX;
        cp.strokeMode = strokeMode;
        cp.strokeStyle = strokeStyle;
        cp.alpha = alpha;
        cp.shadowColor = shadowColor;
        cp.shadowRadius = shadowRadius;
        cp.shadowOffsetX = shadowOffsetX;
        cp.shadowOffsetY = shadowOffsetY;
        cp.bold = bold;
        cp.skewX = skewX;
        cp.skewY = skewY;
        cp.textScale = textScale;
        cp.widthScale = widthScale;
        cp.textureScaleX = textureScaleX;
        cp.textureScaleY = textureScaleY;
        cp.outlineWidth = outlineWidth;
        cp.borderScaleX = borderScaleX;
        cp.borderScaleY = borderScaleY;
        cp.shadowScale = shadowScale;
        cp.basePath = new Path(basePath);
        cp.outlineMatrix = new Matrix(outlineMatrix);
        cp.shadowMatrix = new Matrix(shadowMatrix);
        cp.matrix = new Matrix(matrix);
        cp.displayWidth = displayWidth;
        cp.outlineColor = outlineColor;
        cp.bgColor = bgColor;
        cp.shadowEnabled = shadowEnabled;
        cp.colorOffset = colorOffset;
        cp.shadowColorOffset = shadowColorOffset;
        cp.opacity = opacity;
        cp.lastDrawnText = lastDrawnText;
        cp.localPoints = localPoints.clone();
        cp.center = getCenter();
        cp.mappedPoints = mappedPoints.clone();
        cp.offsetX = offsetX;
        cp.offsetY = offsetY;
        cp.scale = scale;
        cp.lastScale = lastScale;
        cp.rotation = rotation;
        cp.paddingX = paddingX;
        cp.baseWidth = baseWidth;
        cp.baseHeight = baseHeight;
        cp.contentWidth = contentWidth;
        cp.contentHeight = contentHeight;
        cp.viewWidth = viewWidth;
        cp.viewHeight = viewHeight;
        cp.density = density;
        cp.tag = tag;
        cp.showOutline = showOutline;
        cp.locked = locked;
        cp.visible = visible;
        return cp;
    }
}

/*
 * Draws one photo layer of an editor page and takes transform and filter commands through the
 * editor's callback interfaces. Transform commands change editData, most with a redraw, and onDraw
 * rebuilds drawMatrix from editData and fitScale on every frame; with snapping on, it nudges the
 * image onto nearby view edges. Filter commands send handler message 1 and render the paint state
 * off the main thread on a GPU pixel buffer from scaledCopy. The result is swapped in as
 * baseBitmap on the main thread, followed by message 2. A bitmap must be set through setBaseBitmap
 * first, as onDraw and the fit math do nothing while baseBitmap is null.
 */
package com.quaretix.photoeditor.handles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.quaretix.common.util.DensityUtils;
import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.AppResources;
import com.quaretix.photoeditor.contract.CallbackHub;
import com.quaretix.photoeditor.contract.EditCallbacks;
import com.quaretix.photoeditor.filter.FilterBuilder;
import com.quaretix.photoeditor.filter.FilterSettings;
import com.quaretix.photoeditor.filter.FilterState;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Draws one editable bitmap, fitted, flipped, rotated, scaled and offset per editData, with
 * optional snapping to the view edges, shape clipping and rounded corners, and keeps a snapshot of
 * editData that revertEdit can revert to.
 */
public class ImageEditView extends View implements EditCallbacks.FilterPanelListener, EditCallbacks.PageListener {
    /**
     * Position returned by getEditIndex; nothing else in this class reads it.
     */
    private int index;
    /**
     * Set by setInEdit; together with selected and snapEnabled it decides whether onDraw shows the
     * grid and border.
     */
    public boolean inEdit;
    public boolean selected;
    /**
     * Live transform and filter state: onDraw reads it every frame and the transform and filter
     * callbacks write it.
     */
    public ProjectState editData;
    private ProjectState editDataCopy;
    /**
     * The bitmap that is drawn; each filter result replaces it through setDisplayBitmap, and
     * detaching recycles it.
     */
    private Bitmap baseBitmap;
    /**
     * Mutable copy of baseBitmap made the first time ensureScaledCopy runs, possibly at half size;
     * every filter renders from it, so a filter never stacks on an earlier filter's output.
     */
    private Bitmap scaledCopy;
    private ShapeDrawable clipDrawable;
    /**
     * Shown by showOriginal(true) for comparison.
     */
    private Bitmap originalBitmap;
    /**
     * Latest filter result; showOriginal(false) puts it back on screen.
     */
    private Bitmap filteredBitmap;
    private Paint gridPaint, borderPaint;
    /**
     * Cell size, set only by setLayout; shape points given in percent are scaled by it for the
     * border and for the half-size clip path.
     */
    private int cropWidth, cropHeight;
    private int viewWidth, viewHeight;
    /**
     * fitScale fits baseBitmap to the view according to editData.quality and is multiplied with
     * editData.scale in onDraw; borderWidth is 2 dp in pixels.
     */
    private float fitScale, borderWidth;
    public boolean drawDisabled;
    /**
     * Turns on the edge snap in onDraw and also shows the grid and border.
     */
    public boolean snapEnabled;
    /**
     * Offset as actually drawn, including any snap shift; saveOffset writes it back into editData.
     */
    private float lastOffsetX, lastOffsetY;
    /**
     * Rebuilt on every onDraw, and read again on detach to find where the image last sat.
     */
    private Matrix drawMatrix;
    private PaintFlagsDrawFilter drawFilter;
    private Paint bitmapPaint;
    private Path clipPath;
    private Matrix maskMatrix;
    private Bitmap maskBitmap;
    private boolean gridHidden;
    /**
     * Distance in pixels within which an edge snaps; the constructor replaces the 20 with 6 dp.
     */
    private float snapThreshold = 20f;
    /**
     * Read from the shared stroke state on every frame.
     */
    private float cornerRadius = 0;
    /**
     * Receives message 1 before a filter render starts and message 2 after its result is shown.
     */
    private Handler handler;

    public ImageEditView(Context context, Handler handler, int index,
                         ProjectState editData, int width, int height) {
        super(context);
        this.handler = handler;
        this.index = index;
        this.editData = editData;
        // Snapshot that commitEdit refreshes and revertEdit reverts to.
        editDataCopy = editData.duplicate();
        viewWidth = width;
        viewHeight = height;
        // 6 dp in pixels, e.g. 18 px at density 3.
        snapThreshold = 6f * context.getResources().getDisplayMetrics().density;

        clipDrawable = new ShapeDrawable();
        clipPath = new Path();
        drawMatrix = new Matrix();
        // Smooths bitmap scaling on the offscreen canvas in drawClippedBitmap.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint();
        initPaints(context);
    }

    public int getSelfLayoutWidth(){
        return viewWidth;
    }

    public int getSelfLayoutHeight(){
        return viewHeight;
    }

    public void setInEdit(boolean v){
        inEdit = v;
    }

    /**
     * The grid paint is white at alpha 229 with a faint shadow; the stroke paint is 2 dp wide and
     * takes its color in setLayout.
     */
    private void initPaints(Context context){
        gridPaint = new Paint();
        gridPaint.setColor(0xFFFFFFFF);
        gridPaint.setAlpha(229);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setShadowLayer(1.5f, 0.7f, 0.7f, 0x78000000);
        borderWidth = DensityUtils.dpToPx(2f);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
    }

    /**
     * Renders on the calling thread, unlike renderFilterAsync, and swaps in the result without a
     * redraw; a null result leaves baseBitmap as it was.
     */
    public void renderFilterNow(EditParams f){
        // The previous result is recycled first; it is not on screen, as the caller has just set a
        // freshly loaded bitmap.
        if (filteredBitmap != null && !filteredBitmap.isRecycled()){
            filteredBitmap.recycle();
        }
        Bitmap b = renderFilter(f);
        if (b != null){
            filteredBitmap = b;
            setDisplayBitmap(b, false);
        }
    }

    public void setBaseBitmap(Bitmap b){
        // A null or recycled bitmap is ignored, so the current one stays drawn; otherwise fitScale
        // is recomputed for the new size.
        if (b == null || b.isRecycled()) return;
        baseBitmap = b;
        updateFitScale();
    }

    public void setOriginalBitmap(Bitmap b){
        if (b == null || b.isRecycled()) return;
        // Takes ownership: the previous original is recycled before it is replaced.
        if (originalBitmap != null && !originalBitmap.isRecycled()){
            originalBitmap.recycle();
        }
        originalBitmap = b;
    }

    /**
     * Quality 1 fits the bitmap inside the view and quality 2 makes it cover the view. E.g. a
     * 1000x500 view (ratio 2) and a 2000x2000 bitmap (ratio 1): quality 1 gives 500/2000 = 0.25, a
     * 500x500 image inside the view; quality 2 gives 1000/2000 = 0.5, a 1000x1000 image that fills
     * the view and overflows vertically. Any other quality leaves fitScale as it was.
     */
    public void updateFitScale(){
        if (baseBitmap == null) return;
        float viewAR = (float) viewWidth / viewHeight;
        float baseAR = (float) baseBitmap.getWidth() / baseBitmap.getHeight();
        switch (editData.quality) {
            case 1:
                boolean fitHeight = viewAR > baseAR;
                fitScale = fitHeight
                        ? (float) viewHeight / baseBitmap.getHeight()
                        : (float) viewWidth / baseBitmap.getWidth();
                break;
            case 2:
                boolean fitWidth = viewAR > baseAR;
                fitScale = fitWidth
                        ? (float) viewWidth / baseBitmap.getWidth()
                        : (float) viewHeight / baseBitmap.getHeight();
                break;
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Ignores the parent's specs and always takes the size from the constructor or from
        // setLayout.
        this.setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Resizes the view and cell, refits a loaded bitmap and sets the border color.
     */
    public void setLayout(boolean hideGrid, int canvasW, int canvasH, int cellW, int cellH){
        gridHidden = hideGrid;
        viewWidth = canvasW;
        viewHeight = canvasH;
        cropWidth = cellW;
        cropHeight = cellH;
        if (baseBitmap != null){
            updateFitScale();
        }
        borderPaint.setColor(getResources().getColor(AppResources.color.editor_edit_view_border));
    }

    /**
     * Builds drawMatrix in a fixed order. The sign flip and the rotation pivot on the centre in
     * unscaled bitmap pixels, so they come before the uniform scale. A final shift then puts the
     * bitmap centre at the view centre plus the offset.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a live bitmap is set, or while drawDisabled is on.
        if (baseBitmap == null || baseBitmap.isRecycled() || drawDisabled) return;

        drawMatrix.reset();
        // scaleSignX and scaleSignY hold the x and y scale signs; flipHorizontal and flipVertical
        // negate them to flip.
        drawMatrix.postScale(editData.scaleSignX, editData.scaleSignY,
                baseBitmap.getWidth() / 2f, baseBitmap.getHeight() / 2f);
        drawMatrix.postRotate(editData.rotationDegrees,
                baseBitmap.getWidth() / 2f, baseBitmap.getHeight() / 2f);
        drawMatrix.postScale(editData.scale * fitScale, editData.scale * fitScale);

        // Subtracting half the scaled size centres the image. E.g. a 1000x800 bitmap with fitScale
        // 0.5, scale 1, a 600x600 view and zero offset gives tx = 0 - 250 + 300 = 50 and ty = 0 -
        // 200 + 300 = 100.
        float tx = editData.offsetX
                - (baseBitmap.getWidth() * editData.scale * fitScale) / 2f
                + (float) viewWidth / 2;
        float ty = editData.offsetY
                - (baseBitmap.getHeight() * editData.scale * fitScale) / 2f
                + (float) viewHeight / 2;
        drawMatrix.postTranslate(tx, ty);

        // Recorded before snapping so the snap shift can be added; saveOffset can later make the
        // snapped offset permanent.
        lastOffsetX = editData.offsetX;
        lastOffsetY = editData.offsetY;

        // Snap the image to the view edges when it comes within the threshold
        if (snapEnabled && !editData.layerState.closed && editData.rotationDegrees % 90 == 0){
            // Two opposite corners are mapped; with rotation a multiple of 90 the drawn box stays
            // axis-aligned, so their min and max give its bounds. Only edges inside the view and
            // within the threshold snap, so an image that overhangs an edge is left alone. Left is
            // checked before right and top before bottom, so when both are near, left or top wins.
            // E.g. with threshold 18 and left at 10, dx = -10 makes the image flush with the left
            // edge.
            float[] pts = new float[]{0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()};
            float[] dst = new float[4];
            drawMatrix.mapPoints(dst, pts);
            float left = Math.min(dst[0], dst[2]);
            float top = Math.min(dst[1], dst[3]);
            float right = Math.max(dst[0], dst[2]);
            float bottom = Math.max(dst[1], dst[3]);
            float dx = 0, dy = 0;
            if (left > 0 && left < snapThreshold) dx = -left;
            else if (right < viewWidth && viewWidth - right < snapThreshold) dx = viewWidth - right;
            if (top > 0 && top < snapThreshold) dy = -top;
            else if (bottom < viewHeight && viewHeight - bottom < snapThreshold) dy = viewHeight - bottom;
            int cx = viewWidth / 2;
            int cy = viewHeight / 2;
            lastOffsetX += dx;
            lastOffsetY += dy;
            drawMatrix.postTranslate(dx, dy);
        }

        cornerRadius = EditorManager.getInstance().getStrokeState().cornerRadius;
        bitmapPaint.reset();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        // A closed shape or any corner radius takes the clipped route; otherwise the bitmap is
        // drawn straight through drawMatrix.
        boolean isRect = editData.layerState.closed || cornerRadius != 0f;
        if (!isRect) {
            drawTransformedBitmap(canvas, baseBitmap);
        } else {
            drawClippedBitmap(canvas, baseBitmap);
        }

        // The border is the shape outline pulled in by half the stroke width, so a stroke centred
        // on that path stays inside the cell.
        if (inEdit || snapEnabled || selected){
            if (!gridHidden){
                drawGrid(canvas);
            }
            canvas.drawPath(buildInsetPath(editData.layerState,
                    borderWidth, cropWidth, cropHeight), borderPaint);
        }
    }

    /**
     * Plain draw with no clip, used when there is neither a closed shape nor a corner radius.
     */
    private void drawTransformedBitmap(Canvas canvas, Bitmap bitmap){
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
    }

    /**
     * There are two routes. Unless quality is 1 with an open shape, the transformed bitmap is
     * drawn onto a view-sized offscreen bitmap, masked if a mask exists, and painted as a shader
     * through the shape path with rounded corners. Otherwise the untransformed bitmap is rounded
     * on a bitmap of its own size and then drawn through drawMatrix, so the rounding turns and
     * scales with the image. An OutOfMemoryError leaves this frame without the image.
     */
    private void drawClippedBitmap(Canvas canvas, Bitmap bitmap){
        if (bitmap == null || bitmap.isRecycled()) return;
        CornerPathEffect pathEffect = new CornerPathEffect(cornerRadius);
        try{
            if (editData.quality != 1
                    || editData.layerState.closed){
                boolean isOOM = false;
                int oomW = viewWidth;
                int oomH = viewHeight;
                Canvas mc;
                Bitmap maskBitmap = BitmapTools.getInstance().createBitmap(oomW, oomH, Bitmap.Config.ARGB_8888);
                // Fall back to half size when the full-size bitmap can't be allocated
                if (maskBitmap ==  null){
                    isOOM = true;
                    oomW = viewWidth / 2;
                    oomH = viewHeight / 2;
                    maskBitmap = BitmapTools.getInstance().createBitmap(oomW, oomH, Bitmap.Config.ARGB_8888);
                }
                mc = new Canvas(maskBitmap);
                mc.setDrawFilter(drawFilter);
                // At half size the image has to shrink by half as well, so that it lands in the
                // same place on the smaller canvas.
                if (isOOM) drawMatrix.postScale(0.5f, 0.5f);
                mc.drawBitmap(bitmap, drawMatrix, bitmapPaint);
                mc.save();
                if (this.maskBitmap != null){
                    // DST_IN keeps the drawn image only where the mask bitmap has alpha.
                    bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    mc.drawBitmap(this.maskBitmap, maskMatrix, bitmapPaint);
                }
                BitmapShader shader = new BitmapShader(maskBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                Path path = editData.layerState.path;
                // The stored path is in cell pixels; at half size it is rebuilt from the shape's
                // percent points against half the cell.
                if (isOOM) path = buildPath(editData.layerState, cropWidth / 2f, cropHeight / 2f);
                // PathShape scales both the path and the shader by bounds over this size: by 2 at
                // half size, so the half-size render fills the full view again, and by 1
                // otherwise.
                clipDrawable.setShape(new PathShape(path, oomW, oomH));
                clipDrawable.getPaint().setPathEffect(pathEffect);
                clipDrawable.getPaint().setShader(shader);
                clipDrawable.setBounds(0, 0, viewWidth, viewHeight);
                clipDrawable.draw(canvas);
            } else {
                BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                Bitmap maskBitmap = BitmapTools.getInstance().createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas mc = new Canvas(maskBitmap);
                // The clip path is the bitmap's own rectangle, so only the corner effect changes
                // the image: its corners are rounded by cornerRadius in bitmap pixels, before
                // drawMatrix scales them.
                clipPath.reset();
                clipPath.moveTo(0, 0);
                clipPath.lineTo(bitmap.getWidth(), 0);
                clipPath.lineTo(bitmap.getWidth(), bitmap.getHeight());
                clipPath.lineTo(0, bitmap.getHeight());
                clipPath.close();
                clipDrawable.setShape(new PathShape(clipPath, bitmap.getWidth(), bitmap.getHeight()));
                clipDrawable.getPaint().setPathEffect(pathEffect);
                clipDrawable.getPaint().setShader(shader);
                clipDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                clipDrawable.draw(mc);
                canvas.drawBitmap(maskBitmap, drawMatrix, null);
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }


    /**
     * Frees the scaled copy and the drawn bitmap. Before the drawn bitmap goes, it records in
     * editData which view edges the image sat on, using the bounds from the last drawMatrix. With
     * no bitmap it returns before the edge flags are touched. The checks use >= and <=, so an
     * image exactly flush with an edge counts (left at 0 sets atLeftEdge), unlike the snap in
     * onDraw.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scaledCopy != null && !scaledCopy.isRecycled()){
            scaledCopy.recycle();
            scaledCopy = null;
        }
        if (baseBitmap == null) return;
        editData.atLeftEdge = false;
        editData.atTopEdge = false;
        editData.atRightEdge = false;
        editData.atBottomEdge = false;

        // Remember which view edges the image is aligned to
        if (!editData.layerState.closed && editData.rotationDegrees % 90 == 0){
            float[] pts = new float[]{0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()};
            float[] dst = new float[4];
            drawMatrix.mapPoints(dst, pts);
            int left = (int) Math.min(dst[0], dst[2]);
            int top = (int) Math.min(dst[1], dst[3]);
            int right = (int) Math.max(dst[0], dst[2]);
            int bottom = (int) Math.max(dst[1], dst[3]);
            if (left >= 0 && left < snapThreshold) editData.atLeftEdge = true;
            else if (right <= viewWidth && viewWidth - right < snapThreshold) editData.atRightEdge = true;

            if (top >= 0 && top < snapThreshold) editData.atTopEdge = true;
            else if (bottom <= viewHeight && viewHeight - bottom < snapThreshold) editData.atBottomEdge = true;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()){
            baseBitmap.recycle();
            baseBitmap = null;
        }
    }

    public void refresh(){
        invalidate();
    }

    public int getEditIndex(){
        return index;
    }

    @Override
    public ProjectState getDataViewEdit(){
        return editData;
    }

    /**
     * Negating the sign mirrors the image about its centre, since onDraw scales by the sign about
     * that point.
     */
    @Override
    public void flipVertical(boolean keep) {
        editData.scaleSignY = -editData.scaleSignY;
        // With keep true, the snapshot takes the new sign too, so a later revertEdit keeps the
        // flip.
        if (keep) editDataCopy.scaleSignY = editData.scaleSignY;
        refresh();
    }

    @Override
    public void flipHorizontal(boolean keep) {
        // Same as flipVertical, on the x sign.
        editData.scaleSignX = -editData.scaleSignX;
        if (keep) editDataCopy.scaleSignX = editData.scaleSignX;
        refresh();
    }

    @Override
    public void rotate(int degrees){
        // A quarter turn under aspect ratio -1 changes orientation and hands the animation to the
        // transform listener. Every other value is added to rotationDegrees, and snapping only
        // applies while that is a multiple of 90.
        // The flips are drawn after the turn, so under one flip the turn goes the other way.
        if (Math.abs(degrees) == 90
                && EditorManager.getInstance().getStrokeState().aspectRatio == -1){
            // E.g. degrees 90 with scaleSignX -1 and scaleSignY 1 subtracts 90 from orientation;
            // with both flips the signs cancel and 90 is added.
            editData.orientation += degrees * editData.scaleSignX * editData.scaleSignY;
            EditCallbacks.TransformListener listener = CallbackHub.getInstance().getTransformListener();
            if (listener != null) listener.setAspectRatio(-1, true);
        } else {
            editData.rotationDegrees += degrees;
            refresh();
        }
    }

    /**
     * Moves the offset by the drag distance, truncated toward zero to whole pixels: going from
     * 10.0 to 13.7 moves by 3. It does not call refresh.
     */
    public void translate(float srcX, float srcY, float destX, float destY){
        int distX = (int) (destX - srcX);
        int distY = (int) (destY - srcY);
        editData.offsetX += (float) distX;
        editData.offsetY += (float) distY;
    }

    /**
     * Zoom multiplied with fitScale in onDraw; it does not call refresh.
     */
    public void setScale(float scale){
        editData.scale = scale;
    }

    @Override
    public void resetTransform(boolean withFlips) {
        // Delegates to ProjectState.reset and does not redraw.
        editData.reset(withFlips);
    }

    @Override
    public void pulse() {
        // Shrinks to 80% about the view centre over 300 ms and, with one reversed repeat, grows
        // back.
        Animation scaleAnim = new ScaleAnimation(1, 0.8f, 1, 0.8f, viewWidth / 2, viewHeight / 2);
        scaleAnim.setRepeatCount(1);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setDuration(300);
        startAnimation(scaleAnim);
    }

    @Override
    public boolean isIdentityTransform() {
        return editData.isIdentityTransform();
    }

    public Bitmap getBaseBitmap(){
        return baseBitmap;
    }

    @Override
    public void setFitMode(int mode) {
        // Mode -1 toggles between 1 and 2, and any other current quality becomes 1. A mode equal
        // to the current quality does nothing; otherwise fitScale is recomputed and the view
        // redrawn.
        if (mode == -1){
            mode = editData.quality == 1
                    ? 2
                    : 1;
        }
        if (editData.quality != mode){
            editData.quality = mode;
            updateFitScale();
            refresh();
        }
    }

    @Override
    public void commitEdit(int mode) {
        // Makes the current state the one revertEdit returns to; mode is ignored.
        editDataCopy.copyFrom(editData);
    }

    @Override
    public void revertEdit(int mode) {
        // The paint state is compared before replaceFrom overwrites it, to know whether a
        // re-render is needed. A transform-only change just refreshes; a filter change renders
        // asynchronously, and that render refreshes when it finishes. mode is ignored.
        boolean needFilter = !editData.paintState.sameAs(editDataCopy.paintState);
        boolean needRefresh = !editData.sameAs(editDataCopy);
        if (needRefresh){
            editData.replaceFrom(editDataCopy);
            updateFitScale();
        }
        if (needFilter){
            editData.paintState.copyParams(editDataCopy.paintState);
            handler.sendEmptyMessage(1);
            renderFilterAsync(editData.paintState);
        } else if (needRefresh) {
            refresh();
        }
    }

    /**
     * Made once and then reused for every filter render until detaching recycles it. On
     * OutOfMemoryError it retries at half width and height (e.g. 4000x3000 becomes 2000x1500); if
     * that fails too, scaledCopy stays null and renderFilter returns null.
     */
    private void ensureScaledCopy(){
        if (baseBitmap == null || baseBitmap.isRecycled()) return;
        if (scaledCopy == null){
            try{
                scaledCopy = baseBitmap.copy(baseBitmap.getConfig(), true);
            }catch (OutOfMemoryError e){
                e.printStackTrace();
                try{
                    scaledCopy = Bitmap.createScaledBitmap(baseBitmap,
                            baseBitmap.getWidth()/2, baseBitmap.getHeight()/2, false);
                }catch (OutOfMemoryError ex){
                    ex.printStackTrace();
                }
            }
            updateFitScale();
        }
    }

    @Override
    public void applyFilter(EditParams f) {
        // Calls resetAdjustments on the passed params, then copies only filterType and alpha into
        // the view's paint state, so the paint state's other fields keep their values.
        f.resetAdjustments();
        editData.paintState.filterType = f.filterType; editData.paintState.alpha = f.alpha;
        handler.sendEmptyMessage(1);
        renderFilterAsync(editData.paintState);
    }

    @Override
    public void applyAdjustments(EditParams f) {
        // Copies the caller's params into the view's own paint state, which is what gets rendered.
        editData.paintState.copyParams(f);
        handler.sendEmptyMessage(1);
        renderFilterAsync(editData.paintState);
    }

    @Override
    public void setFilterLevel(int type) {
        // An unchanged level returns early and skips a GPU render.
        if (editData.paintState.level == type){
            return;
        }
        editData.paintState.level = type;
        handler.sendEmptyMessage(1);
        renderFilterAsync(editData.paintState);
    }

    @Override
    public void setFilterAlpha(float alpha) {
        // Renders even when alpha is unchanged, and sends no message 1 before it.
        editData.paintState.alpha = alpha;
        renderFilterAsync(editData.paintState);
    }

    @Override
    public void showOriginal(boolean visible) {
        // Swaps the drawn bitmap without rendering; setBaseBitmap ignores a null or recycled
        // bitmap, which leaves the current one drawn.
        if (visible){
            setDisplayBitmap(originalBitmap, true);
        } else {
            setDisplayBitmap(filteredBitmap, true);
        }
    }

    @Override
    public EditParams getCurrentEditFilter() {
        return editData.paintState;
    }

    /**
     * The GPU render runs on FilterState.filterExecutor and the swap on the main thread. The
     * result is wrapped in Optional because RxJava 2 forbids null values in a stream; an empty
     * result is dropped and sends no message 2. Each call renders on its own, and each result
     * replaces the one shown when it arrives.
     */
    private void renderFilterAsync(EditParams params) {
        Observable.just(params)
                .observeOn(FilterState.filterExecutor)
                .map(new Function() {
                    @Override
                    public Object apply(Object value) {
                        return Optional.ofNullable(renderFilter((EditParams) value));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void accept(Object value) {
                        Optional<Bitmap> optional = (Optional<Bitmap>) value;
                        if (!optional.isPresent()) return;
                        Bitmap b = optional.get();
                        // The previous result is recycled here on the main thread, which draws
                        // it, once the new one has replaced it.
                        Bitmap previous = filteredBitmap;
                        filteredBitmap = b;
                        setDisplayBitmap(b, true);
                        if (previous != null && previous != b && !previous.isRecycled()){
                            previous.recycle();
                        }
                        handler.sendEmptyMessage(2);
                    }
                });
    }

    /**
     * Maps the edit params onto FilterSettings, builds the filter chain and renders scaledCopy
     * through it into an offscreen pixel buffer of the same size, returning the read-back bitmap.
     * FilterState.currentFilterId is set even when the method then returns null for a missing
     * copy. An IllegalArgumentException or NullPointerException during the render also gives null.
     */
    private Bitmap renderFilter(EditParams f) {
        // The previous result is left to the caller: on the filter thread it may still be on
        // screen.
        ensureScaledCopy();
        FilterState.currentFilterId = f.filterType;
        if (scaledCopy == null || scaledCopy.isRecycled()) return null;
        int w = scaledCopy.getWidth();
        int h = scaledCopy.getHeight();
        FilterSettings fs = new FilterSettings();
        fs.filterType = f.filterType;
        fs.width = w;
        fs.height = h;
        fs.scale = 0f;
        fs.strength = f.level;
        fs.flags = f.flags;
        // The stored alpha is inverted here: params alpha 0.3 becomes filter alpha 0.7.
        fs.alpha = 1f - f.alpha;
        fs.enabled = true;
        fs.extras.brightness = f.brightness;
        fs.extras.contrast = f.contrast;
        fs.extras.saturation = f.saturation;
        fs.extras.hue = f.hue;
        fs.extras.sharpness = f.sharpness;
        fs.extras.shadow = f.shadow;
        fs.extras.highlight = f.highlight;
        fs.extras.warmth = f.warmth;
        fs.extras.tint = f.tint;
        fs.extras.grain = f.grain;
        fs.extras.blur = f.blur;
        fs.extras.vignette = f.vignette;
        fs.extras.fade = f.fade;
        fs.extras.shadowTint = f.shadowTint;
        fs.extras.highlightTint = f.highlightTint;
        GPUImageFilter composite = FilterBuilder.build(getContext(), fs);
        GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageFilter());
        renderer.setFilter(composite);
        // Asks for a vertical flip and no horizontal one.
        renderer.setRotation(Rotation.NORMAL, false, true);
        renderer.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
        renderer.offscreen = true;
        PixelBuffer pbo = null;
        try{
            pbo = new PixelBuffer(w, h);
            pbo.setRenderer(renderer);
            renderer.setImageBitmap(scaledCopy, false);
            Bitmap result = pbo.getBitmap();
            return result;
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        } finally {
            // The pixel buffer and its GL context are released whether or not the render threw.
            if (pbo != null) pbo.destroy();
        }
        return null;
    }

    /**
     * With update false this only swaps the bitmap and refits it; the next invalidate shows it.
     */
    private void setDisplayBitmap(Bitmap b, boolean update) {
        setBaseBitmap(b);
        if (update) refresh();
    }

    /**
     * Returns 1 plus the zoom at which the image covers the view. E.g. a 1000x500 view, a
     * 2000x2000 bitmap and fitScale 0.25: bitmap ratio 1 is not above view ratio 2, so minZoom =
     * 1000 / (2000 * 0.25) = 2 and the result is 3. With no bitmap it returns 2.
     */
    public float getZoomInMax() {
        if (baseBitmap == null) return 2f;
        float bitmapAR = (float) baseBitmap.getWidth() / baseBitmap.getHeight();
        float viewAR = (float) viewWidth / viewHeight;
        float minZoom = bitmapAR > viewAR
                ? (float) viewHeight / (baseBitmap.getHeight() * fitScale)
                : (float) viewWidth / (baseBitmap.getWidth() * fitScale);
        return 1 + minZoom;
    }

    /**
     * Makes the snap shift from the last onDraw part of editData, so the image stays where it was
     * drawn.
     */
    public void saveOffset(){
        editData.offsetX = lastOffsetX;
        editData.offsetY = lastOffsetY;
    }

    /**
     * Rule-of-thirds lines with integer division: for a height of 1000 they sit at 333 and 666.
     */
    private void drawGrid(Canvas canvas){
        canvas.drawLine(0, viewHeight / 3, viewWidth, viewHeight / 3, gridPaint);
        canvas.drawLine(0, viewHeight / 3 * 2, viewWidth, viewHeight / 3 * 2, gridPaint);
        canvas.drawLine(viewWidth / 3, 0, viewWidth / 3, viewHeight, gridPaint);
        canvas.drawLine(viewWidth / 3 * 2, 0, viewWidth / 3 * 2, viewHeight, gridPaint);
    }

    // Shape points are given in percent of the target size
    private Path buildPath(MaskShape shape, float spreadX, float spreadY) {
        // Points are in percent, e.g. x 50 with spreadX 400 gives 200. The shape needs at least
        // one point, as the first one is read unconditionally.
        Path p = new Path();
        List<PointF> pts = shape.points;
        float px, py;
        px = pts.get(0).x * spreadX / 100;
        py = pts.get(0).y * spreadY / 100;
        p.moveTo(px, py);
        for (int i = 1, j = pts.size(); i < j; i++) {
            px = pts.get(i).x * spreadX / 100;
            py = pts.get(i).y * spreadY / 100;
            p.lineTo(px, py);
        }
        p.close();
        return p;
    }

    // Like buildPath, but each point is moved half the inset toward the anchor
    private Path buildInsetPath(MaskShape shape, float inset, float spreadX, float spreadY) {
        Path p = new Path();
        float px, py;
        PointF uc = shape.anchor;
        float ucx = uc.x, ucy = uc.y;
        float off = inset / 2f;
        for (int i = 0, j = shape.points.size(); i < j; i++) {
            PointF pt = shape.points.get(i);
            // Each coordinate moves half the inset toward the anchor on its own axis, and the
            // anchor is compared in the same percent units as the points. A point right of the
            // anchor moves left; any other point, including one level with the anchor, moves
            // right. E.g. inset 6, x 100, anchor x 50 and spreadX 300 give 300 - 3 = 297.
            float cx = pt.x > ucx ? -off : off;
            float cy = pt.y > ucy ? -off : off;
            if (i == 0) {
                px = pt.x * spreadX / 100f + cx;
                py = pt.y * spreadY / 100f + cy;
                p.moveTo(px, py);
            } else {
                px = pt.x * spreadX / 100f + cx;
                py = pt.y * spreadY / 100f + cy;
                p.lineTo(px, py);
            }
        }
        p.close();
        return p;
    }

    /**
     * Hands out references, not copies, so the holder shares these bitmaps and this state with the
     * view, and recycling through either affects both.
     */
    public void saveState(EditViewState s){
        s.editData = editData;
        s.editDataCopy = editDataCopy;
        s.baseBitmap = baseBitmap;
        s.scaledCopy = scaledCopy;
        s.filteredBitmap = filteredBitmap;
        s.originalBitmap = originalBitmap;
    }

    public void restoreState(EditViewState s){
        // Takes the holder's references back without recycling the current bitmaps, recomputing
        // fitScale or redrawing.
        baseBitmap = s.baseBitmap;
        scaledCopy = s.scaledCopy;
        filteredBitmap = s.filteredBitmap;
        originalBitmap = s.originalBitmap;
        editData = s.editData;
        editDataCopy = s.editDataCopy;
    }
}

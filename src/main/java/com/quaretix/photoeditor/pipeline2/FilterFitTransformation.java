/*
 * Produces filtered thumbnails for Glide. The source is drawn to cover the target size on a pooled
 * ARGB_8888 bitmap, which is then run through a GPUImage renderer on an offscreen pixel buffer.
 * The intermediate bitmap goes back to the pool after the buffer is read, and getId keys the cache
 * by filter type and size.
 */
package com.quaretix.photoeditor.pipeline2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.quaretix.photoeditor.filter.FilterBuilder;
import com.quaretix.photoeditor.filter.FilterSettings;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Glide transformation that scales the source to cover width x height, then renders the filter
 * built from filterType over the result on an offscreen GL buffer and returns what that buffer reads
 * back.
 */
public class FilterFitTransformation extends BitmapTransformation {
    private int filterType;
    private int width;
    private int height;
    /**
     * Set to CENTER in the constructor, and no member here changes it, so alignOffset centres
     * vertically.
     */
    private FilterFitTransformation.Alignment alignment;
    private Context context;

    public FilterFitTransformation(Context context, int width, int height, int filterType) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.alignment = FilterFitTransformation.Alignment.CENTER;
        this.filterType = filterType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if(toTransform == null) {
            return null;
        } else {
            // A width or height of 0 means the source's own size. The value is written into the
            // field, so later calls and getId use the first source's size.
            this.width = this.width == 0?toTransform.getWidth():this.width;
            this.height = this.height == 0?toTransform.getHeight():this.height;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // A pooled bitmap of the target size is reused when Glide has one; otherwise a new one
            // is created.
            Bitmap toReuse = pool.get(this.width, this.height, config);
            if(toReuse == null) {
                toReuse = Bitmap.createBitmap(this.width, this.height, config);
            }

            // Taking the larger ratio makes the scaled source cover the whole target and spill
            // over on one axis. A 400x200 source into 300x300 gets scale max(0.75, 1.5) = 1.5,
            // giving 600x300 with left (300 - 600) / 2 = -150 and top 0, so 150 pixels are cut
            // from each side.
            float scale = Math.max((float)this.width / (float)toTransform.getWidth(), (float)this.height / (float)toTransform.getHeight());
            float scaledWidth = scale * (float)toTransform.getWidth();
            float scaledHeight = scale * (float)toTransform.getHeight();
            float left = ((float)this.width - scaledWidth) / 2.0F;
            float top = this.alignOffset(scaledHeight);
            RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
            Canvas canvas = new Canvas(toReuse);
            canvas.drawBitmap(toTransform, null, targetRect, null);
            FilterSettings settings = new FilterSettings();
            settings.filterType = this.filterType;
            settings.enabled = true;
            GPUImageFilter filter = FilterBuilder.build(this.context, settings);
            // The renderer starts with a plain GPUImageFilter and is then given the built filter.
            // The pixel buffer drives it at the target size.
            GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageFilter());
            renderer.setFilter(filter);
            renderer.setRotation(Rotation.NORMAL, false, true);
            renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            renderer.offscreen = true;
            PixelBuffer pixelBuffer = new PixelBuffer(this.width, this.height);
            pixelBuffer.setRenderer(renderer);
            renderer.setImageBitmap(toReuse, false);
            // getBitmap returns a separate bitmap read from the buffer, so toReuse can go back to
            // the pool and the buffer can be destroyed afterwards.
            Bitmap result = pixelBuffer.getBitmap();
            pixelBuffer.destroy();
            pool.put(toReuse);
            return result;
        }
    }

    /**
     * Vertical offset for the scaled source: 0 for TOP, half the spare height for CENTER, and all
     * of it for BOTTOM. It is negative when the scaled source is taller than the target.
     */
    private float alignOffset(float scaledHeight) {
        float top = 0.0F;
        switch(this.alignment) {
            case TOP:
                top = 0.0F;
                break;
            case CENTER:
                top = ((float)this.height - scaledHeight) / 2.0F;
                break;
            case BOTTOM:
                top = (float)this.height - scaledHeight;
                break;
            default:
                top = 0.0F;
        }

        return top;
    }

    @Override
    public String getId() {
        // Glide cache key. Alignment is not part of it.
        return this.filterType + "-" + this.width + "x" + this.height;
    }

    public enum Alignment {
        TOP,
        CENTER,
        BOTTOM
    }
}

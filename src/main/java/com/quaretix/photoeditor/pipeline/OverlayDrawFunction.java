/*
 * Draws the editor's overlay elements (stickers, shapes and frames) onto the pipeline bitmap in
 * place, rescaling each from the view size it was placed in to the bitmap's size. Elements are
 * walked from last to first, so index 0 is drawn last and ends on top. Frames load their picture
 * by tag and may first run it through applyFilter with the frame's own adjustments; that method
 * takes ownership of the bitmap it is given. Other OverlayItem types are skipped, and an empty
 * Optional or element list returns the input unchanged.
 */
package com.quaretix.photoeditor.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;

import com.quaretix.common.app.AppContext;
import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.R;
import com.quaretix.photoeditor.filter.FilterBuilder;
import com.quaretix.photoeditor.filter.FilterSettings;
import com.quaretix.photoeditor.items.model.FrameOverlayItem;
import com.quaretix.photoeditor.items.model.OverlayItem;
import com.quaretix.photoeditor.items.model.ShapeItem;
import com.quaretix.photoeditor.items.model.StickerOverlayItem;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.GPUImage;

public class OverlayDrawFunction extends BaseStage {
	public OverlayDrawFunction(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public Object apply(Object o) {
		return process((Optional) o);
	}

	public Optional<Bitmap> process(Optional<Bitmap> input) {
		if (!input.isPresent()) return input;

		Bitmap bitmap = input.get();
		final int bw = bitmap.getWidth();
		final int bh = bitmap.getHeight();

		Canvas canvas = new Canvas(bitmap);

		EditorManager manager = EditorManager.getInstance();
		List<OverlayItem> elements = manager.getElementListState().elements;

		if (elements == null || elements.isEmpty()) {
			return input;
		}
		canvas.save();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG));

		NinePatchDrawable shadow = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.shadow);

		Context appContext = AppContext.getApplication().getApplicationContext();

		for (int i = elements.size() - 1; i >= 0; i--) {
			// The scaling below changes what copy() returns, not the list entry; for a 1080-wide
			// view and a 2160-wide bitmap, scaleX is 2.
			OverlayItem item = elements.get(i).copy();
			float scaleX = (float) bw / item.viewWidth;
			float scaleY = (float) bh / item.viewHeight;

			if (item instanceof StickerOverlayItem) {
				StickerOverlayItem overlay = (StickerOverlayItem) item;
				overlay.offsetX *= scaleX;
				overlay.offsetY *= scaleY;
				overlay.viewWidth = bw;
				overlay.viewHeight = bh;
				overlay.load(appContext);
				overlay.draw(canvas);
			} else if (item instanceof ShapeItem) {
				ShapeItem element = (ShapeItem) item;

				if (element.baseWidth == 0 || element.baseHeight == 0) {
					continue;
				}
				// scale
				element.widthScale *= scaleX;
				element.scaleBy(element.basePath, scaleX);
				element.textureScaleX *= scaleX;
				element.textureScaleY *= scaleY;
				element.outlineWidth *=  scaleX;
				element.borderScaleX *=  scaleX;
				element.borderScaleY *=  scaleY;
				element.shadowScale *= scaleX;
				// scale offset
				element.offsetX *= scaleX;
				element.offsetY *= scaleY;
				element.viewWidth = bw;
				element.viewHeight = bh;
				// Runs after every field above is rescaled and before the matrix steps below,
				// which use mappedPoints[16] and [17] as their pivot.
				element.updateBounds();
				element.updateLayout();

				element.matrix.postScale(element.scale
						, element.scale, element.mappedPoints[16]
						, element.mappedPoints[17]);
				element.outlineMatrix.postScale(element.scale
						, element.scale, element.mappedPoints[16]
						, element.mappedPoints[17]);
				element.shadowMatrix.postScale(element.scale
						, element.scale, element.mappedPoints[16]
						, element.mappedPoints[17]);

				element.rotate(element.rotation);

				float[] center = element.getCenter();
				// Shifts the shadow and outline by the gap between the stored centre scaled to the
				// bitmap and the centre after layout: center[0] 100 at scaleX 2 against a current
				// 180 moves them 20 to the right.
				element.shadowMatrix.postTranslate(element.center[0]
						* scaleX - center[0]
						, element.center[1]
								* scaleY - center[1]);
				element.outlineMatrix.postTranslate(element.center[0]
						* scaleX - center[0]
						, element.center[1]
								* scaleY - center[1]);
				element.draw(canvas);
			} else if (item instanceof FrameOverlayItem) {
				FrameOverlayItem frame = (FrameOverlayItem) item;
				frame.init(appContext);
				frame.setShowBorder(true);

				final float scale = (float) bw / item.viewWidth;

				BitmapTools.getInstance();
				// The requested size is the base size less 4 x scale x density, times the bitmap
				// scale: baseWidth 300, item scale 1, density 2.5 and bitmap scale 2 give (300 -
				// 10) x 2 = 580 pixels wide.
				Bitmap rendered = BitmapTools.loadBitmap(
						item.tag,
						(int) ((item.baseWidth - 4d * item.scale * item.density) * scale),
						(int) ((item.baseHeight - 4d * item.scale * item.density) * scale));

				if (rendered != null) {
					ProjectState photo = frame.editState;
					// apply the frame's adjustments; a failed filter pass leaves the frame
					// unfiltered, as the screen shows it
					if (photo.paintState.hasAdjustments()) {
						Bitmap filtered = applyFilter(
								rendered, photo.paintState);
						if (filtered != null) rendered = filtered;
					}

					float density = item.density;
					frame.bordered = true;
					frame.densityScale = density * scale;
					// item.density is overwritten with the density scaled to the bitmap and by the
					// item's scale, and this value becomes the frame stroke width.
					item.density = frame.densityScale * item.scale;
					frame.frameWidth *= scale;
					frame.frameHeight *= scale;
					float scaleWidth = rendered.getWidth() / frame.frameWidth;
					float scaleHeight = rendered.getHeight() / frame.frameHeight;
					// frameScale is the larger of the two ratios: a 580x400 bitmap in a 290x250
					// frame gives 2.0 against 1.6, so 2.0.
					if (scaleWidth > scaleHeight) {
						frame.frameScale = scaleWidth;
					} else {
						frame.frameScale = scaleHeight;
					}

					item.viewHeight = bh;
					item.viewWidth = bw;
					item.offsetX *= scale;
					item.offsetY *= scale;

					// draw frame
					frame.setFrame(shadow);
					frame.setInsetForDensityDpi(appContext.getResources().getDisplayMetrics().densityDpi, true);
					frame.setStrokeWidth(item.density);
					frame.setBitmap(rendered, true);
					frame.draw(canvas);
					// The frame is released right after drawing; later iterations do not reuse it.
					frame.release();
				}
			}
		}
		canvas.restore();
		return input;
	}

	/**
	 * Runs the GPU filter described by editState over dst and returns the result. On success dst
	 * is recycled and must not be used again; on a null result the method returns null and leaves
	 * dst intact. The image is flipped vertically under a 180-degree rotation and read back with
	 * the same rotation. Alpha is stored inverted, so an alpha of 0.25 becomes 0.75.
	 */
	public Bitmap applyFilter(Bitmap dst, EditParams editState) {
		GPUImage gpuImage = new GPUImage(this.context);
		gpuImage.setImage(dst);
		gpuImage.setRotation(Rotation.ROTATION_180, false, true);
		FilterSettings options = new FilterSettings();
		options.filterType = editState.filterType;
		options.width = dst.getWidth();
		options.height = dst.getHeight();
		options.scale = 0;
		options.strength = editState.level;
		options.flags = editState.flags;
		options.alpha = 1f - editState.alpha;
		options.enabled = true;
		options.extras.brightness = editState.brightness;
		options.extras.contrast = editState.contrast;
		options.extras.saturation = editState.saturation;
		options.extras.hue = editState.hue;
		options.extras.sharpness = editState.sharpness;
		options.extras.shadow = editState.shadow;
		options.extras.highlight = editState.highlight;
		options.extras.warmth = editState.warmth;
		options.extras.tint = editState.tint;
		options.extras.grain = editState.grain;
		options.extras.blur = editState.blur;
		options.extras.vignette = editState.vignette;
		options.extras.fade = editState.fade;
		options.extras.shadowTint = editState.shadowTint;
		options.extras.highlightTint = editState.highlightTint;
		gpuImage.setFilter(FilterBuilder.build(this.context, options));
		Bitmap filtered = gpuImage.getBitmapWithFilterApplied(Rotation.ROTATION_180);
		if (filtered == null) return null;
		dst.recycle();
		dst = filtered;
		return dst;
	}
}

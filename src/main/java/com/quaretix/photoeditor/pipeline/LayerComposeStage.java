/*
 * Draws each photo layer of the current project onto the incoming canvas bitmap. For every layer
 * from EditorManager it turns the percentage geometry into a pixel rectangle inside the padded
 * area, loads the photo and filters it if needed, and builds a matrix from the flips, rotation,
 * fit scale, user scale and offset. It renders into an intermediate bitmap, either directly or
 * filled through a rounded mask path, and then stamps that bitmap onto the canvas. The matrix,
 * paint, path and drawable fields are reset for each layer and carry state between that layer's
 * steps. Allocation failures return status 2, which ExportTask retries.
 */
package com.quaretix.photoeditor.pipeline;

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
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.filter.FilterBuilder;
import com.quaretix.photoeditor.filter.FilterSettings;
import com.quaretix.photoeditor.model.EditParams;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.MaskShape;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.model.StrokeState;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.GPUImage;

public class LayerComposeStage extends BaseStage<Bitmap, Bitmap>
{
	/**
	 * Pixel padding recomputed on each composeLayers call. X and Y always hold the same value.
	 */
	private float paddingX, paddingY;
	private float cornerRadius = 0;

	private ShapeDrawable shapeDrawable;
	private Path clipPath = new Path();
	private Paint paint;

	private PaintFlagsDrawFilter drawFilter;
	private Matrix transformMatrix = new Matrix();

	private Bitmap maskBitmap;
	private Matrix maskMatrix;

	/**
	 * Size of the incoming canvas bitmap, cached for each call.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	@Override
	public Optional<Bitmap> apply(Optional<Bitmap> bitmapOptional) {
		return composeLayers(bitmapOptional);
	}

	public LayerComposeStage(Context context, Handler handler)
	{
		super(context, handler);
		shapeDrawable = new ShapeDrawable();
		// Clears no flags and adds anti-aliasing and bitmap filtering. It is applied only to the
		// scratch canvas in drawLayerClipped.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
	}

	public Optional<Bitmap> composeLayers(Optional<Bitmap> bitmapOptional)
	{
		// An absent input passes through unchanged and keeps any status it carries.
		if (!bitmapOptional.isPresent())
			return bitmapOptional;

		StrokeState strokeState = EditorManager.getInstance().getStrokeState();
		Bitmap canvasBitmap = bitmapOptional.get();

		bitmapWidth = canvasBitmap.getWidth();
		bitmapHeight = canvasBitmap.getHeight();
		cornerRadius = strokeState.cornerRadius;
		// Padding is an outerBorder percentage of the width when aspectRatio is below 1, otherwise of
		// the height. For example, outerBorder 5 on a 1000-wide bitmap gives 50 on each side.
		float refSize = strokeState.aspectRatio < 1.0f ? bitmapWidth : bitmapHeight;
		paddingX = paddingY = strokeState.outerBorder / 100.0f * refSize;

		// Layers are drawn in list order, so later layers cover earlier ones.
		List<ProjectState> filters = EditorManager.getInstance().getPhotos();
		Canvas canvasWrapper = new Canvas(canvasBitmap);

		// The padding applies on both sides. Example: a 1000x800 bitmap with padding 50 gives a
		// 900x700 drawable area.
		float innerPadX = paddingX * 2;
		float innerPadY = paddingY * 2;
		float drawableW = bitmapWidth - innerPadX;
		float drawableH = bitmapHeight - innerPadY;

		try
		{
			for (ProjectState layer : filters)
			{
				// Size rounds up and position rounds down. Example: width 33.3 of 900 gives
				// ceil(299.7)=300 px, and x 10 gives 90, which is drawn at 90+50=140 on the
				// canvas.
				int layerW = (int) Math.ceil(layer.layerState.width / 100.0f * drawableW);
				int layerH = (int) Math.ceil(layer.layerState.height / 100.0f * drawableH);
				int surfLeft = (int) Math.floor(layer.layerState.x * drawableW / 100.0f);
				int surfTop = (int) Math.floor(layer.layerState.y * drawableH / 100.0f);
				int drawLeft = (int) (surfLeft + innerPadX / 2.0f);
				int drawTop = (int) (surfTop + innerPadY / 2.0f);

				Bitmap layerBmp = BitmapTools.getInstance().loadBitmap(
					strokeState.aspectRatio, layer.getCurrentPath(), layer.orientation, false, layerW, layerH);

				// A failed load ends the whole composition with an absent result and no withStatus
				// call, unlike the allocation failures below, which tag status 2.
				if (layerBmp == null)
				{
					return Optional.of((Bitmap)null);
				}

				if (layer.paintState.hasAdjustments())
				{
					layerBmp = applyFilter(layerBmp, layer.paintState);
				}

				if (layerBmp == null)
				{
					return Optional.of((Bitmap)null);
				}

				// The paint is shared by all layers, and drawLayerClipped may change it, so it is
				// reset for every layer.
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);

				float fitScale = computeLayerScale(layer, layerW, layerH, layerBmp);

				// The flips and the rotation pivot on the bitmap centre. The uniform scale then
				// pivots on the origin, so the translate subtracts the scaled centre and adds the
				// surface centre. The offset is rescaled from viewWidth/viewHeight to the layer
				// size.
				transformMatrix.reset();
				transformMatrix.postScale(layer.scaleSignX, layer.scaleSignY,
					layerBmp.getWidth() / 2.0f, layerBmp.getHeight() / 2.0f);
				transformMatrix.postRotate(layer.rotationDegrees,
					layerBmp.getWidth() / 2.0f, layerBmp.getHeight() / 2.0f);
				transformMatrix.postScale(layer.scale * fitScale, layer.scale * fitScale);
				transformMatrix.postTranslate(
					layer.offsetX * (float) layerW / layer.viewWidth
						- layerBmp.getWidth() / 2.0f * layer.scale * fitScale
						+ layerW / 2.0f,
					layer.offsetY * (float) layerH / layer.viewHeight
						- layerBmp.getHeight() / 2.0f * layer.scale * fitScale
						+ layerH / 2.0f);

				// The transformed top-left and bottom-right corners give the extent used for edge
				// snapping below.
				float[] src = { 0, 0, layerBmp.getWidth(), layerBmp.getHeight() };
				float[] dst = new float[4];
				transformMatrix.mapPoints(dst, src);

				float minX = Math.min(dst[0], dst[2]);
				float minY = Math.min(dst[1], dst[3]);
				float maxX = Math.max(dst[0], dst[2]);
				float maxY = Math.max(dst[1], dst[3]);

				// A layer flagged at an edge is shifted so its image meets that side of the
				// surface. Left takes priority over right, and top over bottom. Example: minX 12
				// with atLeftEdge set shifts the image by -12.
				float correctX = (layer.atLeftEdge ? -minX : (layer.atRightEdge ? layerW - maxX : 0));
				float correctY = (layer.atTopEdge ? -minY : (layer.atBottomEdge ? layerH - maxY : 0));
				transformMatrix.postTranslate(correctX, correctY);

				// An open layer with zero corner radius skips masking entirely and is drawn
				// straight with transformMatrix.
				boolean drawPlain = !layer.layerState.closed && cornerRadius == 0;
				Bitmap intermediateBmp = BitmapTools.getInstance().createBitmap(
					(int) Math.ceil(layerW), (int) Math.ceil(layerH), Bitmap.Config.ARGB_8888);

				if (intermediateBmp == null)
				{
					// The half-built canvas is dropped: an absent result tagged with status 2.
					return Optional.of((Bitmap)null).withStatus(2);
				}

				Canvas layerCanvas = new Canvas(intermediateBmp);

				if (drawPlain)
				{
					drawLayerPlain(layerCanvas, layerBmp);
				}
				else
				{
					drawLayerClipped(layerCanvas, layerBmp, layer, layerW, layerH, drawableW, drawableH);
				}

				// Both per-layer bitmaps are recycled on each pass, so their memory does not build
				// up across the loop.
				BitmapTools.recycle(layerBmp);
				canvasWrapper.drawBitmap(intermediateBmp, Math.round(drawLeft), Math.round(drawTop), null);
				BitmapTools.recycle(intermediateBmp);
			}

			return bitmapOptional;
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			return Optional.of((Bitmap)null).withStatus(2);
		}
	}

	private void drawLayerPlain(Canvas layerCanvas, Bitmap layerBmp)
	{
		layerCanvas.drawBitmap(layerBmp, transformMatrix, paint);
	}

	/**
	 * An open layer with quality 1 is rounded as a whole rectangle in photo pixels and then
	 * transformed onto the surface. Any other layer is first transformed onto a scratch surface.
	 * That surface then serves as the shader that fills the layer's polygon path, so both the
	 * polygon and the rounded corners cut the image.
	 */
	private void drawLayerClipped(Canvas layerCanvas, Bitmap layerBmp, ProjectState layer,
								  int layerW, int layerH, float drawableW, float drawableH)
	{
		Bitmap clipBitmap;
		int surfaceW, surfaceH;

		// Each path vertex is rounded by cornerRadius pixels, and zero leaves the corners sharp.
		CornerPathEffect cornerEffect = new CornerPathEffect(cornerRadius);

		if (layer.quality == 1 && !layer.layerState.closed)
		{
			BitmapShader shader = new BitmapShader(layerBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			clipBitmap = BitmapTools.getInstance().createBitmap(layerBmp.getWidth(), layerBmp.getHeight(), Bitmap.Config.ARGB_8888);
			// Thrown so the catch in composeLayers reports status 2.
			if (clipBitmap == null) throw new OutOfMemoryError();
			Canvas clipCanvas = new Canvas(clipBitmap);

			// The rectangle spans the untransformed photo, so the rounding is in photo pixels and
			// transformMatrix scales it afterwards.
			clipPath.reset();
			clipPath.moveTo(0, 0);
			clipPath.lineTo(layerBmp.getWidth(), 0);
			clipPath.lineTo(layerBmp.getWidth(), layerBmp.getHeight());
			clipPath.lineTo(0, layerBmp.getHeight());
			clipPath.close();

			shapeDrawable.setShape(new PathShape(clipPath, layerBmp.getWidth(), layerBmp.getHeight()));
			shapeDrawable.getPaint().setPathEffect(cornerEffect);
			shapeDrawable.getPaint().setShader(shader);
			shapeDrawable.setBounds(0, 0, layerBmp.getWidth(), layerBmp.getHeight());
			shapeDrawable.draw(clipCanvas);
			layerCanvas.drawBitmap(clipBitmap, transformMatrix, null);
		}
		else
		{
			boolean useHalfScale = false;
			clipBitmap = BitmapTools.getInstance().createBitmap(layerW, layerH, Bitmap.Config.ARGB_8888);

			// Fall back to a half-size surface when the full-size one cannot be allocated
			if (clipBitmap == null)
			{
				useHalfScale = true;
				// Uses integer halving, so a 301x201 layer gets a 150x100 surface.
				surfaceW = layerW / 2;
				surfaceH = layerH / 2;
				clipBitmap = BitmapTools.getInstance().createBitmap(surfaceW, surfaceH, Bitmap.Config.ARGB_8888);
				if (clipBitmap == null) throw new OutOfMemoryError();
			}
			else
			{
				surfaceW = layerW;
				surfaceH = layerH;
			}

			Canvas clipCanvas = new Canvas(clipBitmap);
			clipCanvas.setDrawFilter(drawFilter);

			if (useHalfScale)
			{
				// Shrinks the shared matrix so the photo lands on the half-size surface. The
				// change lasts only until the next layer resets the matrix.
				transformMatrix.postScale(0.5f, 0.5f);
			}

			clipCanvas.drawBitmap(layerBmp, transformMatrix, paint);
			clipCanvas.save();

			if (maskBitmap != null)
			{
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				clipCanvas.drawBitmap(maskBitmap, maskMatrix, paint);
			}

			// CLAMP tiling with a shader made from the scratch surface means filling the path
			// paints the photo only inside the polygon.
			BitmapShader shader = new BitmapShader(clipBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Path maskPath;

			if (useHalfScale)
			{
				// The points are percentages of the drawable area, so halving the scale keeps the
				// path matched to the half-size surface.
				maskPath = buildLayerPath(layer.layerState, drawableW / 2.0f, drawableH / 2.0f);
			}
			else
			{
				maskPath = buildLayerPath(layer.layerState, drawableW, drawableH);
			}

			// PathShape maps the surfaceW x surfaceH path space onto bounds of layerW x layerH,
			// which stretches a half-size path and shader back to full layer size.
			shapeDrawable.setShape(new PathShape(maskPath, surfaceW, surfaceH));
			shapeDrawable.getPaint().setPathEffect(cornerEffect);
			shapeDrawable.getPaint().setShader(shader);
			shapeDrawable.setBounds(0, 0, layerW, layerH);
			shapeDrawable.draw(layerCanvas);
		}

		BitmapTools.recycle(clipBitmap);
	}

	/**
	 * Needs at least one point, because an empty list throws at get(0). Example: point (50, 25)
	 * scaled by 900x700 maps to (450, 175).
	 */
	private Path buildLayerPath(MaskShape layerState, float scaleX, float scaleY)
	{
		Path path = new Path();
		List<PointF> points = layerState.points;
		path.moveTo(points.get(0).x * scaleX / 100.0f, points.get(0).y * scaleY / 100.0f);

		int size = points.size();
		for (int i = 1; i < size; i++)
		{
			path.lineTo(points.get(i).x * scaleX / 100.0f, points.get(i).y * scaleY / 100.0f);
		}

		path.close();
		return path;
	}

	/**
	 * Quality 1 fits the photo inside the surface and quality 2 makes it cover the surface.
	 * Example: a 300x200 surface (aspect 1.5) and a 1000x1000 photo (aspect 1.0) give 200/1000=0.2
	 * for quality 1 and 300/1000=0.3 for quality 2. Any other quality value keeps a scale of 1.
	 */
	private float computeLayerScale(ProjectState layer, int layerW, int layerH, Bitmap layerBmp)
	{
		float aspectSurface = layerW / (float) layerH;
		float aspectBitmap = layerBmp.getWidth() / (float) layerBmp.getHeight();

		switch (layer.quality)
		{
			case 1:
				return (aspectSurface > aspectBitmap)
					? (layerH / (float)layerBmp.getHeight())
					: (layerW / (float)layerBmp.getWidth());
			case 2:
				return (aspectSurface > aspectBitmap)
					? (layerW / (float)layerBmp.getWidth())
					: (layerH / (float)layerBmp.getHeight());
			default:
				return 1.0f;
		}
	}

	private Bitmap applyFilter(Bitmap layerBmp, EditParams paintState)
	{
		// The rotation and flip given to setRotation and the rotation given at read-back together
		// set the output orientation, so change them as a pair.
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setImage(layerBmp);
		gpuImage.setRotation(Rotation.ROTATION_180, false, true);

		FilterSettings settings = new FilterSettings();
		settings.filterType = paintState.filterType;
		settings.width = layerBmp.getWidth();
		settings.height = layerBmp.getHeight();
		settings.scale = 0.0f;
		settings.strength = paintState.level;
		settings.flags = paintState.flags;
		// The filter alpha is the inverse of the stored alpha, so a stored 0.25 becomes 0.75.
		settings.alpha = 1.0f - paintState.alpha;
		settings.enabled = true;

		settings.extras.brightness = paintState.brightness;
		settings.extras.contrast = paintState.contrast;
		settings.extras.saturation = paintState.saturation;
		settings.extras.hue = paintState.hue;
		settings.extras.sharpness = paintState.sharpness;
		settings.extras.shadow = paintState.shadow;
		settings.extras.highlight = paintState.highlight;
		settings.extras.warmth = paintState.warmth;
		settings.extras.tint = paintState.tint;
		settings.extras.grain = paintState.grain;
		settings.extras.blur = paintState.blur;
		settings.extras.vignette = paintState.vignette;
		settings.extras.fade = paintState.fade;
		settings.extras.shadowTint = paintState.shadowTint;
		settings.extras.highlightTint = paintState.highlightTint;

		gpuImage.setFilter(FilterBuilder.build(context, settings));

		Bitmap filteredBmp = gpuImage.getBitmapWithFilterApplied(Rotation.ROTATION_180);
		// On a null result the input bitmap is not recycled, and composeLayers then returns an
		// absent result.
		if (filteredBmp == null) return null;

		// The input is recycled only after a successful filter, so callers must switch to the
		// returned bitmap.
		layerBmp.recycle();
		return filteredBmp;
	}
}

/*
 * Paints a background into the pipeline bitmap in place, picked by the shared TextState:
 * strokeWidth 1 fills it with bgColor, 3 draws an opacity-adjusted loaded image scaled to cover
 * it, and any other value draws nothing. The same Optional is always returned, so later stages
 * draw over this background.
 */
package com.quaretix.photoeditor.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.TextState;
import com.quaretix.photoeditor.tools.BitmapTools;

public class BackgroundDrawFunction extends BaseStage {
	public BackgroundDrawFunction(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public Object apply(Object o) {
		return process((Optional) o);
	}

	public Optional<Bitmap> process(Optional<Bitmap> input) {
		if (!input.isPresent()) return input;

		Bitmap bitmap = input.get();

		EditorManager manager = EditorManager.getInstance();
		TextState backgroundState = manager.getTextState();

		Canvas canvas = new Canvas(bitmap);

		switch (backgroundState.strokeWidth) {
			case 1:
				canvas.drawColor(backgroundState.bgColor);
				break;
			case 3: {
				final int pw = bitmap.getWidth();
				final int ph = bitmap.getHeight();
				String fontFamily = backgroundState.getFontFamily();
				Bitmap scaled = BitmapTools.applyOpacity(
						BitmapTools.getInstance().loadBitmap(1.0f, fontFamily, 0, true, 200, 200),
						backgroundState.opacity);
				Matrix matrix = new Matrix();
				if (scaled == null) {
					return input;
				}
				final int w = scaled.getWidth();
				final int h = scaled.getHeight();

				// scale to cover the whole bitmap
				float scale = (float) pw / w;
				float dh = (float) ph / h;
				// The larger ratio wins so the image covers both sides: for a 1000x500 bitmap and
				// a 200x200 image, 5 beats 2.5 and the image is drawn 1000x1000.
				if (scale <= dh) scale = dh;

				// The image is centred using integer division and then scaled about the bitmap
				// centre; with the numbers above, dx is 400 and dy is 150.
				final float dx = pw / 2 - w / 2;
				final float dy = ph / 2 - h / 2;
				matrix.postTranslate(dx, dy);
				matrix.postScale(scale, scale, pw / 2, ph / 2);
				boolean filter = true;
				Paint erase = new Paint();
				erase.setAntiAlias(filter);
				erase.setFilterBitmap(filter);
				erase.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(scaled, matrix, erase);
				// The loaded image is only drawn, never returned, so it is recycled here.
				BitmapTools.recycle(scaled);
				break;
			}
			default:
				break;
		}
		return input;
	}
}

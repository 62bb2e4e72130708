/*
 * Replays the pen strokes held in the shared PenState onto the pipeline bitmap in place, scaling
 * them from the pen surface size (penX by penY) to the bitmap size. An empty Optional or a missing
 * or empty stroke list returns the input untouched.
 */
package com.quaretix.photoeditor.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.doodle.LayerItem;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.PenState;

import java.util.List;

public class LayerDrawFunction extends BaseStage {
	public LayerDrawFunction(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public Object apply(Object o) {
		return process((Optional) o);
	}

	public Optional<Bitmap> process(Optional<Bitmap> input) {
		if (!input.isPresent()) return input;

		Bitmap render;
		EditorManager manager = EditorManager.getInstance();
		PenState penState = manager.getPenState();

		List<LayerItem> strokes = penState.strokes;
		if (strokes == null || strokes.isEmpty()) {
			return input;
		}

		render = input.get();
		final int dstWidth = render.getWidth();
		final int dstHeight = render.getHeight();
		// Maps pen coordinates to bitmap pixels: a 2000-pixel-wide bitmap with penX 1000 gives
		// scaleX 2.
		final float scaleX = (float) dstWidth / penState.penX;
		final float scaleY = (float) dstHeight / penState.penY;

		Canvas canvas = new Canvas(render);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		// All strokes go into one offscreen layer, which the final restore merges into the bitmap.
		canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);

		for (int i = 0; i < strokes.size(); i++) {
			LayerItem item = strokes.get(i);
			// Saving and restoring around each item keeps one stroke's transform from applying to
			// the next.
			canvas.save();
			canvas.concat(item.transform.matrix);
			item.drawLayer(canvas, scaleX, scaleY);
			canvas.restore();
		}
		canvas.restore();
		return input;
	}
}

package com.quaretix.photoeditor.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.model.EditorManager;
import com.quaretix.photoeditor.model.ProjectState;
import com.quaretix.photoeditor.tools.BitmapTools;

import java.util.List;

/**
 * Creates the empty ARGB_8888 bitmap later stages draw onto, sized from the source bounds, the
 * chosen aspect ratio (aspectRatio) or the given ratio.
 */
public class BlankBitmapFunction extends BaseStage {
	private int mode;
	private float ratio;
	private int size;

	public BlankBitmapFunction(int mode, Context context, float ratio, Handler handler, int size) {
		super(context, handler);
		this.mode = mode;
		this.ratio = ratio;
		this.size = size;
	}

	@Override
	public Object apply(Object o) {
		return process((Optional) o);
	}

	public Optional<Bitmap> process(Optional<String> input) {
		List<ProjectState> photos = EditorManager.getInstance().getPhotos();
		int width;
		int height = 0;
		float aspect = EditorManager.getInstance().getStrokeState().aspectRatio;

		if (mode != 3) {
			// With one photo and no fixed aspect (-1), the size and aspect come from the image
			// bounds.
			if (photos.size() == 1 && aspect == -1.0F) {
				BitmapFactory.Options options = BitmapTools.decodeBounds(input.get());
				width = options.outWidth;
				height = options.outHeight;

				ProjectState s = photos.get(0);
				if (width <= 0 || height <= 0) {
					// Unreadable bounds give an empty result, which the later stages pass through
					// unchanged.
					return Optional.ofNullable(null);
				}
				// An orientation of 90 or 270 swaps the aspect, e.g. 4000x3000 gives 0.75.
				if (s.orientation % 180 != 0) aspect = (float) height / (float) width;
				else aspect = (float) width / (float) height;
			} else {
				width = height = size;
			}

			if (size == 720) {
				width /= 2;
				height /= 2;
			}

			// Shrinks one side to match the aspect; 1000x1000 with aspect 0.5 becomes 500x1000.
			if (aspect < 1) {
				width = (int) Math.ceil((float) height * aspect);
			} else {
				height = (int) Math.ceil((float) width / aspect);
			}
		} else {
			// no aspect ratio set: use the given ratio
			if (aspect == -1.0F) {
				aspect = ratio;
				width = height = size;
			} else {
				width = height = size;
			}
			if (size == 720) {
				width /= 2;
				height /= 2;
			}

			if (aspect < 1) {
				height = (int) Math.ceil((float) width / aspect);
			} else {
				width = (int) Math.ceil((float) height * aspect);
			}
		}

		// Sides of 4096 or more halve both sides once; 5000x3000 becomes 2500x1500.
		if (width >= 4096 || height >= 4096) {
			width /= 2;
			height /= 2;
		}

		// halve the size on each out-of-memory error, give up after two retries
		Bitmap result = null;
		int i = 1;
		while (i != 4) {
			try {
				BitmapTools.getInstance();
				result = BitmapTools.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (result == null) throw new OutOfMemoryError();
				break;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				width /= 2;
				height /= 2;
				i *= 2;
			}
		}
		if (result == null) {
			BitmapTools.recycle(result);
		}
		return Optional.ofNullable(result);
	}
}

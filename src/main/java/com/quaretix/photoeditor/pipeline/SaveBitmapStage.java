/*
 * Final pipeline stage. It saves the composed bitmap as a JPEG named with the current millisecond
 * time in the save directory and emits the string that ImageSaver.save returns.
 */
package com.quaretix.photoeditor.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.quaretix.common.util.ImageSaver;
import com.quaretix.common.util.Optional;
import com.quaretix.photoeditor.contract.CallbackHub;

public class SaveBitmapStage extends BaseStage<Bitmap, String>
{
	@Override public Optional<String> apply(Optional<Bitmap> bitmapOptional) {
		return saveBitmap(bitmapOptional);
	}
	
	public SaveBitmapStage(Context context, Handler handler) {
		super(context, handler);
	}
	
	public Optional<String> saveBitmap(Optional<Bitmap> bitmapOptional)
	{
		// An absent bitmap becomes an absent string with the same status, so ExportTask still sees
		// status 2 and can retry.
		if (!bitmapOptional.isPresent())
			return Optional.of((String)null).withStatus(bitmapOptional.getStatus());
		
		Bitmap bitmap = bitmapOptional.get();
		
		Context context = this.context;
		return Optional.of(ImageSaver.save(bitmap, ImageSaver.getSaveDirectory(context), "SC_Time_" + System.currentTimeMillis() + ".jpg", Bitmap.CompressFormat.JPEG,
				CallbackHub.getInstance().getCommonListener()));
	}
}

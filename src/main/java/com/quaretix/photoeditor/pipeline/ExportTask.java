/*
 * Runs an export by pushing the source path through a fixed chain of map stages on the io
 * scheduler, ending in SaveBitmapStage, and receiving the result back on the main thread in
 * accept. Mode 3 runs the chain without LayerComposeStage. A result that is absent with status 2
 * on the first, 1080-sized run triggers one rerun at 720. Every other outcome goes to the caller's
 * callback.
 */
package com.quaretix.photoeditor.pipeline;

import android.content.Context;
import android.os.Handler;

import com.quaretix.common.util.Optional;

public class ExportTask implements io.reactivex.functions.Consumer<Optional<String>>
{
	private int mode;
	private Context context;
	private int targetSize;
	private Handler handler;
	private String sourcePath;
	private float ratio;
	private io.reactivex.functions.Consumer<Optional<String>> callback;

	public void start(int mode, Context context, Handler handler, String sourcePath, float ratio,
					  io.reactivex.functions.Consumer<Optional<String>> callback)
	{
		this.mode = mode;
		this.context = context;
		this.handler = handler;
		this.sourcePath = sourcePath;
		this.ratio = ratio;
		this.callback = callback;
		// The first size is always 1080, and onStageResult checks for that value to allow exactly
		// one retry.
		this.targetSize = 1080;

		exportAtSize(targetSize);
	}

	private void exportAtSize(int size)
	{
		// Mode 3 leaves LayerComposeStage out of the chain, and every other mode value includes
		// it.
		if (mode != 3)
		{
			runFullPipeline(size);
		}
		else
		{
			runSimplePipeline(size);
		}
	}

	private void runFullPipeline(int size)
	{
		// The first observeOn moves every stage off the calling thread onto the io scheduler, and
		// the second hands the final result to accept on the main thread, so the callback runs
		// there.
		io.reactivex.Observable
			.just(Optional.of(sourcePath))
			.observeOn(io.reactivex.schedulers.Schedulers.io())
			.map(new BlankBitmapFunction(mode, context, ratio, handler, size))
			.map(new BackgroundDrawFunction(context, handler))
			.map(new LayerComposeStage(context, handler))
			.map(new OverlayDrawFunction(context, handler))
			.map(new LayerDrawFunction(context, handler))
			.map(new SaveBitmapStage(context, handler))
			.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(this);
	}

	private void runSimplePipeline(int size)
	{
		io.reactivex.Observable
			.just(Optional.of(sourcePath))
			.observeOn(io.reactivex.schedulers.Schedulers.io())
			.map(new BlankBitmapFunction(mode, context, ratio, handler, size))
			.map(new BackgroundDrawFunction(context, handler))
			.map(new OverlayDrawFunction(context, handler))
			.map(new LayerDrawFunction(context, handler))
			.map(new SaveBitmapStage(context, handler))
			.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(this);
	}

	@Override
	public void accept(Optional<String> stringOptional) throws Exception
	{
		onStageResult(stringOptional);
	}

	/**
	 * Example: the first run at 1080 yields an absent result with status 2, so targetSize becomes
	 * 720 and the chain reruns. If the rerun fails the same way, targetSize is no longer 1080 and
	 * that failure reaches the callback.
	 */
	public void onStageResult(Optional<String> result) throws Exception
	{
		// Status 2 marks a failed allocation: retry once at the smaller size
		if (result.isPresent() || result.getStatus() != 2
			|| targetSize != 1080)
		{
			callback.accept(result);
			return;
		}

		// Updating targetSize before rerunning is what stops a second retry.
		targetSize = 720;
		exportAtSize(targetSize);
	}
}

/*
 * Base for RxJava map stages that turn an Optional of one type into another, holding a Context and
 * Handler for subclasses.
 */
package com.quaretix.photoeditor.pipeline;

import android.content.Context;
import android.os.Handler;

import com.quaretix.common.util.Optional;

public abstract class BaseStage<T, R> implements io.reactivex.functions.Function<Optional<T>, Optional<R>>
{
	protected Context context;
	protected Handler handler;
	
	public BaseStage(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}
}

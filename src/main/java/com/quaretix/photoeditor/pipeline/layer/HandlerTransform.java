package com.quaretix.photoeditor.pipeline.layer;

import android.os.Handler;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import com.quaretix.common.util.Optional;

/**
 * Base for the pipeline steps. Each step maps an Optional input to an Optional output and keeps
 * the editor handler.
 */
public abstract class HandlerTransform<T, R> implements Function<Optional<T>, Optional<R>> {
    protected Handler handler;

    public HandlerTransform(Handler handler) {
        this.handler = handler;
    }

    /**
     * The scheduler the chain moves to before this step. Steps touch views, so the main thread
     * unless a step says otherwise.
     */
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }
}

package com.quaretix.photoeditor.pipeline.layer;

import android.os.Handler;

import c.b.d.e;

import com.quaretix.common.util.Optional;

/**
 * Base for the pipeline steps. Each step maps an Optional input to an Optional output and keeps
 * the editor handler.
 */
public abstract class HandlerTransform<T, R> implements e<Optional<T>, Optional<R>> {
    protected Handler handler;

    public HandlerTransform(Handler handler) {
        this.handler = handler;
    }
}

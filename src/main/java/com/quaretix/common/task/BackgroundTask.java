/*
 * Base class for the app's AsyncTasks. Passing DEFAULT_EXECUTOR to executeOnExecutor keeps them
 * running one at a time, in the order they were submitted.
 */
package com.quaretix.common.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * An AsyncTask; DEFAULT_EXECUTOR runs the tasks one after another, like AsyncTask.execute.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final Executor DEFAULT_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;
}

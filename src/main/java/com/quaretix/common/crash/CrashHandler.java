/*
 * Records uncaught exceptions. The constructor captures the default handler already in place, and
 * uncaughtException logs the throwable, writes its stack trace to a file, then passes the same
 * thread and throwable on to that captured handler. An instance only takes effect once it is set
 * as the default handler.
 */
package com.quaretix.common.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to the log and to crash.log in the app's files folder, then hands
 * it to the handler that was installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        // The application context is kept so that a handler built from an activity does not hold
        // on to that activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing a new one each time the home screen is created must not chain the old ones.
        if (current instanceof CrashHandler) {
            current = ((CrashHandler) current).previousHandler;
        }
        this.previousHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        PrintWriter writer = null;
        try {
            // FileWriter without append truncates the file, so crash.log only ever holds the most
            // recent stack trace.
            writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log")));
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write crash.log", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}

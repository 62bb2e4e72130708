/*
 * One shared RxJava Scheduler backed by a single thread, so its tasks run one at a time.
 */
package com.quaretix.photoeditor.filter;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static final Scheduler executor = Schedulers.from(Executors.newSingleThreadExecutor());
}

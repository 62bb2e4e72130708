/*
 * Process-wide mutable state held in static fields, plus a single-thread scheduler for filter
 * work.
 */
package com.quaretix.photoeditor.filter;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class FilterState {
    public static int currentFilterId = FilterIds.ORIGINAL;
    public static int saveCount = 0;
    public static String albumPath = null;
    public static String albumName = null;
    public static int gridScrollPosition = 0;
    public static int gridScrollOffset = 0;
    public static ArrayList<String> nameStack = new ArrayList<>();
    public static int galleryTab = 0;
    public static String returnClassName;
    /**
     * A separate thread from ExecutorHolder's, so work on the two schedulers can overlap.
     */
    public static final Scheduler filterExecutor = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Uses nameStack as a stack: removes and returns the last name added, or an empty string when
     * none remain.
     */
    public static String popName() {
        return nameStack.size() >= 1 ? nameStack.remove(nameStack.size() - 1) : "";
    }
}

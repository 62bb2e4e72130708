package com.quaretix.photoeditor.filter;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class FilterState {
    public static int currentFilterId = FilterIds.ORIGINAL;
    public static int previousFilterId = 0;
    public static String lastFilterName = null;
    public static String selectedName = null;
    public static int selectionCount = 0;
    public static int selectionIndex = 0;
    public static ArrayList<String> nameStack = new ArrayList<>();
    public static int pendingCount = 0;
    public static String pendingLabel;
    public static final Scheduler filterExecutor = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Removes and returns the most recently added name. On an empty stack it returns an empty
     * string instead of throwing.
     */
    public static String popName() {
        return nameStack.size() >= 1 ? nameStack.remove(nameStack.size() - 1) : "";
    }
}

package com.quaretix.photoeditor.filter;

import c.b.m;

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
    public static final m filterExecutor = c.b.g.a_2.b(Executors.newSingleThreadExecutor());

    /**
     * Removes and returns the most recently added name. On an empty stack it returns an empty
     * string instead of throwing.
     */
    public static String popName() {
        return nameStack.size() >= 1 ? nameStack.remove(nameStack.size() - 1) : "";
    }
}

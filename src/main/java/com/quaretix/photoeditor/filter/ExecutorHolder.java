package com.quaretix.photoeditor.filter;

import c.b.m;

import java.util.concurrent.Executors;

public class ExecutorHolder {
    /**
     * Its single thread is separate from the one behind FilterState.filterExecutor.
     */
    public static final m executor = c.b.g.a_2.b(Executors.newSingleThreadExecutor());
}

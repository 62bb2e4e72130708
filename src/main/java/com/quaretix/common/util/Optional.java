/*
 * Immutable holder: withStatus returns a new instance with the same value, and both factories
 * start with status 0.
 */
package com.quaretix.common.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, plus an int status a stage can pass along (ExportTask retries on
 * status 2). Unlike java.util.Optional, of accepts null and then gives an absent value.
 */
public final class Optional<T> {
    private final T value;
    private final int status;

    private Optional(T value, int status) {
        this.value = value;
        this.status = status;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value, 0);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value, 0);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws NoSuchElementException when the value is absent, so check isPresent first.
     */
    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public int getStatus() {
        return status;
    }

    /**
     * For example, of(x).withStatus(2) still holds x and reports status 2, while the original
     * keeps status 0.
     */
    public Optional<T> withStatus(int status) {
        return new Optional<>(value, status);
    }
}

/*
 * Single-method callback for int messages. A null sink passed to ImageSaver.save receives nothing.
 */
package com.quaretix.common.util;

/**
 * Receives numeric messages, e.g. the error codes ImageSaver reports when a save fails.
 */
public interface MessageSink {
    void postMessage(int message);
}

package com.belmenia.sdk;

/**
 * Receives the SDK's log output. Set one with {@link Carnival#setLogger(Logger)}.
 */
public interface Logger {
    void e(String tag, String message);
}

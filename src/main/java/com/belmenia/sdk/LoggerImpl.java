package com.belmenia.sdk;

import android.util.Log;

/**
 * The default {@link Logger}: writes to the Android log.
 */
class LoggerImpl implements Logger {
    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}

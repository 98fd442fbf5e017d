/*
 * Logs the SDK's events and exceptions under one tag, through a single shared instance.
 */
package com.veldavan.face.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Writes the SDK's events (name and key/value pairs) and exceptions to the log.
 */
public class RecordService {
    private static final String TAG = "RecordService";
    private static final RecordService INSTANCE = new RecordService();

    public static RecordService getInstance() {
        return INSTANCE;
    }

    public void recordEvent(RecordLevel level, String event, String... keyValues) {
        // The pairs print as a bracketed list: event "scan" with "a", "1" gives "scan [a, 1]".
        String text = event + " " + Arrays.toString(keyValues);
        if (level == RecordLevel.LOG_ERROR) {
            Log.e(TAG, text);
        } else if (level == RecordLevel.LOG_INFO) {
            Log.i(TAG, text);
        } else {
            // LOG_DEBUG, and a null level, are written at debug priority.
            Log.d(TAG, text);
        }
    }

    public void recordException(Throwable t) {
        Log.e(TAG, "exception", t);
    }
}

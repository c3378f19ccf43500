/*
 * Writes debug lines to Logcat under one tag, each prefixed with the given thread's name in
 * brackets.
 */
package com.igaworks.ssp.common.util.logging;

import android.util.Log;

public class Logger {
    public static final String TAG = "AdPopcornSSP";

    public static void log(Thread thread, String message) {
        Log.d(TAG, "[" + thread.getName() + "] " + message);
    }
}

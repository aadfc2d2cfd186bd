/*
 * Static wrappers over android.util.Log that tag every message "Adiscope"; warn and warning are
 * the same, and error can also log a throwable's stack trace.
 */
package com.fendabex.adiscope.core.common;

import android.util.Log;

public class AdiscopeLog {
    private static final String TAG = "Adiscope";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}

// Stand-in for the outside orhanobut logger, written for this project's build and tests.
package com.orhanobut.logger;

import android.util.Log;

/** Writes to android.util.Log with tag "Logger". */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        return String.format(message, args);
    }
}

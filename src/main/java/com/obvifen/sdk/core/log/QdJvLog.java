/*
 * Sends SDK debug messages to android.util.Log at debug level.
 */
package com.obvifen.sdk.core.log;

import android.util.Log;

public class QdJvLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}

/*
 * Forwards debug and error messages to android.util.Log unchanged; under Robolectric they are
 * captured in ShadowLog.
 */
package com.obvifen.sdk.service.utils;

import android.util.Log;

public class QdMakeLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

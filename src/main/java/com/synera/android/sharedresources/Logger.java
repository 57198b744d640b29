/*
 * Forwards each call to android.util.Log at the verbose, debug or error level, with tag and
 * message unchanged.
 */
package com.synera.android.sharedresources;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}

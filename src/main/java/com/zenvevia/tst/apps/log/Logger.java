/*
 * Central log switch. Debug and verbose messages reach android.util.Log only while debugEnabled is
 * true, and it starts from DEBUG. Error messages are written whatever the switch is set to. d
 * forwards to debug.
 */
package com.zenvevia.tst.apps.log;

import android.util.Log;

public class Logger {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_TOAST = false;
    public static boolean debugEnabled = DEBUG;

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void error(String tag, String errorMsg, Throwable e) {
        Log.e(tag, errorMsg, e);
    }
}

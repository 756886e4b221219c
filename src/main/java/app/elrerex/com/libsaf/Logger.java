/*
 * A static logging front end. Messages reach logcat only while enabled is set, with tags prefixed
 * "#-". debug and error also copy every message into LogBuffer; verbose does not.
 */
package app.elrerex.com.libsaf;

import android.util.Log;

public class Logger {
    public static boolean enabled;
    private static boolean prefixTags = true;

    public static void debug(String tag, String msg) {
        String formattedTag = formatTag(tag);
        if (enabled) {
            Log.d(formattedTag, msg);
        }
        if (LogBuffer.isEnabled()) {
            // The buffer gets the raw tag, not the "#-" form used for logcat.
            LogBuffer.addEntry(tag, msg);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void verbose(String tag, String msg) {
        tag = formatTag(tag);
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void error(String tag, String errorMsg, Throwable e) {
        String formattedTag = formatTag(tag);
        if (enabled) {
            Log.e(formattedTag, errorMsg, e);
        }
        if (LogBuffer.isEnabled()) {
            // The message is stored under the prefixed tag and the stack trace under the raw tag,
            // so the two entries carry different prefixes.
            LogBuffer.addEntry(formattedTag, errorMsg);
            LogBuffer.addEntry(tag, Log.getStackTraceString(e));
        }
    }

    public static String formatTag(String tag) {
        if (!prefixTags) {
            return tag;
        }
        return "#-" + tag;
    }
}

/*
 * Sends each message to Android's Log at the matching level and adds the same line to the
 * Crashlytics log. The two exception variants also record the throwable as a non-fatal Crashlytics
 * report.
 */
package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Manages logs .
 *
 */
public abstract class AppLogger {

    public static void debug(String tag,String msg) {
        Log.d(tag, msg);
        logToCrashlytics("D", tag, msg);
    }

    public static void error(String tag,String msg) {
        Log.e(tag, msg);
        logToCrashlytics("E", tag, msg);
    }

    /**
     * The message is logged first through error. A null throwable is skipped, so only the message
     * reaches Crashlytics.
     */
    public static void errorWithException(String tag,String msg, Throwable throwable) {
        error(tag, msg);
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    public static void info(String tag,String msg) {
        Log.i(tag, msg);
        logToCrashlytics("I", tag, msg);
    }

    private static void logToCrashlytics(String type, String tag, String msg) {
        // Produces lines such as "W/Net: timeout" for type W, tag Net and message timeout.
        FirebaseCrashlytics.getInstance().log(type + "/" + tag + ": " + msg);
    }

    public static void verbose(String tag,String msg) {
        Log.v(tag, msg);
        logToCrashlytics("V", tag, msg);
    }

    public static void warn(String tag,String msg) {
        Log.w(tag, msg);
        logToCrashlytics("W", tag, msg);
    }

    public static void warnWithException(String tag,String msg, Throwable throwable) {
        warn(tag, msg);
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
}

// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which the registry
// does not serve. It keeps the user id and the last 64 log lines, writes non-fatal exceptions to
// logcat and, as the real one does from its start, writes the crash report of each exception no
// thread catches (with the user id and the log lines) before the handler found there ends the
// process; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
        Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            synchronized (this) {
                Log.e("FirebaseCrashlytics", "crash for user " + userId + " in " + thread.getName() + " after " + logs, throwable);
            }
            if (next != null) {
                next.uncaughtException(thread, throwable);
            } else {
                throwable.printStackTrace();
            }
        });
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public synchronized void log(String message) {
        logs.add(message);
        // Crashlytics caps its log at 64 KB of text; this stub caps at 64 lines instead.
        if (logs.size() > 64) {
            logs.remove(0);
        }
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal for user " + userId, throwable);
    }
}

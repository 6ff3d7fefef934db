// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which the registry
// does not serve. It keeps the user id, the log lines, the non-fatal exceptions and, as the real
// one does from its start, the crash report of each exception no thread catches, in memory and in
// logcat, before the handler found there ends the process; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final List<Throwable> crashes = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
        Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            synchronized (this) {
                crashes.add(throwable);
            }
            Log.e("FirebaseCrashlytics", "crash for user " + userId + " in " + thread.getName(), throwable);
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

    public String getUserId() {
        return userId;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w("FirebaseCrashlytics", "non-fatal for user " + userId, throwable);
    }

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    /** The crash reports: the exceptions no thread caught, oldest first. */
    public synchronized List<Throwable> getCrashReports() {
        return new ArrayList<>(crashes);
    }
}

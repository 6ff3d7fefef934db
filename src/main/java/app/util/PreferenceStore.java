/*
 * Wraps the default SharedPreferences of the application context in a lazily created singleton
 * with typed getters and setters. Getters return a fixed default for a missing key, and each
 * setter applies one change asynchronously.
 */
package app.util;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import net.soltarel.littlefairy.LFApplication;

/**
 * Sets and accesses application SharedPreferences
 */
public class PreferenceStore {

    private SharedPreferences preferences;
    private static PreferenceStore instance = null;

    /**
     * The application context must be available when getInstance is first called.
     */
    private PreferenceStore() {
        // by default, we access all preference using the default SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(LFApplication.getAppContext());
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;
    }

    /**
     * Missing keys give false, 0, 0 or "", so a stored default cannot be told apart from an absent
     * key.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background without
     * reporting failure; the same holds for each put method below.
     */
    public void remove2(String key) {
        SharedPreferences.Editor e = preferences.edit();
        e.remove(key).apply();
    }

    public void putBoolean2(String key, boolean val) {
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(key, val).apply();
    }

    public void putInt2(String key, int val) {
        SharedPreferences.Editor e = preferences.edit();
        e.putInt(key, val).apply();
    }

    public void putLong2(String key, long val) {
        SharedPreferences.Editor e = preferences.edit();
        e.putLong(key, val).apply();
    }

    public void putString2(String key, String val) {
        SharedPreferences.Editor e = preferences.edit();
        e.putString(key, val).apply();
    }

}

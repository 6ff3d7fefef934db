/*
 * Sets up the process at startup. onCreate stores the application context and Android ID in static
 * fields, loads preference defaults, tags Crashlytics reports with that ID and creates the shared
 * Analytics instance. It then calls AppStartup.init and attach, in that order.
 */
package net.soltarel.littlefairy;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.multidex.MultiDex;

import startup.AppStartup;

public class LFApplication extends Application {

    private static Context appContext;
    private static String androidId;

    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Returns null until onCreate has run; the same holds for getAndroidId.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static String getAndroidId() {
        return androidId;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here so secondary dex files are usable before onCreate loads further classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        appContext = getApplicationContext();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        PreferenceManager.setDefaultValues(appContext, "", 0, R.xml.preferences, false);

        FirebaseCrashlytics.getInstance().setUserId(androidId);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AppStartup.init();
        AppStartup.attach(this);
    }
}

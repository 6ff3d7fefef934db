package net.soltarel.littlefairy;

import android.provider.Settings;

/**
 * Robolectric starts this in place of the manifest's LFApplication (its Test-prefixed name): a
 * device always has an ANDROID_ID, which Robolectric leaves unset, so it is set before
 * LFApplication reads it.
 */
public class TestLFApplication extends LFApplication {

    @Override
    public void onCreate() {
        // The id is written before super.onCreate(), so LFApplication finds it already set.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1f00c0ffee01");
        super.onCreate();
    }
}

/*
 * Checks that the application Robolectric builds from the manifest has run its start-up: it is the
 * static app context, the preference defaults have been written, it reports the device's
 * ANDROID_ID, Firebase Analytics is set up and AppStartup's notification channel exists.
 */
package net.soltarel.littlefairy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import startup.AppStartup;

@RunWith(RobolectricTestRunner.class)
public class LFApplicationTest {

    @Test
    public void theManifestsApplicationStartsAndWritesThePreferenceDefaults() {
        LFApplication app = (LFApplication) RuntimeEnvironment.getApplication();

        assertSame(app, LFApplication.getAppContext());
        // PreferenceManager sets this flag in its own preferences file once the default values
        // have been written.
        assertTrue(app.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, 0)
                .getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false));
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertNotNull(androidId);
        assertEquals(androidId, LFApplication.getAndroidId());
        assertNotNull(LFApplication.firebaseAnalytics);
        // AppStartup.attach creates this channel only on Android 8.0 (API 26) and later.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(AppStartup.NOTIFICATION_CHANNEL));
    }
}

package startup;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.util.PreferenceStore;

import net.soltarel.littlefairy.R;

/**
 * Start-up work of the app process, run from LFApplication.onCreate: init() readies the
 * preference store that Session and UIManager read, attach() creates the notification channel
 * that push notifications are posted on (LFFirebaseMessagingService).
 */
public final class AppStartup {

    /**
     * Notifications posted on Android 8 and later need a channel created under this id.
     */
    public static final String NOTIFICATION_CHANNEL = "default-channel";

    private AppStartup() {
    }

    public static void init() {
        PreferenceStore.getInstance();
    }

    public static void attach(Application application) {
        // Channels exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL,
                    application.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating an existing channel again keeps the user's settings for it.
            application.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}

/*
 * Receives Firebase Cloud Messaging pushes, logs the sender, any data payload and the notification
 * body, and turns a notification payload into a local system notification. onMessageReceived
 * drives the flow and calls showNotification only when a notification payload is present. The
 * notification built there opens MainActivity when tapped. onNewToken only logs and defers to the
 * base class, so the token is not stored here.
 */
package net.soltarel.littlefairy.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.AppLogger;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.ui.MainActivity;

/**
 * Handles firebase push notification messages.
 */
public class LFFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String body) {
        // Intent to be executed when tapped
        Intent contentIntent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of
        // stacking another copy on top.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire once. FLAG_IMMUTABLE stops receivers from
        // changing it, and Android 12 and later require a mutability flag.
        PendingIntent pContentIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultNoteUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Posts to the channel id "default-channel", which must be registered on Android 8.0 and
        // later for the notification to appear. Because notify is called with the fixed id 0, each
        // new message replaces the previous notification rather than adding one.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default-channel")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultNoteUri)
                .setContentIntent(pContentIntent);

        // Display the notification
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs for notification payloads only while the app is in the foreground. In the
        // background the system shows them itself.
        AppLogger.debug("LFFirebaseMessagingService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.debug("LFFirebaseMessagingService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            AppLogger.debug("LFFirebaseMessagingService", "Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Show local notification
            showNotification(remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLogger.debug("LFFirebaseMessagingService", "onNewToken");
    }
}

/*
 * Drives the app's messaging service and its main screen under Robolectric, then checks what
 * reaches the notification shade, the server and the permission prompt. The deliver helper builds
 * a message intent from alternating key/value strings and starts LFFirebaseMessagingService with
 * it, so each notification test depends only on the extras it passes. The StubServerRule field
 * supplies the server that the main screen talks to. The permission test uses Robolectric's
 * shadows of the application and package manager to deny POST_NOTIFICATIONS, show its rationale
 * and then grant it, across three fresh MainActivity builds.
 */
package net.soltarel.littlefairy.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.comics.Session;
import startup.AppStartup;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * JUnit creates a new instance for each test, so both fields are looked up against that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Delivers a message (its extras) to the app's service as the messaging host does. */
    private static void deliver(String... extras) {
        Intent message = new Intent(FirebaseMessagingService.ACTION);
        // Extras come in key/value pairs, so an odd count reads past the array's end and throws
        // ArrayIndexOutOfBoundsException. For example, ("from", "server", "child", "2") adds two
        // extras.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        // Callers read the shade right after deliver returns, so they rely on the message having
        // been handled once startCommand returns.
        Robolectric.buildService(LFFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aMessageWithABodyShowsANotificationWhoseTapOpensTheMainScreen() throws Exception {
        // gcm.notification.body carries the visible text, which is what separates this message
        // from the data-only one in the next test.
        deliver("from", "server", "gcm.notification.body", "Leo has a new tooth", "child", "2");

        // get(0) assumes the single notification this delivery posted.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(AppStartup.NOTIFICATION_CHANNEL, shown.getChannelId());
        // The channel must also be registered with the manager, not only named, because Android 8
        // and later drop posts to an unknown channel.
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
        assertEquals("Leo has a new tooth", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent does what a tap would do. The activity start it causes is
        // then read back from the application's shadow.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it,
        // instead of stacking a second copy.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aDataOnlyMessageShowsNothing() {
        // With only data extras there is no body, so the shade must stay empty.
        deliver("from", "server", "child", "2");
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The main screen's start fetches the user, and the device's push token goes to the server (45). */
    @Test
    public void theDevicesPushTokenReachesTheServer() {
        // Onboarding is marked complete first, so the main screen's start does its usual work.
        Session.getInstance().setOnboardingComplete(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The token task is expected to be finished at this point, because getResult on an
        // unfinished Task throws IllegalStateException.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The server state is matched as JSON text, so the token must appear as the quoted value
        // of a "token" key.
        StubServerRule.await(() -> server.state().toString().contains("\"token\":\"" + token + "\""));
    }

    /** Notifications need the user's leave (request 8): asked at the main screen's start, explained once refused. */
    @Test
    public void theMainScreenAsksLeaveToNotifyAndOnceRefusedSaysWhyFirst() {
        Session.getInstance().setOnboardingComplete(true);
        String[] notify = {Manifest.permission.POST_NOTIFICATIONS};
        // Denying first makes the main screen's start request the permission, and that request is
        // then read from its shadow.
        shadowOf(app).denyPermissions(notify);
        // setup() runs the lifecycle through resume, which covers the start where the request is
        // made.
        ShadowActivity.PermissionsRequest asked = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission();
        assertEquals(8, asked.requestCode);
        assertArrayEquals(notify, asked.requestedPermissions);

        // With the rationale flag set, the second start must explain before asking. So no request
        // may be recorded until the dialog's positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(notify[0], true);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted work, so the rationale dialog exists before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(again.getString(R.string.permission_rationale_postnotification), StubServerRule.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handler makes the request only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(notify, shadowOf(again).getLastRequestedPermission().requestedPermissions);

        // Once the permission is granted, a third start asks for nothing.
        shadowOf(app).grantPermissions(notify);
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
    }
}

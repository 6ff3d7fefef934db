/*
 * Robolectric tests of the settings screen's privacy preference, the privacy policy page shown
 * inside the main screen, and the menu items reserved for testers. startMain registers a child for
 * this device, starts the main screen and keeps the activity and its toolbar menu in fields that
 * the tests then use. The tester test marks the account as a tester before it starts the main
 * screen, so the menu is built with the tester items.
 */
package net.soltarel.littlefairy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import app.managers.UIManager;

/** The settings, the privacy page and the testers' tools. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndToolsTest {

    /**
     * Applied by JUnit around each test method, giving every test its own server rule.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    private MainActivity main;
    private Menu menu;

    /** The device's account has a child on the server; the app starts on the main screen. */
    private void startMain() {
        StubServerRule.deviceChild("Mia", 2, "2020-01-15");
        // Both fields are filled here and used afterwards, so a test must call startMain before it
        // touches main or menu.
        main = StubServerRule.startMain();
        menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void thePrivacyPreferenceDeletesTheAnalyticsDataSaysSoAndIsThenDisabled() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Collection is switched on and an event is logged first, so the test can show that the
        // preference deletes existing data.
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.logEvent("onboarding_completed", null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.title_settings), settings.getSupportActionBar().getTitle());

        // The privacy preference is the first row of the preference list's RecyclerView.
        View privacy = ((RecyclerView) settings.findViewById(androidx.preference.R.id.recycler_view)).getChildAt(0);
        privacy.performClick();
        // A short clock advance lets the deletion run and its dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(analytics.getLoggedEvents().isEmpty());
        analytics.logEvent("onboarding_0", null);
        // An event logged after the deletion is not recorded, so collection stays off.
        assertTrue(analytics.getLoggedEvents().isEmpty());
        Dialog said = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.pref_privacy_deleted), StubServerRule.dialogMessage());
        said.dismiss();

        // The row is looked up again because the list may have rebound its views after the change.
        privacy = ((RecyclerView) settings.findViewById(androidx.preference.R.id.recycler_view)).getChildAt(0);
        assertFalse(privacy.isEnabled());
        privacy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the disabled row shows no new dialog, so the latest dialog is still the one
        // from the first click.
        assertSame(said, ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePrivacyPolicyItemLoadsThePrivacyPageAndHidesTheMenu() {
        startMain();
        // the testers' tools: this user is none, so they are hidden
        assertFalse(StubServerRule.menuItem(main, R.id.action_capture_screen).isVisible() || StubServerRule.menuItem(main, R.id.action_force_crash).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.action_privacy_policy));
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = main.findViewById(R.id.webView);
        // The page is loaded into the WebView, and the shadow records the last URL it was asked to
        // load.
        assertEquals("https://www.privacy-pages.example/littlefairy.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(main.getString(R.string.action_privacy_policy), main.getSupportActionBar().getSubtitle());
        // While the page is shown, the main menu items are hidden.
        assertFalse(menu.findItem(R.id.action_timeline).isVisible());
    }

    @Test
    public void aTestersMenuCapturesTheScreenAsASharedPictureAndForcesACrashThatIsReported() throws Exception {
        StubServerRule.deviceChild("Mia", 2, "2020-01-15");
        // makeTester must run before startMain so that the menu is built with the tester items.
        server.makeTester();
        main = StubServerRule.startMain();
        StubServerRule.pickMenuItem(main, R.id.action_capture_screen);
        // Capturing starts a chooser, and the chooser's EXTRA_INTENT carries the actual share
        // intent.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Bitmap picture;
        // The picture is read back through the content resolver from the shared stream URI, and
        // try-with-resources closes the stream.
        try (InputStream in = main.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            picture = BitmapFactory.decodeStream(in);
        }
        View screen = main.getWindow().getDecorView();
        // The shared picture matches the window's decor view size, so it covers the whole screen.
        assertEquals(screen.getWidth(), picture.getWidth());
        assertEquals(screen.getHeight(), picture.getHeight());
        // The capturing flag is cleared once the capture is finished.
        assertFalse(UIManager.getInstance().isCapturing());

        // The crash item throws synchronously from the menu call, so assertThrows catches the
        // exception in the test thread.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> StubServerRule.pickMenuItem(main, R.id.action_force_crash));
        assertEquals("Test Crash", crash.getMessage());
        // the main thread dies of it, as on a device
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        // The latest log entry under the FirebaseCrashlytics tag is taken as the report, and it
        // must hold this exact exception and name the device's Android id.
        ShadowLog.LogItem report = reports.get(reports.size() - 1);
        assertSame(crash, report.throwable);
        assertTrue(report.msg.startsWith("crash for user " + LFApplication.getAndroidId()));
    }
}

package net.soltarel.littlefairy.ui;

import static net.soltarel.littlefairy.StubServerRule.post;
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
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import ads.RewardedAds;
import app.comics.Session;
import app.managers.UIManager;

/** The settings, the privacy page, the testers' tools and the rewarded ad of the dentist search. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdsTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private MainActivity main;
    private Menu menu;

    /** The device's account has a child on the server; the app starts on the main screen. */
    private void startMain() {
        post("cmd", "2", "uniqueid", "5e7a1f00c0ffee01", "email", "");
        post("cmd", "28", "userid", "1", "count", "1", "id[0]", "1", "name[0]", "Mia", "birthdate[0]", "2020-01-15");
        Session.getInstance().setOnboardingComplete(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServerRule.await(() -> UIManager.getInstance().getCurrentChild() != null);
        menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void thePrivacyPreferenceDeletesTheAnalyticsDataSaysSoAndIsThenDisabled() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.logEvent("onboarding_completed", null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.title_settings), settings.getSupportActionBar().getTitle());

        View privacy = ((RecyclerView) settings.findViewById(androidx.preference.R.id.recycler_view)).getChildAt(0);
        privacy.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(analytics.getLoggedEvents().isEmpty());
        analytics.logEvent("onboarding_0", null);
        assertTrue(analytics.getLoggedEvents().isEmpty());
        Dialog said = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.pref_privacy_deleted), message(said));
        said.dismiss();

        privacy = ((RecyclerView) settings.findViewById(androidx.preference.R.id.recycler_view)).getChildAt(0);
        assertFalse(privacy.isEnabled());
        privacy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(said, ShadowDialog.getLatestDialog());
    }

    @Test
    public void thePrivacyPolicyItemLoadsThePrivacyPageAndHidesTheMenu() {
        startMain();
        main.onOptionsItemSelected(menu.findItem(R.id.action_privacy_policy));
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = main.findViewById(R.id.webView);
        assertEquals("https://www.privacy-pages.example/littlefairy.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(main.getString(R.string.action_privacy_policy), main.getSupportActionBar().getSubtitle());
        assertFalse(menu.findItem(R.id.action_timeline).isVisible());
    }

    @Test
    public void theScreenCaptureSharesAPictureOfTheScreenAndTheForcedCrashIsReported() throws Exception {
        startMain();
        // tools for testers: this user is none, so they are hidden
        assertFalse(menu.findItem(R.id.action_capture_screen).isVisible() || menu.findItem(R.id.action_force_crash).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.action_capture_screen));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Bitmap picture;
        try (InputStream in = main.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            picture = BitmapFactory.decodeStream(in);
        }
        View screen = main.getWindow().getDecorView();
        assertEquals(screen.getWidth(), picture.getWidth());
        assertEquals(screen.getHeight(), picture.getHeight());
        assertFalse(UIManager.getInstance().isCapturing());

        RuntimeException crash = assertThrows(RuntimeException.class, () -> main.onOptionsItemSelected(menu.findItem(R.id.action_force_crash)));
        assertEquals("Test Crash", crash.getMessage());
        // the main thread dies of it, as on a device
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        List<Throwable> reports = FirebaseCrashlytics.getInstance().getCrashReports();
        assertSame(crash, reports.get(reports.size() - 1));
    }

    /**
     * The day's searches are used up: with no ad to show the search stays locked; an ad watched to
     * its end unlocks it and the dentists near the user are listed.
     */
    @Test
    public void theSpentSearchLimitIsUnlockedOnlyByAWatchedAd() {
        Session session = Session.getInstance();
        session.setRemoteConfigProfSearchReward(true);
        session.updateSearchDay();
        session.incrementCounterSearchDay();
        session.incrementCounterSearchDay();
        Location milan = new Location("network");
        milan.setLatitude(45.4642);
        milan.setLongitude(9.19);
        startMain();
        UIManager.getInstance().setLocation(milan);
        main.onOptionsItemSelected(menu.findItem(R.id.action_list_dentists));
        shadowOf(Looper.getMainLooper()).idle();
        View locked = main.findViewById(R.id.getUnlimitedSearchs);
        assertTrue(locked.isShown());

        main.findViewById(R.id.btn_rewarded_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.rewarded_ad_none), message(ShadowDialog.getLatestDialog()));
        assertTrue(locked.isShown());
        assertFalse(session.isUnlimitedSearchesUnlocked());

        RewardedAds.getInstance().completeNextAd();
        main.findViewById(R.id.btn_rewarded_ads).performClick();
        RecyclerView list = main.findViewById(R.id.list);
        StubServerRule.await(() -> list.getAdapter().getItemCount() > 0);
        assertFalse(locked.isShown());
    }
}

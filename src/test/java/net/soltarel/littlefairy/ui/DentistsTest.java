/*
 * Robolectric tests of the dentist list in MainActivity, run against the stub server that
 * StubServerRule holds. Each test first calls start, which seeds a device child when the server
 * state is empty, launches the main screen, turns on the network location provider and optionally
 * grants coarse location and sets a last known fix. openList then picks the menu item and takes
 * the top of UIManager's stack as the DentistsListFragment. The row helpers scroll and run frames
 * before they read a view holder. Conditions that depend on the server's replies are waited for
 * with StubServerRule.await.
 */
package net.soltarel.littlefairy.ui;

import static net.soltarel.littlefairy.StubServerRule.deviceChild;
import static net.soltarel.littlefairy.StubServerRule.dialogMessage;
import static net.soltarel.littlefairy.StubServerRule.pickMenuItem;
import static net.soltarel.littlefairy.StubServerRule.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Dentist;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ads.RewardedAds;
import app.comics.Session;
import app.managers.UIManager;

/**
 * The dentists near the user, through MainActivity and the real list against the stand-in
 * server's dentists. The device's location comes from Robolectric's LocationManager: the network
 * provider is on and the test plays the fix (Milan has seven of the server's dentists within the
 * user's 50 km, Turin none).
 */
@RunWith(RobolectricTestRunner.class)
public class DentistsTest {

    /**
     * Latitude first, then longitude, the order that at() reads. These are used both as a last
     * known fix and as a played fix.
     */
    private static final double[] MILAN = {45.4642, 9.19};
    private static final double[] TURIN = {45.0703, 7.6869};

    /**
     * A fresh rule for each test. It gives access to the server, the server's JSON state and the
     * shared helpers.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set by start. A test that calls start twice replaces it with the second screen.
     */
    private MainActivity activity;

    @Test
    public void theDentistsNearTheUserAreListedNearestFirstOnceTheLocationIsAllowed() throws Exception {
        // Location is not allowed and there is no fix yet, so opening the list has to ask for the
        // permission first.
        start(false, null);
        DentistsListFragment list = openList();
        // The list asks for location with request code 1, and grant hands that same code back to
        // the activity.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        grant(1, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix is played only after the grant. The distances shown in the rows are measured
        // from it.
        shadowOf(locations()).simulateLocation(at(MILAN));
        StubServerRule.await(() -> rows(list).getAdapter().getItemCount() == 7);
        assertEquals("Anna Ferri", rowText(list, 0, R.id.dentist_name));
        // Row 0 is the nearest dentist, and its distance is rendered as "0.4".
        assertEquals("0.4", rowText(list, 0, R.id.dentist_distance));
        // Position 6 is the last of the seven rows, so it holds the farthest dentist.
        assertEquals("Paolo Riva", rowText(list, 6, R.id.dentist_name));
        assertEquals(activity.getString(R.string.subtitle_dentists), activity.getSupportActionBar().getSubtitle());
        // Once rows have arrived, the progress wrapper is hidden.
        assertEquals(View.GONE, view(list, R.id.progress_wrapper).getVisibility());
    }

    @Test
    public void aDentistIsLikedSharedAndShownOnTheMapAloneOrWithAllTheOthers() throws Exception {
        // Location is allowed and a last known fix at Milan is set, so the list loads without any
        // permission prompt.
        start(true, MILAN);
        DentistsListFragment list = openList();
        StubServerRule.await(() -> rows(list).getAdapter().getItemCount() == 7);
        // The like button's label switches between these two strings as the like is set and
        // cleared.
        String like = activity.getString(R.string.row_dentist_like), liked = activity.getString(R.string.row_dentist_liked);
        row(list, 0).findViewById(R.id.btn_dentist_like).performClick();
        // Liking row 0 adds that dentist's id, "1", to the server's likes array, and the label
        // becomes the liked text. The second click removes the id again.
        StubServerRule.await(() -> rule.state().toString().contains("\"likes\":[\"1\"]") && rowText(list, 0, R.id.btn_dentist_like).equals(liked));
        row(list, 0).findViewById(R.id.btn_dentist_like).performClick();
        StubServerRule.await(() -> rule.state().toString().contains("\"likes\":[]") && rowText(list, 0, R.id.btn_dentist_like).equals(like));

        row(list, 1).findViewById(R.id.btn_dentist_share).performClick();
        // Sharing starts a chooser. The text to share travels in the intent that the chooser
        // wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is the name, address and phone on separate lines, followed by the server
        // address plus "/share". The server address comes from the same property that
        // FollowersTest changes to cut the app off from the server.
        assertEquals("Elena Bruno\nVia Solferino 15, Milano\n+39 02 5550107\n" + System.getProperty("littlefairy.server") + "/share", text);

        row(list, 1).findViewById(R.id.btn_dentist_map).performClick();
        // Lets the map fragment attach and create its view before the checks below.
        frame();
        assertTrue(UIManager.getInstance().getStack().getTop() instanceof SupportMapFragment);
        // A map opened for one dentist carries that dentist's name as the title.
        assertEquals("Elena Bruno", activity.getSupportActionBar().getTitle());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        // Going back leaves the list on top of the stack again. Its rows are waited for anew
        // before the menu is used.
        activity.onBackPressed();
        DentistsListFragment again = (DentistsListFragment) UIManager.getInstance().getStack().getTop();
        StubServerRule.await(() -> rows(again).getAdapter().getItemCount() == 7);
        // Showing all dentists also pushes a map fragment.
        pickMenuItem(activity, R.id.action_map_all);
        assertTrue(UIManager.getInstance().getStack().getTop() instanceof SupportMapFragment);
    }

    @Test
    public void bookingADentistCallsItOnceThePhoneIsAllowed() throws Exception {
        start(true, MILAN);
        // The device must report telephony, or booking would not get as far as calling.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        DentistsListFragment list = openList();
        StubServerRule.await(() -> rows(list).getAdapter().getItemCount() == 7);
        row(list, 0).findViewById(R.id.btn_dentist_book).performClick();
        // The call permission is requested with code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity. Taking it off here
        // means the next read returns the call intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        grant(2, Manifest.permission.CALL_PHONE);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to row 0's phone number and is placed only after the grant.
        assertEquals("tel:+39 02 5550101", call.getDataString());
    }

    @Test
    public void aDentistIsRecommendedOnlyWithANameAndAValidEmail() throws Exception {
        // No dentists are near Turin, so the empty view with its add button is shown.
        start(true, TURIN);
        DentistsListFragment list = openList();
        StubServerRule.await(() -> view(list, R.id.list_none).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(list, R.id.dentist_list_none).getVisibility());
        view(list, R.id.btn_add_dentist).performClick();
        // Runs the posted work so the recommendation dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.input_name), email = dialog.findViewById(R.id.input_email);
        email.setText("rossi@dentists.example");
        // Pressing OK with the name left blank sets an error on the name field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(name.getError());
        name.setText("Carla Rossi");
        // An email whose domain has no dot is rejected. The dialog stays open because input is
        // invalid.
        email.setText("rossi@dentists");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(email.getError());
        assertTrue(dialog.isShowing());
        email.setText("rossi@dentists.example");
        ((EditText) dialog.findViewById(R.id.input_phone)).setText("+39 011 5550110");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once all input is valid, the dialog closes and the recommendation is sent.
        assertFalse(dialog.isShowing());
        // The server state records the name, and it holds the email and phone as well.
        StubServerRule.await(() -> rule.state().toString().contains("\"name\":\"Carla Rossi\""));
        assertTrue(rule.state().toString().contains("\"email\":\"rossi@dentists.example\""));
        assertTrue(rule.state().toString().contains("\"phone\":\"+39 011 5550110\""));
    }

    /**
     * Each search counts toward the day's limit. At the limit the search stays locked while there
     * is no ad to show; an ad watched to its end unlocks it and the dentists near the user are listed.
     */
    @Test
    public void atTheDailySearchLimitOnlyAWatchedAdLetsASearchThrough() throws Exception {
        start(true, MILAN);
        // With this flag set, the day's search limit is in force and the unlock panel can appear.
        Session.getInstance().setRemoteConfigProfSearchReward(true);
        // Two searches use up the allowance here. The third opening finds the list locked.
        for (int i = 0; i < 2; i++) {
            DentistsListFragment list = openList();
            StubServerRule.await(() -> rows(list).getAdapter().getItemCount() == 7);
            activity.onBackPressed();
        }
        DentistsListFragment list = openList();
        View panel = view(list, R.id.getUnlimitedSearchs);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A search while locked brings no rows.
        view(list, R.id.btn_search_dentist).performClick();
        view(list, R.id.btn_rewarded_ads).performClick();
        // With no ad ready, the rewarded ad button only shows the "no ad" message, and nothing
        // unlocks.
        assertEquals(activity.getString(R.string.rewarded_ad_none), dialogMessage());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, rows(list).getAdapter().getItemCount());
        assertFalse(Session.getInstance().isUnlimitedSearchesUnlocked());

        // Makes the next ad play to its end, which unlocks the search.
        RewardedAds.getInstance().completeNextAd();
        view(list, R.id.btn_rewarded_ads).performClick();
        StubServerRule.await(() -> rows(list).getAdapter().getItemCount() == 7);
        // Once unlocked, the panel goes away and the seven rows load.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void furtherPagesStartAfterTheRowsAlreadyShown() throws Exception {
        // Turin gives an empty first answer, so the rows below are the only rows in the list.
        start(true, TURIN);
        DentistsListFragment list = openList();
        StubServerRule.await(() -> view(list, R.id.list_none).getVisibility() == View.VISIBLE);
        for (int page = 1; page <= 2; page++) {
            // a full page of 40, as a server with more dentists near the user would send it
            Dentist[] dentists = new Dentist[40];
            for (int i = 0; i < dentists.length; i++) {
                dentists[i] = new Dentist();
                dentists[i].id = page * 100 + i;
                dentists[i].name = "Dentist " + dentists[i].id;
            }
            // The second argument is the offset of the page: 0 for page 1 and 40 for page 2, so
            // page 2 is appended after the first 40 rows.
            UIManager.getInstance().onDentistsLoaded(dentists, (page - 1) * 40, 120, 50);
            frame();
            // Scrolling to the last row (39, then 79) makes the list ask for the next page.
            rows(list).scrollToPosition(page * 40 - 1);
            frame();
            // The next request starts after the rows already shown, at offset 40 and then 80.
            assertEquals(page * 40, list.offset);
            // the stand-in has no more near Turin: its empty page ends the paging until rows come
            StubServerRule.await(() -> !list.hasMore);
        }
        // Both injected pages stay in the list, giving 40 + 40 rows.
        assertEquals(80, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void noLocationWithinTheWaitShowsTheTimeoutAndSearchingAgainWaitsAnew() throws Exception {
        // Location is allowed but there is no fix, so the list waits with its progress showing.
        start(true, null);
        DentistsListFragment list = openList();
        assertEquals(View.VISIBLE, view(list, R.id.progress).getVisibility());
        // Advancing the main looper by 15 seconds runs out the wait for a fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.VISIBLE, view(list, R.id.list_none).getVisibility());
        assertEquals(View.VISIBLE, view(list, R.id.dentist_list_timeout).getVisibility());
        // The timeout view replaces the add button, and the progress is hidden.
        assertEquals(View.GONE, view(list, R.id.btn_add_dentist).getVisibility());
        assertEquals(View.GONE, view(list, R.id.progress).getVisibility());
        // Searching again starts a new wait, and the fix played during it loads the Milan rows.
        view(list, R.id.btn_search_dentist).performClick();
        shadowOf(locations()).simulateLocation(at(MILAN));
        StubServerRule.await(() -> rows(list).getAdapter().getItemCount() == 7);
    }

    /** The user cancels the reason the app gives before asking for the location: no location is looked for. */
    @Test
    public void cancellingTheReasonForTheLocationLooksForNone() throws Exception {
        start(false, MILAN);
        // Robolectric now reports that a reason should be shown, so the app puts up its own dialog
        // before asking the system.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        DentistsListFragment list = openList();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // UIManager holds no location after the cancel.
        assertNull(UIManager.getInstance().getLocation());
        // The button to ask for the permission stays visible, so the user can try again.
        assertEquals(View.VISIBLE, view(list, R.id.btn_ask_location_permission).getVisibility());
    }

    /** The system ends the screen in the background while the list waits: the fix that comes after is let go. */
    @Test
    public void aFixAfterTheSystemEndedTheWaitingScreenIsLetGo() throws Exception {
        // Location is allowed but there is no fix, so the list is left waiting.
        start(true, null);
        openList();
        // The shadow's private "controller" field holds the ActivityController that launched the
        // screen. It is used to drive the screen through pause, stop and destroy.
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(activity), "controller");
        screen.pause().stop().destroy();
        shadowOf(locations()).simulateLocation(at(MILAN));
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the screen is destroyed, UIManager keeps the fix. A delta of 0 asks for the
        // exact latitude.
        assertEquals(MILAN[0], UIManager.getInstance().getLocation().getLatitude(), 0);
    }

    @Test
    public void aUserWithoutASearchDistanceGetsError19() throws Exception {
        // The first start seeds the child while the server is up.
        start(true, MILAN);
        // the next start finds the server down: the user and their settings never come
        rule.server().stop();
        // Clears the singletons, so the next start builds its managers afresh and cannot reuse
        // what the first start loaded.
        StubServerRule.emptySingletons();
        start(true, MILAN);
        DentistsListFragment list = openList();
        // With no search distance for the user, the list shows the dentists error dialog.
        assertEquals(activity.getString(R.string.error_dentists), dialogMessage());
        assertEquals(View.GONE, view(list, R.id.progress_wrapper).getVisibility());
        // The progress wrapper is hidden and no rows are shown.
        assertEquals(0, rows(list).getAdapter().getItemCount());
    }

    // ---- the app as a user runs it

    /** Starts the app on a device whose network location is on, allowed or not, with a fix or none yet. */
    private void start(boolean allowed, double[] lastFix) {
        // The child is seeded only when the server state is empty, so a second start in the same
        // test adds no second child.
        if (rule.state().size() == 0) deviceChild("anna", 2, "2021-05-10");
        activity = startMain();
        // The provider is enabled on the launched activity's LocationManager. Without it the list
        // would have no source to wait on.
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (allowed) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The last known fix is the one the list can use at once, without waiting for a played
        // fix.
        if (lastFix != null) shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(lastFix));
    }

    private DentistsListFragment openList() {
        pickMenuItem(activity, R.id.action_list_dentists);
        // Relies on the menu pick pushing the list fragment before it returns.
        return (DentistsListFragment) UIManager.getInstance().getStack().getTop();
    }

    /** The user answers the system's permission dialog with "allow". */
    private void grant(int requestCode, String permission) {
        // The grant comes first, so a permission check made inside the callback agrees with the
        // result passed in.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // Robolectric shows no system permission dialog, so its answer is delivered by calling the
        // activity's callback directly.
        activity.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LocationManager locations() {
        return activity.getSystemService(LocationManager.class);
    }

    private static Location at(double[] latLon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latLon[0]);
        location.setLongitude(latLon[1]);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Lets the next frames be drawn, so the list lays out its rows. */
    private static void frame() {
        // Advances the main looper's clock by 100 ms, which runs the layout and draw work posted
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View view(DentistsListFragment list, int id) {
        return list.requireView().findViewById(id);
    }

    private static RecyclerView rows(DentistsListFragment list) {
        return list.requireView().findViewById(R.id.list);
    }

    private static View row(DentistsListFragment list, int position) {
        // findViewHolderForAdapterPosition gives no holder for a position that is not laid out, so
        // the row is scrolled to and a frame is drawn first.
        rows(list).scrollToPosition(position);
        frame();
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(DentistsListFragment list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}

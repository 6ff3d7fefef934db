/*
 * Robolectric tests of how MainActivity routes a user and what its home shows, each test run
 * against its own StubServerRule. childOnTheServer posts an account, two children and the first
 * child's teeth through post, then stores the login in Session. startWithChildOnTheServer then
 * starts the main screen through the rule and waits until the tips container has children, which
 * the tests take as the home being loaded. Loading, dialogs and fragment changes arrive
 * asynchronously, so the tests idle the main looper or poll with StubServerRule.await before
 * asserting. toothPicture reads which drawable resource a tooth's image in the upper row was
 * created from.
 */
package net.soltarel.littlefairy.ui;

import static net.soltarel.littlefairy.StubServerRule.dialogMessage;
import static net.soltarel.littlefairy.StubServerRule.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.ui.onboarding.OnboardingActivity;
import net.soltarel.littlefairy.ui.setup.SetupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;

import app.comics.Session;
import app.info.InfoDetailDialog;
import app.managers.UIManager;
import app.ui.BabyBigFragment;
import app.ui.PrivacyFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void aFreshInstallOpensTheOnboarding() {
        // setup() runs create, start and resume, so by the time it returns the activity has
        // already queued its next intent and marked itself finishing.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        // Starting the onboarding from the captured intent checks that the intent MainActivity
        // sent can open that screen.
        Robolectric.buildActivity(OnboardingActivity.class, next).setup();
    }

    /**
     * The child, with one tooth erupted and one lost for 2 euros, was entered on another device;
     * logging in here runs the setup's five steps, then the main screen shows that child.
     */
    @Test
    public void aUserWithAChildOnTheServerReachesItsMainScreenAfterTheSetup() throws Exception {
        // Seeds the server and stores the login before the setup starts, because the setup syncs
        // this account as soon as it is created.
        childOnTheServer();

        // The setup finishes itself once its steps are done, so the test waits on isFinishing
        // rather than on a fixed delay.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        StubServerRule.await(setup::isFinishing);

        // Step five's view at full opacity shows that the setup reached its last step.
        assertEquals(1f, setup.findViewById(R.id.setup_step5).getAlpha(), 0f);
        Intent next = shadowOf(setup).getNextStartedActivity();
        // The main screen is built from the setup's own outgoing intent, so any extras the setup
        // passes are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Tips are added only after the home has its data, so their presence means the child and
        // teeth have loaded.
        StubServerRule.await(() -> ((ViewGroup) main.findViewById(R.id.tips)).getChildCount() > 0);

        assertEquals("Mia", main.getSupportActionBar().getSubtitle());
        // Teeth 1 to 3 show the three cases: tooth 1 has erupted and lost dates, tooth 2 only an
        // eruption, and tooth 3 has no row at all.
        assertEquals(R.drawable.upper_sx_central_incisor_lost, toothPicture(main, 1));
        assertEquals(R.drawable.upper_sx_lateral_incisor, toothPicture(main, 2));
        assertEquals(R.drawable.upper_sx_canine_none, toothPicture(main, 3));
        TextView tip = main.findViewById(R.id.comic_detail);
        assertEquals("Next: First molar, Canine, Second molar", tip.getText().toString());
        main.findViewById(R.id.btn_money).performClick();
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        // Only tooth 1 carries money, 2, so the total reported for the child is 2€.
        assertEquals("The tooth fairy has brought 2€ to Mia so far.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // The tips' quick date: the first molar fell out today. Its comic plays, then the tooth
        // fairy shows her money again.
        ((ViewGroup) main.findViewById(R.id.tips)).getChildAt(0).performClick();
        // Idling runs the posted fragment transaction, so the dialog fragment exists before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        InfoDetailDialog tips = (InfoDetailDialog) main.getSupportFragmentManager().findFragmentByTag("InfoDetailDialogFragment");
        tips.getView().findViewById(R.id.buttonReal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The quick-dates dialog is kept so that a later dialog can be told apart from it by
        // identity.
        AlertDialog quickDates = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is the "today" quick date, which records the tip's tooth as lost on the current
        // day.
        quickDates.getListView().performItemClick(null, 0, 0);
        // The comics container gains a child while a comic is playing.
        StubServerRule.await(() -> ((ViewGroup) main.findViewById(R.id.comics)).getChildCount() > 0);
        assertEquals("First molar fell out: the tooth fairy is on her way!", ((TextView) main.findViewById(R.id.comic_text)).getText().toString());
        // Advancing the clock four seconds lets the comic end, after which its container is
        // emptied and the money dialog follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The latest dialog is compared by reference, so this waits for any dialog newer than the
        // quick dates.
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != quickDates);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.comics)).getChildCount());
        // The total is unchanged at 2€, showing that the quick-date loss added no money.
        assertEquals("The tooth fairy has brought 2€ to Mia so far.", dialogMessage());
    }

    /**
     * A set-up user starts the app: each item of the main menu opens its screen (the testers'
     * tools: SettingsAndToolsTest).
     */
    @Test
    public void eachItemOfTheMainMenuOpensItsScreen() throws Exception {
        MainActivity main = startWithChildOnTheServer();
        // The menu is read from the toolbar that appcompat installs under its action_bar id.
        Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();

        // Each pair is a menu item id and the fragment class expected in R.id.container; both the
        // person item and the add-person item open ChildFragment.
        Object[][] screens = {{R.id.action_timeline, TimelineFragment.class}, {R.id.action_person, ChildFragment.class},
                {R.id.action_add_person, ChildFragment.class}, {R.id.action_animations, BabyBigFragment.class},
                {R.id.action_list_dentists, DentistsListFragment.class}, {R.id.action_account, AccountFragment.class},
                {R.id.action_privacy_policy, PrivacyFragment.class}};
        for (Object[] screen : screens) {
            // onOptionsItemSelected must return true, meaning the activity handled the item
            // itself.
            assertTrue(main.onOptionsItemSelected(menu.findItem((Integer) screen[0])));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen[1], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // Going back pops the fragment; the home view becoming visible again confirms the
            // state is reset before the next item is tried.
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, main.findViewById(R.id.home).getVisibility());
        }
        // Settings opens a separate activity rather than a fragment, so it is checked through the
        // started intent.
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The tips' dialog is open as the screen turns: the screen is made again without it, and the tips' card opens it again. */
    @Test
    public void theTipsDialogOpenAsTheScreenTurnsIsClosedAndOpensAgain() throws Exception {
        MainActivity main = startWithChildOnTheServer();
        ((ViewGroup) main.findViewById(R.id.tips)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's shadow activity keeps its controller in a private field named controller;
        // reading it lets the test recreate this same activity, as a rotation would.
        ActivityController<MainActivity> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        // recreate() destroys the activity and returns a new instance, which the rest of the test
        // must use.
        MainActivity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is not restored on the new instance.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("InfoDetailDialogFragment"));
        StubServerRule.await(() -> ((ViewGroup) turned.findViewById(R.id.tips)).getChildCount() > 0);
        ((ViewGroup) turned.findViewById(R.id.tips)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InfoDetailDialog tips = (InfoDetailDialog) turned.getSupportFragmentManager().findFragmentByTag("InfoDetailDialogFragment");
        // The reopened tips message begins with the child's name, so it was built for the current
        // child.
        assertTrue(((TextView) tips.requireView().findViewById(R.id.mainMessage)).getText().toString().startsWith("Mia"));
    }

    /** The drawer lists the children: picking one shows that child's home. */
    @Test
    public void theDrawerSwitchesTheHomeToAnotherChild() throws Exception {
        MainActivity main = startWithChildOnTheServer();
        ListView drawer = main.findViewById(R.id.children_drawer);
        // Position 1 holds the second child posted by childOnTheServer, whose name is expected
        // there.
        assertEquals("Leo", drawer.getAdapter().getItem(1));

        shadowOf(drawer).performItemClick(1);
        // The comic text switching to the second child's name marks the end of the asynchronous
        // reload.
        StubServerRule.await(() -> ((TextView) main.findViewById(R.id.comic_text)).getText().toString().startsWith("Leo"));
        assertEquals("Leo", main.getSupportActionBar().getSubtitle());
        // The second child has no tooth rows, so tooth 1 shows its "none" drawable.
        assertEquals(R.drawable.upper_sx_central_incisor_none, toothPicture(main, 1));
    }

    /** A set-up user whose server holds no child (any more) is led to the onboarding's child pages. */
    @Test
    public void withoutAChildTheMainScreenOpensTheOnboardingForAChild() {
        // The welcome flag marks a user who has already finished onboarding; with no child on the
        // server, the main screen still finishes and opens onboarding.
        Session.getInstance().setWelcomeComplete(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServerRule.await(main::isFinishing);
        assertOpensOnboardingForAChild(main);

        // the last child deleted offline
        UIManager.getInstance().onChildrenLoaded(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensOnboardingForAChild(main);
        // This path also clears the welcome flag, so the next start treats the user as not
        // onboarded.
        assertFalse(Session.getInstance().isWelcomeComplete());
    }

    /**
     * The child-only extra must be present and true; a missing extra reads as false and fails the
     * assertion.
     */
    private static void assertOpensOnboardingForAChild(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Onboarding_child_only", false));
    }

    /**
     * Sync results come while no screen, or another screen, is shown: they reach none, and the
     * setup's errors reach the setup screen.
     */
    @Test
    public void callbacksReachOnlyTheScreenTheyAreFor() {
        UIManager ui = UIManager.getInstance();
        // With no activity shown, these three callbacks must start nothing, which the
        // application's shadow confirms.
        ui.onChildrenLoaded(new Child[0]);
        ui.onError(3, null);
        ui.onStarted();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        StubServerRule.await(setup::isFinishing);
        // Clearing drops the setup's own intent to the main screen, so only intents sent after
        // this point are counted.
        shadowOf(setup).clearNextStartedActivities();
        ui.onChildrenLoaded(new Child[0]);
        ui.onIdsLoaded(new int[] {1});
        shadowOf(Looper.getMainLooper()).idle();
        // Children and id results arriving during the setup neither start a screen nor show a
        // dialog.
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // Error 12 is shown by the setup as its sync error text together with a retry button.
        ui.onError(12, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup.getString(R.string.setup_error_sync), ((TextView) setup.findViewById(R.id.setup_error)).getText().toString());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.btn_retry).getVisibility());
    }

    /** The main screen's errors reach handleErrorCode; the setup's do not. */
    @Test
    public void errorCodesReachTheMainScreen() throws Exception {
        MainActivity main = startWithChildOnTheServer();
        UIManager ui = UIManager.getInstance();

        // Error 12 and a children-synced event produce no dialog while the main screen is shown.
        ui.onError(12, null);
        ui.onChildrenServerSynced();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        ui.onError(3, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Error 3 falls back to the generic message formatted with its code, while error 19 gets
        // the dentists' own message.
        assertEquals(main.getString(R.string.error_code, 3), dialogMessage());
        ui.onError(19, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.error_dentists), dialogMessage());
    }

    /**
     * Ann's children Mia, with tooth 1 erupted and lost (2 euros) and tooth 2 erupted, and Leo,
     * entered on another device; Ann logs in here.
     */
    private void childOnTheServer() throws Exception {
        // The first post's "id" becomes the user id, and the second post's first row supplies the
        // unique id that ties tooth rows to a child.
        String userId = post("cmd", "56", "email", "ann@example.com", "password", "secret123", "uniqueid", "other").get("id").getAsString();
        // The first child's birth date is set eight years before today, so age-dependent tips stay
        // the same whenever the test runs.
        String uid = post("cmd", "28", "userid", userId, "count", "2", "id[0]", "1", "name[0]", "Mia", "gender[0]", "1",
                "birthdate[0]", LocalDate.now().minusYears(8).toString(), "id[1]", "2", "name[1]", "Leo", "birthdate[1]", "2024-01-01")
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("uniqueid").getAsString();
        // Both tooth rows belong to the first child: tooth 1 is erupted and lost with money 2,
        // tooth 2 is only erupted, and the second child gets none.
        post("cmd", "27", "count", "2", "uniqueid[0]", uid, "toothid[0]", "1", "erupted[0]", "2020-01-01 00:00:00",
                "lost[0]", "2025-01-01 00:00:00", "money[0]", "2", "uniqueid[1]", uid, "toothid[1]", "2", "erupted[1]", "2020-02-01 00:00:00");
        // Storing the login lets the setup and main screens sign in as this seeded account.
        Session.getInstance().setLogin("ann@example.com");
    }

    /** Ann has been through the setup before and starts the app again. */
    private MainActivity startWithChildOnTheServer() throws Exception {
        childOnTheServer();
        MainActivity main = StubServerRule.startMain();
        StubServerRule.await(() -> ((ViewGroup) main.findViewById(R.id.tips)).getChildCount() > 0);
        return main;
    }

    private static int toothPicture(MainActivity main, int toothId) {
        // Upper teeth carry their tooth id as an Integer tag; findViewWithTag compares tags with
        // equals, so the autoboxed int matches.
        ImageView image = main.findViewById(R.id.teeth_upper).findViewWithTag(toothId);
        // The shadow drawable reports the resource id it was inflated from, which the assertions
        // compare with R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

}

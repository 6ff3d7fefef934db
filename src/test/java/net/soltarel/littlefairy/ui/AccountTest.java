/*
 * Exercises the account screen (rename and unsubscribe) and the forgot-password screen inside
 * MainActivity, with StubServerRule's server holding the accounts, children and a mail outbox.
 * Each test begins with signedIn, which fills the Session and UIManager singletons with a user and
 * a pending child, starts MainActivity and waits until that child is both on the server and
 * counted locally. Screens are reached through the navigation menu and read back as whatever
 * fragment sits in R.id.container, so checks on where the app went compare that top fragment. The
 * restart step empties the singletons and starts the main screen again, to see what survives in
 * storage and on the server.
 */
package net.soltarel.littlefairy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.ui.onboarding.OnboardingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.api.DatabaseHelper;
import app.comics.Session;
import app.managers.UIManager;

/**
 * The account screen and the password reset screen in the main screen, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Serves as the login and as the address the forgot-password mail must go to.
     */
    private static final String EMAIL = "anna@example.org";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A user back from the onboarding with a child: the main screen saves the child and shows it. */
    private MainActivity signedIn() {
        // The Session fields make the user look already welcomed. A currentChild together with
        // hasPendingSync has the main screen save that child when it starts.
        Session.getInstance().setLogin(EMAIL);
        Session.getInstance().setFirstname("Anna");
        Session.getInstance().setWelcomeComplete(true);
        UIManager.getInstance().currentChild = Child.getInstance("Leo", "2024-03-02", Child.GenderType.MALE);
        UIManager.getInstance().hasPendingSync = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three conditions must hold: the sync has started, the child is on the server and one
        // child is counted locally. Otherwise later steps could race the first save.
        StubServerRule.await(() -> StubServerRule.syncStarted() && server.state().toString().contains("Leo") && UIManager.getInstance().getChildCount() == 1);
        return main;
    }

    private static Fragment top(MainActivity main) {
        // The fragment in the container is the screen on show. After a submit the app may have
        // moved on, which is why callers read it again instead of keeping a reference.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Fragment select(MainActivity main, int id) {
        StubServerRule.pickMenuItem(main, id);
        return top(main);
    }

    @Test
    public void theNameChangesOnTheServerAndSurvivesARestartThenUnsubscribingWipesTheDataAndReturnsToOnboarding() throws Exception {
        MainActivity renamed = signedIn();
        Fragment account = select(renamed, R.id.action_account);
        TextView name = account.requireView().findViewById(R.id.account_name);
        TextView email = account.requireView().findViewById(R.id.account_email);
        assertEquals("Anna", name.getText().toString());
        assertEquals(EMAIL, email.getText().toString());
        // The email is shown but cannot be edited, so a rename can only change the first name.
        assertFalse(email.isEnabled());

        name.setText("Annie");
        account.requireView().findViewById(R.id.btn_submit).performClick();
        // The rename counts as done only when the server has the new first name and the account
        // screen has closed. Checking either one alone could pass too early.
        StubServerRule.await(() -> server.state().toString().contains("\"firstname\":\"Annie\"") && !(top(renamed) instanceof AccountFragment));
        // Renaming must leave the login as it was.
        assertEquals(EMAIL, Session.getInstance().getLogin());
        account = select(renamed, R.id.action_account);
        assertEquals("Annie", ((TextView) account.requireView().findViewById(R.id.account_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) account.requireView().findViewById(R.id.account_email)).getText().toString());

        // a restart greets the server as the same account, which keeps its child
        StubServerRule.emptySingletons();
        MainActivity main = StubServerRule.startMain();
        // A single account and a single child on the server show that the restart reused the
        // account rather than registering a new one.
        assertEquals(1, server.state().getAsJsonArray("accounts").size());
        assertEquals(1, server.state().getAsJsonArray("children").size());
        assertEquals(1, UIManager.getInstance().getChildCount());
        // No started activity means the restart did not send the user back to onboarding.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());

        // Unsubscribe is picked from the menu while the account screen is on show.
        select(main, R.id.action_account);
        select(main, R.id.action_unsubscribe);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the server closes the account, and its next hello says so: the local data goes
        StubServerRule.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OnboardingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The email must no longer appear as a complete quoted JSON value followed by another
        // field.
        assertFalse(server.state().toString().contains(EMAIL + "\","));
        // Local data is cleared in every place checked here: the Session login and welcome flag,
        // the stored children, and UIManager's in-memory list.
        assertEquals("", Session.getInstance().getLogin());
        assertFalse(Session.getInstance().isWelcomeComplete());
        // A new helper opens the same stored database only to count its children. It is closed
        // right after.
        DatabaseHelper db = new DatabaseHelper(main, null);
        assertEquals(0, db.countChildren());
        db.close();
        assertEquals(0, UIManager.getInstance().getChildCount());
    }

    /**
     * A user leaves the screen before the server's answer: nothing breaks. Then the name is sent
     * while the server cannot be reached: the screen stays open with the error, to try again.
     */
    @Test
    public void leavingBeforeTheAnswerIsSafeAndAFailedRenameStaysOnTheScreenWithItsError() {
        MainActivity main = signedIn();
        Fragment account = select(main, R.id.action_account);
        ((TextView) account.requireView().findViewById(R.id.account_name)).setText("Annie");
        account.requireView().findViewById(R.id.btn_submit).performClick();
        // Going back right after the submit removes the screen while the request is still in
        // flight. The wait then needs only the server to have the new name.
        main.onBackPressed();
        StubServerRule.await(() -> server.state().toString().contains("\"firstname\":\"Annie\""));

        // With the server stopped, the next submit cannot connect.
        server.server().stop();
        Fragment again = select(main, R.id.action_account);
        again.requireView().findViewById(R.id.btn_submit).performClick();
        // The wait accepts either outcome so it cannot hang. The asserts below then require the
        // error dialog on a screen that is still open.
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null || !(top(main) instanceof AccountFragment));
        assertSame(again, top(main));
        // The dialog shows error_code formatted with 0, the code the app reports for this failed
        // connection.
        assertEquals(main.getString(R.string.error_code, 0), StubServerRule.dialogMessage());
        // The button row stays visible so the user can submit again.
        assertEquals(View.VISIBLE, again.requireView().findViewById(R.id.buttonWrapper).getVisibility());
        // An exception reported while the screen was gone would show up as a FirebaseCrashlytics
        // log entry starting with "crash".
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().noneMatch(report -> report.msg.startsWith("crash")));
    }

    @Test
    public void theForgotPasswordScreenMailsANewPasswordAndTellsTheUser() {
        MainActivity main = signedIn();
        ForgotPasswordFragment forgot = new ForgotPasswordFragment();
        // The email reaches the fragment as its arguments. commitNow attaches it at once, so its
        // view exists for the click below.
        Bundle args = new Bundle();
        args.putString("email", EMAIL);
        forgot.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, forgot).commitNow();

        forgot.requireView().findViewById(R.id.btn_submit).performClick();
        // Both the confirmation dialog and the mailed new password must arrive. The mail is
        // matched as text in the outbox.
        StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null && server.outbox().contains("Your new password"));
        assertTrue(server.outbox().contains("To: " + EMAIL));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

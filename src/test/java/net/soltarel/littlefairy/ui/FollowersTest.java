/*
 * Tests of a child's followers across MainActivity, OnboardingActivity and SetupActivity, run
 * against the stub server that StubServerRule holds. The helpers at the end seed data by posting
 * form commands to the server: an account, a child, and the child's shares with given emails. The
 * id or uniqueid that each command returns is fed into the next one. The UI is driven through menu
 * picks, dialogs and list clicks. Results are checked in three places: the server's JSON state,
 * the outbox of mails it sent, and the device database through query, which joins a row's columns
 * with "|".
 */
package net.soltarel.littlefairy.ui;

import static net.soltarel.littlefairy.StubServerRule.await;
import static net.soltarel.littlefairy.StubServerRule.dialogMessage;
import static net.soltarel.littlefairy.StubServerRule.menuItem;
import static net.soltarel.littlefairy.StubServerRule.pickMenuItem;
import static net.soltarel.littlefairy.StubServerRule.post;
import static net.soltarel.littlefairy.StubServerRule.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.ui.onboarding.OnboardingActivity;
import net.soltarel.littlefairy.ui.setup.SetupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.comics.Session;
import app.managers.UIManager;

/** Followers of a child: the list and its removals, invitations by email, and following by the mailed link. */
@RunWith(RobolectricTestRunner.class)
public class FollowersTest {

    /**
     * The address that is invited, or that already follows, in most tests.
     */
    private static final String NONNA = "nonna@example.com";

    @Rule
    public final StubServerRule rule = new StubServerRule();

    private MainActivity main;

    @Test
    public void theListPagesThroughTheFollowersAndOneSelectedIsRemoved() {
        String[] followers = new String[21];
        for (int i = 0; i < followers.length; i++) followers[i] = String.format("f%02d@example.com", i);
        annaWithMia(followers);
        main = StubServerRule.startMain();
        ListView list = openFollowers();
        await(() -> list.getCount() == 20);

        // a scroll that stops on the last row asks for the next page
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        // No real scroll happens, so the idle scroll state is delivered straight to the fragment.
        // That asks for the next page and brings the 21st follower.
        followersList().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> list.getCount() == 21);

        // The email is read before the click, so it can be checked in the confirm text and on the
        // server.
        String removed = email(list, 3);
        // Clicking a follower asks to confirm its removal.
        list.performItemClick(list.getChildAt(3), 3, 3);
        confirm(main.getString(R.string.confirm_remove_follower, removed));
        // The removal reaches the server, which now holds 20 links and not the removed one.
        await(() -> serverLinks().size() == 20);
        assertFalse(serverLinks().contains(removed));
        // The list drops the removed follower too.
        await(() -> list.getCount() == 20 && !shown(list).contains(removed));
    }

    @Test
    public void anInvitedEmailIsStoredWithItsLinkAndTheServerMailsTheLink() {
        // No followers are shared, so the list shows its empty view.
        annaWithMia();
        main = StubServerRule.startMain();
        ListView list = openFollowers();
        await(() -> main.findViewById(R.id.list_none).getVisibility() == View.VISIBLE);

        AlertDialog dialog = invite(NONNA);
        // The dialog closes, and the server mails the invitation with this subject.
        await(() -> !dialog.isShowing() && rule.outbox().contains("Follow Mia's teeth diary"));
        Uri link = Uri.parse(mailedLink());
        // The path carries the email with "@" encoded as %40. The query is stripped before the
        // compare.
        assertEquals("littlefairy://link/follower/nonna%40example.com", link.toString().replaceAll("\\?.*", ""));
        assertEquals(NONNA, link.getQueryParameter("email"));
        assertEquals("follower", link.getQueryParameter("action"));
        // The title joins the login email and the first name set in annaWithMia.
        assertEquals("anna@example.com / Anna invites you to follow", link.getQueryParameter("title"));
        assertEquals("Follow Mia's teeth and growth diary with Little Fairy.", link.getQueryParameter("description"));
        // The device stores the same full link in the users table.
        assertEquals(link.toString(), query("SELECT DeepLink FROM users"));
        // The invitee appears in the list, with PendingStatus "0". An offline removal leaves -1
        // instead, as a later test shows.
        await(() -> shown(list).equals(Arrays.asList(NONNA)) && query("SELECT PendingStatus FROM users_children").equals("0"));
    }

    @Test
    public void theMailedLinkOpensTheOnboardingOfAFollowerWhoThenSeesTheChild() {
        // Marco's share mails a follower link whose title is "Marco".
        leoSharedWith(NONNA);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(mailedLink()));
        // The manifest routes a VIEW of this link to MainActivity.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);

        MainActivity opened = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // MainActivity, opened with the link, starts the onboarding flagged for a follower.
        Intent next = shadowOf(opened).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("Onboarding_follower", false));
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        // Runs the posted work so the onboarding pages are created.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment account = accountPage(onboarding);
        assertEquals(onboarding.getString(R.string.onboarding_account_description_follower),
                ((TextView) account.requireView().findViewById(R.id.description)).getText().toString());
        EditText email = account.requireView().findViewById(R.id.account_email);
        assertEquals(NONNA, email.getText().toString());
        // The email comes from the link and is locked. Only the emailed code option is left open,
        // and it is already checked.
        assertFalse(email.isEnabled());
        assertFalse(account.requireView().findViewById(R.id.radioCredentials).isEnabled());
        assertTrue(((RadioButton) account.requireView().findViewById(R.id.radioCode)).isChecked());

        // Asking for a code makes the server mail it and shows the code input.
        account.requireView().findViewById(R.id.getCode).performClick();
        await(() -> rule.outbox().contains("Your access code") && account.requireView().findViewById(R.id.input_account_code).isShown());
        // The digits after "go on: " in the mail are the access code.
        Matcher code = Pattern.compile("go on: (\\d+)").matcher(rule.outbox());
        code.find();
        ((TextView) account.requireView().findViewById(R.id.account_code)).setText(code.group(1));
        account.requireView().findViewById(R.id.next).performClick();
        // The code is accepted once the onboarding starts its next activity.
        await(() -> shadowOf(onboarding).peekNextStartedActivity() != null);
        assertTrue(Session.getInstance().isOnboardingComplete());

        // SetupActivity finishes and starts MainActivity, which then shows Leo as the subtitle.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        await(setup::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        await(() -> "Leo".contentEquals(String.valueOf(main.getSupportActionBar().getSubtitle())));
        // The device now holds Leo, with ChildType 1.
        assertEquals("Leo|1", query("SELECT Name, ChildType FROM childrens"));
    }

    @Test
    public void aLinkThatNamesTheInviterOpensTheOnboardingOfAnInvitedUser() {
        // The link names the inviter in user_name, and the email and practice as well.
        Uri link = Uri.parse("littlefairy://link/invite?user_name=Dr%20Rossi&email=" + NONNA + "&prof_name=Studio%20Rossi");
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent next = shadowOf(opened).getNextStartedActivity();
        // MainActivity starts the onboarding flagged as an invite rather than a follow.
        assertTrue(next.getBooleanExtra("Onboarding_invite", false));
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View account = accountPage(onboarding).requireView();
        // The description is built from the inviter's user_name.
        assertEquals("Dr Rossi invited you to share a child's diary. Sign in with the code we email you.",
                ((TextView) account.findViewById(R.id.description)).getText().toString());
        assertEquals(NONNA, ((TextView) account.findViewById(R.id.account_email)).getText().toString());
        // The jump button is hidden on this page.
        assertEquals(View.GONE, account.findViewById(R.id.jump).getVisibility());
    }

    @Test
    public void anInvalidEmailOrOneThatAlreadyFollowsIsNotInvited() {
        // NONNA already follows Mia, so the list starts with that one row.
        annaWithMia(NONNA);
        main = StubServerRule.startMain();
        ListView list = openFollowers();
        await(() -> shown(list).equals(Arrays.asList(NONNA)));

        AlertDialog dialog = invite("nonna@");
        EditText email = dialog.findViewById(R.id.et_email);
        // An invalid email is flagged at once, and the dialog stays open.
        assertEquals(main.getString(R.string.error_email_format), email.getError().toString());
        assertTrue(dialog.isShowing());

        email.setText(NONNA);
        // Re-entering the existing follower closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The single row is unchanged: no DeepLink is stored, and PendingStatus stays 0.
        assertEquals(NONNA + "|null|0", query("SELECT Email, DeepLink, PendingStatus FROM users JOIN users_children ON IDUser=users._id"));
        // One less than the number of pieces counts the "Follow Mia" mails in the outbox.
        assertEquals(1, rule.outbox().split("Follow Mia").length - 1);
    }

    @Test
    public void aFollowerRemovedOfflineIsDeletedOnlyOnTheServersEcho() throws Exception {
        annaWithMia(NONNA, "opa@example.com");
        main = StubServerRule.startMain();
        ListView list = openFollowers();
        await(() -> list.getCount() == 2);
        // The real server address is kept, so it can be restored before the next start.
        String server = System.getProperty("littlefairy.server");
        // Points the app at port 9 on the local host, so its requests cannot reach the stub
        // server.
        System.setProperty("littlefairy.server", "http://127.0.0.1:9");

        int row = shown(list).indexOf(NONNA);
        list.performItemClick(list.getChildAt(row), row, row);
        confirm(main.getString(R.string.confirm_remove_follower, NONNA));
        await(() -> shown(list).equals(Arrays.asList("opa@example.com")));
        // Offline, the local link is kept with PendingStatus -1, and it is hidden from the list.
        assertEquals("-1", query("SELECT PendingStatus FROM users_children JOIN users ON IDUser=users._id WHERE Email='" + NONNA + "'"));
        // The server never heard of the removal, so its link remains.
        assertTrue(serverLinks().contains(NONNA));

        // the next start reaches the server, whose echo deletes the link and its user
        System.setProperty("littlefairy.server", server);
        // Clears the singletons, so the restart syncs with the server afresh.
        StubServerRule.emptySingletons();
        main = StubServerRule.startMain();
        // The server's echo removes NONNA's link and user locally. Only opa's user remains.
        await(() -> query("SELECT Email FROM users").equals("opa@example.com"));
        // group_concat joins every row's status, so "0" means the one remaining link is settled.
        assertEquals("0", query("SELECT group_concat(PendingStatus) FROM users_children"));
        assertEquals(Arrays.asList("opa@example.com"), serverLinks());
    }

    @Test
    public void aFollowedChildIsShownReadOnly() {
        // Marco shares Leo with Anna's address before Anna's account is posted, so Anna then
        // follows Leo.
        leoSharedWith("anna@example.com");
        annaWithMia();
        main = StubServerRule.startMain();
        ListView drawer = main.findViewById(R.id.children_drawer);
        // The drawer shows the child names in UIManager's order.
        int leo = UIManager.getInstance().getChildNames().indexOf("Leo");
        shadowOf(drawer).performItemClick(leo);
        await(() -> "Leo".contentEquals(String.valueOf(main.getSupportActionBar().getSubtitle())));

        pickMenuItem(main, R.id.action_person);
        // On a followed child, the name cannot be edited and the followers action is hidden.
        assertFalse(main.findViewById(R.id.children_name).isEnabled());
        assertFalse(menuItem(main, R.id.action_followers).isVisible());
        assertEquals(main.getString(R.string.following), String.valueOf(main.getSupportActionBar().getSubtitle()));
        main.onBackPressed();
        // The upper tooth tagged 1 is opened.
        main.findViewById(R.id.teeth_upper).findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A followed child's tooth offers no erupted button.
        assertEquals(View.GONE, main.findViewById(R.id.btn_erupted).getVisibility());
    }

    // ---- the app as a user runs it

    private ListView openFollowers() {
        pickMenuItem(main, R.id.action_person);
        pickMenuItem(main, R.id.action_followers);
        // The ListView inside the followers fragment that is now on top of the stack.
        return followersList().requireView().findViewById(R.id.list);
    }

    private FollowersListFragment followersList() {
        return (FollowersListFragment) UIManager.getInstance().getStack().getTop();
    }

    private AlertDialog invite(String email) {
        main.findViewById(R.id.btn_add_follower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is returned, so callers can check a field error or whether it closed.
        return dialog;
    }

    private static void confirm(String message) {
        assertEquals(message, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String email(ListView list, int position) {
        // The adapter's items are Hashtables that hold the follower's email under "email".
        return (String) ((Hashtable<?, ?>) list.getItemAtPosition(position)).get("email");
    }

    private static List<String> shown(ListView list) {
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Positions whose item is null are skipped, so only real followers are listed.
            if (list.getItemAtPosition(i) != null) emails.add(email(list, i));
        }
        return emails;
    }

    private static Fragment accountPage(OnboardingActivity activity) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        return pager.getChildFragmentManager().getFragments().get(0);
    }

    // ---- the server and the device's database

    /** Anna, logged in here, with her child Mia shared with the given emails (on another device). */
    private void annaWithMia(String... followers) {
        // Creates Anna's account on the server and reads back its id.
        String anna = post("cmd", "56", "email", "anna@example.com", "password", "secret123", "uniqueid", "tablet").get("id").getAsString();
        String mia = child(anna, "Mia");
        share(mia, followers);
        // Logs Anna in on this device. Her login email and first name appear in the invitation
        // title.
        Session.getInstance().setLogin("anna@example.com");
        Session.getInstance().setFirstname("Anna");
    }

    /** Leo's father, on his phone, shares Leo with the given email; the server mails the link. */
    private void leoSharedWith(String email) {
        String father = post("cmd", "56", "email", "marco@example.com", "password", "secret123", "uniqueid", "phone").get("id").getAsString();
        String leo = child(father, "Leo");
        // Built like the invitation link, with the email encoded both in the path and in the
        // query.
        String link = "littlefairy://link/follower/" + Uri.encode(email) + "?title=Marco&category=app&action=follower&email=" + Uri.encode(email);
        // Shares Leo with the email, carrying the link for the server to mail.
        post("cmd", "20", "count", "1", "id[0]", "1", "uniqueid[0]", leo, "email[0]", email, "status[0]", "1", "deeplink[0]", link);
    }

    private static String child(String owner, String name) {
        // The child's uniqueid, taken from the first row of the reply, is what the shares refer
        // to.
        return post("cmd", "28", "userid", owner, "count", "1", "id[0]", "1", "name[0]", name, "gender[0]", "1",
                "birthdate[0]", "2020-03-01").getAsJsonArray("rows").get(0).getAsJsonObject().get("uniqueid").getAsString();
    }

    private static void share(String child, String... emails) {
        // count gives the number of indexed entries. The ids start at 1.
        List<String> form = new ArrayList<>(Arrays.asList("cmd", "20", "count", String.valueOf(emails.length)));
        for (int i = 0; i < emails.length; i++) {
            form.addAll(Arrays.asList("id[" + i + "]", String.valueOf(i + 1), "uniqueid[" + i + "]", child, "email[" + i + "]", emails[i],
                    "status[" + i + "]", "1"));
        }
        post(form.toArray(new String[0]));
    }

    private List<String> serverLinks() {
        List<String> emails = new ArrayList<>();
        // The server state's "links" array holds one object per share, each with its email.
        for (JsonElement link : rule.state().getAsJsonArray("links")) emails.add(link.getAsJsonObject().get("email").getAsString());
        return emails;
    }

    private String mailedLink() {
        // The first "Open " in the outbox is followed by the link, running up to the next
        // whitespace.
        Matcher link = Pattern.compile("Open (\\S+)").matcher(rule.outbox());
        assertTrue(link.find());
        return link.group(1);
    }
}

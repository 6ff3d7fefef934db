package net.soltarel.littlefairy.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.ui.MainActivity;
import net.soltarel.littlefairy.ui.setup.SetupActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.comics.Session;

/**
 * The onboarding pages, account creation and login by password or emailed code, and the
 * password reset, run through OnboardingActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Sign-ups and code logins all use this address; the tests compare Session's login with it.
     */
    private static final String EMAIL = "anna@example.org";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void aDeviceThatPlaysTheAnimationsAndSounds() {
        // the pages animate on devices with more than 2500 MB
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3072 << 20 = 3,221,225,472 bytes (3072 MB), above the 2500 MB at which the pages
        // animate.
        memory.totalMem = 3072L << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Robolectric's MediaPlayer prepares only sources it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Each flag becomes a boolean extra set to true. The idle lets work posted during setup run
     * before the caller reads the pages.
     */
    private static OnboardingActivity launch(String... flags) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (String flag : flags) intent.putExtra(flag, true);
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The graph's fragment in front: the pager, then the done page. */
    private static Fragment pager(OnboardingActivity activity) {
        // The primary navigation fragment of the nav host is the graph's current destination.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The page in front: the pager's adapter resumes only that one. */
    private static Fragment page(OnboardingActivity activity) {
        for (Fragment page : pager(activity).getChildFragmentManager().getFragments()) {
            if (page.isResumed()) return page;
        }
        throw new AssertionError("no page in front");
    }

    private static void type(Fragment page, int id, String text) {
        ((TextView) page.requireView().findViewById(id)).setText(text);
    }

    /**
     * Idling runs what the click posted. Server replies can still be pending, so callers await
     * them.
     */
    private static void click(Fragment page, int id) {
        page.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Fragment page, int id) {
        return page.requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * peek only waits; getNextStartedActivity then removes the start, so a second call waits for a
     * new one.
     */
    private static Intent started(OnboardingActivity activity) {
        StubServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The mails in the outbox with the given subject, as their last words (a code or password). */
    private List<String> mailed(String subject) {
        List<String> words = new ArrayList<>();
        // Only the first body line counts, and it must end in ": " and a run of letters, digits or
        // underscores. A mail whose last word holds other characters is not returned.
        Matcher m = Pattern.compile("Subject: " + subject + "\n\n.*: (\\w+)\n").matcher(server.outbox());
        while (m.find()) words.add(m.group(1));
        return words;
    }

    private String lastCode() {
        // Null until a code is mailed. signUp awaits that.
        List<String> codes = mailed("Your access code");
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    private void fillCredentials(Fragment account, String password, String confirmation) {
        click(account, R.id.radioCredentials);
        type(account, R.id.account_email, EMAIL);
        type(account, R.id.account_pwd, password);
        type(account, R.id.account_pwd_confirm, confirmation);
    }

    /** Signs up with a password: a new account is not confirmed, so a code goes to its email. */
    private void signUp(Fragment account) {
        fillCredentials(account, "secret123", "secret123");
        click(account, R.id.next);
        // The code field appears only after the server's reply, so both conditions are awaited.
        StubServerRule.await(() -> lastCode() != null && shown(account, R.id.input_account_code));
    }

    /** Asks for a code by email, and waits for the code field. */
    private void getCode(Fragment account, String email, int codes) {
        click(account, R.id.radioCode);
        type(account, R.id.account_email, email);
        click(account, R.id.getCode);
        // codes is the total of code mails in the outbox, over every address, not the count for
        // this email.
        StubServerRule.await(() -> mailed("Your access code").size() == codes && shown(account, R.id.input_account_code));
    }

    private void submitCode(OnboardingActivity activity, String code) {
        type(page(activity), R.id.account_code, code);
        click(page(activity), R.id.next);
    }

    @Test
    public void theChildEnteredInThePagesIsSavedOnTheServerAndShownOnTheMainScreen() {
        OnboardingActivity activity = launch();
        assertTrue(page(activity) instanceof onboarding.OnboardingAccountFragment);
        LottieAnimationView animation = page(activity).requireView().findViewById(R.id.image);
        // With the memory set in @Before the page animates, so its composition has to load.
        StubServerRule.await(() -> animation.getComposition() != null);
        // jump skips the account page; the parent page comes next.
        click(page(activity), R.id.jump);
        type(page(activity), R.id.parent_firstname, "Anna");
        click(page(activity), R.id.next);
        type(page(activity), R.id.child_name, "Leo");
        click(page(activity), R.id.child_boy);
        click(page(activity), R.id.next);
        // the birth date comes from the calendar: today, as it opens
        click(page(activity), R.id.et_children_birthdate);
        DialogFragment picker = (DialogFragment) page(activity).getParentFragmentManager().findFragmentByTag("DATE_PICKER");
        // Confirms the calendar's preselected day.
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // The field reads day/month/year. The server stores year-month-day, as the assertion below
        // rebuilds it.
        String[] date = ((TextView) page(activity).requireView().findViewById(R.id.et_children_birthdate)).getText().toString().split("/");
        click(page(activity), R.id.next);

        assertTrue(pager(activity) instanceof OnboardingDoneFragment);
        assertTrue(Session.getInstance().isOnboardingComplete());
        assertEquals("Anna", Session.getInstance().getFirstname());
        // The clock advances 3 s so the done page can start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity saves the child after it starts, so the server state is awaited.
        StubServerRule.await(() -> server.state().toString().contains("Leo"));
        JsonObject child = server.state().getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals(date[2] + "-" + date[1] + "-" + date[0], child.get("birthdate").getAsString());
        // The boy button is saved as gender 1.
        assertEquals(1, child.get("gender").getAsInt());
        // String.valueOf turns a missing subtitle into "null" rather than throwing.
        StubServerRule.await(() -> "Leo".contentEquals(String.valueOf(mainActivity.getSupportActionBar().getSubtitle())));
    }

    @Test
    public void aPasswordAccountIsConfirmedByTheEmailedCodeThenLogsInWithThePassword() {
        OnboardingActivity activity = launch();
        signUp(page(activity));
        submitCode(activity, lastCode());
        assertEquals(SetupActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(EMAIL, Session.getInstance().getLogin());

        // An empty login is the logged-out state (see aWrongCodeIsRefused), so this launch shows
        // the account page again.
        Session.getInstance().setLogin("");
        OnboardingActivity again = launch();
        fillCredentials(page(again), "secret123", "secret123");
        click(page(again), R.id.next);
        assertEquals(SetupActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(EMAIL, Session.getInstance().getLogin());
        // The password login mailed nothing: the one code is the sign-up's.
        assertEquals(1, mailed("Your access code").size());
    }

    @Test
    public void theCodeTheServerMailedLogsTheUserIn() {
        OnboardingActivity activity = launch();
        // The spaces are dropped, since the login must equal EMAIL exactly.
        getCode(page(activity), " " + EMAIL + " ", 1);
        submitCode(activity, lastCode());
        assertEquals(SetupActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals(EMAIL, Session.getInstance().getLogin());
    }

    @Test
    public void aForgottenPasswordIsMailedOnceAndLogsTheUserIn() {
        OnboardingActivity first = launch();
        getCode(page(first), EMAIL, 1);
        submitCode(first, lastCode());
        // This consumes the first start and makes sure the account exists before the password is
        // asked for.
        started(first);

        OnboardingActivity activity = launch();
        Fragment account = page(activity);
        // the link comes back as the user turns from the code to the password
        click(account, R.id.radioCode);
        fillCredentials(account, "", "");
        assertTrue(shown(account, R.id.retrieve_password));
        click(account, R.id.retrieve_password);
        StubServerRule.await(() -> mailed("Your new password").size() == 1);
        assertEquals(activity.getString(R.string.onboarding_account_help_forgotpwd),
                ((TextView) account.requireView().findViewById(R.id.account_method_help)).getText().toString());
        // once only
        click(account, R.id.retrieve_password);
        assertEquals(activity.getString(R.string.onboarding_account_credentials_forgotmax_error), ShadowToast.getTextOfLatestToast());

        String password = mailed("Your new password").get(0);
        fillCredentials(account, password, password);
        click(account, R.id.next);
        assertEquals(SetupActivity.class.getName(), started(activity).getComponent().getClassName());
        // Logging in with the mailed password sends no further mail.
        assertEquals(1, mailed("Your new password").size());
    }

    /** The screen turns once the account page was skipped: the pages stay where the user left them. */
    @Test
    public void turningTheScreenKeepsThePageInFront() {
        ActivityController<OnboardingActivity> screen = Robolectric.buildActivity(OnboardingActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(page(screen.get()), R.id.jump);
        assertTrue(page(screen.get()) instanceof onboarding.ParentFragment);
        // recreate destroys and rebuilds the activity as a configuration change does. The idle
        // lets the restored pager settle.
        OnboardingActivity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(turned) instanceof onboarding.ParentFragment);
    }

    private List<String> pages(OnboardingActivity activity) {
        ViewPager2 viewPager = pager(activity).requireView().findViewById(R.id.viewPager);
        onboarding.OnboardingPagerAdapter adapter = (onboarding.OnboardingPagerAdapter) viewPager.getAdapter();
        List<String> pages = new ArrayList<>();
        // createFragment makes a new, unattached fragment per index, only to read its class.
        for (int i = 0; i < adapter.getItemCount(); i++) pages.add(adapter.createFragment(i).getClass().getSimpleName());
        return pages;
    }

    @Test
    public void theFlagsAndTheSessionPickThePages() {
        assertEquals(Arrays.asList("OnboardingAccountFragment", "ParentFragment", "ChildFragment", "BirthdateFragment"), pages(launch()));
        // child_only comes after account_only, and follower or invite after child_only: the later wins
        assertEquals(Arrays.asList("ChildFragment", "BirthdateFragment"), pages(launch("Onboarding_account_only", "Onboarding_child_only")));
        assertEquals(Arrays.asList("OnboardingAccountFragment"), pages(launch("Onboarding_child_only", "Onboarding_invite")));
        assertEquals(Arrays.asList("OnboardingAccountFragment"), pages(launch("Onboarding_follower")));
        // without those three the session decides the account and parent pages
        Session.getInstance().setOnboardingComplete(true);
        // The session value carries into later launches, so it is set only after the flag cases.
        assertEquals(Arrays.asList("ParentFragment"), pages(launch("Onboarding_account", "Onboarding_account_only")));
    }

    @Test
    public void thePasswordNeedsEightCharactersAndTheSameConfirmation() {
        OnboardingActivity activity = launch();
        Fragment account = page(activity);
        TextInputLayout password = account.requireView().findViewById(R.id.input_account_password);
        TextInputLayout confirmation = account.requireView().findViewById(R.id.input_account_password_confirm);

        fillCredentials(account, "", "");
        click(account, R.id.next);
        assertEquals(String.format(activity.getString(R.string.error_input_required), activity.getString(R.string.password)), password.getError());
        fillCredentials(account, "secret1", "secret1");
        click(account, R.id.next);
        // Seven characters fail the minimum of 8. The next case passes with exactly 8.
        assertEquals(String.format(activity.getString(R.string.error_input_minlength), activity.getString(R.string.password), 8), password.getError());
        fillCredentials(account, "secret12", "secret21");
        click(account, R.id.next);
        // Once the length passes, the password error is cleared and the mismatch shows on the
        // confirmation field.
        assertNull(password.getError());
        assertEquals(activity.getString(R.string.error_passwords_differ), confirmation.getError());
        fillCredentials(account, "secret12", "secret12");
        // The passwords match here, so only the email can fail.
        type(account, R.id.account_email, "anna@");
        click(account, R.id.next);
        assertEquals(activity.getString(R.string.error_email_format), ((TextView) account.requireView().findViewById(R.id.account_email)).getError());
        // nothing reached the server
        assertFalse(server.state().toString().contains("anna"));
    }

    @Test
    public void anEmailGetsAtMostTwoCodesTheSignUpsOneIncluded() {
        OnboardingActivity activity = launch();
        Fragment account = page(activity);
        signUp(account);
        // "code not received": the second code
        click(account, R.id.getcode_noemail);
        // The second code for this email. The sign-up's code was the first.
        click(account, R.id.getCode);
        StubServerRule.await(() -> mailed("Your access code").size() == 2 && shown(account, R.id.getcode_noemail));
        click(account, R.id.getcode_noemail);
        // A third request for the same email is refused with a toast.
        StubServerRule.await(() -> activity.getString(R.string.onboarding_account_code_max_error).equals(ShadowToast.getTextOfLatestToast()));
        // Without the reset, the next await would see the earlier toast and pass at once.
        ShadowToast.reset();
        // The code-login path shares the same limit.
        click(account, R.id.radioCode);
        click(account, R.id.getCode);
        StubServerRule.await(() -> activity.getString(R.string.onboarding_account_code_max_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, mailed("Your access code").size());
        // another email starts again
        getCode(account, "leo@example.org", 3);
    }

    @Test
    public void aWrongCodeIsRefused() {
        OnboardingActivity activity = launch();
        getCode(page(activity), EMAIL, 1);
        // Any code other than the mailed one, so it can never match by chance.
        submitCode(activity, lastCode().equals("000000") ? "000001" : "000000");
        StubServerRule.await(() -> activity.getString(R.string.onboarding_account_code_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(page(activity), R.id.validateCodeBox));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The login stays empty, as before any login.
        assertEquals("", Session.getInstance().getLogin());
    }
}

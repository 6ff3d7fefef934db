/*
 * Drives the timeline end to end through MainActivity. seedChild posts a child and its events to
 * the server rule, and showTimeline starts the app so it syncs them in. The helpers then read rows
 * by their adapter view type, tap them through the list's touch dispatch, and work the detail
 * sheets found by fragment tag. Edits are awaited both on screen and in the server's event list
 * (cmd 49), so a change counts only once it has been pushed. The activity is set by showTimeline
 * and again after a recreate, and childUid is set by seedChild for later posts to the same child.
 */
package net.soltarel.littlefairy.ui;

import static net.soltarel.littlefairy.StubServerRule.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ads.RewardedAds;
import app.managers.UIManager;
import app.util.AppUtils;

/**
 * The child's timeline through MainActivity and its fragments, synced with the stand-in server:
 * the server holds the device's account and the child, born 2020-01-15, so that its five visits
 * (of 6, 12, 24, 36 and 60 months) come as health rows whatever the day the tests run.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    private MainActivity activity;
    private String childUid;

    /** Waits with the main looper's clock running, as the timeline shows its list after a delay. */
    static void await(BooleanSupplier condition) {
        // Each poll first moves the paused main looper on by 100 ms and only then checks the
        // condition, so a wait on true still lets posted work and short delays run.
        StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The server's events of the child, as another device would pull them (49). */
    private String serverEvents() {
        // Callers match JSON fragments in this text, such as a value in quotes, rather than
        // parsing it.
        return post("cmd", "49", "userid", "1").toString();
    }

    /** The server's child of the device's account, with the given events ("type|date|text|extra1"). */
    private void seedChild(String... events) {
        // Sets childUid, which every event row below points to through its uniqueid field.
        childUid = StubServerRule.deviceChild("Lia", 1, "2020-01-15");
        List<String> form = new ArrayList<>(Arrays.asList("cmd", "48", "count", String.valueOf(events.length)));
        for (int i = 0; i < events.length; i++) {
            // The -1 limit keeps trailing empty fields: "6|date|text|" splits into four parts with
            // an empty extra1, whereas a plain split would drop it and e[3] would throw.
            String[] e = events[i].split("\\|", -1);
            // Each event goes in with id and status 0 under its own index i, matching the count
            // sent above.
            form.addAll(Arrays.asList("id[" + i + "]", "0", "status[" + i + "]", "0", "uniqueid[" + i + "]", childUid, "type[" + i + "]", e[0],
                    "date[" + i + "]", e[1], "descri[" + i + "]", e[2], "extra1[" + i + "]", e[3]));
        }
        post(form.toArray(new String[0]));
    }

    /**
     * The seeding has to come before the app starts, since the events reach the device through the
     * sync run at startup.
     */
    private void openTimeline(String... events) {
        seedChild(events);
        showTimeline();
    }

    /** Starts the app, which syncs with the server, and opens the child's timeline. */
    private void showTimeline() {
        activity = StubServerRule.startMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_timeline));
        // The list appears only after a delay, hence the wait for it to be shown and not merely
        // present.
        await(() -> list() != null && list().isShown());
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        // list() is read again on each step, and a missing list gives an empty result, so callers
        // can poll this while the screen is still building.
        for (int i = 0; list() != null && i < list().getAdapter().getItemCount(); i++) types.add(list().getAdapter().getItemViewType(i));
        return types;
    }

    /** The first row of the type, scrolled into view; null while the list is loading. */
    private View row(int type) {
        // indexOf gives the first position of the type, or -1 when there is none, which leads to
        // null.
        int position = types().indexOf(type);
        if (position < 0 || !list().isShown()) return null;
        // A row off screen has no view holder, so the list is scrolled to it and the looper idled
        // to lay it out before the holder is looked up.
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        // A missing row reads as an empty string, so awaited equality checks fail and retry
        // instead of throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tap(View row) {
        // The row's left and top are within the list, so the centre is in the list's coordinates,
        // and the down and up events, 50 ms apart, reach the row through the list's own touch
        // handling.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> true);
    }

    /** The bottom sheet shown under the tag. */
    private View sheet(String tag) {
        // If no fragment has this tag the call throws, failing the test at the step that expected
        // the sheet.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private void click(String sheet, int button) {
        sheet(sheet).findViewById(button).performClick();
        await(() -> true);
    }

    /**
     * Uses the most recently shown dialog; callers wait afterwards for the deletion to reach the
     * list and the server.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void save() {
        activity.findViewById(R.id.btn_event_submit).performClick();
    }

    @Test
    public void theTimelineListsEventsNewestFirstUnderAMonthHeaderEachAndEndsWithTheBirth() {
        openTimeline("6|2020-03-01 10:00:00|First walk in the park|", "10|2021-01-25 09:00:00|9800|");

        // the server's visits of 60, 36, 24, 12 and 6 months; the weight shares its month with the 12 months visit
        assertEquals(Arrays.asList(1, 8, 1, 8, 1, 8, 1, 10, 8, 1, 8, 1, 6, 1, 2), types());
        // The first header is the newest month, that of the 60 months visit, shown as the child's
        // age then.
        assertEquals("5 years", text(row(1), R.id.date));
        assertEquals("Weight 9800 g", text(row(10), R.id.description));
        assertEquals("Orthodontic screening", text(row(8), R.id.text1));
        assertEquals("First walk in the park", text(row(6), R.id.description));
    }

    @Test
    public void manyNotesOnTheSameThreeDaysInAnyOrderAreAllShown() {
        String[] notes = new String[37];
        // i % 3 cycles the month through 3, 4 and 5, so the 37 notes fall on three days as 13, 12
        // and 12 (i = 0, 3, …, 36 give month 3).
        for (int i = 0; i < notes.length; i++) notes[i] = "6|2020-0" + (3 + i % 3) + "-01 10:00:00|Note " + i + "|";
        openTimeline(notes);
        // Counts only note rows (type 6), since headers and the server's visit rows are in the
        // list too.
        assertEquals(37, Collections.frequency(types(), 6));
    }

    @Test
    public void anAgeCountsAFullYearOfDaysAsAYearAndTenCalendarMonthsAsTenWhereClocksChange() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with daylight saving makes some days in these spans shorter or longer than 24
        // hours; the old default is restored in finally so later tests keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            assertEquals("1 year", AppUtils.formatAge(app, "2021-03-10", "2022-03-10"));
            assertEquals("2 years", AppUtils.formatAge(app, "2021-03-10", "2023-03-10"));
            // The short form counts whole calendar months, so the 13th of one month to the 13th
            // ten months on is 10 months even across a clock change.
            assertEquals("10 months", AppUtils.formatAgeShort(app, "2018-12-13", "2019-10-13"));
            // Under a month, the short form gives days.
            assertEquals("29 days", AppUtils.formatAgeShort(app, "2019-01-01", "2019-01-30"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTextNoteIsAddedEditedAndDeleted() {
        openTimeline();
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_add_text).performClick();
        // The date field filling in marks the new entry as loaded, so the text is set only after
        // that.
        await(() -> field(R.id.et_event_date) != null && field(R.id.et_event_date).length() > 0);
        field(R.id.et_event_text).setText("First smile");
        save();
        // Waits for both the row and the server's list, so the add counts only once it has synced.
        await(() -> text(row(6), R.id.description).equals("First smile") && serverEvents().contains("First smile"));

        tap(row(6));
        // Opens the edit screen from the text detail sheet found by its fragment tag.
        click("TimelineTextDetailDialogFragment", R.id.edit);
        await(() -> field(R.id.et_event_text) != null && field(R.id.et_event_text).length() > 0);
        assertEquals("First smile", field(R.id.et_event_text).getText().toString());
        field(R.id.et_event_text).setText("First laugh");
        save();
        await(() -> text(row(6), R.id.description).equals("First laugh") && serverEvents().contains("First laugh"));

        tap(row(6));
        click("TimelineTextDetailDialogFragment", R.id.delete);
        confirm();
        // No "First" left on the server covers both the original and the edited text.
        await(() -> list().isShown() && !types().contains(6) && !serverEvents().contains("First"));
    }

    @Test
    public void weightAndHeightEntriesAreEditedAndDeleted() {
        openTimeline("10|2021-01-25 09:00:00|9800|after the flu", "9|2021-02-01 09:00:00|78|");
        // Type 9 rows are heights and type 10 rows weights, each shown with its unit.
        assertEquals("Height 78 cm", text(row(9), R.id.description));

        tap(row(10));
        click("TimelineWeightDetailDialogFragment", R.id.edit);
        await(() -> field(R.id.et_event_weight) != null && field(R.id.et_event_weight).length() > 0);
        // The fourth seeded field, extra1, comes back as the entry's note text.
        assertEquals("after the flu", field(R.id.et_event_text).getText().toString());
        field(R.id.et_event_weight).setText("9900");
        save();
        // The quotes make the server check match the stored value itself, not any longer text that
        // contains it.
        await(() -> text(row(10), R.id.description).equals("Weight 9900 g") && serverEvents().contains("\"9900\""));

        tap(row(9));
        click("TimelineHightDetailDialogFragment", R.id.edit);
        await(() -> field(R.id.et_event_height) != null && field(R.id.et_event_height).length() > 0);
        field(R.id.et_event_height).setText("79");
        save();
        await(() -> text(row(9), R.id.description).equals("Height 79 cm") && serverEvents().contains("\"79\""));

        tap(row(10));
        click("TimelineWeightDetailDialogFragment", R.id.delete);
        confirm();
        // Only the weight must be gone; the height row stays.
        await(() -> list().isShown() && !types().contains(10) && !serverEvents().contains("9900"));
    }

    @Test
    public void aRowOfATypeThisVersionDoesNotKnowIsLeftEmpty() {
        openTimeline("11|2021-01-25 09:00:00|from a newer version|");
        // A type outside the known ones still gets a row view, so the list does not fail on it.
        assertNotNull(row(11));
    }

    @Test
    public void aDetailSheetClosesWithTheTimelineWhenTheMainScreenIsMadeAgain() {
        openTimeline("10|2021-01-25 09:00:00|9800|");
        tap(row(10));
        // recreate replaces the activity and leaves the field pointing at the old one, so the
        // resumed instance is taken from the lifecycle registry.
        activity.recreate();
        await(() -> true);
        activity = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        // No fragments at all means the detail sheet went away together with the timeline and was
        // not restored.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** Taps the date of the entry screen just opened, before its entry has loaded, then waits for the entry. */
    private void tapDateAtOnce() {
        // Runs the pending fragment transaction at once, so the date field exists and can be
        // clicked before the entry has finished loading.
        activity.getSupportFragmentManager().executePendingTransactions();
        field(R.id.et_event_date).performClick();
        await(() -> field(R.id.et_event_date).length() > 0);
    }

    @Test
    public void aDateTappedBeforeTheEntryHasLoadedIsIgnored() {
        // The test has no assert: it passes when none of the three early taps, on the weight,
        // height and new voice note screens, throws.
        openTimeline("10|2021-01-25 09:00:00|9800|", "9|2021-02-01 09:00:00|78|");
        tap(row(10));
        sheet("TimelineWeightDetailDialogFragment").findViewById(R.id.edit).performClick();
        tapDateAtOnce();
        // Back returns to the timeline so that the next row can be tapped.
        activity.onBackPressed();
        await(() -> list() != null && list().isShown());
        tap(row(9));
        sheet("TimelineHightDetailDialogFragment").findViewById(R.id.edit).performClick();
        tapDateAtOnce();
        activity.onBackPressed();
        await(() -> list() != null && list().isShown());
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_add_note).performClick();
        tapDateAtOnce();
    }

    /**
     * SystemClock whose sleep holds its thread as on a device, so that the recording timer ticks once a
     * second and does not run out while the recording is still starting; the rest stays Robolectric's.
     */
    @Implements(SystemClock.class)
    public static class ShadowDeviceSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                // Holds the calling thread for real instead of only moving Robolectric's clock.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }

        @Resetter
        public static void reset() {
            // Lets Robolectric reset its clock state between tests, as it does for the parent
            // shadow.
            ShadowPausedSystemClock.reset();
        }
    }

    @Test
    @Config(shadows = ShadowDeviceSleep.class)
    public void aRecordingThatCannotBePlayedLeavesThePlayButton() {
        // Recording needs the microphone permission granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openTimeline();
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_add_note).performClick();
        await(() -> activity.findViewById(R.id.recordStart) != null && field(R.id.et_event_date).length() > 0);
        activity.findViewById(R.id.recordStart).performClick();
        activity.findViewById(R.id.recordStop).performClick();
        await(() -> activity.findViewById(R.id.recordPlay).isShown());
        // the recording is gone from the folder, and the player has no media to play
        for (File file : UIManager.getInstance().getVoiceNotesFolder().listFiles()) file.delete();
        // Play with nothing to play must leave the play button in place.
        activity.findViewById(R.id.recordPlay).performClick();
        await(() -> true);
        assertTrue(activity.findViewById(R.id.recordPlay).isShown());
    }

    @Test
    @Config(shadows = ShadowDeviceSleep.class)
    public void aVoiceNoteIsRecordedPlayedSavedAndDeletedWithItsFile() throws IOException, InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports a duration of 1000 ms and no preparation delay, so playback
        // ends after about ten 100 ms polls.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        openTimeline();
        File folder = UIManager.getInstance().getVoiceNotesFolder();
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_add_note).performClick();
        // the new note's date shows once its event is loaded
        await(() -> activity.findViewById(R.id.recordStart) != null && field(R.id.et_event_date).length() > 0);
        // A first note with no purchases shows 3 notes left, the free ones.
        assertEquals("3", ((TextView) activity.findViewById(R.id.voiceNoteNumber)).getText().toString());
        // Saving stays hidden until there is a recording.
        assertFalse(activity.findViewById(R.id.btn_event_submit).isShown());

        activity.findViewById(R.id.recordStart).performClick();
        assertTrue(activity.findViewById(R.id.recordStop).isShown());
        // Starting the recording has already made exactly one file in the voice notes folder.
        File[] recorded = folder.listFiles();
        assertEquals(1, recorded.length);
        // Seven bytes written over it let the saved copy's length below show that the copy carries
        // this file's content.
        Files.write(recorded[0].toPath(), new byte[] {35, 33, 65, 77, 82, 10, 60});
        activity.findViewById(R.id.recordStop).performClick();
        await(() -> activity.findViewById(R.id.recordPlay).isShown());
        activity.findViewById(R.id.recordPlay).performClick();
        // The equalizer shows while playing, and the play button comes back once the 1000 ms runs
        // out.
        assertTrue(activity.findViewById(R.id.equalizer_view).isShown());
        await(() -> activity.findViewById(R.id.recordPlay).isShown());

        ((TextView) activity.findViewById(R.id.et_event_title)).setText("Lia sings");
        activity.findViewById(R.id.btn_event_submit).performClick();
        // Captures the uid of the type 7 event in the server's JSON; the matcher is reset with
        // fresh text on each poll.
        Matcher uid = Pattern.compile("\"eventuid\":\"(\\w+)\",\"type\":7").matcher("");
        // Saving moves the recording: the copy is named after the event uid, and the first file is
        // gone.
        await(() -> uid.reset(serverEvents()).find() && new File(folder, uid.group(1) + ".3gp").exists() && !recorded[0].exists());
        File copy = new File(folder, uid.group(1) + ".3gp");
        assertEquals(7, copy.length());
        await(() -> text(row(7), R.id.description).equals("Lia sings"));

        tap(row(7));
        View sheet = sheet("TimelineVoiceDetailDialogFragment");
        sheet.findViewById(R.id.play).performClick();
        assertTrue(sheet.findViewById(R.id.equalizer_view).isShown());
        // Playback from the detail sheet ends the same way, with its play button back.
        await(() -> sheet.findViewById(R.id.play).isShown());
        click("TimelineVoiceDetailDialogFragment", R.id.edit);
        await(() -> activity.findViewById(R.id.et_event_title) != null && activity.findViewById(R.id.recordPlay).isShown());
        ((TextView) activity.findViewById(R.id.et_event_title)).setText("Lia sings again");
        activity.findViewById(R.id.btn_event_submit).performClick();
        await(() -> text(row(7), R.id.description).equals("Lia sings again") && serverEvents().contains("Lia sings again"));
        // Editing only the title keeps the recording file.
        assertTrue(copy.exists());

        // a later rename on another phone wins over this device's next edit, and the note kept here is not fetched again
        long written = copy.lastModified();
        // Over a second passes, so the rename posted next is later than the edit just saved.
        Thread.sleep(1100);
        // Posts the rename as another device would, for the same event uid and child.
        post("cmd", "48", "count", "1", "id[0]", "0", "eventuid[0]", uid.group(1), "uniqueid[0]", childUid, "status[0]", "1",
                "type[0]", "7", "date[0]", "2025-01-01 10:00:00", "descri[0]", "Lia sings on the phone", "extra1[0]", "");
        tap(row(7));
        click("TimelineVoiceDetailDialogFragment", R.id.edit);
        await(() -> activity.findViewById(R.id.et_event_title) != null && activity.findViewById(R.id.recordPlay).isShown());
        // Submitting unchanged must not overwrite the server's newer title.
        activity.findViewById(R.id.btn_event_submit).performClick();
        await(() -> text(row(7), R.id.description).equals("Lia sings on the phone"));
        // Half a second more gives any rewrite of the file time to show in its modified time,
        // which must stay the same.
        Thread.sleep(500);
        assertEquals(written, copy.lastModified());

        tap(row(7));
        click("TimelineVoiceDetailDialogFragment", R.id.delete);
        confirm();
        // Deleting the note also removes its file.
        await(() -> list().isShown() && !types().contains(7) && !copy.exists() && !serverEvents().contains("Lia sings"));
    }

    @Test
    public void atTheVoiceNoteQuotaOnlyTheRewardedAdIsOfferedAndOnlyAWatchedAdGrantsANote() {
        // 3 free and 1 rewarded, less the 4 notes stored: a purchase posted with no store to check it adds none
        seedChild("7|2025-01-01 10:00:00|one|", "7|2025-02-01 10:00:00|two|", "7|2025-03-01 10:00:00|three|", "7|2025-04-01 10:00:00|four|");
        // Posts two purchases for the account, both with status 0: one rewarded note and one pack
        // of notes.
        post("cmd", "52", "userid", "1", "count", "2", "id[0]", "1", "productid[0]", "RewardedAudioNote", "status[0]", "0",
                "id[1]", "2", "productid[1]", "VoiceNotes10", "status[1]", "0");
        showTimeline();
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_add_note).performClick();
        await(() -> activity.findViewById(R.id.getNewVoiceNote) != null && activity.findViewById(R.id.getNewVoiceNote).isShown());
        // 0 left: 3 free plus 1 rewarded, minus 4 stored.
        assertEquals("0", ((TextView) activity.findViewById(R.id.voiceNoteNumber)).getText().toString());
        assertFalse(activity.findViewById(R.id.voiceNote).isShown());

        activity.findViewById(R.id.btn_rewarded_ads).performClick();
        await(() -> true);
        // With no ad completed, the press only shows a dialog and the count stays 0.
        assertEquals(activity.getString(R.string.rewarded_ad_none), StubServerRule.dialogMessage());
        assertEquals("0", ((TextView) activity.findViewById(R.id.voiceNoteNumber)).getText().toString());
        assertFalse(activity.findViewById(R.id.voiceNote).isShown());

        // an ad watched to its end grants one rewarded note, kept on the server (52)
        RewardedAds.getInstance().completeNextAd();
        activity.findViewById(R.id.btn_rewarded_ads).performClick();
        // The account query (cmd 2) shows the server's rewarded count up from the one posted to 2.
        await(() -> activity.findViewById(R.id.voiceNote).isShown() && post("cmd", "2", "uniqueid", LFApplication.getAndroidId(), "email", "").toString().contains("\"rewarded\":2"));
        // 3 free plus 2 rewarded, minus 4 stored, leaves 1.
        assertEquals("1", ((TextView) activity.findViewById(R.id.voiceNoteNumber)).getText().toString());
        assertTrue(activity.findViewById(R.id.recordStart).isShown());
    }

    @Test
    public void pictureToothAndBirthRowsOpenTheDateEditTheToothAndTheChildProfile() {
        seedChild();
        // Posts a main picture (cmd 58) for the child, which gives a type 3 row.
        post("cmd", "58", "count", "1", "id[0]", "0", "type[0]", "1", "main[0]", "1", "path[0]", "lia.jpg", "status[0]", "1",
                "date[0]", "2025-06-01 10:00:00", "base64[0]", "AAAA", "uniqueid[0]", childUid);
        // Posts two teeth (cmd 27); only the second has a lost date and money 2, which the type 5
        // row shows with the currency.
        post("cmd", "27", "count", "2", "id[0]", "1", "status[0]", "1", "toothid[0]", "1", "erupted[0]", "2024-09-01", "money[0]", "0",
                "uniqueid[0]", childUid, "id[1]", "2", "status[1]", "1", "toothid[1]", "2", "erupted[1]", "2024-10-01", "lost[1]", "2026-11-02",
                "money[1]", "2", "uniqueid[1]", childUid);
        showTimeline();
        assertTrue(types().containsAll(Arrays.asList(3, 4, 5)));
        assertEquals("2" + activity.getString(R.string.currency), text(row(5), R.id.text1));

        tap(row(3));
        MaterialDatePicker<?> picker = (MaterialDatePicker<?>) activity.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        // The picker opens on the picture's date, held as the picker's midnight UTC selection in
        // milliseconds.
        assertEquals(1748736000000L, picker.getSelection());
        // Switches the picker to text input so that the date can be typed.
        picker.requireDialog().findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        await(() -> true);
        TextInputLayout input = picker.requireDialog().findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date);
        input.getEditText().setText("06/15/2025");
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // Waits for the row to show the new date and for the server's picture list (cmd 60) to
        // hold it.
        await(() -> text(row(3), R.id.date).equals(AppUtils.formatDate("2025-06-15", activity.getString(R.string.date_format)))
                && post("cmd", "60", "userid", "1").toString().contains("\"date\":\"2025-06-15"));
        tap(row(4));
        // The tooth row puts the tooth detail in the container in place of the timeline; back
        // returns to the list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ToothDetailFragment);
        activity.onBackPressed();
        await(() -> list() != null && list().isShown());
        // The birth row opens the child profile.
        tap(row(2));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChildFragment);
    }

    @Test
    public void aVisitRowBooksACallBackAndOpensItsProfessional() throws IOException {
        openTimeline();
        View visit = row(8);
        // A visit not yet booked shows its call back action.
        assertTrue(visit.findViewById(R.id.action1).isShown());
        visit.findViewById(R.id.action1).performClick();
        await(() -> true);
        EditText phone = sheet("TimelineCallmeDialogFragment").findViewById(R.id.callme_phone);
        TextView age = sheet("TimelineCallmeDialogFragment").findViewById(R.id.callme_childage);
        assertTrue(age.getText().toString().contains("years"));
        phone.setText("12");
        click("TimelineCallmeDialogFragment", R.id.btn_submit);
        // A number that is too short sets an error on the field and sends no mail.
        assertNotNull(phone.getError());
        assertEquals("", rule.outbox());

        phone.setText("+39 333 1234567");
        // With the server out of reach the sheet stays and says the request did not go.
        String server = System.getProperty("littlefairy.server");
        System.setProperty("littlefairy.server", "http://127.0.0.1:9");
        click("TimelineCallmeDialogFragment", R.id.btn_submit);
        System.setProperty("littlefairy.server", server);
        // The failure shows a generic error toast and leaves the sheet open for another try.
        assertEquals(activity.getString(R.string.onboarding_account_generic_error), ShadowToast.getTextOfLatestToast());
        click("TimelineCallmeDialogFragment", R.id.btn_submit);
        // Once booked, the action is hidden on the visit row and the sheet is closed.
        await(() -> row(8) != null && !row(8).findViewById(R.id.action1).isShown());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TimelineCallmeDialogFragment"));
        String mail = rule.outbox();
        // The mail names the number, the visit title and the age shown on the sheet.
        assertTrue(mail, mail.contains("Please call +39 333 1234567 about \"Orthodontic screening\"") && mail.contains("aged " + age.getText() + "."));

        // The second action starts a map intent whose query holds the professional's name.
        row(8).findViewById(R.id.action2).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo", map.getData().getScheme());
        assertTrue(map.getData().getQuery().contains("Paolo Riva"));
    }
}

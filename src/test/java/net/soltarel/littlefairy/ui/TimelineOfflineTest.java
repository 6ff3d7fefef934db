/*
 * Runs the main screen with a child set only on UIManager and saves one text note through
 * CloudSyncManager. It then opens the timeline and checks its rows by view type, and checks the
 * reply to adding a voice note. The rule here is built with false. The expected rows hold none of
 * the visit rows that the server's child brings in TimelineTest.
 */
package net.soltarel.littlefairy.ui;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicBoolean;

import app.api.CloudSyncManager;
import app.comics.Session;
import app.managers.UIManager;

@RunWith(RobolectricTestRunner.class)
public class TimelineOfflineTest {

    @Rule
    public StubServerRule rule = new StubServerRule(false);

    @Test
    public void withTheServerDownTheTimelineShowsTheLocalRowsAndVoiceNotesAreNotAllowed() {
        // a child entered in the onboarding, saved on the device at the start
        Session.getInstance().setOnboardingComplete(true);
        UIManager ui = UIManager.getInstance();
        ui.currentChild = Child.getInstance("Lia", Child.GenderType.values()[1]);
        ui.currentChild.birthDate = "2024-01-15";
        ui.hasPendingSync = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the rule reports that a sync has begun and the UI manager hands back a
        // child, so the note saved below attaches to that child.
        TimelineTest.await(() -> StubServerRule.syncStarted() && ui.getCurrentChild() != null);
        Event note = new Event(6);
        note.date = "2025-02-01 10:00:00";
        note.text = "Written offline";
        AtomicBoolean saved = new AtomicBoolean();
        // The callback gets the save's outcome, and the wait below goes on only once it reports
        // true.
        CloudSyncManager.getInstance().vkUpdateChildEvent(ui.getCurrentChild(), note, saved::set);
        TimelineTest.await(saved::get);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_timeline));
        TimelineTest.await(() -> activity.findViewById(R.id.list) != null && activity.findViewById(R.id.list).isShown());
        RecyclerView list = activity.findViewById(R.id.list);
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.append(list.getAdapter().getItemViewType(i)).append(' ');
        // The expected rows are a month header (1), the note (6), another month header and the
        // birth row (2), with no visit rows between them.
        assertEquals("1 6 1 2 ", types.toString());

        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_add_note).performClick();
        // Each check of the condition idles the main looper for 100 ms, so a wait on true lets the
        // tap's posted work run before the dialog is read.
        TimelineTest.await(() -> true);
        assertEquals(activity.getString(R.string.voice_notes_not_allowed), StubServerRule.dialogMessage());
    }
}

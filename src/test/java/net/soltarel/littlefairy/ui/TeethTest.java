/*
 * Robolectric tests of tooth features reached from the main screen: tooth detail and share,
 * recording or clearing an eruption or a loss, quick dates, and the erupted and lost lists. start
 * seeds the device's child and its tooth rows through post, then waits until the home has loaded.
 * server and lostOn read tooth rows back from the rule's state JSON, so the tests can compare the
 * UI with what was stored. top, view, text, awaitTop and awaitDetail locate the fragment in
 * R.id.container and wait for it, while touch, pick, quickDate and share drive widgets the way a
 * user would.
 */
package net.soltarel.littlefairy.ui;

import static net.soltarel.littlefairy.StubServerRule.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonElement;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Tooth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.LocalDate;
import java.util.List;
import java.util.Vector;

import app.managers.UIManager;

/**
 * The teeth: tooth detail and share, recording an eruption or a loss, the quick dates and the
 * lists of erupted and lost teeth, from the main screen, synced with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TeethTest {

    /**
     * Applied by JUnit around each test method, giving every test its own server state.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Set by start and read by every helper, so start must run first in each test.
     */
    private MainActivity activity;

    /**
     * The server holds this device's account, its girl Mia, 7 years old, and her teeth, each
     * "toothid,erupted,lost,money"; the main screen starts once the setup is done.
     */
    private void start(String... teeth) {
        // deviceChild returns the child's unique id, which ties each tooth row to this child.
        String child = StubServerRule.deviceChild("Mia", 2, LocalDate.now().minusYears(7).toString());
        for (String tooth : teeth) {
            // The limit -1 keeps trailing empty fields, so "6,date,," splits into four parts with
            // an empty lost date and empty money; without it, t[2] and t[3] would be out of range.
            String[] t = tooth.split(",", -1);
            // Each tooth is posted as its own one-row batch, and empty fields are sent as empty
            // strings.
            post("cmd", "27", "count", "1", "id[0]", "0", "uniqueid[0]", child, "toothid[0]", t[0], "erupted[0]", t[1],
                    "lost[0]", t[2], "eruptedtxt[0]", "", "losttxt[0]", "", "money[0]", t[3], "status[0]", "1", "datemod[0]", "");
        }
        activity = StubServerRule.startMain();
        StubServerRule.await(() -> ((ViewGroup) activity.findViewById(R.id.tips)).getChildCount() > 0);
    }

    /** The server's copy of the tooth, or null. */
    private String server(int toothId, String key) {
        // Returns the field of the first row with a matching toothid, so null means the tooth has
        // no row, while "" means a row with an empty value.
        for (JsonElement row : stub.state().getAsJsonArray("teeth")) {
            if (row.getAsJsonObject().get("toothid").getAsInt() == toothId) return row.getAsJsonObject().get(key).getAsString();
        }
        return null;
    }

    /**
     * Finds which tooth was marked lost on a given day, for quick dates whose tooth id is not
     * known in advance.
     */
    private Integer lostOn(String date) {
        for (JsonElement row : stub.state().getAsJsonArray("teeth")) {
            if (row.getAsJsonObject().get("lost").getAsString().equals(date)) return row.getAsJsonObject().get("toothid").getAsInt();
        }
        return null;
    }

    private Fragment top() {
        // The fragment currently in the main container, which changes as the user navigates.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends View> T view(int id) {
        // requireView throws if the fragment has no view yet, so callers first wait with awaitTop.
        return top().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void awaitTop(Class<?> type) {
        // Fragment transactions run asynchronously, so this waits for both the right type and a
        // created view.
        StubServerRule.await(() -> type.isInstance(top()) && top().getView() != null);
    }

    private void awaitDetail(String name) {
        awaitTop(ToothDetailFragment.class);
        // The name check makes sure the detail shows the intended tooth; teeth 1 and 6 are both
        // named "Central incisor".
        StubServerRule.await(() -> text(R.id.tv_tooth).equals(name));
    }

    private static void touch(View view, float x, float y) {
        // A down and an up event at the same point, 50 ms apart, form a tap for views that react
        // to touches rather than to performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private List<String> rows() {
        RecyclerView list = view(R.id.list);
        List<String> names = new Vector<>();
        // Only the rows currently laid out are read, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        return names;
    }

    /** Types the date (MM/dd/yyyy) in the open date picker's text field and confirms it. */
    private void pick(String date) {
        // The picker is shown under the tag DATE_PICKER, so the test waits until that fragment
        // exists.
        StubServerRule.await(() -> activity.getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null);
        View picker = ((MaterialDatePicker<?>) activity.getSupportFragmentManager().findFragmentByTag("DATE_PICKER")).requireView();
        // The header toggle switches the picker from its calendar to text entry.
        picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
        StubServerRule.await(() -> true);
        EditText field = ((com.google.android.material.textfield.TextInputLayout) picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date)).getEditText();
        field.setText(date);
        // Confirming the picker passes the typed date back to the form.
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        StubServerRule.await(() -> true);
    }

    /** The three quick dates of the first tooth the teeth status names next. */
    private void quickDate(int which) {
        ((ViewGroup) activity.findViewById(R.id.tips)).getChildAt(0).performClick();
        // Tapping the first tip card opens the dialog fragment that offers the quick dates.
        StubServerRule.await(() -> activity.getSupportFragmentManager().findFragmentByTag("InfoDetailDialogFragment") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoDetailDialogFragment")).requireView()
                .findViewById(R.id.buttonReal).performClick();
        StubServerRule.await(() -> true);
        // The quick dates appear in an AlertDialog list: 0 is today, 1 a picked date, and 2 none.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(which), which, which);
    }

    /** Opens the list of lost teeth, which holds one, and taps its row: that tooth's detail. */
    private void openTheLostTooth(String name) {
        // The lost-teeth list opens as a fragment in the main container.
        activity.findViewById(R.id.btn_lost_list).performClick();
        awaitTop(TeethListFragment.class);
        // The list fills asynchronously, so the test waits for the single expected row.
        StubServerRule.await(() -> rows().size() == 1);
        RecyclerView list = view(R.id.list);
        // The row is opened by a tap 10 pixels inside its top edge, using the list's touch
        // handling.
        touch(list, 10, list.getChildAt(0).getTop() + 10);
        awaitDetail(name);
    }

    /** From the tooth's detail: the record the button opens, its date cleared with the field's icon, saved. */
    private void clearDate(int button, String tooth) {
        view(button).performClick();
        awaitTop(ToothFragment.class);
        EditText date = view(R.id.et_tooth_date);
        // Touching one pixel in from the field's right edge hits its end icon, which clears the
        // date.
        touch(date, date.getWidth() - 1, 5);
        view(R.id.btn_children_submit).performClick();
        awaitDetail(tooth);
    }

    /** The detail's Share item, opened as the user opens it: the text sent to the first app it lists, which is Chat. */
    private String share() {
        MenuItem share = StubServerRule.menuItem(activity, R.id.action_share);
        // The Share item must be visible for this tooth before it is used.
        assertTrue(share.isVisible());
        // Performing the action fills its submenu with the apps that accept shared text.
        assertTrue(((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_share, 0));
        assertEquals("Chat", share.getSubMenu().getItem(0).getTitle().toString());
        // The submenu item with id 0 is the first app listed, Chat.
        share.getSubMenu().performIdentifierAction(0, 0);
        // The started intent is read from the application's shadow.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.example.chat.Share", sent.getComponent().getClassName());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theTeethMapOpensTheToothDetailWhichSharesAnEruptedOrALostToothWithTheDevicesShareApps() throws Exception {
        // the device has an app that takes text to send
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Share");
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.addActivityIfNotPresent(chat).nonLocalizedLabel = "Chat";
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        device.addIntentFilterForActivity(chat, send);

        // Tooth 6 is only erupted, while tooth 7 is erupted and lost with 1 as money.
        start("6,2020-09-01,,", "7,2020-10-01,2026-11-02,1");
        activity.findViewById(R.id.teeth_upper).findViewWithTag(6).performClick();
        awaitDetail("Central incisor");
        // Tooth 6 sits at the upper right.
        assertEquals("upper right", text(R.id.tv_tooth_position));
        assertEquals(View.VISIBLE, view(R.id.action_erupted).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.action_not_lost).getVisibility());
        // The shared text ends with the app's deep link on a new line.
        String link = UIManager.getInstance().getShareDeepLink();
        assertEquals("Mia has a new tooth: Central incisor\n" + link, share());

        activity.onBackPressed();
        activity.findViewById(R.id.teeth_upper).findViewWithTag(7).performClick();
        awaitDetail("Lateral incisor");
        assertEquals("Mia lost a tooth: Lateral incisor\n" + link, share());

        activity.onBackPressed();
        activity.findViewById(R.id.teeth_upper).findViewWithTag(1).performClick();
        awaitDetail("Central incisor");
        // Tooth 1 has no row, so there is nothing to share and the item is hidden.
        assertFalse(StubServerRule.menuItem(activity, R.id.action_share).isVisible());
    }

    @Test
    public void aLossIsRecordedFromTheDetailAndPushedEvenWhenDatedBeforeTheEruption() {
        // Tooth 6 starts with only an eruption date, which is later than the loss date entered
        // below.
        start("6,2020-09-01,,");
        activity.findViewById(R.id.teeth_upper).findViewWithTag(6).performClick();
        awaitDetail("Central incisor");
        view(R.id.btn_lost).performClick();
        awaitTop(ToothFragment.class);
        // A loss asks for money, which an eruption does not.
        assertEquals(View.VISIBLE, view(R.id.money).getVisibility());
        view(R.id.et_tooth_date).performClick();
        pick("05/01/2020");
        // The date is typed month first but shown day first; the server stores it as
        // year-month-day.
        assertEquals("01/05/2020", text(R.id.et_tooth_date));
        ((EditText) view(R.id.et_tooth_comment)).setText("at school");
        ((EditText) view(R.id.et_tooth_money)).setText("2");
        view(R.id.btn_children_submit).performClick();

        // saved as given, the eruption left as it was; back on the detail the loss shows
        awaitDetail("Central incisor");
        // The loss is saved even though it is dated before the eruption, and the eruption date
        // stays as it was.
        StubServerRule.await(() -> "2020-05-01".equals(server(6, "lost")));
        assertEquals("2020-09-01", server(6, "erupted"));
        assertEquals("at school", server(6, "losttxt"));
        assertEquals("2", server(6, "money"));
        // Back on the detail, the loss marker, money and note are shown.
        assertEquals(View.VISIBLE, view(R.id.action_lost).getVisibility());
        assertEquals("2", text(R.id.lossMoney));
        assertEquals("at school", text(R.id.lossAtNote));
    }

    @Test
    public void theQuickDatesOfTheNextToothSetTodayAPickedDateAndNone() {
        // With no teeth stored, the first quick date applies to the tooth named next for a
        // seven-year-old.
        start();
        // at 7 years the teeth status names a lateral incisor as the next to fall out
        quickDate(0);
        String today = LocalDate.now().toString();
        StubServerRule.await(() -> lostOn(today) != null);
        // The lost tooth's id is found from the server, since the test does not choose it.
        int id = lostOn(today);
        // A Tooth holding only this id and lost date yields the drawable id the map should show,
        // through UIManager.toothDrawableId.
        Tooth lost = new Tooth();
        lost.id = id;
        lost.lostDate = today;
        ImageView onMap = activity.findViewById(R.id.home).findViewWithTag(id);
        StubServerRule.await(() -> shadowOf(onMap.getDrawable()).getCreatedFromResId() == UIManager.toothDrawableId(lost, false, false));

        quickDate(1);
        pick("05/04/2025");
        // The picked date replaces today's date on the same tooth.
        StubServerRule.await(() -> "2025-05-04".equals(server(id, "lost")));

        quickDate(2);
        // "None" leaves the row in place with an empty lost date.
        StubServerRule.await(() -> "".equals(server(id, "lost")));
    }

    @Test
    public void aRowOfTheLostTeethOpensItsDetail() {
        start("6,2020-09-01,,", "7,2020-10-01,2026-11-02,1");
        openTheLostTooth("Lateral incisor");
        // Tooth 7's stored money is shown on its detail.
        assertEquals("1", text(R.id.lossMoney));
    }

    @Test
    public void theEruptedListShowsEruptedTeethAndTheLostListOnlyLostOnes() {
        // Tooth 8 is lost without an eruption date, so it should appear only on the lost list.
        start("6,2020-09-01,,", "7,2020-10-01,2026-11-02,1", "8,,2026-12-01,");
        activity.findViewById(R.id.btn_erupted_list).performClick();
        awaitTop(TeethListFragment.class);
        StubServerRule.await(() -> rows().size() == 2);
        // The erupted list holds teeth 7 and 6, and tooth 7, with the later eruption, comes first.
        assertEquals(List.of("Lateral incisor", "Central incisor"), rows());
        // The about-loss item belongs to the lost list only.
        assertFalse(StubServerRule.menuItem(activity, R.id.action_about_loss).isVisible());
        activity.onBackPressed();

        activity.findViewById(R.id.btn_lost_list).performClick();
        awaitTop(TeethListFragment.class);
        StubServerRule.await(() -> rows().size() == 2);
        // The lost list holds teeth 8 and 7, and tooth 8, with the later loss, comes first.
        assertEquals(List.of("Canine", "Lateral incisor"), rows());
        MenuItem about = StubServerRule.menuItem(activity, R.id.action_about_loss);
        assertTrue(about.isVisible());
        activity.onOptionsItemSelected(about);
        assertEquals(activity.getString(R.string.about_loss), StubServerRule.dialogMessage());
    }

    @Test
    public void eachSaveActionWritesItsEventAndTheListShowsTheChange() {
        start("7,2020-10-01,2026-11-02,1");
        openTheLostTooth("Lateral incisor");

        // 1: the eruption's date and note, no money asked
        view(R.id.btn_erupted_update).performClick();
        awaitTop(ToothFragment.class);
        // The eruption form hides the money field.
        assertEquals(View.GONE, view(R.id.money).getVisibility());
        ((EditText) view(R.id.et_tooth_comment)).setText("on a sunday");
        view(R.id.btn_children_submit).performClick();
        awaitDetail("Lateral incisor");
        StubServerRule.await(() -> "on a sunday".equals(server(7, "eruptedtxt")));
        // Saving the note leaves the eruption date unchanged.
        assertEquals("2020-10-01", server(7, "erupted"));

        // 4: the loss's date cleared with the field's icon is erased at once, the money kept
        clearDate(R.id.btn_lost_update, "Lateral incisor");
        StubServerRule.await(() -> "".equals(server(7, "lost")));
        // Clearing the loss date keeps the stored money.
        assertEquals("1", server(7, "money"));
        assertEquals(View.VISIBLE, view(R.id.action_not_lost).getVisibility());

        // 2: the eruption's date erased the same way
        clearDate(R.id.btn_erupted_update, "Lateral incisor");
        StubServerRule.await(() -> "".equals(server(7, "erupted")));
        assertEquals(View.VISIBLE, view(R.id.action_not_erupted).getVisibility());

        // the lost teeth, shown again, are read again
        activity.onBackPressed();
        awaitTop(TeethListFragment.class);
        // Going back reloads the list; tooth 7 is no longer lost, so the empty-list view shows.
        StubServerRule.await(() -> view(R.id.noTeeth).getVisibility() == View.VISIBLE);
        assertEquals(0, rows().size());
    }

    @Test
    public void anEruptionOrALossWithoutADateIsRefusedOnceThenSavedWithout() {
        start();
        activity.findViewById(R.id.teeth_upper).findViewWithTag(1).performClick();
        awaitDetail("Central incisor");
        view(R.id.btn_erupted).performClick();
        awaitTop(ToothFragment.class);
        view(R.id.btn_children_submit).performClick();
        // Saving an eruption without a date shows a message and keeps the form open.
        assertEquals(activity.getString(R.string.date_required_erupted), StubServerRule.dialogMessage());
        assertTrue(top() instanceof ToothFragment);
        view(R.id.btn_children_cancel).performClick();
        awaitDetail("Central incisor");

        view(R.id.btn_lost).performClick();
        awaitTop(ToothFragment.class);
        ((EditText) view(R.id.et_tooth_money)).setText("1");
        view(R.id.btn_children_submit).performClick();
        assertEquals(activity.getString(R.string.date_required_lost), StubServerRule.dialogMessage());
        // The first attempt at a loss without a date writes nothing: tooth 1 still has no row.
        assertEquals(null, server(1, "lost"));
        // the second try saves the loss without a date
        view(R.id.btn_children_submit).performClick();
        awaitDetail("Central incisor");
        StubServerRule.await(() -> "1".equals(server(1, "money")));
        // The second attempt stores the money with an empty lost date, and the detail shows the
        // not-lost marker.
        assertEquals("", server(1, "lost"));
        assertEquals(View.VISIBLE, view(R.id.action_not_lost).getVisibility());
    }
}

package net.soltarel.littlefairy.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.StubServerRule;
import net.soltarel.littlefairy.core.data.Event;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.comics.Session;
import app.managers.UIManager;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private MainActivity activity;

    static String post(String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("littlefairy.server") + "/fairy.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void await(BooleanSupplier condition) {
        StubServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    private String rows() {
        StringBuilder b = new StringBuilder();
        RecyclerView list = list();
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) b.append(list.getAdapter().getItemViewType(i)).append(' ');
        return b.toString().trim();
    }

    private View row(int type) {
        RecyclerView list = list();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) {
                list.scrollToPosition(i);
                await(() -> true);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    private static String text(View row) {
        return row == null ? "" : ((TextView) row.findViewById(R.id.description)).getText().toString();
    }

    private void tap(View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> true);
    }

    private View sheet(String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private void openTimeline() throws IOException {
        post("cmd=2&uniqueid=5e7a1f00c0ffee01&email=");
        post("cmd=28&userid=1&count=1&uniqueid[0]=&name[0]=Lia&gender[0]=1&birthdate[0]=2024-01-15&birthtime[0]=&status[0]=1&id[0]=1&datemod[0]=&email[0]=");
        Session.getInstance().setOnboardingComplete(true);
        UIManager ui = UIManager.getInstance();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ui.getCurrentChild() != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_timeline));
        await(() -> list() != null && list().getAdapter().getItemCount() > 0);
    }

    @Test
    public void aTextNoteIsAddedEditedAndDeleted() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        openTimeline();
        System.out.println("ROWS " + rows());
        activity.findViewById(R.id.fab).performClick();
        activity.findViewById(R.id.fab_add_text).performClick();
        await(() -> activity.findViewById(R.id.et_event_text) != null && ((TextView) activity.findViewById(R.id.et_event_date)).length() > 0);
        ((EditText) activity.findViewById(R.id.et_event_text)).setText("First smile");
        activity.findViewById(R.id.btn_event_submit).performClick();
        await(() -> rows().contains("6") && post49().contains("First smile"));
        System.out.println("ROWS " + rows());
        View row = row(6);
        System.out.println("ROWTEXT " + ((TextView) row.findViewById(R.id.description)).getText());
        tap(row);
        sheet("TimelineTextDetailDialogFragment").findViewById(R.id.edit).performClick();
        await(() -> activity.findViewById(R.id.et_event_text) != null && ((TextView) activity.findViewById(R.id.et_event_text)).length() > 0);
        System.out.println("EDIT " + ((TextView) activity.findViewById(R.id.et_event_text)).getText());
        ((EditText) activity.findViewById(R.id.et_event_text)).setText("First laugh");
        activity.findViewById(R.id.btn_event_submit).performClick();
        await(() -> post49().contains("First laugh"));
        await(() -> text(row(6)).equals("First laugh"));
        tap(row(6));
        sheet("TimelineTextDetailDialogFragment").findViewById(R.id.delete).performClick();
        await(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !rows().contains("6") && !post49().contains("First"));
        System.out.println("ROWS " + rows());
    }

    private static String post49() {
        try {
            return post("cmd=49&userid=1");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

package app.viewmodel;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.v_2;
import androidx.lifecycle.x_2;

import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;

import app.api.CloudSyncManager;

import app.managers.UIManager;

public class EventCountViewModel extends q0_2 {

    private x_2<Integer> count = null;

    public interface SubmitCallback {
        void onResult(boolean status);
    }

    private void loadCount() {
        CloudSyncManager.getInstance().vkChildGetMonths(UIManager.getInstance().getCurrentChild(), (status, result) -> {
            // Failure is delivered as -1, so readers must treat a negative count as an error and
            // not as zero.
            count.j(!status ? -1 : result);
        });
    }

    public void submitVisit(Event event, String note, String reminderDate, SubmitCallback callback) {
        Child child = UIManager.getInstance().getCurrentChild();
        CloudSyncManager.getInstance().vkFetchEventsVisit(child, event._visit, event._professional, note, reminderDate, status -> {
            // A null callback is allowed, and the result is then dropped.
            if (callback != null) {
                callback.onResult(status);
            }
        });
    }

    public v_2<Integer> getCount() {
        // The count is loaded once, when the holder is first created. Later calls reuse it.
        if (count == null) {
            count = new x_2<>();
            loadCount();
        }
        return count;
    }
}

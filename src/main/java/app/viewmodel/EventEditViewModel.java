package app.viewmodel;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.v_2;
import androidx.lifecycle.x_2;

import app.util.AppUtils;

import java.util.Date;

import net.soltarel.littlefairy.core.data.Event;

import app.api.CloudSyncManager;

import app.managers.UIManager;

public class EventEditViewModel extends q0_2 {

    private long eventId = 0;

    public interface EventEditCallback {
        void onResult(boolean status);
    }

    private x_2<Event> eventData = null;

    private void loadEvent() {
        CloudSyncManager.getInstance().vkGetChildEvent(UIManager.getInstance().getCurrentChild(), eventId, 9, (status, e) -> {
            if (status) {
                eventData.j(e);
            } else {
                // On failure an error Event is set instead of nothing, so observers always receive
                // an Event and can tell failure apart by its content.
                eventData.j(Event.getError());
            }
        });
    }

    public v_2<Event> getEvent() {
        // Loading starts only when the holder is first created, with the id given to the
        // constructor.
        if (eventData == null) {
            eventData = new x_2<>();
            loadEvent();
        }
        return eventData;
    }

    public void saveEvent(String text, String ext, EventEditCallback callback) {
        // This relies on the event already having been delivered. It edits that same object in
        // place before sending it.
        Event event = getEvent().e();
        event.text = text;
        event.extra1 = ext;
        CloudSyncManager.getInstance().vkUpdateChildEvent(UIManager.getInstance().getCurrentChild(), event, status -> {
            if (callback != null) {
                callback.onResult(status);
            }
        });
    }

    public void setDate(Date date) {
        Event event = getEvent().e();
        event.date = AppUtils.formatDateTime(date);
        // The same object is set again after the date change so that observers run for the edit.
        eventData.j(event);
    }

    public EventEditViewModel() {
    }

    public EventEditViewModel(long eventId) {
        this.eventId = eventId;
    }
}

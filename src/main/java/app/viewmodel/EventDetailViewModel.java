package app.viewmodel;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.v_2;
import androidx.lifecycle.x_2;

import app.util.AppUtils;

import java.util.Date;

import net.soltarel.littlefairy.core.data.Event;

import app.api.CloudSyncManager;

import app.managers.UIManager;

public class EventDetailViewModel extends q0_2 {

    private long eventId = 0;

    public interface EventDetailCallback {
        void onResult(boolean status);
    }

    private x_2<Event> eventData = null;

    private void loadEvent() {
        CloudSyncManager.getInstance().vkGetChildEvent(UIManager.getInstance().getCurrentChild(), eventId, 10, (status, e) -> {
            if (status) {
                eventData.j(e);
            } else {
                // On failure an error Event is set, so observers always get an Event and can
                // detect failure from it.
                eventData.j(Event.getError());
            }
        });
    }

    public v_2<Event> getEvent() {
        // The event is loaded only once, on the first call, using the id given to the constructor.
        if (eventData == null) {
            eventData = new x_2<>();
            loadEvent();
        }
        return eventData;
    }

    public void saveEvent(String text, String ext, EventDetailCallback callback) {
        // This requires the event to be loaded already. The text and extra1 fields are changed on
        // that object before it is sent for update.
        Event event = getEvent().e();
        event.text = text;
        event.extra1 = ext;
        CloudSyncManager.getInstance().vkUpdateChildEvent(UIManager.getInstance().getCurrentChild(), event, s -> {
            if (callback != null) {
                callback.onResult(s);
            }
        });
    }

    public void setDate(Date date) {
        Event event = getEvent().e();
        event.date = AppUtils.formatDateTime(date);
        // The same object is set again after the date is changed in place, so observers see the
        // new date.
        eventData.j(event);
    }

    public EventDetailViewModel() {
    }

    public EventDetailViewModel(long eventId) {
        this.eventId = eventId;
    }
}

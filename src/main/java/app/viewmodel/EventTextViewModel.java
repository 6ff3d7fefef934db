package app.viewmodel;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.v_2;
import androidx.lifecycle.x_2;

import app.util.AppUtils;

import java.util.Date;

import net.soltarel.littlefairy.core.data.Event;

import app.api.EventCallback;
import app.api.StatusCallback;
import app.api.CloudSyncManager;

import app.managers.UIManager;

public class EventTextViewModel extends q0_2 {

    private long eventId = 0;

    public interface EventTextCallback {
        void onResult(boolean status);
    }

    private x_2<Event> eventData = null;

    private void loadEvent() {
        CloudSyncManager.getInstance().vkGetChildEvent(UIManager.getInstance().getCurrentChild(), eventId, 6, new EventCallback() {
            @Override
            public void onEventResult(boolean status, Event event) {
                if (status) {
                    eventData.j(event);
                } else {
                    // On failure an error Event is set, so observers always get an Event to
                    // inspect instead of waiting forever.
                    eventData.j(Event.getError());
                }
            }
        });
    }

    public v_2<Event> getEvent() {
        if (eventData == null) {
            eventData = new x_2<>();
            loadEvent();
        }
        return eventData;
    }

    public void saveText(String text, EventTextCallback callback) {
        // This depends on the loaded event being present. Only its text changes before the whole
        // object is sent for update.
        Event event = getEvent().e();
        event.text = text;
        CloudSyncManager.getInstance().vkUpdateChildEvent(UIManager.getInstance().getCurrentChild(), event, new StatusCallback() {
            @Override
            public void onStatus(boolean status) {
                if (callback != null) {
                    // A null callback is allowed, and the update result is then ignored.
                    callback.onResult(status);
                }
            }
        });
    }

    public void setDate(Date date) {
        Event event = getEvent().e();
        event.date = AppUtils.formatDateTime(date);
        // The same object is set again after the in-place date change so that observers are told
        // about it.
        eventData.j(event);
    }

    public EventTextViewModel() {
    }

    public EventTextViewModel(long eventId) {
        this.eventId = eventId;
    }
}

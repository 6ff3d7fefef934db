/*
 * Loads one child event by eventId with type TYPE_WEIGHT and lets the screen change its date, text
 * and extra1 before sending it back through vkUpdateChildEvent. getEvent creates the LiveData and
 * starts the only fetch. setDate and saveEvent then change the loaded Event object in place, so
 * they expect the fetch to have delivered a value.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.AppUtils;

import java.util.Date;

import net.soltarel.littlefairy.core.data.Event;

import app.api.CloudSyncManager;

import app.managers.UIManager;

public class EventDetailViewModel extends ViewModel {

    private long eventId = 0;

    public interface EventDetailCallback {
        void onResult(boolean status);
    }

    private MutableLiveData<Event> eventData = null;

    private void loadEvent() {
        CloudSyncManager.getInstance().vkGetChildEvent(UIManager.getInstance().getCurrentChild(), eventId, Event.TYPE_WEIGHT, (status, e) -> {
            if (status) {
                eventData.postValue(e);
            } else {
                // A failed fetch still posts a value, the error Event from Event.getError, so
                // observers are notified on failure too.
                eventData.postValue(Event.getError());
            }
        });
    }

    public LiveData<Event> getEvent() {
        if (eventData == null) {
            eventData = new MutableLiveData<>();
            loadEvent();
        }
        return eventData;
    }

    public void saveEvent(String text, String ext, EventDetailCallback callback) {
        Event event = getEvent().getValue();
        event.text = text;
        event.extra1 = ext;
        CloudSyncManager.getInstance().vkUpdateChildEvent(UIManager.getInstance().getCurrentChild(), event, s -> {
            if (callback != null) {
                callback.onResult(s);
            }
        });
    }

    public void setDate(Date date) {
        Event event = getEvent().getValue();
        event.date = AppUtils.formatDateTime(date);
        // setValue is used rather than postValue, so setDate must run on the main thread.
        // Observers receive the same Event instance with the new date.
        eventData.setValue(event);
    }

    public EventDetailViewModel() {
    }

    public EventDetailViewModel(long eventId) {
        this.eventId = eventId;
    }
}

/*
 * Holds a single child event, loaded lazily by eventId with type TYPE_LENGTH, for an edit screen.
 * The caller changes its date with setDate and its text and extra1 with saveEvent, which sends it
 * through vkUpdateChildEvent. Both methods change the one loaded instance, so they must run after
 * the first fetch has posted.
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

public class EventEditViewModel extends ViewModel {

    private long eventId = 0;

    public interface EventEditCallback {
        void onResult(boolean status);
    }

    private MutableLiveData<Event> eventData = null;

    private void loadEvent() {
        CloudSyncManager.getInstance().vkGetChildEvent(UIManager.getInstance().getCurrentChild(), eventId, Event.TYPE_LENGTH, (status, e) -> {
            if (status) {
                eventData.postValue(e);
            } else {
                // On failure the holder gets Event.getError instead of no value, so an observer
                // can tell a failed load from a pending one.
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

    public void saveEvent(String text, String ext, EventEditCallback callback) {
        // getValue is null until the load has posted, so saveEvent needs a completed load. text
        // and extra1 are written into that shared instance before the update is sent.
        Event event = getEvent().getValue();
        event.text = text;
        event.extra1 = ext;
        CloudSyncManager.getInstance().vkUpdateChildEvent(UIManager.getInstance().getCurrentChild(), event, status -> {
            if (callback != null) {
                callback.onResult(status);
            }
        });
    }

    public void setDate(Date date) {
        Event event = getEvent().getValue();
        event.date = AppUtils.formatDateTime(date);
        // Because this is setValue, setDate must be called on the main thread.
        eventData.setValue(event);
    }

    public EventEditViewModel() {
    }

    public EventEditViewModel(long eventId) {
        this.eventId = eventId;
    }
}

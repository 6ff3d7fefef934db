/*
 * Loads a child event of type TYPE_FREE_TEXT by eventId on the first getEvent call and keeps it in
 * LiveData for a free-text screen. saveText writes new text into the loaded Event and sends it
 * with vkUpdateChildEvent. setDate changes its date and republishes it. Both work on the instance
 * that the fetch posted, so they require that fetch to have completed. Results reach the caller
 * only through the optional EventTextCallback.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.AppUtils;

import java.util.Date;

import net.soltarel.littlefairy.core.data.Event;

import app.api.EventCallback;
import app.api.StatusCallback;
import app.api.CloudSyncManager;

import app.managers.UIManager;

public class EventTextViewModel extends ViewModel {

    private long eventId = 0;

    public interface EventTextCallback {
        void onResult(boolean status);
    }

    private MutableLiveData<Event> eventData = null;

    private void loadEvent() {
        CloudSyncManager.getInstance().vkGetChildEvent(UIManager.getInstance().getCurrentChild(), eventId, Event.TYPE_FREE_TEXT, new EventCallback() {
            @Override
            public void onEventResult(boolean status, Event event) {
                if (status) {
                    // postValue is used because this callback may run off the main thread.
                    eventData.postValue(event);
                } else {
                    // A failed load still posts Event.getError, so observers always receive a
                    // value from this fetch.
                    eventData.postValue(Event.getError());
                }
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

    public void saveText(String text, EventTextCallback callback) {
        // getValue returns null before the load has posted, so saveText must not be called until
        // the event has arrived. Only the text field is replaced; other fields keep their loaded
        // values.
        Event event = getEvent().getValue();
        event.text = text;
        CloudSyncManager.getInstance().vkUpdateChildEvent(UIManager.getInstance().getCurrentChild(), event, new StatusCallback() {
            @Override
            public void onStatus(boolean status) {
                if (callback != null) {
                    callback.onResult(status);
                }
            }
        });
    }

    public void setDate(Date date) {
        Event event = getEvent().getValue();
        event.date = AppUtils.formatDateTime(date);
        // setDate relies on setValue, which requires the main thread. The date is stored as the
        // string that AppUtils.formatDateTime produces.
        eventData.setValue(event);
    }

    public EventTextViewModel() {
    }

    public EventTextViewModel(long eventId) {
        this.eventId = eventId;
    }
}

/*
 * Loads the current child's event list on the first getEvents call and again on every refresh,
 * while driving a separate loading flag. The network callback hands its results to a main-looper
 * Handler, so setValue is legal there.
 */
package app.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import net.soltarel.littlefairy.core.data.Event;

import app.api.CloudSyncManager;
import app.api.ListCallback;

import app.managers.UIManager;

public class LoadingListViewModel extends ViewModel {

    private MutableLiveData<List<Event>> events = null;
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private void fetchList() {
        final long startTime = System.currentTimeMillis();

        loading.postValue(true);
        // The fixed arguments 0 and 20 are passed on every fetch, including refreshes.
        CloudSyncManager.getInstance().vkFetchEventsList(UIManager.getInstance().getCurrentChild(), 0, 20, new ListCallback() {
            @Override
            public void onListResult(boolean status, List list) {
                // On failure only the flag is cleared; the previous list stays in events.
                if (!status) {
                    handler.post(() -> loading.setValue(false));
                    return;
                }
                // Keep the loading state shown for at least 750 ms
                long curtime = System.currentTimeMillis();
                long elapsedTime = curtime - startTime;
                long delayTime = 750;
                // Example: a reply after 300 ms waits 450 ms more, so loading shows for 750 ms in
                // total. A reply after 900 ms keeps the default delay of 750 ms.
                if (elapsedTime <= 750)
                    delayTime = 750 - elapsedTime;
                handler.postDelayed(() -> {
                    loading.setValue(false);
                    events.setValue(list);
                }, delayTime);
            }
        });
    }

    public LiveData<List<Event>> getEvents() {
        if (events == null) {
            events = new MutableLiveData<>();
            fetchList();
        }
        return events;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * getEvents must have run first, because the delayed task writes into events.
     */
    public void refresh() {
        fetchList();
    }
}

/*
 * Loads the current child's age in months once, as LiveData, and sends visit bookings for the
 * current child to CloudSyncManager. The first getChildMonths call creates the holder and starts
 * the only fetch; later calls return the same holder.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import net.soltarel.littlefairy.core.data.Child;
import net.soltarel.littlefairy.core.data.Event;

import app.api.CloudSyncManager;

import app.managers.UIManager;

public class EventCountViewModel extends ViewModel {

    private MutableLiveData<Integer> childMonths = null;

    public interface SubmitCallback {
        void onResult(boolean status);
    }

    private void loadChildMonths() {
        CloudSyncManager.getInstance().vkChildGetMonths(UIManager.getInstance().getCurrentChild(), (status, result) -> {
            // A failed fetch is posted as -1, so observers must treat a negative value as an error
            // rather than as a month count.
            childMonths.postValue(!status ? -1 : result);
        });
    }

    public void submitVisit(Event event, String phone, String childAge, SubmitCallback callback) {
        Child child = UIManager.getInstance().getCurrentChild();
        CloudSyncManager.getInstance().vkBookVisit(child, event._visit, event._professional, phone, childAge, status -> {
            // A null callback is allowed; the booking is still sent and its status is dropped.
            if (callback != null) {
                callback.onResult(status);
            }
        });
    }

    public LiveData<Integer> getChildMonths() {
        if (childMonths == null) {
            childMonths = new MutableLiveData<>();
            loadChildMonths();
        }
        return childMonths;
    }
}

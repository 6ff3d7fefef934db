/*
 * Fetches the current child's teeth list once, filtered by the erupted flag given at construction,
 * and exposes it as LiveData. getList creates the holder and starts the single fetch; later calls
 * return the same holder.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import net.soltarel.littlefairy.core.data.Tooth;

import app.api.CloudSyncManager;
import app.api.ItemsCallback;

import app.managers.UIManager;

public class VisitListViewModel extends ViewModel {

    private boolean erupted = false;

    public VisitListViewModel() {
    }

    public VisitListViewModel(boolean erupted) {
        this.erupted = erupted;
    }

    private MutableLiveData<List<Tooth>> listData = null;

    private void fetchList() {
        // The fixed arguments 0 and 20 are sent with the erupted flag.
        CloudSyncManager.getInstance().vkFetchTeethList(UIManager.getInstance().getCurrentChild(), erupted, 0, 20, new ItemsCallback() {
            @Override
            public void onItemsResult(boolean status, List items) {
                // On failure nothing is posted, so observers see no value at all on a first load.
                if (!status) {
                    return;
                }
                listData.postValue(items);
            }
        });
    }

    public LiveData<List<Tooth>> getList() {
        if (listData == null) {
            listData = new MutableLiveData<>();
            fetchList();
        }
        return listData;
    }
}

package app.viewmodel;

import androidx.lifecycle.q0_2;
import androidx.lifecycle.v_2;
import androidx.lifecycle.x_2;

import java.util.List;

import net.soltarel.littlefairy.core.data.Event;

import app.api.CloudSyncManager;
import app.api.ItemsCallback;

import app.managers.UIManager;

public class VisitListViewModel extends q0_2 {

    private boolean enabled = false;

    public VisitListViewModel() {
    }

    public VisitListViewModel(boolean enabled) {
        this.enabled = enabled;
    }

    private x_2<List<Event>> listData = null;

    private void fetchList() {
        // Only the first page is requested, starting at offset 0 with at most 20 items.
        CloudSyncManager.getInstance().vkFetchTeethList(UIManager.getInstance().getCurrentChild(), enabled, 0, 20, new ItemsCallback() {
            @Override
            public void onItemsResult(boolean status, List items) {
                // A failed fetch sets no value, so observers keep whatever they had instead of
                // receiving an empty list.
                if (!status) {
                    return;
                }
                listData.j(items);
            }
        });
    }

    public v_2<List<Event>> getList() {
        // The fetch runs only on the first call; later calls return the same holder, so this class
        // never reloads the list on its own.
        if (listData == null) {
            listData = new x_2<>();
            fetchList();
        }
        return listData;
    }
}

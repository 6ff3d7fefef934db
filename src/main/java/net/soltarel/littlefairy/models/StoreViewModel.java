/*
 * Holds the store screen's state as three LiveData holders: a loading flag, an error text and the
 * store list. observeStoreStatus asks StoreService whether the service is available. It then
 * either starts a load through StoreRepository or sets an error string. A load result is handed to
 * the main thread through a Handler after a delay, so the loading state lasts at least 750 ms.
 * ON_DESTROY releases the StoreService obtained in the constructor.
 */
package net.soltarel.littlefairy.models;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import callback.AvailabilityCallback;

import logging.Logger;

import repository.StoreListCallback;
import repository.StoreRepository;

import java.util.List;

import service.StoreService;

public class StoreViewModel extends AndroidViewModel implements LifecycleObserver {

    private StoreService storeService = null;
    /**
     * Created lazily by getStoreItems; the runnable posted by fetchStores writes to it, so
     * getStoreItems must have run before a load result is delivered.
     */
    private MutableLiveData<List> storeItems = null;
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Bound to the main looper, so the delayed update runs on the UI thread whichever thread the
     * repository calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public StoreViewModel(Application application) {
        super(application);

        this.storeService = StoreService.getInstance(getApplication());
    }

    private void initStoreItems() {
        this.storeItems = new MutableLiveData<>();
    }


    /**
     * 加载商店列表
     */
    private void fetchStores() {
        final long startTime = System.currentTimeMillis(); // 记录请求开始时间
        this.loading.j(true);
        StoreRepository.getInstance().loadStores(new StoreListCallback() {
            @Override
            public void onLoaded(List list) {
                // Example: a 200 ms answer gives a delay of 550, so the list appears 750 ms after
                // the request; a 900 ms answer gives the full 750.
                long elapsedTime = System.currentTimeMillis() - startTime;
                // 不足 750ms 时补足剩余时间，否则再等待 750ms
                long delay = elapsedTime <= 750 ? 750 - elapsedTime : 750;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.j(false);
                        storeItems.l(list);
                    }
                }, delay);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Logger.log("StoreViewModel", "onCreate");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Logger.log("StoreViewModel", "onDestroy");
        if (this.storeService != null) {
            this.storeService.release();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Logger.log("StoreViewModel", "onResume");
    }

    public void refresh() {
        this.fetchStores();
    }

    /**
     * 检查服务是否可用，可用则加载商店列表
     */
    public void observeStoreStatus() {
        this.storeService.checkAvailability(new AvailabilityCallback() {
            @Override
            public void onResult(boolean isAvailable, int error) {
                // Only the boolean decides the branch; the error code is not read.
                if (isAvailable) {
                    // 如果服务可用，则刷新
                    fetchStores();
                } else {
                    // 如果服务不可用，则需要提示
                    errorMessage.j(getApplication().getString(2132017674));
                }
            }
        });
    }


    /**
     * 错误提示文本
     */
    public LiveData getErrorMessage() {
        return errorMessage;
    }

    public LiveData getStoreItems() {
        // Repeated calls return the same holder once it exists.
        if (this.storeItems == null) {
            initStoreItems();
        }
        return this.storeItems;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}

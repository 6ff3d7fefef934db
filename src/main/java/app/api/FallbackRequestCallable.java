/*
 * Wraps one blocking post as a task; call uses the manager's client and headers and yields the
 * body String or null.
 */
package app.api;

import java.util.Hashtable;
import java.util.concurrent.Callable;

/**
 * Raw Callable, so a Future over it returns Object.
 */
class FallbackRequestCallable implements Callable {
   final CloudSyncManager manager;
   final Hashtable params;

      FallbackRequestCallable(CloudSyncManager manager, Hashtable params) {
      this.manager = manager;
      this.params = params;
   }

   @Override
   public String call() {
      return CloudSyncManager.httpClientOf(this.manager).postSynchronously(this.params, CloudSyncManager.requestHeadersOf(this.manager));
   }
}

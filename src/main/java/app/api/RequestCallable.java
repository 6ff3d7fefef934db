/*
 * Runs one blocking post with the manager's client and headers as a task, yielding the body String
 * or null.
 */
package app.api;

import java.util.Hashtable;
import java.util.concurrent.Callable;

/**
 * Raw Callable, so a Future over it returns Object to be cast.
 */
class RequestCallable implements Callable {
   final CloudSyncManager manager;
   final Hashtable params;

      RequestCallable(CloudSyncManager manager, Hashtable params) {
      this.manager = manager;
      this.params = params;
   }

   @Override
   public String call() {
      return CloudSyncManager.httpClientOf(this.manager).postSynchronously(this.params, CloudSyncManager.requestHeadersOf(this.manager));
   }
}

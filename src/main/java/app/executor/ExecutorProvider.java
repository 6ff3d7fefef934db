/*
 * Supplies ExecutorService instances through a shared, volatile ExecutorFactory that starts as a
 * private default implementation. The default builds fixed-size pools whose threads time out when
 * idle, and it wraps each pool so callers cannot reconfigure it.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorProvider {

    private static final ExecutorFactory DEFAULT_FACTORY = new DefaultExecutorFactory();
    private static volatile ExecutorFactory factory = DEFAULT_FACTORY;

    public static ExecutorFactory getFactory() {
        return factory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {

        @Override
        public ExecutorService newSingleThreadExecutor(ThreadFactory factory, ThreadPolicy threadPolicy) {
            return createThreadPool(1, factory, threadPolicy);
        }

        /**
         * Core and maximum size are both threadNumbers, so the unbounded queue takes any extra
         * work instead of new threads being created. A threadNumbers of 0 or less makes
         * ThreadPoolExecutor throw IllegalArgumentException.
         */
        public ExecutorService createThreadPool(int threadNumbers, ThreadFactory factory, ThreadPolicy threadPolicy) {
            ThreadPoolExecutor executor = new ThreadPoolExecutor(threadNumbers, threadNumbers, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(), factory);
            // Lets even core threads exit after 60 idle seconds, so an unused pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
            return Executors.unconfigurableExecutorService(executor);
        }

    }

}

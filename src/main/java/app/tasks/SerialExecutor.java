/*
 * Runs Runnables and Callables one after another on a backing ExecutorService by linking each to
 * the previous Task while holding a lock. execute bypasses that chain, so it is not ordered
 * against submitted work.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

// Chains each submitted task after the previous one so they run in submission order
public class SerialExecutor implements Executor {

    private final ExecutorService executor;
    private final Object lock = new Object();
    /**
     * Starts as an already completed task, so the first submission runs at once.
     */
    private Task lastTask = Tasks.forResult(null);

    SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Task submitRunnable(Runnable r) {
        synchronized (lock) {
            // continueWithTask runs whether the previous task succeeded or failed, so one failure
            // does not stop later work.
            lastTask = lastTask.continueWithTask(executor, task -> {
                r.run();
                return Tasks.forResult(null);
            });

            return lastTask;
        }
    }

    public Task submitCallable(Callable c) {
        synchronized (lock) {
            // The chain waits for the Task that c returns. A result that is not a Task throws
            // ClassCastException inside the continuation.
            lastTask = lastTask.continueWithTask(executor, task -> (Task) c.call());

            return lastTask;
        }
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}

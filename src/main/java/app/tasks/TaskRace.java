/*
 * Combines two Tasks into one that takes the first outcome, and cancels it only when both inputs
 * are cancelled.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskRace {
    /**
     * Runs each continuation on the thread that completes the input task.
     */
    private static final Executor DIRECT_EXECUTOR = Runnable::run;
    // Completes with the result or error of whichever task finishes first
    public static Task race(Task a, Task b) {
        CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
        // Cancelling this token cancels the returned task.
        TaskCompletionSource source = new TaskCompletionSource(cancellationTokenSource.getToken());
        AtomicBoolean oneCanceled = new AtomicBoolean(false);
        // The trySet calls ignore every outcome after the first. A cancelled task is not
        // successful and has no exception, so it reaches the last branch. For example, if a is
        // cancelled and b then succeeds, the result is set. If both a and b are cancelled, the
        // first flips the flag and the second cancels.
        Continuation continuation = task -> {
            if (task.isSuccessful()) {
                source.trySetResult(task.getResult());
            } else if (task.getException() != null) {
                source.trySetException(task.getException());
            } else if (oneCanceled.getAndSet(true)) {
                // Cancel only once both tasks have been canceled
                cancellationTokenSource.cancel();
            }

            return Tasks.forResult(null);
        };

        a.continueWithTask(DIRECT_EXECUTOR, continuation);
        b.continueWithTask(DIRECT_EXECUTOR, continuation);
        return source.getTask();
    }
}

package app.concurrent;

import java.util.concurrent.Executor;

/**
 * Runs each task directly on the calling thread.
 */
final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {}

    @Override
    public void execute( Runnable r) {
        // No thread switch: r runs before execute returns, and its exceptions reach the caller.
        r.run();
    }
}

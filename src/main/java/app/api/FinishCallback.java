/*
 * Reports whether an operation finished successfully, as a single flag.
 */
package app.api;

public interface FinishCallback {
    void onFinish(boolean success);
}

/*
 * Reports only whether an operation succeeded, with no other data.
 */
package app.api;

public interface DoneCallback {
    void onDone(boolean success);
}

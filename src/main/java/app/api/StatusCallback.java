/*
 * Reports a single success flag once an operation has completed.
 */
package app.api;

public interface StatusCallback {
    void onStatus(boolean success);
}

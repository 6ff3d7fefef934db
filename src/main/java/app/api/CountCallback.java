/*
 * Reports a count together with whether obtaining it succeeded.
 */
package app.api;

public interface CountCallback {
    void onCountResult(boolean success, int count);
}

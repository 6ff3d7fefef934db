package app.api;

/**
 * Reports a number of months together with whether the call succeeded.
 */
public interface IndexCallback {
    void onMonths(boolean success, int months);
}

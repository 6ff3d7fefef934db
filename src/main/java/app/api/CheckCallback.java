package app.api;

/**
 * Reports the outcome of a check.
 */
public interface CheckCallback {
    void onChecked(boolean result);
}

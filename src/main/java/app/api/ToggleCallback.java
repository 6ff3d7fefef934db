package app.api;

/**
 * Reports the outcome of a check.
 */
public interface ToggleCallback {
    void onChecked(boolean result);
}

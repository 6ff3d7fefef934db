package app.api;

/**
 * Reports the new on or off state.
 */
public interface ToggleCallback {
    void onToggle(boolean on);
}

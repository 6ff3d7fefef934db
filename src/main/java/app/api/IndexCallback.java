package app.api;

/**
 * Reports an index together with whether the call succeeded.
 */
public interface IndexCallback {
    void onIndexResult(boolean success, int index);
}

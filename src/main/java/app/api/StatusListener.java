package app.api;

/**
 * Receives the outcome of a database command: a failure as a code alone, a success as the code
 * with its result.
 */
public interface StatusListener {
    void onDBQueryError(int requestCode);
    void onDBQueryCompleted(int requestCode, String result);
}

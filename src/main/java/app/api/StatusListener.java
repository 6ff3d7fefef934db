package app.api;

/**
 * Receives errors as a code alone or as a code with a message.
 */
public interface StatusListener {
    void onErrorCode(int errorCode);
    void onErrorMessage(int errorCode, String message);
}

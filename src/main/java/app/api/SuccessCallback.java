/*
 * Reports whether a request succeeded, as one boolean value.
 */
package app.api;

public interface SuccessCallback {
    void onSuccess(boolean success);
}

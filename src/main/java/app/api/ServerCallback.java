/*
 * Notified when a post starts, returns a body, or fails, by id.
 */
package app.api;

public interface ServerCallback {
	void onStarted(int urlId);
	void onSuccess(int urlId, String response);
	void onFailed(int urlId);
}

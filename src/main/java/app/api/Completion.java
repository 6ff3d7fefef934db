/*
 * Signals that an operation finished, with no result or status.
 */
package app.api;

public interface Completion {
	void onComplete();
}

/*
 * Hands one integer code back to whoever supplied this callback.
 */
package app.api;

public interface CodeCallback {
	void onCode(int code);
}

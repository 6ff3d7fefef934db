/*
 * Hands an integer id back to the caller once it is known.
 */
package app.api;

public interface IdCallback {
	void onId(int id);
}

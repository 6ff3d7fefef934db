/*
 * Delivers a raw list result together with whether the call succeeded.
 */
package app.api;

import java.util.List;

public interface ListCallback {
	void onListResult(boolean success, List items);
}

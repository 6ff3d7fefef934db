/*
 * Returns a fresh android.util.CloseGuard on every call.
 */
package app.guard;

import android.util.CloseGuard;

public abstract class CloseGuardFactory {

    public static CloseGuard createCloseGuard() {

        return new CloseGuard();
    }
}

/*
 * Contract for objects that expose a Context attached to them.
 */
package app.guard;

import android.content.Context;

public interface ContextProvider {

    Context getContext();
    void attachContext(Context context);
}

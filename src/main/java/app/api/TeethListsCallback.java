/*
 * Delivers an array of teeth lists together with a success flag.
 */
package app.api;

import net.soltarel.littlefairy.core.data.TeethList;

public interface TeethListsCallback {
    void onTeethListsResult(boolean success, TeethList[] lists);
}

/*
 * Reports a tooth after an update, with whether the update succeeded.
 */
package app.api;

import net.soltarel.littlefairy.core.data.Tooth;

public interface ToothUpdateCallback {
    void onToothUpdate(boolean success, Tooth tooth);
}

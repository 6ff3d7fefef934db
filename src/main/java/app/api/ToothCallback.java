/*
 * Delivers a tooth lookup's outcome: a success flag and the tooth.
 */
package app.api;

import net.soltarel.littlefairy.core.data.Tooth;

public interface ToothCallback {
    void onToothResult(boolean success, Tooth tooth);
}

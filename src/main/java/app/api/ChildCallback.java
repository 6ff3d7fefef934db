/*
 * Delivers a child lookup's outcome: a success flag and the child.
 */
package app.api;

import net.soltarel.littlefairy.core.data.Child;

public interface ChildCallback {
    void onChildResult(boolean success, Child child);
}

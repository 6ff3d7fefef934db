/*
 * Delivers an event lookup's outcome: a success flag and the event.
 */
package app.api;

import net.soltarel.littlefairy.core.data.Event;

public interface EventCallback {
    void onEventResult(boolean success, Event event);
}

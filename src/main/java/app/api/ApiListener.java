package app.api;

import java.util.List;

/**
 * Answers the remaining voice notes, stores purchases, sends the push token and counts the months
 * since a date; some carry a callback to continue the flow.
 */
public interface ApiListener {
    void onUserLoaded(CodeCallback user);
    void onListLoaded(List items, Completion callback);
    void sendPushToken(String token);
    void fetchMonthsSince(String date, IdCallback callback);
}

package app.api;

import java.util.List;

/**
 * Receives account, list, failure and code-sent outcomes; some carry a callback to continue the
 * flow.
 */
public interface ApiListener {
    void onUserLoaded(AccountSession user);
    void onListLoaded(List items, Completion callback);
    void onFailure(String message);
    void onCodeSent(String message, IdCallback callback);
}

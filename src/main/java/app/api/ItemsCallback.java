/*
 * Reports a raw list of items along with a success flag.
 */
package app.api;

import java.util.List;

public interface ItemsCallback {
    void onItemsResult(boolean success, List items);
}

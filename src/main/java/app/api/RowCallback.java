/*
 * Reports an integer id with a flag saying whether the call succeeded.
 */
package app.api;

public interface RowCallback {
    void onRowResult(boolean success, int id);
}

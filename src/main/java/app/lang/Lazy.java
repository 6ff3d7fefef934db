/*
 * Contract for a value getter plus a check of whether it is initialized.
 */
package app.lang;

public interface Lazy {

    Object getValue();

    boolean isInitialized();

}

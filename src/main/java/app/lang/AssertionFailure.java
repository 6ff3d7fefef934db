/*
 * Unchecked exception that carries only the message passed to it.
 */
package app.lang;

public final class AssertionFailure extends RuntimeException {
    public AssertionFailure(String message) {
        super(message);
    }
}

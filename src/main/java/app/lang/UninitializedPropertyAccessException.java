/*
 * Unchecked exception with no message, cause or fields of its own.
 */
package app.lang;

public class UninitializedPropertyAccessException extends RuntimeException {}

/*
 * Static null checks; the requireNonNull variants return their argument so a check can wrap an
 * expression inline.
 */
package app.inject;

public abstract class Preconditions {

    /**
     * Throws IllegalStateException whose message is the setter's canonical class name followed by
     * " must be set".
     */
    public static void requireSet(Object setMe, Class setter) {

        if (setMe == null) {
            throw new IllegalStateException(setter.getCanonicalName() + " must be set");
        }
    }

    public static Object requireNonNull(Object value) {

        if (value == null) {
            throw new NullPointerException();
        }

        return value;
    }

    public static Object requireNonNullMessage(Object value, String message) {

        if (value == null) {
            throw new NullPointerException(message);
        }

        return value;
    }

    public static Object requireNonNullReturn(Object value) {

        if (value == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }

        return value;
    }
}

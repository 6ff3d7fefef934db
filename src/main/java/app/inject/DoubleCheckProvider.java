/*
 * Wraps a provider so its first get result is created once and returned on every later call, using
 * double-checked locking over volatile fields.
 */
package app.inject;

import javax.inject.Provider;

public final class DoubleCheckProvider
        implements Provider
{
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider factory;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheckProvider(Provider provider) {

        factory = provider;
    }

    /**
     * An already wrapped provider comes back unchanged, so wrapping twice adds no layer; null
     * throws NullPointerException.
     */
    public static Provider of(Provider provider) {

        Preconditions.requireNonNull(provider);

        if (provider instanceof DoubleCheckProvider) {
            return provider;
        }

        return new DoubleCheckProvider(provider);
    }

    /**
     * Throws if a recursive get from inside factory.get already stored a different object;
     * otherwise the new object is kept.
     */
    private static Object resolve(Object given, Object expected) {

        if (given != UNINITIALIZED) {

            if (given != expected) {
                throw new IllegalStateException(
                        "Scoped provider was invoked recursively returning "
                        + "different results: " + given + " & " + expected + ". "
                        + "This is likely due to a circular dependency.");
            }

            return expected;
        }

        return expected;
    }

    @Override
    public Object get() {

        Object localInstance = instance;

        // The read outside the lock serves later calls without locking; the read inside it stops
        // two threads both calling the factory.
        if (localInstance == UNINITIALIZED) {
            synchronized (this) {
                localInstance = instance;

                if (localInstance == UNINITIALIZED) {
                    // If the factory throws, instance stays unset and factory is kept, so the next
                    // call tries again.
                    localInstance = factory.get();
                    instance = resolve(instance, localInstance);
                    factory = null;
                }
            }
        }

        return localInstance;
    }
}

package app.di.factory;

import app.inject.Provider;
import app.internal.Factory;

public final class DependencyFactory implements Factory {
    private final Provider interceptorProvider ;
    private final Provider interceptor2Provider;

    public DependencyFactory(Provider interceptorProvider, Provider interceptor2Provider) {
        this.interceptorProvider = interceptorProvider;
        this.interceptor2Provider = interceptor2Provider;
    }

    /**
     * Argument order maps to fields: the first provider becomes interceptorProvider, the second
     * becomes interceptor2Provider.
     */
    public static DependencyFactory create(Provider interceptorProvider,Provider interceptor2Provider) {
        return new DependencyFactory( interceptorProvider , interceptor2Provider);
    }

    public static Dependency newInstance(Interceptor interceptor, Interceptor interceptor2) {
        return new Dependency(interceptor, interceptor2);
    }

    @Override
    public Dependency get() {

        // Both providers must yield Interceptor instances. interceptorProvider fills the first
        // Dependency argument.
        return newInstance(
                (Interceptor) interceptorProvider .get(),
                (Interceptor) interceptor2Provider .get() );
    }
}

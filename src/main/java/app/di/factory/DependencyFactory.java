package app.di.factory;

import app.inject.Provider;
import app.internal.Factory;

public final class DependencyFactory implements Factory {
    private final Provider provider ;
    private final Provider backgroundServiceProvider;

    public DependencyFactory(Provider provider, Provider backgroundServiceProvider) {
        this.provider = provider;
        this.backgroundServiceProvider = backgroundServiceProvider;
    }

    /**
     * Argument order maps to fields: the first provider becomes provider, the second becomes
     * backgroundServiceProvider.
     */
    public static DependencyFactory create(Provider workerFactoryProvider,Provider repository) {
        return new DependencyFactory( workerFactoryProvider , repository);
    }

    public static Dependency newInstance(Interceptor interceptor, Interceptor interceptor2) {
        return new Dependency(interceptor, interceptor2);
    }

    @Override
    public Dependency get() {

        // Both providers must yield Interceptor instances. provider fills the first Dependency
        // argument.
        return newInstance(
                (Interceptor) provider .get(),
                (Interceptor) backgroundServiceProvider .get() );
    }
}

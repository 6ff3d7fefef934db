/*
 * Builds a new Service on each get from a StructFactory and a CoroutineContext, each fetched fresh
 * from its provider and cast before the constructor call. newInstance skips the providers for
 * callers that already hold both values.
 */
package app.di.factory;

import app.core.StructFactory;
import app.coroutines.CoroutineContext;
import app.inject.Provider;
import app.internal.Factory;

public final class ServiceFactory implements Factory {

    private final Provider structFactoryProvider;
    private final Provider coroutineContextProvider;

    public ServiceFactory(Provider structFactoryProvider,
                          Provider coroutineContextProvider) {
        this.structFactoryProvider = structFactoryProvider;
        this.coroutineContextProvider = coroutineContextProvider;
    }

    public static ServiceFactory create(Provider structFactoryProvider,
                                        Provider coroutineContextProvider) {
        return new ServiceFactory(structFactoryProvider, coroutineContextProvider);
    }

    public static Service newInstance(StructFactory structFactory, CoroutineContext coroutineContext) {
        return new Service(structFactory, coroutineContext);
    }

    @Override
    public Service get() {
        // structFactoryProvider must yield a StructFactory and coroutineContextProvider a
        // CoroutineContext, or the cast throws ClassCastException here.
        return newInstance((StructFactory) structFactoryProvider.get(),
                (CoroutineContext) coroutineContextProvider.get());
    }
}

/*
 * Builds a new ConfigStore on each get from a CoroutineContext, an ErrorHandler and a DataStore,
 * each taken from its own provider at call time. create is a plain constructor shortcut, and
 * newInstance lets callers pass the three values directly without the providers.
 */
package app.di.factory;

import app.core.ErrorHandler;
import app.coroutines.CoroutineContext;
import app.datastore.DataStore;
import app.inject.Provider;
import app.internal.Factory;

public final class TripleFactory implements Factory {
    private final Provider coroutineContextProvider;
    private final Provider errorHandlerProvider;
    private final Provider dataStoreProvider;

    /**
     * Parameter order is context, error handler, data store. All three share the Provider type, so
     * a swap compiles and fails only at get.
     */
    public TripleFactory(Provider coroutineContextProvider, Provider errorHandlerProvider, Provider dataStoreProvider) {
        this.coroutineContextProvider = coroutineContextProvider;
        this.errorHandlerProvider = errorHandlerProvider;
        this.dataStoreProvider = dataStoreProvider;
    }

    public static TripleFactory create(Provider coroutineContextProvider, Provider errorHandlerProvider, Provider dataStoreProvider) {
        return new TripleFactory(coroutineContextProvider, errorHandlerProvider, dataStoreProvider);
    }

    public static ConfigStore newInstance(CoroutineContext context, ErrorHandler errorHandler, DataStore dataStore) {
        return new ConfigStore(context, errorHandler, dataStore);
    }

    @Override
    public ConfigStore get() {
        // coroutineContextProvider supplies the CoroutineContext, errorHandlerProvider the
        // ErrorHandler and dataStoreProvider the DataStore. A provider yielding another type throws
        // ClassCastException at its cast.
        return newInstance((CoroutineContext) this.coroutineContextProvider.get(), (ErrorHandler) this.errorHandlerProvider.get(), (DataStore) this.dataStoreProvider.get());
    }
}

package app.di.factory;

import app.core.ErrorHandler;
import app.coroutines.CoroutineContext;
import app.datastore.DataStore;
import app.inject.Provider;
import app.internal.Factory;

public final class TripleFactory implements Factory {
    private final Provider errors;
    private final Provider countries;
    private final Provider translation;

    public TripleFactory(Provider errors, Provider countries, Provider translation) {
        this.errors = errors;
        this.countries = countries;
        this.translation = translation;
    }

    public static TripleFactory create(Provider errors, Provider countries, Provider translation) {
        return new TripleFactory(errors, countries, translation);
    }

    public static ConfigStore newInstance(CoroutineContext context, ErrorHandler productVariants, DataStore dataStore) {
        return new ConfigStore(context, productVariants, dataStore);
    }

    @Override
    public ConfigStore get() {
        // errors supplies the CoroutineContext, countries the ErrorHandler and translation the
        // DataStore. A provider yielding another type throws ClassCastException at its cast.
        return newInstance((CoroutineContext) this.errors.get(), (ErrorHandler) this.countries.get(), (DataStore) this.translation.get());
    }
}

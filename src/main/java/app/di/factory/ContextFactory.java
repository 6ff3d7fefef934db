/*
 * Wraps a Context provider so that each get call builds a new ContextSettings from whatever
 * Context the provider returns at that moment.
 */
package app.di.factory;

import android.content.Context;

import app.inject.Provider;
import app.internal.Factory;

public final class ContextFactory implements Factory {

    private final Provider contextProvider;

    public ContextFactory(Provider provider) {
        this.contextProvider = provider;
    }

    public static ContextFactory create(Provider contextProvider) {
        return new ContextFactory(contextProvider);
    }

    public static ContextSettings newInstance(Context context) {
        return new ContextSettings(context);
    }

    @Override
    public ContextSettings get() {
        // Throws ClassCastException if the provider yields something other than a Context.
        return newInstance((Context) contextProvider.get());
    }
}

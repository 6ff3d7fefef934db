/*
 * Builds Component instances from five providers: get pulls one value from each provider, casts it
 * and passes the values in order to newInstance, which calls the Component constructor.
 * newInstance can also be called directly with ready-made dependencies. The factory holds only the
 * providers and caches nothing between calls.
 */
package app.di.factory;

import app.capture.CapturedThrowable;
import app.core.ErrorHandler;
import app.core.StructFactory;
import app.inject.Provider;
import app.internal.Factory;

/**
 * Each field holds the provider for the constructor argument in the same position, and get reads
 * them in declaration order.
 */
public final class ComponentFactory implements Factory {
    private final Provider errorHandlerProvider;
    private final Provider capturedThrowableProvider;
    private final Provider structFactoryProvider;
    private final Provider invocableProvider;
    private final Provider configAccessorProvider;

    public ComponentFactory(Provider errorHandlerProvider, Provider capturedThrowableProvider, Provider structFactoryProvider, Provider invocableProvider, Provider configAccessorProvider) {
        this.errorHandlerProvider = errorHandlerProvider;
        this.capturedThrowableProvider = capturedThrowableProvider;
        this.structFactoryProvider = structFactoryProvider;
        this.invocableProvider = invocableProvider;
        this.configAccessorProvider = configAccessorProvider;
    }

    /**
     * Same as the constructor. All five parameters share the Provider type, so a swapped argument
     * still compiles and fails only later, at a cast in get.
     */
    public static ComponentFactory create(Provider errorHandlerProvider, Provider capturedThrowableProvider, Provider structFactoryProvider, Provider invocableProvider, Provider configAccessorProvider) {
        return new ComponentFactory(errorHandlerProvider, capturedThrowableProvider, structFactoryProvider, invocableProvider, configAccessorProvider);
    }

    public static Component newInstance(ErrorHandler errorHandler, CapturedThrowable capturedThrowable, StructFactory structFactory, Invocable invocable, ConfigAccessor configAccessor) {
        return new Component(errorHandler, capturedThrowable, structFactory, invocable, configAccessor);
    }

    @Override
    public Component get() {
        // structFactoryProvider must supply the StructFactory, invocableProvider the Invocable and
        // configAccessorProvider the ConfigAccessor. A provider of any other type fails at its
        // cast, and each get() builds a new Component.
        return newInstance((ErrorHandler) this.errorHandlerProvider.get(), (CapturedThrowable) this.capturedThrowableProvider.get(), (StructFactory) this.structFactoryProvider.get(), (Invocable) this.invocableProvider.get(), (ConfigAccessor) this.configAccessorProvider.get());
    }
}

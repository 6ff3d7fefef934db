package app.di.factory;

import app.capture.CapturedThrowable;
import app.core.ErrorHandler;
import app.core.StructFactory;
import app.inject.Provider;
import app.internal.Factory;

public final class ComponentFactory implements Factory {
    private final Provider errorHandlerProvider;
    private final Provider capturedThrowableProvider;
    private final Provider firebaseDatabaseHandlerProvider;
    private final Provider serviceProvider;
    private final Provider applicationScopeProvider;

    /**
     * Providers are only stored here. Nothing is resolved until get() is called.
     */
    public ComponentFactory(Provider errorHandlerProvider, Provider capturedThrowableProvider, Provider firebaseDatabaseHandlerProvider, Provider serviceProvider, Provider applicationScopeProvider) {
        this.errorHandlerProvider = errorHandlerProvider;
        this.capturedThrowableProvider = capturedThrowableProvider;
        this.firebaseDatabaseHandlerProvider = firebaseDatabaseHandlerProvider;
        this.serviceProvider = serviceProvider;
        this.applicationScopeProvider = applicationScopeProvider;
    }

    public static ComponentFactory create(Provider errorHandlerProvider, Provider capturedThrowableProvider, Provider firebaseDatabaseHandlerProvider, Provider serviceProvider, Provider applicationScopeProvider) {
        return new ComponentFactory(errorHandlerProvider, capturedThrowableProvider, firebaseDatabaseHandlerProvider, serviceProvider, applicationScopeProvider);
    }

    public static Component newInstance(ErrorHandler errorHandler, CapturedThrowable capturedThrowable, StructFactory structFactory, Invocable invocable, ConfigAccessor configAccessor) {
        return new Component(errorHandler, capturedThrowable, structFactory, invocable, configAccessor);
    }

    @Override
    public Component get() {
        // Types follow argument position, not field names. firebaseDatabaseHandlerProvider must
        // supply the StructFactory, serviceProvider the Invocable and applicationScopeProvider the
        // ConfigAccessor. A provider of any other type fails at its cast, and each get() builds a
        // new Component.
        return newInstance((ErrorHandler) this.errorHandlerProvider.get(), (CapturedThrowable) this.capturedThrowableProvider.get(), (StructFactory) this.firebaseDatabaseHandlerProvider.get(), (Invocable) this.serviceProvider.get(), (ConfigAccessor) this.applicationScopeProvider.get());
    }
}

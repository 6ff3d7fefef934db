/*
 * Holds one shared Config built once at class load from five Defaults.create() calls and false;
 * getDefault returns that same instance every time.
 */
package app.config;

import defaults.Defaults;

public abstract class DefaultConfig {

    private static final Config defaultInstance = new ConfigImpl(
            Defaults.create(),
            Defaults.create(),
            Defaults.create(),
            Defaults.create(),
            Defaults.create(),
            false
    );


    /**
     * Get an instance of the default configuration
     */
    public static final Config getDefault() {
        return defaultInstance;
    }
}

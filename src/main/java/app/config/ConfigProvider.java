package app.config;

/**
 * Public class to access the default configuration.
 */
public abstract class ConfigProvider {

    /**
     * Get an instance of the default configuration
     */
    public static final Config getDefault() {

        // Delegates to DefaultConfig, so every caller receives the same shared instance.
        return DefaultConfig.getDefault();
    }
}

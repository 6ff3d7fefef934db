package app.lang;

import kotlin.KotlinVersion;

final class VersionProvider {
    public static final VersionProvider INSTANCE = new VersionProvider();

    private VersionProvider() {}

    public static final KotlinVersion currentVersion() {
        // A new KotlinVersion is built on each call.
        return new KotlinVersion(2, 3, 0);
    }
}

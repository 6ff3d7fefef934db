package app.lang;

final class VersionProvider {
    public static final VersionProvider INSTANCE = new VersionProvider();

    private VersionProvider() {}

    public static final Version currentVersion() {
        // A new Version is built on each call.
        return new Version(2, 3, 0);
    }
}

package multipicker.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.kbeanie.multipicker";
    public static final String BUILD_TYPE = "release";
}

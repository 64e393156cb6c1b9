package app.login;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mx.user";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}

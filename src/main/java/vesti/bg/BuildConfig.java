package vesti.bg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package pelveto.copters;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

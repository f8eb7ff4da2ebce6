package im.moumou;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

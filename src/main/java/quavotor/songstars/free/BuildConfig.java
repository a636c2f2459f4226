package quavotor.songstars.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package torrelor.app.NextTransport;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

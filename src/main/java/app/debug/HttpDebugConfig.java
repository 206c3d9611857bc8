package app.debug;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Interceptor;

/**
 * Debug switches of the HTTP layer: request logging, the URLs whose bodies are logged, and an
 * extra signing interceptor for signed clients.
 */
public class HttpDebugConfig {

    private static final HttpDebugConfig INSTANCE = new HttpDebugConfig();

    public volatile boolean logEnabled;
    public volatile Interceptor signInterceptor;
    public final Set<String> bodyLogUrlPrefixes = new CopyOnWriteArraySet<>();

    public static HttpDebugConfig getInstance() {
        return INSTANCE;
    }

    /** True when the url starts with one of the prefixes registered for body logging. */
    public static boolean shouldLogBody(String url) {
        if (url == null) {
            return false;
        }
        for (String prefix : INSTANCE.bodyLogUrlPrefixes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}

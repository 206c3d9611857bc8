/*
 * Holds the Application and the LinkInterceptor for the whole process, created once by init and
 * read back through getInstance.
 */
package web.launcher;

import android.app.Application;

public class WebBridgeManager {

    public Application application;
    public LinkInterceptor handler;

    /**
     * Returns null until init has run.
     */
    public static WebBridgeManager getInstance() {
        return instance;
    }

    public static WebBridgeManager instance;

    public WebBridgeManager(Application application, LinkInterceptor handler) {
        this.application = application;
        this.handler = handler;
    }

    /**
     * Only the first call creates the instance; later calls ignore their arguments and return that
     * first instance, and the inner check stops two threads that race past the outer check from
     * both creating one.
     */
    public static WebBridgeManager init(Application application, LinkInterceptor handler) {
        if (instance == null) {
            synchronized (WebBridgeManager.class) {
                if (instance == null) {
                    instance = new WebBridgeManager(application, handler);
                }
            }
        }
        return instance;
    }

    public LinkInterceptor getHandler() {
        return handler;
    }
}

/*
 * Sends a single Umeng analytics event named preloadNoteIgnore, using the application context from
 * AppLifecycleManager.
 */
package preload;

import com.elnoren.library.app.AppLifecycleManager;
import com.umeng.analytics.MobclickAgent;

public class PreloadAnalytics {
    public static void reportNoteIgnored(){
        MobclickAgent.onEvent(AppLifecycleManager.getInstance().getApplication(), "preloadNoteIgnore");
    }
}

/*
 * Keeps a crashed or killed WebView renderer from ending the app. On Android O and later, the dead
 * WebView is removed from its parent and destroyed, and the event is reported as handled. Older
 * releases return false and keep the default termination. In debug builds each occurrence is also
 * sent as an analytics event carrying the account's puid.
 */
package app.webview2;

import android.os.Build;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import appinfo.AppInfo2;

/**
 * 页面视图渲染进程崩溃时，WebView不在终止APP
 */
@NBSInstrumented
public class RenderGoneWebViewClient extends NBSWebViewClient {
    /**
     * Any failure reading the account or sending the event is printed and swallowed, so the
     * render-gone handling below still runs.
     */
    private static void report() {
        // 调试模式，记录webview crash
        if (AppInfo2.isDebug()) {
            try {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
                MobclickAgent.onEventObject(AppLifecycleManager.getInstance().getApplication(), "onDebug", eventMap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // true if the host application handled the situation that process has exited,
        // otherwise, the application will terminate as default
        report();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        try {
            super.onRenderProcessGone(view, detail);
            // After destroy the WebView must not be used again, so anything still holding this
            // view has to drop it.
            if (view != null) {
                LogFacade.createWriter().logError("onRenderProcessGone: " + view.getContext().toString());
                // remove WebView from view
                ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
                // destroy WebView
                view.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // This is reached even when cleanup threw, so on O and later the app is never terminated
        // by this event.
        return true;
    }
}

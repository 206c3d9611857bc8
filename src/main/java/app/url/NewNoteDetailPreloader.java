/*
 * Keeps a pool of WebViews that preload a template page. An entry is idle when it has no owner
 * activity or its owner is finishing. With caching on, acquireWithCache hands out an idle entry or
 * creates one, then preloads a spare into the current top activity when none is idle. Each WebView
 * is built by reflection on a MutableContextWrapper, whose base is set to the owning activity when
 * taken and to the application context when released. recycle and destroy tear entries down and
 * drop them from the pool; onLowMemory and the editor reset listener recycle every ownerless
 * entry.
 */
package app.url;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.MainThread;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.libhtmleditor.ui.JsBridgeBase;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

import app.webview2.RenderGoneWebViewClient;

@NBSInstrumented
public class NewNoteDetailPreloader {
    public static final String TAG = "PreloadWebView";
    /**
     * Shared by all instances; CopyOnWriteArraySet iterates a snapshot in insertion order, so
     * findIdle returns the earliest-added idle entry.
     */
    public static final CopyOnWriteArraySet<NewNoteDetailPreloader> pool = new CopyOnWriteArraySet<>();
    /**
     * One permit that preloadOnce takes and this class never returns, so at most one preloadOnce
     * call preloads; if the top activity is missing or finishing on that call, the permit is still
     * spent.
     */
    public static Semaphore creationLock = new Semaphore(1);
    /**
     * Registered through setNewEditorListener by each constructor; reset recycles every ownerless
     * entry.
     */
    public static com.elnoren.libhtmleditor.manager.EditorStateListener
            preloadListener = new com.elnoren.libhtmleditor.manager.EditorStateListener() {
        @Override
        public void reset() {
            onLowMemory();
        }
    };
    public WebView webView;
    /**
     * Set when the page finishes under reload's client; cleared by reloadTemplate, recycle and
     * destroy.
     */
    public boolean preloaded;
    public boolean loading;
    /**
     * Owner; null makes the entry idle, and findIdle also counts a finishing owner as idle.
     */
    public Activity activity;
    public boolean cache;
    public TemplateProvider templateGetter;
    public JsInterfaceCreator jsInterfaceCreator;
    /**
     * Made for the constructing activity; only recycle releases it, not destroy.
     */
    public JsBridgeBase jsInterface;

    /**
     * Adds the new bridge to the WebView under the bridge's own interface name before any page
     * loads, then registers the shared static listener, which is the same object for every
     * instance.
     */
    @SuppressLint("JavascriptInterface")
    public NewNoteDetailPreloader(Activity activity, WebView webView, JsInterfaceCreator jsInterfaceCreator, TemplateProvider templateGetter) {
        this.activity = activity;
        this.webView = webView;
        this.templateGetter = templateGetter;
        this.jsInterfaceCreator = jsInterfaceCreator;
        this.jsInterface = jsInterfaceCreator.createEditor(activity);
        this.webView.addJavascriptInterface(jsInterface, jsInterface.getInterfaceName());

        EditorUpdateManager editorUpdateManager = EditorUpdateManager.getInstance(activity);
        editorUpdateManager.setNewEditorListener(preloadListener);
    }

    public static void preloadForTopActivity(Class<? extends WebView> webViewClazz, JsInterfaceCreator jsInterfaceCreator, TemplateProvider templateGetter) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        preloadInto(activity, (ViewGroup) activity.getWindow().getDecorView(), webViewClazz, jsInterfaceCreator, templateGetter);
    }

    public static CopyOnWriteArraySet getPool() {
        return pool;
    }

    public static void onLowMemory() {
        recycleIdleViews();
    }

    public static NewNoteDetailPreloader acquire(Activity activity, Class<? extends WebView> clazz, JsInterfaceCreator jsInterfaceGetter, TemplateProvider templateGetter) {
        return acquireWithCache(activity, clazz, jsInterfaceGetter, templateGetter, true);
    }

    /**
     * 获取实例，缓存时优先复用池中空闲的实例
     *
     * @param activity          the activity the instance is used for
     * @param webViewClazz      webview 的 Class
     * @param jsInterfaceGetter javascript interface getter, map the java object method to js
     * @param templateGetter    provides the template url
     * @param cache             reuse an idle instance from the pool, or put the new one into it
     * @return preload instance, may or may not preloaded
     */
    public static NewNoteDetailPreloader acquireWithCache(Activity activity, Class<? extends WebView> webViewClazz, JsInterfaceCreator jsInterfaceGetter, TemplateProvider templateGetter, boolean cache) {
        NewNoteDetailPreloader view;
        if (cache) {
            view = findIdle();
            if (view != null) {
                // The cast on the next line holds because createView always builds the WebView on
                // a MutableContextWrapper.
                view.setActivity(activity);
                ((MutableContextWrapper) view.getWebView().getContext()).setBaseContext(activity);
            } else {
                // createView can return null on a reflection failure; nothing is then added to
                // the pool.
                view = createView(activity, webViewClazz, jsInterfaceGetter, templateGetter);
                if (view != null) {
                    view.setCache(true);
                    pool.add(view);
                }
            }
            logPoolSize();
        } else {
            // Uncached entries stay out of the pool with cache false, so recycling them preloads
            // no replacement.
            view = createView(activity, webViewClazz, jsInterfaceGetter, templateGetter);
        }

        // Keeps a spare ready. Example: the pool holds one idle entry E; acquire gives E to
        // activity X, findIdle now finds none, so a new entry is created in the top activity and
        // starts loading its template.
        if (cache && findIdle() == null) {
            preloadForTopActivity(webViewClazz, jsInterfaceGetter, templateGetter);
        }
        return view;
    }

    public static void preloadOnce() {
        if (creationLock.tryAcquire()) {
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                preloadInto(activity, (ViewGroup) activity.getWindow().getDecorView(), NewNoteDetailWebView.class, JsInterfaceCreators.forHtmlJs("javaJs"), UrlProviders.createFirstUrlProvider(activity));
            }
        }
    }

    public static void preloadInto(Activity activity, ViewGroup layout, Class<? extends WebView> webViewClazz, JsInterfaceCreator jsInterfaecGetter, TemplateProvider templateGetter) {
        if (findIdle() != null) {
            // 有空闲实例则不需要预创建
            return;
        }
        NewNoteDetailPreloader preloadView = createView(activity, webViewClazz, jsInterfaecGetter, templateGetter);
        if (preloadView == null) {
            return;
        }
        // The new entry is pooled and its owner cleared at once, so findIdle can hand it out even
        // before its page has finished loading.
        preloadView.setCache(true);
        pool.add(preloadView);
        WebSettings settings = preloadView.getWebView().getSettings();
        preloadView.setActivity(null);
        logPoolSize();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Full width and zero height, so the view takes no visible space; index 0 places it first
        // among the decor view's children, drawn beneath the rest.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layout.addView(preloadView.getWebView(), 0, layoutParams);
        preloadView.reload();
    }

    public static NewNoteDetailPreloader findIdle() {
        for (NewNoteDetailPreloader preloader : pool) {
            if (preloader.getActivity() == null || preloader.getActivity().isFinishing()) {
                return preloader;
            }
        }
        return null;
    }

    public static int poolSize() {
        return pool.size();
    }

    public static void logPoolSize() {
        LogFacade.createWriter().d(TAG, " preload WebView Count: " + poolSize());
    }

    /**
     * Needs a public constructor taking one Context. The listed reflection failures are printed
     * and give null, but a RuntimeException from this class's constructor is not caught.
     */
    public static NewNoteDetailPreloader createView(Activity activity, Class<? extends WebView> clazz, JsInterfaceCreator jsInterfaceGetter, TemplateProvider templateGetter) {
        try {
            WebView webView = clazz.getConstructor(Context.class).newInstance(new MutableContextWrapper(activity));
            return new NewNoteDetailPreloader(activity, webView, jsInterfaceGetter, templateGetter);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * release idle webview
     */
    @MainThread
    public static void recycleIdleViews() {
        // Works on a copy of the pool and recycles only entries with no owner; unlike findIdle, it
        // keeps entries whose owner is merely finishing.
        Set<NewNoteDetailPreloader> set = new HashSet<>();
        set.addAll(pool);
        for (NewNoteDetailPreloader preloader :
                set) {
            if (preloader.getActivity() == null) {
                // recycle may preload a replacement once nothing idle remains, so a fresh idle
                // entry that is absent from the copy can be left in the pool.
                preloader.recycle(null);
            }
        }
    }

    public static Activity assignActivity(NewNoteDetailPreloader webViewPreloader, Activity activity) {
        webViewPreloader.activity = activity;
        return activity;
    }

    public static boolean assignPreloaded(NewNoteDetailPreloader webViewPreloader, boolean preloaded) {
        webViewPreloader.preloaded = preloaded;
        return preloaded;
    }

    /**
     * Stores its boolean argument in loading and returns it.
     */
    public static boolean assignLoading(NewNoteDetailPreloader webViewPreloader, boolean preloaded) {
        webViewPreloader.loading = preloaded;
        return preloaded;
    }

    public static WebView getWebViewOf(NewNoteDetailPreloader webViewPreloader) {
        return webViewPreloader.webView;
    }

    /**
     * 设置 WebViewClient 并重新加载模板
     */
    public final void reload() {
        LogFacade.createWriter().i("console", "-------reload--------");
        if (webView != null) {

            // When the page finishes, the entry is marked preloaded and released to the pool, unless
            // a live activity has already taken it.
            RenderGoneWebViewClient webViewClient = new RenderGoneWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Example: preloadInto cleared the owner, so if no acquire happens before the
                    // finish, the entry stays idle; if activity X took it in the meantime and is
                    // still running, X keeps it.
                    Activity owner = NewNoteDetailPreloader.this.getActivity();
                    if (owner == null || owner.isFinishing()) {
                        assignActivity(NewNoteDetailPreloader.this, null);
                    }
                    assignPreloaded(NewNoteDetailPreloader.this, true);
                    assignLoading(NewNoteDetailPreloader.this, false);

                    MutableContextWrapper c = (MutableContextWrapper) getWebViewOf(NewNoteDetailPreloader.this).getContext();

                    if (c.getBaseContext() instanceof Activity && NewNoteDetailPreloader.this.getActivity() == null) {
                        // If an activity is the base of an idle entry, the application context is set
                        // as base, so the WebView does not hold a dead activity.
                        c.setBaseContext(c.getApplicationContext());
                    }
                    LogFacade.createWriter().d(TAG, " preload: " + true);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Drops the entry from the pool so findIdle cannot hand out a WebView whose
                    // renderer is gone; the entry is not destroyed here, and an owner keeps its
                    // reference.
                    getPool().remove(NewNoteDetailPreloader.this);
                    return super.onRenderProcessGone(view, detail);
                }
            };
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(webViewClient);
            } else {
                NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
            }
            // Runs after the client is installed, so the finish of this load reaches
            // onPageFinished above.
            reloadTemplate();
        }
    }

    /**
     * reload the template page
     */
    public void reloadTemplate() {
        LogFacade.createWriter().i("console", "-------reloadTemplate--------");
        preloaded = false;
        loading = true;
        if (webView != null) {
            String template = templateGetter.getUrl();
            if (!(webView instanceof View)) {
                webView.loadUrl(template);
            } else {
                NBSWebLoadInstrument.loadUrl((View) webView, template);
            }
        }
    }

    public void setActivity(Activity activity) {
        // Setting an owner takes the entry out of idle, and null returns it to idle; null does not
        // move the context base, which happens at the next page finish or recycle.
        this.activity = activity;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    /**
     * The bridge is not released here. A second call skips the WebView part and finds nothing to
     * remove from the pool.
     */
    public final void destroy() {
        activity = null;
        if (webView != null) {
            webView.removeAllViews();
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(null);
            } else {
                NBSWebLoadInstrument.setWebViewClient(webView, null);
            }
            webView.setWebChromeClient(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        loading = false;
        preloaded = false;
        pool.remove(this);
    }

    public void recycle(Activity activity) {

        // Ignores a request from a different activity. Example: for an entry owned by A,
        // recycle(B) returns at once, while recycle(A) or recycle(null) tears it down, as does any
        // call on an ownerless entry.
        if (this.activity != null && activity != null && this.activity != activity) {
            return;
        }

        // The wrapper's base is set to the application context before teardown, so it no longer
        // refers to the activity.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            ((MutableContextWrapper) webView.getContext()).setBaseContext(webView.getContext().getApplicationContext());
        }

        jsInterface.release();

        preloaded = false;
        loading = false;

        Class webViewClass = webView.getClass();
        destroy();
        // preloadForTopActivity still skips the replacement when there is no live top activity or
        // another idle entry exists.
        if (isCache()) {
            preloadForTopActivity(webViewClass, getJsInterfaceCreator(), getTemplateGetter());
        }

    }

    public Activity getActivity() {
        return activity;
    }

    public JsBridgeBase getJsInterface() {
        return jsInterface;
    }

    public JsInterfaceCreator getJsInterfaceCreator() {
        return jsInterfaceCreator;
    }

    public TemplateProvider getTemplateGetter() {
        return templateGetter;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public void loadTemplate() {
        // Returns at once when the page is already preloaded, so a caller given a finished entry
        // does not reload it; unlike reloadTemplate, it leaves preloaded alone and sets no client.
        if (preloaded) {
            return;
        }
        LogFacade.createWriter().i("console", "-------loadTemplate--------");
        // For an entry on which reload never ran, no client from this class clears loading or sets
        // preloaded when this page finishes.
        loading = true;
        if (webView != null) {
            String url = templateGetter.getUrl();
            if (!(webView instanceof View)) {
                webView.loadUrl(url);
            } else {
                NBSWebLoadInstrument.loadUrl((View) webView, url);
            }
        }
    }
}

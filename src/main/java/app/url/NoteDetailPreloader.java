/*
 * Keeps its own pool of preloaded WebViews, separate from NewNoteDetailPreloader's, under the same
 * rule: an entry is idle when it has no owner or its owner is finishing. With caching on,
 * acquireWithCache reuses an idle entry or creates one, then preloads a spare into the current top
 * activity if none is left idle. preloadInto attaches a new WebView at zero height and loads the
 * template URL through reload. Each WebView sits on a MutableContextWrapper whose base moves
 * between an activity and the application context. recycle releases the bridge, destroys the entry
 * and, for pooled entries, tries to preload a replacement.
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
import com.elnoren.libhtmleditor.manager.EditorClearListener;
import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.libhtmleditor.ui.JsBridgeBase;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

import app.webview2.RenderGoneWebViewClient;

@NBSInstrumented
public class NoteDetailPreloader {
    public static final String TAG = "PreloadWebView";
    /**
     * Insertion-ordered, and iteration works on a snapshot, so loops here tolerate entries being
     * removed or added while they run.
     */
    public static final CopyOnWriteArraySet<NoteDetailPreloader> pool = new CopyOnWriteArraySet<>();
    /**
     * tryAcquire in preloadOnce takes the only permit and this class never releases it, so at most
     * one preloadOnce call preloads.
     */
    public static Semaphore creationLock = new Semaphore(1);
    /**
     * Registered through setEditorListener by every constructor; reset recycles ownerless entries
     * via onLowMemory.
     */
    public static EditorClearListener preloadListener = new EditorClearListener() {
        @Override
        public void reset() {
            onLowMemory();
        }
    };
    /**
     * Null after destroy, after which the load methods skip loading.
     */
    public WebView webView;
    public boolean preloaded;
    /**
     * True from a template load until the page finishes under reload's client, or until recycle or
     * destroy clears it.
     */
    public boolean loading;
    /**
     * Null marks an idle entry; findIdle also treats a finishing owner as idle, but
     * recycleIdleViews does not.
     */
    public Activity activity;
    /**
     * True for pooled entries; recycle uses it to decide whether to preload a replacement.
     */
    public boolean cache;
    public TemplateProvider templateGetter;
    public JsInterfaceCreator jsInterfaceCreator;
    public JsBridgeBase jsInterface;

    /**
     * The bridge is built for the constructing activity and added under its own interface name
     * before any page is loaded.
     */
    @SuppressLint("JavascriptInterface")
    public NoteDetailPreloader(Activity activity, WebView webView, JsInterfaceCreator jsInterfaceCreator, TemplateProvider templateGetter) {
        this.activity = activity;
        this.webView = webView;
        this.templateGetter = templateGetter;
        this.jsInterfaceCreator = jsInterfaceCreator;
        this.jsInterface = jsInterfaceCreator.createEditor(activity);
        this.webView.addJavascriptInterface(jsInterface, jsInterface.getInterfaceName());

        EditorUpdateManager editorUpdateManager = EditorUpdateManager.getInstance(activity);
        editorUpdateManager.setEditorListener(preloadListener);
    }

    /**
     * Returns without preloading when there is no current activity or it is finishing.
     */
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

    public static NoteDetailPreloader acquire(Activity activity, Class<? extends WebView> clazz, JsInterfaceCreator jsInterfaceGetter, TemplateProvider templateGetter) {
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
    public static NoteDetailPreloader acquireWithCache(Activity activity, Class<? extends WebView> webViewClazz, JsInterfaceCreator jsInterfaceGetter, TemplateProvider templateGetter, boolean cache) {
        NoteDetailPreloader view;
        if (cache) {
            view = findIdle();
            if (view != null) {
                // Reassigns an idle entry to the caller and points its wrapper at the caller's
                // activity; createView always wraps the context in a MutableContextWrapper, so the
                // cast holds.
                view.setActivity(activity);
                ((MutableContextWrapper) view.getWebView().getContext()).setBaseContext(activity);
            } else {
                // If createView returns null, nothing is added to the pool.
                view = createView(activity, webViewClazz, jsInterfaceGetter, templateGetter);
                if (view != null) {
                    view.setCache(true);
                    pool.add(view);
                }
            }
            logPoolSize();
        } else {
            // Uncached: the entry is not pooled and cache stays false, so recycle builds no
            // replacement.
            view = createView(activity, webViewClazz, jsInterfaceGetter, templateGetter);
        }

        // Example: activity X takes the one idle entry E; findIdle now returns null, so a spare is
        // created in the top activity, provided that activity is live.
        if (cache && findIdle() == null) {
            preloadForTopActivity(webViewClazz, jsInterfaceGetter, templateGetter);
        }
        // May be null on a reflection failure, and may not have finished loading.
        return view;
    }

    /**
     * Preloads a NoteDetailWebView with the forViewJs creator named javaJs and the second URL
     * provider.
     */
    public static void preloadOnce() {
        if (creationLock.tryAcquire()) {
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                preloadInto(activity, (ViewGroup) activity.getWindow().getDecorView(), NoteDetailWebView.class, JsInterfaceCreators.forViewJs("javaJs"), UrlProviders.createSecondUrlProvider(activity));
            }
        }
    }

    public static void preloadInto(Activity activity, ViewGroup layout, Class<? extends WebView> webViewClazz, JsInterfaceCreator jsInterfaecGetter, TemplateProvider templateGetter) {
        if (findIdle() != null) {
            // 有空闲实例则不需要预创建
            return;
        }
        NoteDetailPreloader preloadView = createView(activity, webViewClazz, jsInterfaecGetter, templateGetter);
        if (preloadView == null) {
            return;
        }
        // Pooled with no owner right away, so findIdle can return it while its page is still
        // loading.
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
        // Zero height keeps it out of sight; index 0 puts it first in the decor view, beneath the
        // other children.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layout.addView(preloadView.getWebView(), 0, layoutParams);
        preloadView.reload();
    }

    /**
     * Returns the earliest-added entry whose owner is null or finishing, or null if there is none.
     */
    public static NoteDetailPreloader findIdle() {
        for (NoteDetailPreloader preloader : pool) {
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
     * The WebView class needs a public single-Context constructor; each caught reflection failure
     * prints its trace and yields null.
     */
    public static NoteDetailPreloader createView(Activity activity, Class<? extends WebView> clazz, JsInterfaceCreator jsInterfaceGetter, TemplateProvider templateGetter) {
        try {
            WebView webView = clazz.getConstructor(Context.class).newInstance(new MutableContextWrapper(activity));
            return new NoteDetailPreloader(activity, webView, jsInterfaceGetter, templateGetter);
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
        // Recycles from a copy, and only entries with a null owner, leaving those whose owner is
        // finishing.
        Set<NoteDetailPreloader> set = new HashSet<>();
        set.addAll(pool);
        for (NoteDetailPreloader preloader :
                set) {
            if (preloader.getActivity() == null) {
                // Since recycle may preload a replacement once nothing idle remains, the pool can
                // hold a new idle entry after the loop.
                preloader.recycle(null);
            }
        }
    }

    public static Activity assignActivity(NoteDetailPreloader webViewPreloader, Activity activity) {
        webViewPreloader.activity = activity;
        return activity;
    }

    public static boolean assignPreloaded(NoteDetailPreloader webViewPreloader, boolean preloaded) {
        webViewPreloader.preloaded = preloaded;
        return preloaded;
    }

    /**
     * Stores the boolean argument in loading and returns it.
     */
    public static boolean assignLoading(NoteDetailPreloader webViewPreloader, boolean preloaded) {
        webViewPreloader.loading = preloaded;
        return preloaded;
    }

    public static WebView getWebViewOf(NoteDetailPreloader webViewPreloader) {
        return webViewPreloader.webView;
    }

    /**
     * 设置 WebViewClient 并重新加载模板
     */
    public final void reload() {
        if (webView != null) {

            RenderGoneWebViewClient webViewClient = new RenderGoneWebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // When the page finishes, the entry is marked preloaded; it is released to the
                    // pool only if its owner is finishing.
                    Activity owner = NoteDetailPreloader.this.getActivity();
                    // Example: if owner A is still running, A keeps the entry; if A is finishing
                    // or the owner is already null, the entry ends up idle with preloaded true.
                    if (owner != null && owner.isFinishing()) {
                        assignActivity(NoteDetailPreloader.this, null);
                    }
                    assignPreloaded(NoteDetailPreloader.this, true);
                    assignLoading(NoteDetailPreloader.this, false);

                    MutableContextWrapper c = (MutableContextWrapper) getWebViewOf(NoteDetailPreloader.this).getContext();

                    // An ownerless entry whose base is still an activity is moved to the
                    // application context, so an idle WebView does not keep that activity.
                    if (c.getBaseContext() instanceof Activity && NoteDetailPreloader.this.getActivity() == null) {
                        c.setBaseContext(c.getApplicationContext());
                    }
                    LogFacade.createWriter().d(TAG, " preload: " + true);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Removed from the pool only, not destroyed; an owner holding it keeps using
                    // the same object.
                    getPool().remove(NoteDetailPreloader.this);
                    return super.onRenderProcessGone(view, detail);
                }
            };
            if (!(webView instanceof WebView)) {
                webView.setWebViewClient(webViewClient);
            } else {
                NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
            }
            // Loads after the client is set, so the finish of this load reaches onPageFinished.
            reloadTemplate();
        }
    }

    /**
     * reload the template page
     */
    public void reloadTemplate() {
        // Clears preloaded even for a finished page, unlike loadTemplate, which skips such a page.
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
     * Nulls webView and removes the entry from the pool; the bridge is not released here.
     * Repeating the call skips the WebView part.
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

        // Returns unchanged only when the entry has an owner and a different non-null activity
        // asks; recycle(null) always proceeds.
        if (this.activity != null && activity != null && this.activity != activity) {
            return;
        }

        // The wrapper base goes to the application context before destroy, so it no longer points
        // at the activity.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            ((MutableContextWrapper) webView.getContext()).setBaseContext(webView.getContext().getApplicationContext());
        }

        // Released here; destroy itself does not release it.
        jsInterface.release();

        preloaded = false;
        loading = false;

        // Taken before destroy, which nulls webView; the replacement reuses this class, creator
        // and provider.
        Class webViewClass = webView.getClass();
        destroy();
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
        // An already preloaded page is not loaded again, and preloaded itself is left unchanged.
        if (preloaded) {
            return;
        }
        // Without a prior reload, no client from this class clears loading when the page finishes.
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

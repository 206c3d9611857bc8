package com.elnoren.mobile.rss.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppWebViewer;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import image.ImageLoadingListener2;

import app.util4.CommonUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import resource.cache.CacheFileUtil;

import rss.FavoriteTask;
import app.rss.RssArticleDetailTask;
import app.rss.RssSettings;
import app.rss.AddChannelTask;

import app.favorite.FavoriteDao;
import app.favorite.RssPrefs;
import app.favorite.SiteNewsCache;
import app.favorite.SubscriptionDb;
import app.favorite.UserSettingDao;

import app.file.AppDirectories;

import app.webview2.RenderGoneWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情页面
 */
@NBSInstrumented
public class NewRssArticleFragment extends Fragment implements
        View.OnLongClickListener, View.OnClickListener, TaskListener,
        LoadStateFragment.LoadRetryListener {
    /**
     * Pixels a downward drag must exceed before the top bar is shown; the touch listener reads it
     * through scrollDownDelta.
     */
    public static final int DEFAULT_SCROLL_DELTA = 50;

    // ----- 参数
    public static String KEY_UUID = "curUUID";
    public static String KEY_POSITION = "position";
    public static String KEY_CATA_ID = "cataId";
    public static String KEY_CHANNEL_ITEM = "rssChannelItemInfo";

    public static final String RSS_FOLDER = "rss";
    public static final String WEB_CACHE_DIR = "webCache";

    /**
     * Navigations whose URL starts with this prefix are messages from the page script;
     * shouldOverrideUrlLoading consumes them instead of loading them.
     */
    public static final String JS_BRIDGE_PREFIX = "jsbridge://";
    public static final String NOTIFICATION_READY = "NotificationReady";

    /**
     * Event names handed to the page's jsBridge.trigger. OPEN_URL_EVENT is also matched with
     * endsWith against names that arrive through JsBridge.postNotification.
     */
    public static final String WEB_TEXT_FONT_EVENT = "CLIENT_WEB_TEXT_FONT";
    public static final String OPEN_URL_EVENT = "CLIENT_OPEN_URL";

    /**
     * Text button cap: once fontSize has reached 20, the next press wraps fontLevel back to 1.
     * BASE_FONT_SIZE is the size at level 0 in updateFontSize.
     */
    public static final int MAX_FONT_SIZE = 20;
    public static final int BASE_FONT_SIZE = 14;

    public static final String TAG = "NewRssArticleFragment";

    /**
     * Uuid from the arguments; it keys the per-site news cache and the first subscription lookup
     * in isChannelSubscribed.
     */
    public String articleUuid;
    public RssChannelItemInfo channelItem;

    // ----- 辅助类
    public UserSettingDao fontDbHelper;
    public RssSettings fontSetting;
    /**
     * Child fragment attached once in onActivityCreated into loadStateContainer; onPostExecute
     * reports success or failure to it.
     */
    public LoadSateCallback loadStateCallback;
    /**
     * The one detail load in flight. loadRssArticleDetail cancels an unfinished one before
     * replacing it, and onDetach cancels it, so a stale result does not reach onPostExecute.
     */
    public RssArticleDetailTask detailTask;

    public View topBar;
    public Activity hostActivity;
    public Animation slideInAnim;
    public Animation slideOutAnim;
    /**
     * Raw screen Y of the last ACTION_DOWN. Every MOVE is measured from it, so the distance
     * restarts with each gesture.
     */
    public int touchStartY;
    public NBSTraceUnit traceUnit;

    // ----- 界面控件
    public WebView webView;
    public View loadingView;
    public ImageView shareButton;
    public ImageView textButton;
    public ImageView backButton;
    /**
     * Derived from fontLevel by updateFontSize and sent to the page by applyTextSize.
     */
    public int fontSize;
    public ImageView collectButton;
    public View loadStateContainer;

    /**
     * Null until a load succeeds and null again after a failed one. The click and favorite paths
     * check it before use.
     */
    public RssNewsDetailInfo newsDetail;
    public FavoriteDao favoriteStore;
    public SiteNewsCache detailStore;
    public SubscriptionDb subscriptionHelper;
    public String cataId;
    public OnAddRssSubscriptionListener subscriptionListener;
    public int itemPosition;
    /**
     * Size added per level. With the base of 14, levels 1, 2 and 3 give 16, 18 and 20; level 2 is
     * the default.
     */
    public int fontStep = 2;
    public int fontLevel = 2;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    /**
     * contentLoaded and contentReady are set on success and cleared in onPreExecute; contentReady
     * gates the text button and adding a favorite. loadingInProgress blocks onRetry during a load.
     * visibleToUser only ever goes from false to true.
     */
    public boolean contentLoaded = false;
    public boolean visibleToUser = false;
    public boolean loadingInProgress = false;
    public boolean contentReady = false;
    public boolean subscribed = false;
    /**
     * True from the start to the end of either top bar animation; handle() starts no new animation
     * while it is set.
     */
    public boolean animating = false;

    /**
     * Drag thresholds in pixels: 50 down to show the bar, 200 up to hide it. While scrollY is 20
     * or less, no drag toggles the bar.
     */
    public int scrollDownDelta = DEFAULT_SCROLL_DELTA;
    public int scrollUpDelta = 200;
    public int minScrollY = 20;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * postNotification posts through it so its work runs on that thread rather than the bridge's
     * calling thread.
     */
    public Handler handler = new Handler();

    /**
     * Packs the four values into the arguments Bundle under the KEY_ constants; onActivityCreated
     * reads them back. The Bundle survives fragment recreation.
     */
    public static NewRssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo rssChannelItemInfo, String cataId) {
        final NewRssArticleFragment f = new NewRssArticleFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_UUID, uuid);
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CHANNEL_ITEM, rssChannelItemInfo);
        args.putString(KEY_CATA_ID, cataId);
        f.setArguments(args);
        return f;
    }

    /**
     * Only works for a BitmapDrawable; any other drawable type fails the cast with
     * ClassCastException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Returns null for null input or unparseable JSON. When the key is absent, optString yields an
     * empty string, not null.
     */
    public final String parseCataIdFromJson(String dataJson) {
        String cataId = null;
        if (dataJson == null) {
            return null;
        }
        try {
            cataId = new JSONObject(dataJson).optString("cataid");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return cataId;
    }

    /**
     * Creates the settings DAO lazily from the application context, then looks up the row for the
     * current account uid. It can return null when no row exists.
     */
    public RssSettings queryFontSetting() {
        if (fontDbHelper == null) {
            fontDbHelper = UserSettingDao.getInstance(getActivity().getApplicationContext());
        }
        return fontDbHelper.getUserSetting(AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Missing keys become "" or 0 through optString and optInt. Null is returned only when the
     * text is not valid JSON.
     */
    public final WebViewerParams parseWebViewerParams(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(object.optString("webUrl"));
            params.setLoadType(object.optInt("loadType"));
            params.setCheckLogin(object.optInt("checkLogin"));
            params.setTitle(object.optString("title"));
            return params;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }
    }

    /**
     * Always a one-element array holding the cache path that CacheFileUtil maps for the URL.
     */
    public String[] getImageCachePaths(String imgUrl) {
        return new String[]{CacheFileUtil.getImagePath(imgUrl)};
    }

    /**
     * First checks the article uuid. If that has no subscription, it falls back to the channel
     * uuid of the item, but only while the subscribed flag is still false. Both checks use the
     * current account's fid and uid.
     */
    public final boolean isChannelSubscribed() {
        String uuid = articleUuid;
        if (uuid != null && subscriptionHelper.hasSubscription(uuid, AccountManager.getInstance().getAccount().getFid(),
                AccountManager.getInstance().getAccount().getUid())) {
            return true;
        }
        RssChannelItemInfo info = channelItem;
        return info != null && info.getChnlUuid() != null && !subscribed
                && subscriptionHelper.hasSubscription(channelItem.getChnlUuid(),
                AccountManager.getInstance().getAccount().getFid(),
                AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Needs newsDetail to be non-null; onPostExecute calls it only after checking that.
     */
    public final void cacheArticleImages() {
        cacheImagesFromHtml(newsDetail.getArticle());
    }

    /**
     * With no saved row, it creates and persists one at level 2 for the current uid, so later
     * saveFontSetting calls have a row to update. It always ends by recomputing fontSize; level 2
     * gives 2 * 2 + 14 = 18.
     */
    public final void loadFontSetting() {
        RssSettings setting = queryFontSetting();
        if (setting == null) {
            setting = new RssSettings();
            setting.setRssFontLevel(2);
            setting.setUsername(AccountManager.getInstance().getAccount().getUid());
            fontDbHelper.saveSetting(setting);
            fontLevel = 2;
        } else {
            fontLevel = setting.getRssFontLevel();
        }
        fontSetting = setting;
        LogFacade.getInstance().i(TAG, "curFontLevel=" + fontLevel);
        updateFontSize();
    }

    /**
     * Without a channel item, for example when only a uuid was passed, it builds a bare item
     * carrying that uuid as its id so the task can still look it up.
     */
    public final void loadRssArticleDetail() {
        RssChannelItemInfo info = channelItem;
        if (info == null) {
            String uuid = getArguments().getString(KEY_UUID);
            info = new RssChannelItemInfo();
            info.setId(uuid);
        }
        // Sets the collect icon from the local favorite store before the load, so it is right even
        // before the detail arrives. onPostExecute sets it again from the loaded detail.
        if (info.getId() != null) {
            if (favoriteStore.exists(info.getId())) {
                collectButton.setImageResource(R.drawable.rss_img_collect);
            } else {
                collectButton.setImageResource(R.drawable.rss_img_uncollect);
            }
        }
        // Cancels an unfinished earlier load so that only the newest task reports back through
        // this listener.
        MyAsyncTask task = detailTask;
        if (task != null && !task.isFinished()) {
            detailTask.cancel(true);
        }
        detailTask = new RssArticleDetailTask(getActivity());
        detailTask.setSiteDao(detailStore);
        detailTask.setFavoriteDao(favoriteStore);
        detailTask.setTaskListener(this);
        // An item with version 0 has local loading turned off on the task; any other version
        // leaves the task's default in place.
        if (info.getVersion() == 0) {
            detailTask.setLoadLocal(false);
        }
        detailTask.execute(new RssChannelItemInfo[]{info});
    }

    /**
     * Loads the HTML as text/html in utf-8 through the instrumentation wrapper. baseUrl resolves
     * relative links in the content and may be null.
     */
    public final void loadHtml(WebView webView, String baseUrl, String content) {
        if (!(webView instanceof View)) {
            webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
        } else {
            NBSWebLoadInstrument.loadDataWithBaseURL((View) webView, baseUrl, content, "text/html", "utf-8",
                    (String) null);
        }
    }

    /**
     * Example: name CLIENT_WEB_TEXT_FONT with json {'font':'18'} yields
     * javascript:jsBridge.trigger('CLIENT_WEB_TEXT_FONT', {'font':'18'}). The JSON text is
     * inserted as is, not quoted.
     */
    public final void triggerJsEvent(String name, String jsonStr) {
        String script = String.format("javascript:jsBridge.trigger('%s', %s)", name, jsonStr);
        WebView view = webView;
        if (!(view instanceof View)) {
            view.loadUrl(script);
        } else {
            NBSWebLoadInstrument.loadUrl((View) view, script);
        }
    }

    public final void triggerJsEventWithParam(String name, String parmName, String parmValue) {
        triggerJsEvent(name, String.format("{'%s':'%s'}", parmName, parmValue));
    }

    public final void triggerJsEventWithParams(String name, String parmName1, String parmValue1, String parmName2,
            String parmValue2) {
        triggerJsEvent(name, String.format("{'%s':'%s','%s':'%s'}", parmName1, parmValue1, parmName2, parmValue2));
    }

    /**
     * Can only raise the flag: a false result leaves subscribed unchanged.
     */
    public void refreshSubscribeState() {
        boolean isSubscribed = isChannelSubscribed();
        if (isSubscribed) {
            subscribed = isSubscribed;
            refreshSubscribeView();
        }
    }

    /**
     * Skips the reload once the fragment has no activity or the WebView is gone.
     */
    public void reloadFontSetting() {
        if (getActivity() != null && webView != null) {
            loadFontSetting();
        }
    }

    /**
     * Does nothing without a loaded detail. Otherwise it records the new state on the detail and
     * shows the matching add or remove toast.
     */
    public final void onFavoriteChanged(boolean isFavorite) {
        RssNewsDetailInfo detail = newsDetail;
        if (detail == null) {
            return;
        }
        detail.setFavorite(isFavorite);
        if (isFavorite) {
            CxToast.makeText(getActivity(), getActivity().getString(R.string.message_add_to_favorite)).show();
        } else {
            CxToast.makeText(getActivity(), getActivity().getString(R.string.message_remove_from_favorite)).show();
        }
    }

    /**
     * Example: <img src="a.png"/> has src=" at index 5; adding 5 gives 10, the closing quote sits
     * at 15, and the URL is "a.png".
     */
    public final String cacheImageFromTag(String imgTag) {
        int srcStart = imgTag.indexOf("src=\"");
        if (srcStart > 0) {
            srcStart += 5;
            String url = imgTag.substring(srcStart, imgTag.indexOf("\"", srcStart));
            String path = CacheFileUtil.getImagePath(url);
            // Downloads only when CacheFileUtil gives a non-empty path and no file exists there
            // yet. The bitmap is written from the loader callback, and a null bitmap is skipped.
            if (!StringUtils3.isEmpty(path) && !new File(path).exists()) {
                imageLoader.loadImage(url, new ImageLoadingListener2() {
                    @Override
                    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ImageLoader2.saveBitmap(loadedImage, path);
                        }
                    }
                });
            }
        }
        // The tag is returned unchanged; caching is a side effect.
        return imgTag;
    }

    public final void cacheImagesFromHtml(String data) {
        // This pattern matches only self-closing tags ending in "/>", so an <img ...> without the
        // slash is not cached.
        Matcher matcher = Pattern.compile("<img[^>]*/>").matcher(data);
        while (matcher.find()) {
            cacheImageFromTag(matcher.group());
        }
    }

    /**
     * Maps the site fields from the page JSON into a channel. It returns null for null input or
     * invalid JSON.
     */
    public final RssChannelInfo parseChannelInfo(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        RssChannelInfo info = new RssChannelInfo();
        try {
            JSONObject object = new JSONObject(jsonString);
            info.setUuid(object.optString("siteUUID"));
            info.setChannel(object.optString("siteName"));
            info.setImgUrl(object.optString("siteLogoURL"));
            info.setResourceType(object.optInt("scribeType"));
            // Side effect: overwrites the fragment's cataId, which onPostExecute later copies onto
            // the detail.
            cataId = object.optString("cataid");
            // Scribe type 2 and type 5 each get their own JSON payload key set. Any other type
            // leaves jsonStr unset.
            if (info.getResourceType() == 2) {
                JSONObject json = new JSONObject();
                json.put("npName", info.getChannel());
                json.put("dxid", info.getUuid());
                json.put("cover", info.getImgUrl());
                json.put("coverUrl", "");
                info.setJsonStr(json.toString());
            } else if (info.getResourceType() == 5) {
                JSONObject json = new JSONObject();
                json.put("channel", info.getChannel());
                json.put("uuid", info.getUuid());
                json.put("imgUrl", info.getImgUrl());
                json.put("cataName", "");
                info.setJsonStr(json.toString());
            }
            return info;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }
    }

    /**
     * Watches drags on the WebView to show or hide the top bar. It returns false on every event,
     * so the WebView still scrolls normally.
     */
    public final void initTouchListener() {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    touchStartY = (int) event.getRawY();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // A negative offset means the finger moved up from where it went down.
                    // Example: down at 900 and now at 650 gives -250, past the 200 threshold,
                    // which hides the bar if scrollY is above 20.
                    int offset = (int) event.getRawY() - touchStartY;
                    if (offset < 0) { // 手指向上滑动
                        int distance = Math.abs(offset);
                        if (distance > scrollUpDelta && webView.getScrollY() > minScrollY) {
                            System.out.println("<<<<<<<<<<<<<<<<<<<<<      &&&&&&&    " + webView.getScrollY());
                            handle(false);
                            return false;
                        }
                    }
                    if (offset > 0) { // 手指向下滑动
                        if (offset > scrollDownDelta && webView.getScrollY() > minScrollY) {
                            System.out.println(">>>>>>>>>>>>>>>>>>>>      &&&&&&&      " + webView.getScrollY());
                            handle(true);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Loads both animations lazily from the host activity. Each end listener sets the final
     * visibility, and the hide listener also clears the WebView padding and requests layout.
     */
    public final void handle(boolean isShow) {
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
        if (slideInAnim == null) {
            slideInAnim = AnimationUtils.loadAnimation(hostActivity, com.gartetor.R.anim.slide_in_top);
            slideInAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    topBar.setVisibility(View.VISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
        }
        if (slideOutAnim == null) {
            slideOutAnim = AnimationUtils.loadAnimation(hostActivity, com.elnoren.android.res.R.anim.cx_slide_out_top);
            slideOutAnim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    topBar.setVisibility(View.GONE);
                    webView.setPadding(0, 0, 0, 0);
                    webView.requestLayout();
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }
            });
        }
        if (isShow) {
            // Shows the bar only when it is GONE and hides it only when it is VISIBLE, in both
            // cases only while no animation runs. Repeated MOVE events in one drag therefore start
            // the animation once.
            if (topBar.getVisibility() == View.GONE && !animating) {
                System.out.println("in  animation              &&&&&&&& ");
                topBar.startAnimation(slideInAnim);
            }
        } else if (topBar.getVisibility() == View.VISIBLE && !animating) {
            System.out.println("out  animation              &&&&&&&& ");
            topBar.startAnimation(slideOutAnim);
        }
    }

    // 解压网页脚本缓存，跳过含有 "../" 的条目
    public final void unzip(InputStream zipStream, String outputDirectory) {
        // Any IOException is printed, not rethrown, so files already written stay in place. The
        // output directory is created with mkdir, so its parent must already exist.
        try (ZipInputStream stream = new ZipInputStream(zipStream)) {
            File dir = new File(outputDirectory);
            if (!dir.exists()) {
                dir.mkdir();
            }
            ZipEntry nextEntry = stream.getNextEntry();
            while (nextEntry != null) {
                String name = nextEntry.getName();
                // Entries whose name contains "../" are skipped entirely.
                if (name != null && name.indexOf("../") < 0) {
                    if (!nextEntry.isDirectory()) {
                        // The parent is not created here. A file in a subfolder is written only if
                        // that folder's directory entry came earlier in the archive.
                        File outFile = new File(outputDirectory + File.separator + name);
                        outFile.createNewFile();
                        try (FileOutputStream out = new FileOutputStream(outFile)) {
                            byte[] buffer = new byte[1024];
                            // read returns -1 at the end of the current entry, not the whole
                            // archive, so this loop copies exactly one entry.
                            while (true) {
                                int read = stream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                out.write(buffer, 0, read);
                            }
                        }
                    } else {
                        // Drops the last character of the name, the trailing separator of a
                        // directory entry, before creating the folder.
                        String dirName = name.substring(0, name.length() - 1);
                        new File(outputDirectory + File.separator + dirName).mkdir();
                    }
                }
                nextEntry = stream.getNextEntry();
            }
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when both the bridge script and jQuery are already cached. Otherwise it deletes
     * whichever exists and unpacks the bundled raw zip again, so the two files are refreshed
     * together, and it then returns false.
     */
    public final boolean prepareWebCache() {
        File directory = AppDirectories.getExternalCacheSubDirectory(getContext(), RSS_FOLDER).createDirectory(WEB_CACHE_DIR).getDirectory();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File bridgeFile = new File(directory, "CXJSBridge.js");
        File jqueryFile = new File(directory, "jquery.js");
        if (jqueryFile.exists() && bridgeFile.exists()) {
            return true;
        }
        jqueryFile.delete();
        bridgeFile.delete();
        unzip(getResources().openRawResource(R.raw.webcache), directory.getAbsolutePath());
        return false;
    }

    public final void refreshSubscribeView() {
        getActivity();
    }

    // 更改字体
    public final void applyTextSize() {
        if (getActivity() != null && webView != null) {
            triggerJsEventWithParam(WEB_TEXT_FONT_EVENT, "font", "" + fontSize);
        }
    }

    public final void saveFontSetting() {
        // Writes to the database only when the level differs from the stored one. It needs
        // fontSetting from an earlier loadFontSetting.
        int savedLevel = fontSetting.getRssFontLevel();
        int level = this.fontLevel;
        if (savedLevel != level) {
            fontSetting.setRssFontLevel(level);
            fontDbHelper.saveSetting(fontSetting);
        }
    }

    @Override
    public void onRetry() {
        // A retry during a running load is ignored, so the failure view cannot start a second
        // task.
        if (!loadingInProgress) {
            loadRssArticleDetail();
        }
    }

    /**
     * Configures the WebView for the article page: JavaScript and DOM storage on, a single-column
     * layout, and a page client for bridge URLs and image clicks.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public final void initViews() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        // File access stays on because onPostExecute rewrites script references to absolute file
        // paths in the cache directory.
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Page script reaches JsBridge under the name androidjsbridge.
        webView.addJavascriptInterface(new JsBridge(), "androidjsbridge");
        webView.setWebChromeClient(new WebChromeClient());
        WebView view = webView;
        RenderGoneWebViewClient webViewClient = new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including the loading placeholder, so the page
                // picks up the current fontSize each time.
                applyTextSize();
                // Hides the spinner 500 ms after the real article finishes, but only for the page
                // at the position the host reports as clicked.
                if (contentLoaded && itemPosition == subscriptionListener.getOnItemClickPosition()) {
                    loadingView.postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            loadingView.setVisibility(View.GONE);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 500L);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge URLs are never loaded. On NotificationReady the page is told its device
                // type.
                if (url.startsWith(JS_BRIDGE_PREFIX)) {
                    if (url.contains(NOTIFICATION_READY)) {
                        WebView contentView = webView;
                        if (!(contentView instanceof View)) {
                            contentView.loadUrl("javascript:jsBridge.setDevice('android')");
                        } else {
                            NBSWebLoadInstrument.loadUrl((View) contentView, "javascript:jsBridge.setDevice('android')");
                        }
                        if (subscribed) {
                            refreshSubscribeView();
                        }
                    }
                    return true;
                }
                if (url.startsWith("imgclick")) {
                    if (CommonUtils2.isActivityValid(getActivity())) {
                        int index = url.indexOf(":");
                        if (index > -1) {
                            String imgUrl = url.substring(index + 1, url.length());
                            Intent intent = new Intent(getActivity(), RssImageActivity.class);
                            intent.putExtra("imgUrl", imgUrl);
                            getActivity().startActivity(intent);
                        }
                    }
                    return true;
                }
                // Any other URL goes to the default client handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        if (!(view instanceof WebView)) {
            view.setWebViewClient(webViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(view, webViewClient);
        }
        webView.setFocusable(true);
        webView.setOnLongClickListener(this);
        textButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cache files must exist before the detail task's onPostExecute checks for them. This
        // call finishes synchronously before the task starts below.
        prepareWebCache();
        this.itemPosition = getArguments().getInt("position");
        // The favorite and news stores are opened before loadRssArticleDetail, which uses them
        // right away.
        favoriteStore = FavoriteDao.getInstance(getActivity().getApplicationContext(),
                AccountManager.getInstance().getAccount().getUid());
        articleUuid = getArguments().getString(KEY_UUID);
        cataId = getArguments().getString(KEY_CATA_ID);
        detailStore = SiteNewsCache.getInstance(getActivity().getApplicationContext(), articleUuid);
        subscriptionHelper = SubscriptionDb.getInstance(getActivity());
        channelItem = (RssChannelItemInfo) getArguments().getParcelable("rssChannelItemInfo");
        // Computed before any load so the NotificationReady handling sees the flag.
        subscribed = isChannelSubscribed();
        // The null check keeps an existing callback from a previous pass, so the load state child
        // is attached only once.
        if (loadStateCallback == null) {
            loadStateCallback = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(),
                    R.id.loadStateContainer, 0, 0);
        }
        // Must run before loadRssArticleDetail so fontSize is set when the first page finishes.
        loadFontSetting();
        initViews();
        subscriptionHelper = SubscriptionDb.getInstance(getActivity());
        loadRssArticleDetail();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept as listener only when it implements the interface; otherwise the field
        // stays null.
        if (activity instanceof OnAddRssSubscriptionListener) {
            subscriptionListener = (OnAddRssSubscriptionListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Cycles the size. Example: level 2 gives 18, which is below 20, so the level goes to 3
        // and the size to 20. The next press sees 20, resets the level to 1 and the size to 16.
        // The new level is saved and pushed to the page.
        if (id == com.gartetor.R.id.rss_read_text) {
            if (!contentReady) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (fontSize < MAX_FONT_SIZE) {
                fontLevel++;
            } else {
                fontLevel = 1;
            }
            updateFontSize();
            saveFontSetting();
            applyTextSize();
        } else if (id == com.gartetor.R.id.rss_read_collect) {
            RssNewsDetailInfo detail = newsDetail;
            if (detail == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (detail.isFavorite()) {
                removeFromFavorite();
            } else if (contentReady) {
                addToFavorite();
            }
        } else if (id == com.gartetor.R.id.rss_read_back) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.rss.ui.NewRssArticleFragment", viewGroup);
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = layoutInflater.inflate(R.layout.rss_channel_content_scrollview, null);
        webView = (WebView) view.findViewById(R.id.rss_read_txt);
        loadingView = view.findViewById(R.id.pbRssReadWait);
        topBar = view.findViewById(R.id.top_bar);
        textButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_text);
        textButton.setImageResource(R.drawable.rss_img_text);
        collectButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_collect);
        collectButton.setImageResource(R.drawable.rss_img_uncollect);
        backButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_back);
        backButton.setImageResource(com.gartetor.R.drawable.navigation_img_back);
        backButton.setVisibility(View.VISIBLE);
        shareButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_share);
        shareButton.setImageResource(R.drawable.rss_img_share);
        loadStateContainer = view.findViewById(R.id.loadStateContainer);
        // Hidden until a load fails; onPostExecute shows it only in the failure branch.
        loadStateContainer.setVisibility(View.GONE);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
        return view;
    }

    @Override
    public void onDetach() {
        // Cancels an unfinished load so its callbacks do not touch this fragment after detach.
        MyAsyncTask task = detailTask;
        if (task != null && !task.isFinished()) {
            detailTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public boolean onLongClick(View view) {
        NBSActionInstrumentation.onLongClickEventEnter(view, this);
        NBSActionInstrumentation.onLongClickEventExit();
        // Returns false so the long press is not consumed and default handling continues.
        return false;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onPostExecute(Object obj) {
        // Null means the load failed. loadingInProgress is cleared in both branches so onRetry can
        // start again.
        newsDetail = (RssNewsDetailInfo) obj;
        loadingInProgress = false;
        if (newsDetail != null) {
            loadStateContainer.setVisibility(View.GONE);
            String cataId = this.cataId;
            if (cataId != null) {
                newsDetail.setCataId(cataId);
            }
            if (newsDetail.isFavorite()) {
                collectButton.setImageResource(R.drawable.rss_img_collect);
            } else {
                collectButton.setImageResource(R.drawable.rss_img_uncollect);
            }
            String article = newsDetail.getArticle();
            if (loadStateCallback != null && getActivity() != null) {
                loadStateCallback.loadSuccess(getChildFragmentManager());
            }
            // Starts background downloads of the article's self-closing image tags into the image
            // cache.
            cacheArticleImages();
            // 将页面引用的脚本替换为本地缓存文件
            File bridgeFile = new File(AppDirectories.getExternalCacheSubDirectory(getContext(), RSS_FOLDER).createDirectory(WEB_CACHE_DIR)
                    .getDirectory(), "CXJSBridge.js");
            // Points the remote bridge script reference at the cached local copy when that file
            // exists. Without the file, the remote URL is kept.
            if (article.contains("https://static.cdn.example/CXJSBridge.js") && bridgeFile.exists()) {
                article = article.replace("https://static.cdn.example/CXJSBridge.js",
                        new File(AppDirectories.getExternalCacheSubDirectory(getContext(), RSS_FOLDER).createDirectory(WEB_CACHE_DIR)
                                .getDirectory(), "CXJSBridge.js").getAbsolutePath());
            }
            // The same swap for the jQuery path; the article is left as is when the cached file is
            // missing.
            String html = article.contains("/js/jquery/jquery.js") && new File(AppDirectories.getExternalCacheSubDirectory(getContext(),
                    RSS_FOLDER).createDirectory(WEB_CACHE_DIR).getDirectory(), "jquery.js").exists()
                    ? article.replace("/js/jquery/jquery.js",
                    new File(AppDirectories.getExternalCacheSubDirectory(getContext(), RSS_FOLDER).createDirectory(WEB_CACHE_DIR)
                            .getDirectory(), "jquery.js").getAbsolutePath()) : article;
            contentLoaded = true;
            contentReady = true;
            // The base URL comes from the channel item's link; without an item it is null.
            loadHtml(webView, channelItem != null ? HttpUtil2.getBaseUrl(channelItem.getLink()) : null, html);
            // Only a page already shown hides its spinner here, after 300 ms. Pages off screen
            // wait for setUserVisibleHint or onPageFinished.
            if (visibleToUser) {
                loadingView.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadingView.setVisibility(View.GONE);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 300L);
            }
        } else {
            // On failure the spinner is dropped and the retry view is shown, with the retry text
            // handed to the load state child.
            loadingView.setVisibility(View.GONE);
            loadStateContainer.setVisibility(View.VISIBLE);
            LoadSateCallback callback = loadStateCallback;
            if (callback != null) {
                callback.loadFailed(getString(R.string.retry_load), 0);
            }
        }
    }

    @Override
    public void onPreExecute() {
        // Clears the ready flags so the buttons stay inactive until the new content arrives.
        contentLoaded = false;
        loadingInProgress = true;
        contentReady = false;
        loadStateContainer.setVisibility(View.GONE);
        if (channelItem != null) {
            // Placeholder text is loaded only when a channel item was supplied; without one, the
            // old content stays behind the spinner.
            loadHtml(webView, null, "\u6b63\u5728\u8f7d\u5165...");
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.rss.ui.NewRssArticleFragment");
    }

    @Override
    public void onUpdateProgress(Object obj) {}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        View loading = loadingView;
        // Acts only when becoming visible after the views exist. It hides a spinner left after a
        // finished load and applies a font level saved since this page last used it.
        if (loading != null && isVisibleToUser) {
            visibleToUser = isVisibleToUser;
            if (contentLoaded) {
                loading.setVisibility(View.GONE);
            }
            int savedLevel = queryFontSetting().getRssFontLevel();
            if (fontLevel != savedLevel) {
                fontLevel = savedLevel;
                updateFontSize();
                applyTextSize();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void addToFavorite() {
        // Updates the icon before the task runs. A false result switches it back; a true one
        // stamps the favorite version with the current time and shows the toast.
        collectButton.setImageResource(R.drawable.rss_img_collect);
        FavoriteTask task = new FavoriteTask(favoriteStore, true);
        task.setTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if ((Boolean) obj) {
                    RssPrefs.setFavoriteVersion(collectButton.getContext(), System.currentTimeMillis());
                    onFavoriteChanged(true);
                } else {
                    collectButton.setImageResource(R.drawable.rss_img_uncollect);
                }
            }
        });
        task.execute(new RssNewsDetailInfo[]{newsDetail});
    }

    public final void updateFontSize() {
        // Example: level 3 gives 3 * 2 + 14 = 20, which is exactly MAX_FONT_SIZE.
        fontSize = fontLevel * fontStep + BASE_FONT_SIZE;
    }

    public final void removeFromFavorite() {
        // The mirror of addToFavorite. The icon shows uncollected at once and is switched back if
        // the task reports false.
        collectButton.setImageResource(R.drawable.rss_img_uncollect);
        FavoriteTask task = new FavoriteTask(favoriteStore, false);
        task.setTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                if ((Boolean) obj) {
                    RssPrefs.setFavoriteVersion(collectButton.getContext(), System.currentTimeMillis());
                    onFavoriteChanged(false);
                } else {
                    collectButton.setImageResource(R.drawable.rss_img_collect);
                }
            }
        });
        task.execute(new RssNewsDetailInfo[]{newsDetail});
    }

    /**
     * Needs a loaded newsDetail. It uses the same self-closing tag pattern as the image cache, so
     * both see the same set of tags.
     */
    public String[] getArticleImageUrls() {
        ArrayList<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile("<img[^>]*/>").matcher(newsDetail.getArticle());
        while (matcher.find()) {
            String tag = matcher.group();
            int srcStart = tag.indexOf("src=\"") + 5;
            int srcEnd = tag.indexOf("\"", srcStart);
            // When a tag has no src=", indexOf gives -1 and srcStart becomes 4, which the srcStart
            // > 4 test rejects. srcEnd > srcStart drops an empty value and a missing closing
            // quote, where indexOf gives -1.
            if (srcEnd > srcStart && srcStart > 4) {
                list.add(tag.substring(srcStart, srcEnd));
            }
        }
        int size = list.size();
        String[] urls = new String[size];
        for (int i = 0; i < size; i++) {
            urls[i] = list.get(i);
        }
        return urls;
    }

    /**
     * Implemented by the host activity and picked up in onAttach. getOnItemClickPosition is
     * compared with itemPosition to decide which page hides its spinner after the page loads.
     */
    public interface OnAddRssSubscriptionListener {
        int getOnItemClickPosition();

        void onAddChannel(RssChannelInfo channelInfo, String cataId, int position, long folderId);
    }

    public interface RssImgOnClickListener {
        void onClick(String imgUrl);
    }

    /**
     * Registered on the WebView as androidjsbridge. Its methods can be invoked from script on a
     * thread other than the UI thread, so any work that touches views or the fragment is posted
     * first.
     */
    public class JsBridge {
        /**
         * The page JSON is parsed twice: once for the channel and once for its cata id. The
         * subscription is added only when both parse.
         */
        private void executeAddSubscription(String value, final long folderId) {
            RssChannelInfo nowChannel = parseChannelInfo(value);
            String cataId = parseCataIdFromJson(value);
            if (nowChannel != null && cataId != null) {
                // The task is created and started from the WebView's thread, not the bridge
                // caller. The listener is told and the subscribed flag is raised only when the
                // task completes.
                webView.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        AddChannelTask task = new AddChannelTask(getActivity(), subscriptionHelper);
                        task.setCallback(new TaskCallback() {
                            @Override
                            public void onPostExecute(Object obj) {
                                if (subscriptionListener != null) {
                                    subscriptionListener.onAddChannel(nowChannel, cataId, itemPosition, folderId);
                                }
                                // Setting the flag here means later NotificationReady messages see
                                // the channel as subscribed.
                                subscribed = true;
                                refreshSubscribeView();
                            }
                        });
                        task.execute(new RssChannelInfo[]{nowChannel});
                        ActivityUtils.notifyChanged(getActivity());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }

        @JavascriptInterface
        public void postNotification(String name, final String value) {
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // Drops the message when the fragment is detached or its activity is
                    // finishing. The instrumentation end call is still made on both paths.
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        if (name.endsWith(OPEN_URL_EVENT)) {
                            WebViewerParams params = parseWebViewerParams(value);
                            if (params != null) {
                                Intent intent = new Intent(getActivity(), WebAppWebViewer.class);
                                // Forces load type 0 whatever the page sent before the viewer is
                                // opened.
                                params.setLoadType(0);
                                intent.putExtra("webViewerParams", params);
                                getActivity().startActivity(intent);
                            }
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }
}

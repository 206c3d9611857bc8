/*
 * Shows one RSS article inside a WebView, with a top bar for font size, favorites and back.
 * onActivityCreated reads the arguments, loads the user's stored font level, wires the views and
 * starts RssArticleDetailTask. That task's onPreExecute and onPostExecute callbacks render first a
 * header with a loading placeholder and then the full page. The article HTML is cut down to a few
 * tags, its inline handlers are renamed, its images are wrapped in links to the js2java bridge,
 * and image sources point at cached files when those exist. The page carries its own setFont and
 * ResizeImage scripts, which Java later drives through javascript: URLs, while favorite toggles
 * run in FavoriteTask and update the shared newsDetail.
 */
package com.elnoren.mobile.rss.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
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

import resource.cache.CacheFileUtil;

import app.file.AppDirectories;

import app.favorite.FavoriteDao;
import app.favorite.RssPrefs;
import app.favorite.SiteNewsCache;
import app.favorite.UserSettingDao;

import app.rss.RssArticleDetailTask;
import rss.FavoriteTask;
import app.rss.RssSettings;

import app.webview2.RenderGoneWebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click, long-click and task listener, so the detail task reports straight into
 * onPreExecute and onPostExecute here.
 */
@NBSInstrumented
public class RssArticleFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener, TaskListener {

    public static final int MAX_IMAGE_COUNT = 50;
    public static String UUID_KEY = "curUUID";
    public static String POSITION_KEY = "position";
    public static String CHANNEL_ITEM_KEY = "rssChannelItemInfo";
    public static final int MAX_FONT_LEVEL = 14;
    public static final int BASE_FONT_SIZE = 8;
    public static final String TAG;

    static {
        TAG = "RssArticleFragment";
    }

    public FavoriteDao favoriteHelper;                   //数据库操作
    public SiteNewsCache cacheHelper;                    //文章缓存
    public WebView webView;

    public View loadingView;
    public ImageView textButton;
    public ImageView collectButton;
    public ImageView backButton;
    public ImageView shareButton;

    public int fontSizeStep = 2;                //字体大小增量
    public int fontSize;                        //字体大小
    public int fontLevel = 1;                   //字体级别

    /**
     * Article index taken from the arguments; it becomes the first argument passed to openImage
     * for every image on the page.
     */
    public int position;
    /**
     * Result of RssArticleDetailTask; it is null until the task finishes or when it fails, and
     * favorite clicks are ignored while it is null.
     */
    public RssNewsDetailInfo newsDetail;
    public RssChannelItemInfo channelItemInfo;

    /**
     * Font settings for the current account; set by loadReadRecord and needed by
     * saveTextSizeIfChanged.
     */
    public RssSettings readRecord;
    public UserSettingDao readRecordDao;

    public Handler handler = new Handler();
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Packs the arguments into a Bundle so the framework can re-create the fragment; if the
     * channel item is null, loadArticleDetail requests the article by uuid alone.
     */
    public static RssArticleFragment newInstance(String uuid, int position, RssChannelItemInfo channelItemInfo) {
        RssArticleFragment fragment = new RssArticleFragment();

        Bundle args = new Bundle();
        args.putString(UUID_KEY, uuid);
        args.putInt(POSITION_KEY, position);
        args.putParcelable(CHANNEL_ITEM_KEY, channelItemInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        position = getArguments().getInt(POSITION_KEY);
        // The DAO is scoped to the signed-in account uid, so favorites are kept per user.
        favoriteHelper = FavoriteDao.getInstance(getActivity().getApplicationContext(), AccountManager.getInstance().getAccount().getUid());
        String uuid = getArguments().getString(UUID_KEY);
        cacheHelper = SiteNewsCache.getInstance(getActivity().getApplicationContext(), uuid);

        channelItemInfo = getArguments().getParcelable(CHANNEL_ITEM_KEY);
        // loadReadRecord runs before loading because buildFontScript embeds the current fontSize
        // in the page. loadArticleDetail comes last because its callbacks use webView, loadingView
        // and the collect button, which onCreateView and initViews set up.
        loadReadRecord();
        initViews();
        loadArticleDetail();
    }

    /**
     * Takes the font level from the stored settings and derives fontSize from it. getReadRecord
     * also creates readRecordDao, which saveTextSizeIfChanged uses later.
     */
    public final void loadReadRecord() {
        readRecord = getReadRecord();
        if (readRecord == null) {
            readRecord = new RssSettings();
            readRecord.setRssFontLevel(2);
            readRecord.setUsername(AccountManager.getInstance().getAccount().getUid());
            readRecordDao.saveSetting(readRecord);
            fontLevel = 1;
        } else {
            fontLevel = readRecord.getRssFontLevel();
        }
        computeFontSize();
    }

    /**
     * Creates the settings DAO on first use, then looks up the settings for the current uid; when
     * none are stored it returns an unsaved default with font level 2.
     */
    public RssSettings getReadRecord() {
        if (readRecordDao == null) {
            readRecordDao = UserSettingDao.getInstance(getActivity().getApplicationContext());
        }
        RssSettings rssSettings = readRecordDao.getUserSetting(AccountManager.getInstance().getAccount().getUid());
        if (rssSettings == null) {
            rssSettings = new RssSettings();
            rssSettings.setRssFontLevel(2);
            rssSettings.setUsername(AccountManager.getInstance().getAccount().getUid());
        }
        return rssSettings;
    }

    /**
     * Without a channel item, builds one holding only the uuid from the arguments. The task reads
     * through the article cache and favorites DAO and reports back through this fragment's
     * TaskListener methods.
     */
    public final void loadArticleDetail() {
        RssChannelItemInfo options = channelItemInfo;
        if (options == null) {
            String uuid = getArguments().getString(UUID_KEY);
            options = new RssChannelItemInfo();
            options.setId(uuid);
        }

        RssArticleDetailTask task = new RssArticleDetailTask(getActivity());
        task.setSiteDao(cacheHelper);
        task.setFavoriteDao(favoriteHelper);
        task.setListener(this);
        task.execute(options);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressLint("JavascriptInterface")
    public final void initViews() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Bridge object exposed to page scripts as window.js2java; its methods handle taps on
        // images and on the source link.
        webView.addJavascriptInterface(new Js2Java(), "js2java");
        webView.setWebChromeClient(new WebChromeClient());
        RenderGoneWebViewClient webViewClient = new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        };
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(webViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
        }
        webView.setFocusable(true);
        webView.setOnLongClickListener(this);

        textButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.rss.ui.RssArticleFragment", container);
        View v = inflater.inflate(R.layout.rss_channel_content_scrollview, null);

        webView = (WebView) v.findViewById(R.id.rss_read_txt);
        loadingView = v.findViewById(R.id.pbRssReadWait);
        View topBar = v.findViewById(R.id.top_bar);
        // Each button is looked up inside the top bar view, using ids from the com.gartetor
        // resource class.
        textButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_text);
        textButton.setImageResource(R.drawable.rss_img_text);

        collectButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_collect);
        collectButton.setImageResource(R.drawable.rss_img_uncollect);

        backButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_back);
        backButton.setImageResource(R.drawable.rss_img_back);
        backButton.setVisibility(View.VISIBLE);

        shareButton = (ImageView) topBar.findViewById(com.gartetor.R.id.rss_read_share);
        shareButton.setImageResource(R.drawable.rss_img_share);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.rss.ui.RssArticleFragment");
        return v;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // Cycles the font level through the fontSize values. Level 1 gives 10, which is below 14,
        // so the level goes to 2 (12) and then 3 (14). Since 14 is not below 14, the next tap goes
        // back to level 1. The level is saved only if it changed, then pushed to the page.
        if (id == com.gartetor.R.id.rss_read_text) {
            if (fontSize < MAX_FONT_LEVEL) {
                fontLevel++;
            } else {
                fontLevel = 1;
            }

            computeFontSize();
            saveTextSizeIfChanged();
            applyFontSize();

        } else if (id == com.gartetor.R.id.rss_read_collect) {
            // With no detail yet (still loading, or the load failed) there is no favorite state to
            // toggle; the instrumentation exit call still has to run before returning.
            if (newsDetail == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            if (newsDetail.isFavorite()) {
                uncollect();
            } else {
                collect();
            }

        } else if (id == com.gartetor.R.id.rss_read_back) {
            getActivity().onBackPressed();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Re-reads the stored level, so a level saved by another instance is picked up, and reapplies
     * it through the page script. Does nothing while the fragment has no activity or view.
     */
    public void refresh() {
        if (getActivity() == null || webView == null) {
            return;
        }
        loadReadRecord();
        applyFontSize();
    }

    /**
     * Linear in the level with base 8 and step 2: level 1 gives 10, level 2 gives 12, level 3
     * gives 14.
     */
    public final void computeFontSize() {
        fontSize = BASE_FONT_SIZE + fontLevel * fontSizeStep;
    }

    /**
     * Skips the DAO write when the level is unchanged; relies on loadReadRecord having set
     * readRecord and readRecordDao.
     */
    public final void saveTextSizeIfChanged() {
        if (readRecord.getRssFontLevel() != fontLevel) {
            readRecord.setRssFontLevel(fontLevel);
            readRecordDao.saveSetting(readRecord);
        }
    }

    /**
     * 应用字体大小
     */
    public final void applyFontSize() {
        // Converts the sp value to whole pixels and calls the page's setFont, which exists only in
        // pages built with buildFontScript. If spToPx turns 12 into 36, the script sent is
        // javascript:setFont('36px').
        final int fontSizePx = (int) DimensionUtils.spToPx(getActivity(), fontSize);
        String script = "javascript:setFont('" + fontSizePx + "px')";
        if (!(webView instanceof View)) {
            webView.loadUrl(script);
        } else {
            NBSWebLoadInstrument.loadUrl((View) webView, script);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        NBSActionInstrumentation.onLongClickEventExit();
        // Returning false leaves the long press unconsumed, so the WebView's own long-press
        // handling still runs.
        return false;
    }

    public final void loadHtml(WebView tv, String tilte, String content) {
        String html = buildHtml(tv.getContext(), tilte, content);
        NBSWebLoadInstrument.loadDataWithBaseURL((View) tv, "file://" + AppDirectories.getExternalFilesDirectory(tv.getContext()).getDirectory().getAbsolutePath(), html, "text/html", "utf-8", (String) null);
    }

    /**
     * Puts CSS and the resize and font scripts in the head, then the optional header, then the
     * content inside a single div. That div is the one setFont and the onload handler resize. A
     * null title is skipped, but a null content would be appended as the text null.
     */
    public final String buildHtml(Context context, String tilte, String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head>");
        sb.append("<style type=\"text/css\">");
        sb.append("p{text-indent:2em;line-height:1.6;word-break:break-all;}");
        sb.append("h4{margin-top:5px;margin-bottom:5px;}");
        sb.append("img{display:block;}");
        sb.append("</style>");
        sb.append(buildResizeScript(context));
        sb.append(buildFontScript(context));
        sb.append("</head><body>");
        if (tilte != null) {
            sb.append(tilte);
        }
        sb.append("<div>");
        sb.append(content);
        sb.append("</div></body></html>");
        return sb.toString();
    }

    /**
     * Builds the header from a bold title, date and source in small grey text, an optional button
     * linking to the source, and a rule. Null fields are skipped, and a null item yields null,
     * which buildHtml leaves out.
     */
    public final String buildArticleHtml(RssChannelItemInfo articleInfo) {
        if (articleInfo == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<span style=\"padding:3 \"><font size=\"5\"><strong>");
        if (articleInfo.getTitle() != null)
            sb.append(articleInfo.getTitle());
        sb.append("</strong></font>");
        sb.append("<br />");
        sb.append("<font size=\"2\" color=\"#666666\">");

        if (articleInfo.getPubDate() != null) {
            sb.append(articleInfo.getPubDate());
        }

        if (articleInfo.getSource() != null) {
            sb.append("  " + articleInfo.getSource());
        }

        sb.append("</font></span>");

        if (!StringUtils2.isEmpty(articleInfo.getSourceUrl())) {
            sb.append("<span style=\"float:right; background-color:#00A0DE; padding:3 \" >");
            // The URL is escaped because it sits inside a single-quoted JS string within a
            // double-quoted onclick attribute; escaping keeps any quote in it from ending either
            // one.
            sb.append("<a onclick=\"window.js2java.openLink('" + escapeJsString(articleInfo.getSourceUrl()) + "')\"><font size=\"2\" color=\"white\"  >阅读原文</font></a>");
            sb.append("</span>");
        }

        sb.append("<hr>");

        return sb.toString();
    }

    private static String escapeJsString(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int i = hex.length(); i < 4; i++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }

    /**
     * Static accessors the favorite task callbacks use to reach this instance's button and state.
     */
    public static ImageView getCollectButton(RssArticleFragment rssArticleFragment) {
        return rssArticleFragment.collectButton;
    }

    public static void setFavoriteState(RssArticleFragment fragment, boolean state) {
        fragment.setFavorite(state);
    }

    /**
     * Switches the icon at once, before the task runs, and reverts it if the task reports failure.
     * On success it stores the current time as the favorite version in RssPrefs and marks
     * newsDetail as a favorite with a toast. The result is unboxed from Boolean, so a null result
     * would throw.
     */
    public final void collect() {
        collectButton.setImageResource(R.drawable.rss_img_collect);
        FavoriteTask task = new FavoriteTask(favoriteHelper, true);
        task.setTaskListener(new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                boolean isSucc = (Boolean) result;
                if (isSucc) {
                    RssPrefs.setFavoriteVersion(RssArticleFragment.getCollectButton(RssArticleFragment.this).getContext(), System.currentTimeMillis());
                    RssArticleFragment.setFavoriteState(RssArticleFragment.this, true);
                } else {
                    RssArticleFragment.getCollectButton(RssArticleFragment.this).setImageResource(R.drawable.rss_img_uncollect);
                }
            }
        });
        task.execute(newsDetail);
    }

    /**
     * Mirror of collect for removal: the icon goes to uncollected up front and back to collected
     * on failure.
     */
    public final void uncollect() {
        collectButton.setImageResource(R.drawable.rss_img_uncollect);
        FavoriteTask task = new FavoriteTask(favoriteHelper, false);
        task.setTaskListener(new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                boolean isSucc = (Boolean) result;
                if (isSucc) {
                    RssPrefs.setFavoriteVersion(RssArticleFragment.getCollectButton(RssArticleFragment.this).getContext(), System.currentTimeMillis());
                    RssArticleFragment.setFavoriteState(RssArticleFragment.this, false);
                } else {
                    RssArticleFragment.getCollectButton(RssArticleFragment.this).setImageResource(R.drawable.rss_img_collect);
                }
            }
        });
        task.execute(newsDetail);
    }

    @Override
    public void onPreExecute() {
        // While the detail loads, shows the list item's header with a loading placeholder; without
        // a channel item only the spinner appears.
        if (channelItemInfo != null) {
            loadHtml(webView, buildArticleHtml(channelItemInfo), "正在载入...");
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.bringToFront();
    }

    @Override
    public void onPostExecute(Object result) {
        // Stored before the isAdded check, so the detail is kept even after the fragment has left
        // its activity, but nothing is drawn then.
        newsDetail = (RssNewsDetailInfo) result;
        if (!isAdded()) {
            return;
        }
        String title = null;
        // Failure text shown when the task returns null or an empty article; in those cases the
        // header comes from the channel item.
        String articleContent = "内容加载失败";
        if (newsDetail != null) {
            // A non-empty author from the list item replaces the detail's author.
            if (channelItemInfo != null && !StringUtils3.isEmpty(channelItemInfo.getAuthor())) {
                newsDetail.setAuthor(channelItemInfo.getAuthor());
            }
            if (newsDetail.isFavorite()) {
                collectButton.setImageResource(R.drawable.rss_img_collect);
            } else {
                collectButton.setImageResource(R.drawable.rss_img_uncollect);
            }
            if (!StringUtils2.isEmpty(newsDetail.getArticle())) {
                title = buildArticleHtml(newsDetail);
                articleContent = getArticleContent();
            } else {
                title = buildArticleHtml(channelItemInfo);
            }
        } else {
            title = buildArticleHtml(channelItemInfo);
        }
        loadHtml(webView, title, articleContent);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Order matters here. Inline handlers in the source are renamed first, so the onload added
     * next and the onclick added by replaceImages are the only active handlers left.
     */
    public final String getArticleContent() {
        String articleContent;
        articleContent = addImageOnload(neutralizeEventHandlers(newsDetail.getArticle()));
        articleContent = replaceImages(articleContent, position);
        return articleContent;
    }


    public final String addImageOnload(String originContent) {
        // Each <img gets onload="ResizeImage(this);", which runs the function from
        // buildResizeScript once that image has loaded.
        return originContent.replace("<img", "<img onload=\"ResizeImage(this);\" ");
    }

    /**
     * Renames inline event attributes to data- attributes when on follows whitespace, a slash or a
     * quote, ignoring case. For example, <img src="x" onerror="f()"> becomes <img src="x"
     * data-onerror="f()">.
     */
    private static String neutralizeEventHandlers(String html) {
        return html.replaceAll("(?i)([\\s/\"'])on(\\w+\\s*=)", "$1data-on$2");
    }

    public final String replaceImages(String document, final int position) {
        String pureDocument = document;
        // Removes every tag whose name does not start with br, p, img or a, keeping the text
        // between tags, and drops &nbsp; entities.
        Pattern regex = Pattern.compile("</?(?!br|/?p|img|a)[^>]*>|&nbsp;");
        pureDocument = regex.matcher(document).replaceAll("");

        int k = 0;
        // Only self-closing <img .../> tags are matched, and k counts them from 0, so the second
        // image of the article at position 3 is wrapped as openImage('3', '1'). getImageUris scans
        // with the same pattern, and k is used as an index into its array.
        regex = Pattern.compile("<img[^>]*/>");
        Matcher m = regex.matcher(pureDocument);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String content = m.group();
            String p = "'" + position + "', '" + k + "'";
            // quoteReplacement stops $ and backslashes in the tag text from being read as group
            // references.
            m.appendReplacement(out, Matcher.quoteReplacement("<a onclick=\"window.js2java.openImage(" + p + "); \">" + localizeImage(content) + "</a>"));
            k++;
        }
        m.appendTail(out);
        pureDocument = out.toString();
        return pureDocument;
    }

    /**
     * Scans the unprocessed article text and maps each image src to its cache path. An image
     * without a usable src gets an empty string, so later indexes stay aligned.
     */
    public String[] getImageUris() {
        ArrayList<String> uris = new ArrayList<String>();
        Pattern regex = Pattern.compile("<img[^>]*/>");
        Matcher m = regex.matcher(newsDetail.getArticle());
        while (m.find()) {
            String content = m.group();
            int startIndex = content.indexOf("src=\"");
            int endIndex = -1;
            if (startIndex >= 0) {
                // Skips the five characters of src=" so the substring starts at the URL; an empty
                // src gives an empty entry.
                startIndex += 5;
                endIndex = content.indexOf("\"", startIndex);
                if (endIndex > startIndex)
                    uris.add(CacheFileUtil.getImagePath((content.substring(startIndex, endIndex))));
                else
                    uris.add("");
            } else {
                uris.add("");
            }
        }

        String[] result = new String[uris.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = uris.get(i);
        }
        return result;
    }

    public interface RssImgOnClickListener {
        void onClick(String position, String k);
    }

    public RssImgOnClickListener imgClickListener = new RssImgOnClickListener() {

        @Override
        public void onClick(String position, String k) {
            // Opens the image viewer with all cached image paths and the tapped index. k is parsed
            // with Integer.valueOf, so a non-numeric value would throw NumberFormatException.
            Intent intent = new Intent(getActivity(), RssChannelContentImageActivity.class);
            intent.putExtra("imageuris", getImageUris());
            intent.putExtra("imageposition", Integer.valueOf(k));
            getActivity().startActivityForResult(intent, 200);
        }
    };

    public static RssImgOnClickListener getImgClickListener(RssArticleFragment rssArticleFragment) {
        return rssArticleFragment.imgClickListener;
    }

    /**
     * The WebView calls bridge methods off the main thread, so each method posts its work to a
     * Handler created with the bridge in initViews on the main thread. The posted work checks
     * again that the fragment is attached and its activity is not finishing.
     */
    public class Js2Java {

        private Handler mHandler = new Handler();

        private Js2Java() {
        }

        @JavascriptInterface
        public void openImage(final String position, final String k) {
            if (getImgClickListener(RssArticleFragment.this) != null) {
                mHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (RssArticleFragment.this.isAdded() && RssArticleFragment.this.getActivity() != null) {
                            if (!RssArticleFragment.this.getActivity().isFinishing()) {
                                getImgClickListener(RssArticleFragment.this).onClick(position, k);
                            }
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openLink(final String url) {
            mHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (RssArticleFragment.this.isAdded() && RssArticleFragment.this.getActivity() != null) {
                        if (!RssArticleFragment.this.getActivity().isFinishing()) {
                            String httpUrl = url;
                            if (StringUtils2.isEmpty(httpUrl)) {
                                CxToast.makeText(RssArticleFragment.this.getActivity(), "原文链接为空，打开失败。").show();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                                return;
                            }
                            if (!StringUtils3.isUrl(url)) {
                                httpUrl = "http://" + url;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            LogFacade.createWriter().i(RssArticleFragment.getLogTag(), "@JavascriptInterface openLink" + httpUrl);
                            intent.setData(Uri.parse(httpUrl));
                            startActivity(intent);
                        }
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }

    }

    /**
     * Points an image tag at its cached file when that file exists, and otherwise returns the tag
     * unchanged. On a cache miss it starts an asynchronous download that saves the bitmap to the
     * cache path, so only a later render of the page uses the local copy.
     */
    public final String localizeImage(String img) {
        int startIndex = img.indexOf("src=\"");
        if (startIndex > 0) {
            startIndex += 5;
            int endIndex = img.indexOf("\"", startIndex);
            String url = img.substring(startIndex, endIndex);
            String path = CacheFileUtil.getImagePath(url);
            if (!StringUtils3.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    imageLoader.loadImage(url, new ImageLoadingListener2() {

                        @Override
                        public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                ImageLoader2.saveBitmap(loadedImage, path);
                            }
                        }
                    });
                } else {
                    String localImgPath = "file://" + path;
                    img = img.replace(url, localImgPath);
                }
            }
        }
        return img;
    }

    public SSImageLoader imageLoader = SSImageLoader.getInstance();


    /**
     * maxwidth is the screen width in dp, and minwidth is a third of it by integer division.
     * Images wider than minwidth are scaled to maxwidth with their aspect ratio kept; smaller ones
     * are tripled. On a 360 dp screen, minwidth is 120, so a 200x100 image shows at 360x180 and a
     * 100x50 image at 300x150.
     */
    public final String buildResizeScript(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("<script language=\"javascript\" type=\"text/javascript\">");
        sb.append("function ResizeImage(myimg) {");
        sb.append("var image = new Image();");
        sb.append("image.src = myimg.src;");
        sb.append("var oldwidth;");
        sb.append("var width=image.width;var height=image.height;");
        int screenSize = ScreenUtil.getScreenSize(requireActivity()).getWidth();
        int realWidth = (int) DimensionUtils.pxToDp(context, screenSize);
        final String maxwidth = "var maxwidth=" + realWidth + ";";
        final String minwidth = "var minwidth=" + realWidth / 3 + ";";
        sb.append(maxwidth);
        sb.append(minwidth);
        sb.append("\tif(width > minwidth){");
        sb.append("\t\toldwidth = width;");
        sb.append("\t\twidth = maxwidth;");
        sb.append("\t\theight = height * maxwidth / oldwidth;");
        sb.append("\t}");
        sb.append("\telse {");
        sb.append("\t\twidth = width * 3;");
        sb.append("\t\theight = height * 3;");
        sb.append("\t}");
        sb.append("myimg.width = width;");
        sb.append("myimg.height = height;");
        sb.append("}");
        sb.append("</script>");
        return sb.toString();
    }

    /**
     * setFont resizes every div and is what applyFontSize calls. The onload handler sets only the
     * first div, the content div from buildHtml, to the size fontSize had when the page was built.
     */
    public final String buildFontScript(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("<script language=\"javascript\" type=\"text/javascript\">");
        sb.append("function setFont(size) {");
        sb.append("\tvar obj = document.getElementsByTagName('div');");
        sb.append("\tfor( i = 0; i< obj.length; i++ ){");
        sb.append("\t\tobj[i].style.fontSize = size;");
        sb.append("\t}");
        sb.append("}");
        sb.append("window.onload=function setFonts() {");
        sb.append("var obj = document.getElementsByTagName('div');");
        sb.append("obj[0].style.fontSize = '" + DimensionUtils.spToPx(context, fontSize) + "px';");
        sb.append("}");
        sb.append("</script>");
        return sb.toString();
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Changes only the flag on newsDetail and shows a toast, while the callers set the icon.
     * Returns without effect if no detail has loaded.
     */
    public final void setFavorite(boolean favorite) {
        if (newsDetail == null) {
            return;
        }
        newsDetail.setFavorite(favorite);
        if (favorite) {
            CxToast.makeText(getActivity(), getActivity().getString(R.string.message_add_to_favorite)).show();

        } else {
            CxToast.makeText(getActivity(), getActivity().getString(R.string.message_remove_from_favorite)).show();

        }
    }

    /**
     * Progress updates from the task are ignored.
     */
    @Override
    public void onUpdateProgress(Object result) {

    }

    /**
     * The lifecycle overrides from here on only add NBS tracing and session calls around the
     * framework methods.
     */
    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(
                getClass().getName(),"com.elnoren.mobile.rss.ui.RssArticleFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.rss.ui.RssArticleFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.rss.ui.RssArticleFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.rss.ui.RssArticleFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}

/*
 * Handles a page's JavaScript request to open a URL. execute parses the JSON into viewer params,
 * and loadUrlWithHostCheck fills in a missing scheme. A host already in the fragment's
 * hostPolicies map opens at once; any other host goes through the link checker first.
 * openByLoadType then picks one of several routes: an offline chapter, a new page, an external
 * app, an async fetch whose text is sent back to JS, a locally cached file, or the current web
 * view. viewerParams and needCloseFirstPage hold the pending request so onActivityResult can
 * resume it after the risk-warning screen.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elnoren.android.app.HubFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.MessageLimitManager;
import com.elnoren.mobile.chat.ui.RiskWarningActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebAppJsonUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.util4.CommonUtils2;
import config.AppConfig;
import app.error.ErrorMessages;
import host.ActivityLifecycleHost;
import host.FragmentHost;
import app.sso.HttpHelper;
import app.http2.HeaderInterceptor;
import app.json.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开url，根据加载类型决定采用哪种方式打开
 */
@Protocol(name = "CLIENT_OPEN_URL")
@NBSInstrumented
public class OpenUrlExecutor extends BaseJsExecutor {

    /**
     * Request code used by openInNewPage; onActivityResult calls back to JS with CLIENT_OPEN_PAY
     * when the returned intent carries paySuccess true.
     */
    public final static int REQUEST_CODE_PAY = 0x5055;
    /**
     * Request code for RiskWarningActivity; an OK result adds the returned host to hostPolicies
     * and resumes the saved request.
     */
    public final static int REQUEST_CODE_RISK_WARNING = 20566;//打开url触发的安全监测

    public String logTag = "OpenUrlJsProtocalExecutor";
    /**
     * Both this and viewerParams are stored by loadUrlWithHostCheck so onActivityResult can reopen
     * the same request after the risk screen.
     */
    public boolean needCloseFirstPage;
    public WebViewerParams viewerParams;
    /**
     * Set by execute; a non-OK risk result finishes the activity only while this is still false.
     */
    public boolean executing = false;

    /**
     * Load types routed by openByLoadType: 1 opens a new page, 2 an external app, 3 an async
     * fetch, 4 a local cache, and any other value loads in the current web view.
     */
    public static final int LOAD_TYPE_FRAGMENT = 1;
    /**
     * Used by openOfflineChapter to build extraUrl: a URL of the form
     * courseId/chapters/id/course_detail.html gives this base plus id plus "?courseId=" plus
     * courseId.
     */
    public static final String TOC_CARD_BASE_URL = "https://cards.example/mobile/mooc/tocard/";
    public static final String COURSE_ID_PARAM = "?courseId=";
    public final static String CHAPTERS_PATH = "/chapters/";
    public static final String COURSE_DETAIL_PAGE = "/course_detail.html";
    public static final int LOAD_TYPE_HTTP = 3;
    /**
     * Read from the request JSON by openFromJson; value 1 lets openInNewPage add the page as a
     * fragment in the host's hub instead of starting an activity.
     */
    public int tabBarShowFlag;
    /**
     * Passed on as the new page's client-tool setting; value 2 selects WebAppCommonViewer when no
     * action is given.
     */
    public int toolbarType;

    public OpenUrlExecutor(Activity activity, WebAppViewerFragment fragment, WebClient client, int toolbarType) {
        super(activity, client);
        // The fragment supplies hostPolicies for the host check and the attached-state test before
        // async results are sent.
        setFragment(fragment);
        this.toolbarType = toolbarType;
        this.webClient = client;
    }

    public OpenUrlExecutor(Activity mActivity, WebClient webClient) {
        super(mActivity, webClient);
    }

    @Override
    public void setParams(WebViewerParams params) {
        super.setParams(params);
        // Replaces the constructor's toolbarType with the params' client-tool value; null params
        // leave it unchanged.
        if (params != null) {
            this.toolbarType = params.getUseClientTool();
        }
    }

    @Override
    public void execute(String params) {
        // Opening is asynchronous from here, because the link check reports through a callback.
        executing = true;
        openFromJson(params);
    }

    /**
     * Returns the flag from the JSON, or 0 when it is absent or the text is not a JSON object; for
     * example {"tabBarShowFlag":1} gives 1.
     */
    public final int parseTabBarShowFlag(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.optInt("tabBarShowFlag", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //进行域名的检测
    public void loadUrlWithHostCheck(WebViewerParams params, boolean closeCurrent) {
        this.viewerParams = params;
        this.needCloseFirstPage = closeCurrent;
        String url = params.getUrl();
        String host = null;
        // An empty URL opens nothing and sends no result to JS.
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        if (!StringUtils3.isEmpty(url) && !url.startsWith("http://")
                && (!url.startsWith("https://") || url.startsWith("file://"))) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null || uri.getScheme() == null) {
                // 自动补全http://
                url = "http://" + url;
                params.setUrl(url);
            }
        }
        // A host already present in hostPolicies skips the checker and opens straight away with
        // the policy map attached. A malformed URL leaves host null and falls through to the
        // check.
        try {
            URL u = new URL(url);
            host = u.getHost();
            if (fragment != null && !StringUtils3.isEmpty(host) && fragment.hostPolicies.containsKey(host)) {
                params.setHosts(fragment.hostPolicies);
                openByLoadType(params, closeCurrent);
                return;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String finalUrl = url;
        String finalHost = host;
        //仅对非白名单域名进行检测
        MessageLimitManager.getInstance(activity).checkLinkType(url, new MessageLimitManager.CheckResultListener() {
            @Override
            public void onCheckResultType(int type, boolean isServerCheck) {
                // The callback may arrive after the activity is gone, so nothing is opened then.
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }

                if (StringUtils3.isEmpty(finalUrl)) {
                    return;
                }

                // This one fixed URL is always handled as type 2, whatever the checker reports.
                if (StringUtils3.isEqual(finalUrl, "http://203.0.113.10:6080/openai/chat.html")) {
                    type = 2;
                }

                // With risk warnings off, only type 2 opens and every other type loads the error
                // page. With them on, 0 shows the risk screen, 2 opens, 1 loads the warning page,
                // and any other type does nothing.
                if (!AppConfig.riskWarningEnabled) {
                    if (type == 2) {//白域名处理
                        if (fragment != null) {
                            if (!StringUtils3.isEmpty(finalHost)) {
                                // Records the host with 0 when the server decided and 1 otherwise,
                                // so later requests for it skip the check.
                                fragment.hostPolicies.put(finalHost, isServerCheck ? 0 : 1);

                            }
                            params.setHosts(fragment.hostPolicies);
                        }
                        openByLoadType(params, closeCurrent);
                    } else {
                        openErrorUrl(webClient, finalUrl);
                    }
                } else {
                    if (type == 0) {//风险，跳转风险页面
                        LogFacade.createWriter().logger().i(logTag, "gotoRiskPage");
                        Intent intent = new Intent(activity, RiskWarningActivity.class);
                        intent.putExtra("webpageUrl", finalUrl);
                        // Resumed in onActivityResult under REQUEST_CODE_RISK_WARNING.
                        startFragmentForResult(intent, REQUEST_CODE_RISK_WARNING);
                        return;
                    } else if (type == 2) {//白域名处理
                        if (fragment != null) {
                            if (!StringUtils3.isEmpty(finalHost)) {
                                fragment.hostPolicies.put(finalHost, isServerCheck ? 0 : 1);

                            }
                            params.setHosts(fragment.hostPolicies);
                        }
                        openByLoadType(params, closeCurrent);
                    } else if (type == 1) {//警告页面
                        openWarningUrl(webClient, finalUrl);
                    }
                }
            }
        });
    }

    public void openErrorUrl(WebClient currentWebView, String originUrl) {
        // Loads a block page in the given client with the original URL, UTF-8 URL-encoded, as a
        // query parameter. View clients go through the instrumentation loader and others through
        // loadUrl; an encoding failure is only logged.
        try {
            LogFacade.createWriter().logger().i(logTag, "openErrorUrl");
            String newUrl = String.format("https://group.example/html/web_stop.html?errorUrl=%s", URLEncoder.encode(originUrl, "UTF-8"));
            if (!((Object) currentWebView instanceof View)) {
                currentWebView.loadUrl(newUrl);
            } else {
                NBSWebLoadInstrument.loadUrl((View) (Object) currentWebView, newUrl);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void openWarningUrl(WebClient currentWebView, String originUrl) {
        // Same flow as openErrorUrl, but it loads the warning page and passes the original URL in
        // its url parameter.
        try {
            LogFacade.createWriter().logger().i(logTag, "openWarningUrl");
            String newUrl = String.format("https://warning.example/res/sensitive/warning.html?url=%s", URLEncoder.encode(originUrl, "UTF-8"));
            if (!((Object) currentWebView instanceof View)) {
                currentWebView.loadUrl(newUrl);
            } else {
                NBSWebLoadInstrument.loadUrl((View) (Object) currentWebView, newUrl);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void openFromJson(String json) {
        // Empty JSON or params that fail to parse end silently. JS requests always pass
        // closeCurrent true.
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        WebViewerParams params = WebAppJsonUtils.parseWebAppParams(json);
        if (params == null) {
            return;
        }
        tabBarShowFlag = parseTabBarShowFlag(json);
        loadUrlWithHostCheck(params, true);
    }

    /**
     * 离线章节阅读
     */
    public final void openOfflineChapter(WebViewerParams params, boolean closeCurrent) {
        String url = params.getUrl();
        String title = params.getTitle();
        if (url != null) {
            // URLs containing /chapters/ are read from downloaded files; all others load online.
            if (url.contains(CHAPTERS_PATH)) {
                // Continues only if course_detail.html starts at or after the end of the chapter
                // segment. indexOf returns -1 when the page is absent, which also returns. Example
                // "12/chapters/34/course_detail.html": the segment starts at 2, the bound is 12
                // and the page is at 14, giving courseId "12" and id "34".
                if (url.indexOf(COURSE_DETAIL_PAGE) < url.indexOf(CHAPTERS_PATH) + CHAPTERS_PATH.length()) {
                    return;
                }
                String courseId = url.substring(0, url.indexOf(CHAPTERS_PATH));
                String id = url.substring(url.indexOf(CHAPTERS_PATH) + CHAPTERS_PATH.length(), url.indexOf(COURSE_DETAIL_PAGE));
                String extraUrl = TOC_CARD_BASE_URL + id + COURSE_ID_PARAM + courseId;
                // The whole URL is resolved under the download directory; a path that leaves it,
                // such as one using "..", returns without opening.
                File chapterFile = new File(DownloadDirs.getSubscriptDir(getActivity()).getDirectory(), url);
                if (!isWithinDir(new File(DownloadDirs.getSubscriptDir(getActivity()).getDirectory(), "."), chapterFile)) {
                    return;
                }
                String chapterPath = chapterFile.getAbsolutePath();
                openLocalFile(chapterPath, title, extraUrl);
            } else {
                openOnline(params, closeCurrent);
            }
        }
    }

    public final void openLocalFile(String path, String title, String extraUrl) {
        // Opens in a new WebAppViewerActivity with client tool 1 and offline mode 2, marked as
        // local.
        String url = "file://" + path;
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setIsOffline(2);
        params.setExtraUrl(extraUrl);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        activity.startActivity(intent);
    }

    public void openInNewPage(WebViewerParams webParams) {
        if (webParams != null) {
            // A non-negative toolbarType in params replaces the executor's own value, which then
            // persists for later requests.
            if (webParams.getToolbarType() >= 0) {
                this.toolbarType = webParams.getToolbarType();
            }
            // The params handed on no longer carry the new-page load type.
            webParams.setLoadType(0);
            webParams.setUseClientTool(this.toolbarType);
            HubFragment hubFragment = null;
            // The hub fragment is used only when tabBarShowFlag is 1, the activity implements both
            // host interfaces, and it returns a hub; otherwise an activity is started.
            if (tabBarShowFlag == 1 && getActivity() instanceof FragmentHost && getActivity() instanceof ActivityLifecycleHost) {
                FragmentHost host = (FragmentHost) getActivity();
                hubFragment = host.getHubFragment();
            }
            if (hubFragment != null) {
                hubFragment.addFragment(WebAppViewerFragment.newInstance(webParams));
            } else {
                Intent intent = null;
                // A non-blank action in params takes precedence over choosing a viewer class.
                if (!StringUtils3.isBlank(webParams.getAction())) {
                    intent = new Intent(webParams.getAction());
                } else {
                    if (toolbarType == 2) {
                        intent = new Intent(getActivity(), WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(getActivity(), WebAppViewerActivity.class);
                    }
                }
                intent.putExtra("isNewWebPage", true);
                intent.putExtra("webViewerParams", webParams);
                // Started for result so onActivityResult can forward a payment success to JS.
                getActivity().startActivityForResult(intent, REQUEST_CODE_PAY);
            }
        }
    }

    public void openOnline(WebViewerParams params, boolean close) {
        String referer = params.getReferer();
        HashMap<String, String> refereMap = null;
        int noRefere = params.getNoreferrer();
        // A Referer header is sent only when noreferrer is 0 and a referer exists; otherwise the
        // header map stays null.
        if (noRefere == 0 && referer != null) {
            refereMap = new HashMap<String, String>();
            refereMap.put("Referer", referer);
        }
        String url = params.getUrl();
        // Same scheme completion as the host check, but only the local url changes here; params
        // keep the original.
        if (!StringUtils3.isEmpty(url) && !url.startsWith("http://")
                && !url.startsWith("https://") && !url.startsWith("file://")) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri == null || uri.getScheme() == null) {
                // 自动补全http://
                url = "http://" + url;
            }
        }

        // With post fields present the page is posted through the web client; otherwise it is a
        // plain open.
        if (params.getPostFields() != null) {
            webClient.postUrl(url, params.getTitle(), 1, params.getPostFields(),
                    refereMap);
        } else {
            webClient.openUrl(url, params.getTitle(), refereMap);
        }
    }


    public void openExternalApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Success is reported before starting the activity. If no app handles the URL or the
            // start throws, a toast is shown and JS then receives result 0 after the earlier
            // result 1.
            sendResult(1, "", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(activity, "没有打开的应用").show();
            sendResult(0, "没有打开的应用", "");
        }
    }

    public final void openByLoadType(WebViewerParams params, boolean closeCurrent) {
        // Any Throwable from the routing is only logged, so a failure here sends nothing to JS.
        try {
            LogFacade.createWriter().log("open url : " + params.getUrl());
            if (StringUtils3.isEmpty(params.getUrl())) {
                return;
            }
            // With no referer given, the web view's current page URL is used.
            if (params.getReferer() == null && webClient.getWebView() != null) {
                //添加referer
                params.setReferer(webClient.getWebView().getUrl());
            }
            if (params.getReferer() != null) {
                //如果是http协议，且referer为https开头，则referer改为http
                String refererUrl = params.getReferer().trim();
                String paramUrl = params.getUrl();
                paramUrl = paramUrl.toLowerCase().trim();
                if (paramUrl.startsWith("http://") && refererUrl.length() > 5 &&
                        refererUrl.substring(0, 5).equalsIgnoreCase("https")) {
                    refererUrl = "http" + refererUrl.substring(5);
                }
                params.setReferer(refererUrl);
            }
            // Offline flag 1 takes precedence over every load type.
            if (params.getIsOffline() == 1) {
                openOfflineChapter(params, closeCurrent);
            } else if (params.getLoadType() == LOAD_TYPE_FRAGMENT) {//新页面
                openInNewPage(params);
            } else if (params.getLoadType() == 2) {//外部应用
                openExternalApp(params.getUrl());
            } else if (params.getLoadType() == LOAD_TYPE_HTTP) {//异步
                loadDataAsync(params);
            } else if (params.getLoadType() == 4) {//先加载本地
                openLocalCache(params);
            } else {
                openOnline(params, closeCurrent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public final void openLocalCache(WebViewerParams webParams) {
        String url = "file://";

        // Outside offline mode the whole URL is a path under the download directory. In offline
        // mode only the part after /chapters/ is used, under the chapter directory; for example
        // "x/chapters/y/a.html" becomes "y/a.html".
        if (!TurnPageProtocol.offlineMode) {
            File localFile = new File(DownloadDirs.getSubscriptDir(getActivity()).getDirectory(),
                    webParams.getUrl());
            // A path that escapes the directory returns without opening anything.
            if (!isWithinDir(new File(DownloadDirs.getSubscriptDir(getActivity()).getDirectory(), "."), localFile)) {
                return;
            }
            url += localFile.getAbsolutePath();
        } else {
            int startIndex = webParams.getUrl().indexOf(CHAPTERS_PATH);
            String chapterPath = webParams.getUrl().substring(startIndex + CHAPTERS_PATH.length());
            File localFile = new File(DownloadDirs.getSubscriptChapterDir(getActivity()).getDirectory(),
                    chapterPath);
            if (!isWithinDir(new File(DownloadDirs.getSubscriptChapterDir(getActivity()).getDirectory(), "."), localFile)) {
                return;
            }
            url += localFile.getAbsolutePath();
        }

        webClient.openUrl(url, webParams.getTitle(), null);
    }


    /**
     * Compares canonical paths, so ".." and symlinks are resolved. Returns true for the directory
     * itself or anything under it at a separator boundary, so "/d/sub2" is not inside "/d/sub".
     * Returns false if a canonical path cannot be read.
     */
    private static boolean isWithinDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean isPostRequest(WebViewerParams params) {
        // Case-insensitive comparison with the POST enum name; a blank method counts as not POST.
        if (CommonUtils2.isNotBlank(params.getRequestMethod())) {
            return Objects.equals(WebViewerParams.METHOD_TYPES.POST.name().toLowerCase(), params.getRequestMethod().toLowerCase());
        }
        return false;
    }

    public final void sendResult(int result, String errMsg, String data) {
        // Builds {"result":n}, adding errMsg only when n is 0 and data only when non-empty, and
        // sends it to JS under this protocol's name.
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put("result", result);
            if (result == 0) {
                sendObj.put("errMsg", errMsg);
            }
            if (!StringUtils3.isEmpty(data)) {
                sendObj.put("data", data);
            }
            triggerJsBridge(getProtocolName(), sendObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public final void loadDataAsync(final WebViewerParams params) {
        final Map postFields = params.getPostFields();
        // Uses a plain GET only when there are no post fields and the method is not POST;
        // otherwise it uses the query variant with the fields, or an empty map when they are null.
        // Both fetch on a new thread.
        if (postFields == null && !isPostRequest(params)) {
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
                // Start as success with a default message; errMsg is sent only if the fetch fails
                // and result becomes 0.
                int result = 1;
                String errMsg = "未知网络异常";

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    String data = "";
                    try {
                        if (CommonUtils2.isNotBlank(params.getReqHeader())) {
                            // Request headers arrive as a JSON object; a non-empty map is applied
                            // through a header interceptor, and an empty one falls back to a plain
                            // fetch.
                            Map<String, String> headMaps = JsonUtils.fromJson(params.getReqHeader(), HashMap.class);
                            if (headMaps != null && !headMaps.isEmpty()) {
                                HeaderInterceptor headerInterceptor = new HeaderInterceptor(headMaps);
                                data = HttpHelper.getTextWithInterceptor(params.getUrl(), headerInterceptor);
                            } else {
                                data = HttpHelper.getText(params.getUrl());
                            }
                        } else {
                            data = HttpHelper.getText(params.getUrl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 0;
                        errMsg = ImageLoader2.getErrorMessage(getActivity(), e);
                    }
                    // The result is posted only while the activity is alive and the fragment
                    // attached, and this is checked again on the UI thread because either may
                    // change in between.
                    if (getActivity() != null && !getActivity().isFinishing() && getFragment() != null && getFragment().isAdded()) {
                        final String finalData = data;
                        getActivity().runOnUiThread(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                if (getActivity() != null && !getActivity().isFinishing() && getFragment() != null && getFragment().isAdded()) {
                                    sendResult(result, errMsg, finalData);
                                }
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
                int result = 1;
                String errMsg = "未知网络异常";

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    String data = "";
                    try {
                        if (CommonUtils2.isNotBlank(params.getReqHeader())) {
                            Map<String, String> headMaps = JsonUtils.fromJson(params.getReqHeader(), HashMap.class);
                            if (headMaps != null && !headMaps.isEmpty()) {
                                HeaderInterceptor headerInterceptor = new HeaderInterceptor(headMaps);
                                data = HttpHelper.getTextWithQueryAndInterceptor(params.getUrl(), postFields == null ? new HashMap<>() : postFields, headerInterceptor);
                            } else {
                                data = HttpHelper.getTextWithQuery(params.getUrl(), postFields == null ? new HashMap<>() : postFields);
                            }
                        } else {
                            data = HttpHelper.getTextWithQuery(params.getUrl(), postFields == null ? new HashMap<>() : postFields);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 0;
                        // In this branch the error text comes from ErrorMessages, while the GET
                        // branch uses ImageLoader2.
                        errMsg = ErrorMessages.getMessage(e);
                    }
                    if (getActivity() != null && !getActivity().isFinishing() && getFragment() != null && getFragment().isAdded()) {
                        final String finalData = data;
                        getActivity().runOnUiThread(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                if (getActivity() != null && !getActivity().isFinishing() && getFragment() != null && getFragment().isAdded()) {
                                    sendResult(result, errMsg, finalData);
                                }
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }).start();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAY) {
            // Only an explicit paySuccess true triggers the callback; a missing intent or extra
            // does nothing.
            if (data != null && data.getBooleanExtra("paySuccess", false)) {
                webClient.callbackToJs("CLIENT_OPEN_PAY");
            }
        } else if (requestCode == REQUEST_CODE_RISK_WARNING) {
            // On OK, the host of the returned URL is marked 1 in hostPolicies, then the saved
            // viewerParams are opened rather than the returned URL. This relies on
            // loadUrlWithHostCheck having stored viewerParams earlier.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = data.getStringExtra("url");
                if (StringUtils3.isEmpty(url)) {
                    return;
                }
                URL u = null;
                try {
                    u = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                String host = null;
                if (u != null) {
                    host = u.getHost();
                }
                if (fragment != null) {
                    if (!StringUtils3.isEmpty(host)) {
                        fragment.hostPolicies.put(host, 1);
                    }
                    viewerParams.setHosts(fragment.hostPolicies);
                }
                openByLoadType(viewerParams, needCloseFirstPage);
            } else {
                // On any other result the activity is finished only if execute never ran.
                if (!executing) {
                    activity.finish();
                }
            }
        }
    }


}

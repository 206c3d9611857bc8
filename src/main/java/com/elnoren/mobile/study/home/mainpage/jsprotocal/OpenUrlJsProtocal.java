/*
 * Handles the CLIENT_OPEN_URL request from a web page. The JSON parameters are parsed into
 * WebViewerParams, a missing referer is filled in and adjusted, and then the offline flag and the
 * load type choose the route. An offline chapter opens as a local file in a new viewer activity.
 * Type 1 starts a viewer activity for result, type 2 fires a VIEW intent, type 3 fetches the URL
 * on a background thread and returns the text to the page through the protocol callback, and type
 * 4 loads a downloaded file. Anything else loads into the current WebView. Local paths are checked
 * to stay inside the download directory before they are opened.
 */
package com.elnoren.mobile.study.home.mainpage.jsprotocal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.subject.TurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.WebAppJsonUtils;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.sso.HttpHelper;
import app.error.ErrorMessages;
import app.util4.CommonUtils2;
import config.AppConfig;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;

@NBSInstrumented
public class OpenUrlJsProtocal extends BaseJsProtocol {

    /**
     * Supplies the context for the download directories, and its isAdded state gates every
     * asynchronous callback to the page.
     */
    public Fragment fragment;
    /**
     * Request code that openWebViewer uses to start the viewer; onActivityResult reacts only to
     * results that carry this code.
     */
    public static final int PAY_REQUEST_CODE = 20565;
    public static final int RESULT_OK = 1;

    public static final int DEFAULT_LOAD_TYPE = 3;//异步请求后回调给H5

    /**
     * Kept across calls: openWebViewer overwrites it only when the params carry a non-negative
     * toolbar type, so a negative value reuses the previous one (initially 0).
     */
    public int toolbarType;


    /**
     * The activity comes from fragment.getActivity(), so the fragment must already be attached
     * when this protocol is built.
     */
    public OpenUrlJsProtocal(Fragment fragment, WebView vWeb) {
        super(fragment.getActivity(), vWeb);
        this.fragment = fragment;
        protocolName = "CLIENT_OPEN_URL";
    }

    /**
     * 专题固定域名前缀
     */
    public static final String SPECIAL_CARD_URL_PREFIX = "https://topics.portal.example/mobile/mooc/tocard/";
    /**
     * These three pieces let openOfflineChapter split a path shaped like
     * courseId/chapters/chapterId/course_detail.html and build the topic card link from it.
     */
    public static final String COURSE_ID_PARAM = "?courseId=";
    public static final String CHAPTERS_PATH = "/chapters/";
    public static final String COURSE_DETAIL_PATH = "/course_detail.html";


    @Override
    public void execute(String paramsJson) {
        openFromJson(paramsJson);
    }

    public void openFromJson(String paramsJson) {
        // Blank or unparsable JSON is dropped without any callback to the page.
        if (StringUtils3.isBlank(paramsJson)) return;
        WebViewerParams webViewerParams = WebAppJsonUtils.parseWebAppParams(paramsJson);
        if(webViewerParams==null)return;
        openPage(webViewerParams, true);
    }

    public void openPage(WebViewerParams webViewerParams, boolean isNewPage) {
        try {
            LogFacade.createWriter().write("open url : " + webViewerParams.getUrl());
            // The URL is logged before this check, so a blank URL still appears in the log and
            // then does nothing.
            if (StringUtils3.isBlank(webViewerParams.getUrl())) return;
            if (webViewerParams.getReferer() == null && webView != null) {//有些时候并没有referer，如果没有，就使用当前页面的url作为referer
                webViewerParams.setReferer(webView.getUrl());
            }
            if (webViewerParams.getReferer() != null) { //如果url是http开头，referer是https开头，截取掉referer最前面的这s
                String referer = webViewerParams.getReferer().trim();
                if (webViewerParams.getUrl().toLowerCase().trim().startsWith("http://") && referer.length() > 5 &&
                        referer.substring(0, 5).equalsIgnoreCase("https")) {
                    referer = "http" + referer.substring(5);
                }
                webViewerParams.setReferer(referer);
            }

            // The offline flag is tested before loadType, so isOffline 1 wins whatever the load
            // type is.
            if (webViewerParams.getIsOffline() == 1) { //离线
                openOfflineChapter(webViewerParams, isNewPage);

            } else if (webViewerParams.getLoadType() == 1) {
                openWebViewer(webViewerParams);

            } else if (webViewerParams.getLoadType() == 2) {
                openExternalApp(webViewerParams.getUrl());

            } else if (webViewerParams.getLoadType() == DEFAULT_LOAD_TYPE) {
                loadUrlAsync(webViewerParams);

            } else if (webViewerParams.getLoadType() == 4) {
                openDownloadedFile(webViewerParams);

            }  else {
                openOnlineUrl(webViewerParams, isNewPage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Two similar workers. When postFields is present, the fields go through
     * HttpHelper.getTextWithQuery; otherwise the URL is fetched with a plain HttpUtil2.get. Each
     * worker starts with result 1 and switches to 0 with an error message if the request throws.
     * In that case data stays "", so the reply omits the data key.
     */
    public final void loadUrlAsync(final WebViewerParams params) {
        Map<String, String> postFields = params.getPostFields();
        if (postFields != null) {
            new Thread(new Runnable() {
                int result = 1;
                String errMsg = "未知网络异常";

                @Override
                public void run() {
                    String data = "";
                    try {
                        data = HttpHelper.getTextWithQuery(params.getUrl(), postFields);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 0;
                        errMsg = ErrorMessages.getMessage(e);
                    }
                    // Checked on the worker so nothing is posted to a finishing activity or a
                    // detached fragment. It is checked again inside the UI runnable because the
                    // state can change between post and run.
                    if (activity == null || activity.isFinishing() || fragment==null || !fragment.isAdded()) {
                        return;
                    }
                    final String finalData = data;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || activity.isFinishing() || fragment==null || !fragment.isAdded()) {
                                return;
                            }
                            sendJsResult(result, errMsg, finalData);
                        }
                    });
                }

            }).start();
            // Return here so the plain GET worker below is not also started.
            return;
        }

        new Thread(new Runnable() {
            int result = 1;
            String errMsg = "未知网络异常";

            @Override
            public void run() {
                String data = "";
                try {
                    data = HttpUtil2.get(params.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                    errMsg = ImageLoader2.getErrorMessage(activity, e);
                }
                if (activity == null || activity.isFinishing() || fragment==null || !fragment.isAdded()) {
                    return;
                }
                final String finalData = data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing() || fragment==null || !fragment.isAdded()) {
                            return;
                        }
                        sendJsResult(result, errMsg, finalData);
                    }
                });
            }

        }).start();
    }

    public final void openDownloadedFile(WebViewerParams params) {
        String url = "";
        if (!TurnPageProtocol.offlineMode) {
            File file = new File(DownloadDirs.getSubscriptDir(fragment.getContext()).getDirectory(), params.getUrl());
            // Resolving the directory with the child "." gives the same canonical path as the
            // directory itself, so the comparison is made against the real base.
            if (!isInsideDir(new File(DownloadDirs.getSubscriptDir(fragment.getContext()).getDirectory(), "."), file)) {
                return;
            }
            url = "file://" + file.getAbsolutePath();
        } else {
            final int chapterUrlIndex = params.getUrl().indexOf(CHAPTERS_PATH);
            final String chapterUrl = params.getUrl().substring(chapterUrlIndex + CHAPTERS_PATH.length());
            File file = new File(DownloadDirs.getSubscriptChapterDir(fragment.getContext()).getDirectory(), chapterUrl);
            if (!isInsideDir(new File(DownloadDirs.getSubscriptChapterDir(fragment.getContext()).getDirectory(), "."), file)) {
                return;
            }
            url = "file://" + file.getAbsolutePath();
        }
        loadUrl(url, params.getTitle(), null);
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. The target passes when it
     * equals the base or starts with base plus a separator. Example: base "/d/sub" accepts
     * "/d/sub/f" but rejects "/d/subx/f", because the prefix tested is "/d/sub/". An IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes, and pay results without paySuccess true, are ignored
        // after the base class sees them.
        if(requestCode == PAY_REQUEST_CODE) {
            if(data!=null) {
                if(data.getBooleanExtra("paySuccess", false)) {//支付成功
                    triggerEvent("CLIENT_OPEN_PAY");
                }
            }

        }
    }

    /**
     * 构建查询字符串
     */
    public final String buildQueryString(Map<String, String> params) {
        // Null values become "" and are URL-encoded as UTF-8. Keys are trimmed but not encoded,
        // and blank keys are skipped. Pairs follow the map's iteration order. Example: {"a ": "x
        // y"} gives "a=x+y".
        StringBuilder queryStringBuilder = new StringBuilder();
        if (null != params) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                value = value == null ? "" : value;
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!CommonUtils2.isBlank(key)) {
                    // The "&" goes in only before the second and later kept pairs, so skipped keys
                    // never leave stray separators.
                    if (queryStringBuilder.length() > 0) {
                        queryStringBuilder.append("&");
                    }
                    queryStringBuilder.append(key.trim());
                    queryStringBuilder.append("=");
                    queryStringBuilder.append(value);
                }
            }
        }
        return queryStringBuilder.toString();
    }

    /**
     * 回调给H5页面
     *
     * @param result  0失败  1成功
     * @param data    返回给H5的内容
     */
    public final void sendJsResult(int result, String errMsg, String data) {
        // Example replies: success gives {"result":1,"data":"..."} and failure gives
        // {"result":0,"errMsg":"..."}. errMsg is sent only when result is 0, and data only when it
        // is not blank. The reply goes to the callback registered under this protocol's name.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            if (result == 0) {
                jsonObject.put("errMsg", errMsg);
            }

            if (!StringUtils3.isBlank(data)) {
                jsonObject.put("data", data);
            }

            triggerCallback(getProtocolName(), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void loadWebView(String url, int loadType, Map<String, String> postParas, Map<String, String> headers){
        try {
            // The night-mode parameter is added before the host rewrite. An empty URL becomes ""
            // at this point.
            url = replaceSpecialHost(appendNightMode(url));
            // Any loadType other than 1 is a GET. Headers are used only on the GET path, so a POST
            // never carries the Referer.
            if (loadType == 1) {//post
                String postData = "";
                if (postParas != null) {
                    postData = buildQueryString(postParas);
                }
                if (null != webView) {
                    // With no post fields the body is an empty byte array, but the request is
                    // still a POST.
                    webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
                }
            } else {//get
                if (null == headers) {
                    if (null != webView) {
                        if (webView instanceof View) {
                            // Views go through the instrumentation helper; otherwise loadUrl is
                            // called directly. The same split applies to the headers branch below.
                            NBSWebLoadInstrument.loadUrl((View) webView, url);
                        } else {
                            webView.loadUrl(url);
                        }
                    }
                } else {
                    if (null != webView) {
                        if (webView instanceof View) {
                            NBSWebLoadInstrument.loadUrl((View) webView, url, headers);
                        } else {
                            webView.loadUrl(url, headers);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 将专题的备用域名替换为主域名
    public final String replaceSpecialHost(String url) {
        String regex = "topics.mirror.example";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, "topics.portal.example");
        }
        m.appendTail(sb);
        return sb.toString();
    }
    /**
     * 如果开启了夜间模式，在地址后面追加夜间模式参数
     */
    public final String appendNightMode(String url) {
        if (StringUtils3.isEmpty(url)) {
            return "";
        }
        if (AppConfig.nightMode == 1) {
            if (url.contains("?")) {
                if (url.contains("m_o_d_e=nightmode")) {
                    return url;
                } else {
                    url += "&m_o_d_e=nightmode";
                }
            } else {
                if (url.contains("m_o_d_e=nightmode")) {
                    return url;
                } else {
                    url += "?m_o_d_e=nightmode";
                }
            }
        }
        return url;
    }
    public void loadUrlChecked(String url, String title, int loadType, Map<String, String> postParas, Map<String, String> headers) {
        // Null or empty URLs stop here, before night mode or host rewriting run.
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        loadWebView(url, loadType, postParas, headers);
    }

    public void loadUrl(String url, String title, Map<String, String> headers) {
        // Always a GET, with loadType 0 and no post fields.
        loadUrlChecked(url, title, 0, null, headers);
    }

    //在当前WebView中加载在线地址
    public void openOnlineUrl(WebViewerParams webViewerParams, boolean isNewPage) {
        // A Referer header is added only when a referer exists. Post fields switch to POST, and on
        // that path loadWebView does not send the headers.
        String referer = webViewerParams.getReferer();
        Map<String, String> headers = null;
        if (referer != null) {
            headers = new HashMap<String, String>();
            headers.put("Referer", referer);
        }
        String url = webViewerParams.getUrl();
        if (webViewerParams.getPostFields() != null) {
            loadUrlChecked(url, webViewerParams.getTitle(), 1, webViewerParams.getPostFields(), headers);
        } else {
            loadUrl(url, webViewerParams.getTitle(), headers);
        }
    }

    /**
     * 打开离线章节
     */
    public final void openOfflineChapter(WebViewerParams webViewerParams, boolean isNewPage) {
        // Example: url "c1/chapters/ch9/course_detail.html" gives courseId "c1" and chapter "ch9".
        // The extra URL becomes the card prefix followed by "ch9?courseId=c1", and the local file
        // is the subscription directory plus the whole url. Without course_detail.html, the
        // chapter part runs to the end of the url. A null url does nothing, and a url without
        // "/chapters/" loads online.
        String url = webViewerParams.getUrl();
        String title = webViewerParams.getTitle();
        if (url != null) {
            if (url.contains(CHAPTERS_PATH)) {
                //courseId
                String courseId = url.substring(0, url.indexOf(CHAPTERS_PATH));
                int chapterStart = url.indexOf(CHAPTERS_PATH) + CHAPTERS_PATH.length();
                int detailIndex = url.indexOf(COURSE_DETAIL_PATH, chapterStart);
                String mSpecialUrl = SPECIAL_CARD_URL_PREFIX + url.substring(chapterStart, detailIndex >= 0 ? detailIndex : url.length()) + COURSE_ID_PARAM + courseId;
                File localFile = new File(DownloadDirs.getSubscriptDir(fragment.getContext()).getDirectory(), url);
                if (!isInsideDir(new File(DownloadDirs.getSubscriptDir(fragment.getContext()).getDirectory(), "."), localFile)) {
                    return;
                }
                String rUrl = localFile.getAbsolutePath();
                openLocalFile(rUrl, title, mSpecialUrl);
            } else {
                openOnlineUrl(webViewerParams, isNewPage);
            }
        }
    }

    public final void openLocalFile(String rUrl, String title, String pointUrl) {
        String url = "file://" + rUrl;
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setTitle(title);
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(1);
        webViewerParams.setIsOffline(2);
        webViewerParams.setExtraUrl(pointUrl);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        intent.putExtra("isLocal", true);
        activity.startActivity(intent);
    }


    //启动其他应用
    public void openExternalApp(String packageName) {
        // The argument is parsed as a URI, not looked up as a package. Success is reported right
        // after startActivity, before the transition is set. Any exception, such as no app to
        // handle the intent, shows a toast and replies with result 0.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(packageName));
            activity.startActivity(intent);
            sendJsResult(1, "", "");
            activity.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(activity, "没有打开的应用").show();
            sendJsResult(0, "没有打开的应用", "");
        }
    }

    public void openWebViewer(WebViewerParams webViewerParams) {
        if (webViewerParams != null) {
            Intent data;
            // A non-empty action builds an implicit intent, and the toolbar choice is skipped.
            // Otherwise toolbarType 2 picks WebAppCommonViewer and any other value picks
            // WebAppViewerActivity.
            if (!StringUtils3.isEmpty(webViewerParams.getAction())) {
                data = new Intent(webViewerParams.getAction());
            } else {
                if (webViewerParams.getToolbarType() >= 0)
                    toolbarType = webViewerParams.getToolbarType();

                if (toolbarType == 2) {
                    data = new Intent(activity, WebAppCommonViewer.class);
                } else {
                    data = new Intent(activity, WebAppViewerActivity.class);
                }
            }
            // The params are changed before being passed on: the load type is reset to 0 and the
            // current toolbarType is copied into useClientTool.
            webViewerParams.setLoadType(0);
            webViewerParams.setUseClientTool(toolbarType);

            data.putExtra("isNewWebPage", true);
            data.putExtra("webViewerParams", webViewerParams);
            // Started for result with PAY_REQUEST_CODE, so a paySuccess extra from this viewer
            // reaches onActivityResult.
            activity.startActivityForResult(data, PAY_REQUEST_CODE);
        }
    }

}

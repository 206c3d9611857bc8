/*
 * Hosts a web app in a titled WebView activity and lets the page's script drive native features.
 * Script calls postNotification on the object registered as androidjsbridge. That call is moved to
 * the UI thread, and handleNotification routes it by name to barcode scanning, speech input, URL
 * opening, book download, a custom menu hook, the login status query or the file input type.
 * Results go back to the page through dispatchJsEvent, which runs jsBridge.trigger with the action
 * name and an object literal. downloadBook relies on the shelf DAO and download provider that
 * onCreate builds, and onDestroy releases the provider.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.android.scan.ScanHelper;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.WebAppJsonUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.ui.TitledWebViewer;
import com.gartetor.ui.WebClientCallback;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import url.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.book.BookPathUtils;

import appinfo.AppInfo2;

@NBSInstrumented
public class WebAppWebViewer extends TitledWebViewer {

    /**
     * Log tag used when reporting the file chooser result.
     */
    public static final String TAG = WebAppWebViewer.class.getSimpleName();

    public static final String NOTIFICATION_READY = "NotificationReady";

    /**
     * Global name under which JsInterfaceBridge is visible to page script, so pages call
     * androidjsbridge.postNotification(name, param).
     */
    public static final String JS_BRIDGE_NAME = "androidjsbridge";
    /**
     * Action names are matched in handleNotification and reused as event names when a result is
     * sent back, so scan and speech results arrive under the same name that requested them.
     */
    public static final String EXIT_WEBAPP_ACTION = "CLIENT_EXIT_WEBAPP";
    public static final String SPEECH_RECOGNIZER_ACTION = "CLIENT_SPEECH_RECOGNIZER";
    public static final String BARCODE_SCANNER_ACTION = "CLIENT_BARCODE_SCANNER";
    public static final String DOWNLOAD_BOOK_ACTION = "CLIENT_DOWNLOAD_BOOK";
    public static final String CUSTOM_MENU_ACTION = "CLIENT_CUSTOM_MENU";
    public static final String LOGIN_STATUS_ACTION = "CLIENT_LOGIN_STATUS";
    public static final String OPEN_URL_ACTION = "CLIENT_OPEN_URL";
    public static final String FILE_INPUT_TYPE_ACTION = "CLIENT_FILEINPUTTYPE";
    /**
     * Request codes told apart in onActivityResult, next to the literal 12 used there for the file
     * chooser.
     */
    public static final int SCAN_REQUEST_CODE = 1;
    public static final int SPEECH_REQUEST_CODE = 2;

    public static final int EXTRA_REQUEST_CODE = 3;

    /**
     * URLs with this prefix are signals from the page, not navigation, and the client callback
     * never loads them.
     */
    public static final String JS_BRIDGE_PREFIX = "jsbridge://";

    /**
     * Kept so checkLogin can tell whether a login prompt is already on screen and not open a
     * second one.
     */
    public Dialog loginDialog;

    public WebViewerParams webViewerParams;
    public ShelfDao bookShelfDao;
    public SharedPreferences sharedPreferences;
    public Button backButton;
    public ImageButton webHomeButton;
    public BookDownloadProvider bookDownloadProvider;
    public NBSTraceUnit traceUnit;

    /**
     * Written by GetBitmapThrad on its own thread. bitmapLoaded turns true after success and after
     * an IO or URL failure alike, so it marks a finished attempt and loadedBitmap may still be
     * null.
     */
    public Bitmap loadedBitmap;
    public boolean bitmapLoaded = false;



    /**
     * Uses the parent activity as the dialog context when this activity is embedded in one,
     * otherwise itself. The dialog is registered with PopupManager, and its positive button opens
     * the bookshelf.
     */
    public final void showAddedToBookshelfDialog(int msgId) {
        Activity activity = getParent() == null ? this : getParent();
        Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(msgId).setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                openBookShelf();
            }
        }).setNegativeButton(R.string.i_know, null).create();
        dialog.show();
        PopupManager.getInstance().add(dialog);
    }

    /**
     * Same dialog as showAddedToBookshelfDialog, but with free text supplied by the page instead
     * of a string resource.
     */
    public final void showBookshelfTipDialog(String message) {
        Activity activity = getParent() == null ? this : getParent();
        Dialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(message).setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                openBookShelf();
            }
        }).setNegativeButton(R.string.i_know, null).create();
        dialog.show();
        PopupManager.getInstance().add(dialog);
    }

    /**
     * Handler for CLIENT_CUSTOM_MENU; it does nothing here, so subclasses override it to react.
     */
    public void onCustomMenu(String param) {

    }

    /**
     * ACTION_DIAL only fills in the dialer and the user still places the call. For example, "tel:"
     * plus "12345" opens the dialer showing 12345.
     */
    public final void dialPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void setContentLayout() {
        setContentView(com.elnoren.mobile.R.layout.titled_webview_gccx);
    }

    @Override
    public void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this));
    }

    @Override
    public void initWebClient() {
        // Registers the bridge before any page loads, so script can post notifications. The
        // callback object takes over URL loading, error display and SSL decisions.
        webClient.getWebView().addJavascriptInterface(new JsInterfaceBridge(),
                                                      JS_BRIDGE_NAME);

        webClient.setClientCallback(new WebAppClientCallback());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports each touch to the monitoring agent before normal dispatch, which still decides
        // the return value.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true only for a non-guest account. A guest gets a yes/no prompt whose yes starts the
     * login flow, and false comes back whether the prompt was just shown or was already showing.
     * Nothing re-runs the caller's action after login.
     */
    public boolean checkLogin() {
        if (AccountManager.getInstance().isGuest()) {
            if (loginDialog != null && loginDialog.isShowing()) {
                return false;
            }
            loginDialog = new CustomerDialog(this)
                    .addMessage(com.elnoren.mobile.R.string.please_login_msg)
                    .setPositiveButton(com.elnoren.mobile.R.string.yes,
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog,
                                                               int which) {
                                               AccountManager.getInstance()
                                                       .goToLogin();
                                           }
                                       })
                    .setNegativeButton(com.elnoren.mobile.R.string.no, null);
            loginDialog.show();
            PopupManager.getInstance().add(loginDialog);
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation after finishing, so it replaces the default close transition.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    /**
     * name must not be null, because the first branches call equals on it; names that match no
     * branch are ignored. param is raw text from the page, JSON for the download and file input
     * actions.
     */
    public void handleNotification(String name, String param) {
        if (name.equals(WebAppWebViewer.BARCODE_SCANNER_ACTION)) {
            startBarcodeScan();
        } else if (name.equals(WebAppWebViewer.SPEECH_RECOGNIZER_ACTION)) {
            startSpeechRecognizer();
        } else if (name.equals(WebAppWebViewer.EXIT_WEBAPP_ACTION)) {
            finish();
        } else if (name.equals(WebAppWebViewer.OPEN_URL_ACTION)) {
            openUrl(param);
        } else if (name.equals(WebAppWebViewer.DOWNLOAD_BOOK_ACTION)) {
            try {
                // param is parsed here only for tipMessage and parsed again inside downloadBook.
                // For example, {"tipMessage":"Saved"} shows "Saved", and an absent key gives ""
                // from optString, which shows the default message. Any exception is printed and no
                // dialog appears.
                if (!StringUtils3.isEmpty(param)) {
                    JSONObject jsonObject = new JSONObject(param);
                    String isShowBookShelfTipStr = jsonObject.optString("tipMessage");
                    if (downloadBook(param)) {
                        if (StringUtils3.isEmpty(isShowBookShelfTipStr)) {
                            showAddedToBookshelfDialog(R.string.already_add_to_bookshelf);
                        } else {
                            showBookshelfTipDialog(isShowBookShelfTipStr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (name.equals(WebAppWebViewer.CUSTOM_MENU_ACTION)) {
            onCustomMenu(param);
        } else if (LOGIN_STATUS_ACTION.equals(name)) {
            // Sends status 1 when login is disabled and 0 otherwise, as the string value in
            // {'status':'1'} or {'status':'0'}.
            int status = AccountManager.getInstance().isLoginDisabled() ? 1 : 0;
            dispatchJsParam(LOGIN_STATUS_ACTION, "status", status+"");
        } else if (FILE_INPUT_TYPE_ACTION.equals(name)){
            try {
                JSONObject jsonObject=new JSONObject(param);
                // optString yields "" when "type" is missing, and that empty type is still passed
                // to the web client.
                String type = jsonObject.optString("type");
                webClient.setFileInputType(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Each call starts a new thread, and results land in the shared loadedBitmap and bitmapLoaded
     * fields.
     */
    public final void loadBitmapAsync(String path) {
        new GetBitmapThrad(path).start();
    }

    @Override
    public void injectViews() {
        super.injectViews();
        backButton = (Button) findViewById(com.elnoren.mobile.R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        // The error view starts visible only when the useClientTool extra is nonzero;
        // openUrlActivity sets it to 1 whenever a title is given.
        if (getIntent().getIntExtra("useClientTool", 0) == 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }

        // The home button is shown and wired only when the launching intent asks for it; otherwise
        // webHomeButton stays null.
        if (getIntent().getBooleanExtra("isShowWebHomeBtn", false)) {
            webHomeButton = (ImageButton) findViewById(R.id.ibtnWebHome);
            webHomeButton.setVisibility(View.VISIBLE);
            webHomeButton.setImageResource(com.elnoren.mobile.R.drawable.ibtn_web_home);
            webHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0);
                    // 点击H5 首页按钮
                    webClient.goHome();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // The back button always finishes this activity; it does not step back through WebView
        // history.
        bindBackButton();
    }

    public final void openBookShelf() {
        Intent intent = new Intent(this, BookshelfActivity.class);
        // CLEAR_TOP brings an existing bookshelf in this task forward and closes activities above
        // it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Returns false when the page's JSON does not parse to a book or has no bookProtocol, and true
     * once the book download, the cover download and the follow-up URL have been started, not
     * finished. For books whose type is not 0, pdzUrl is set from bookProtocol before the download
     * is queued.
     */
    public boolean downloadBook(String param) {
        Book book = WebAppJsonUtils.parseBook(param);
        if (book == null) {
            return false;
        }
        book.book_source = 4;
        if (book.getBookType() != 0) {
            book.pdzUrl = book.bookProtocol;
        }
        if (!TextUtils.isEmpty(book.bookProtocol)) {
            bookDownloadProvider.downloadBookToPath(book, bookShelfDao, null);
            bookDownloadProvider.downloadCover(this, String.valueOf(book.ssid),
                    book.cover, BookPathUtils.getBookCoverFile(this, book).getAbsolutePath());
            // Opens a URL built from the book's name/value pairs after queuing the downloads.
            ActivityUtils.openUrl(this, UrlBuilder.build(book.toNameValuePairs()));
            return true;
        } else {
            return false;
        }

    }

    public void openUrlActivity(String url, String title) {
        // getClass() reopens whatever subclass is running. useClientTool becomes 1 when the title
        // is non-empty, which makes the new instance start with its error view visible.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("useClientTool", (!TextUtils.isEmpty(title)) ? 1 : 0);
        startActivity(intent);
        overridePendingTransition(com.elnoren.mobile.R.anim.slide_in_right,
                                  android.R.anim.fade_out);
    }

    public void startBarcodeScan() {
        Intent intent = ScanHelper.createIntent(this,
                                                new ScanOptions.Builder().setInput(true).build());
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    public void startSpeechRecognizer() {
        Intent intent = new Intent(this, SpeechActivity.class);
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    @SuppressWarnings("unused")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 12 is the WebView file chooser. Its upload callback must be answered exactly once,
        // even with null, and is then cleared so the next chooser starts fresh.
        if(requestCode==12){
            ValueCallback<Uri> uploadCallback=webClient.getUploadCallback();
            if(uploadCallback==null){
                return;
            }
            Uri intentData=null;
            if(intent != null && resultCode == Activity.RESULT_OK){
                intentData = intent.getData();
            }
            // A successful result with no intent means a camera capture written to the path the
            // client saved. A missing path becomes "", which names no existing file, so the page
            // receives null.
            if(intentData==null && intent==null && resultCode == Activity.RESULT_OK){
                String path= webClient.getCapturedFilePath();
                if(path==null){
                    path="";
                }
                File f = new File(path);
                if(f.exists()) {
                    intentData = Uri.fromFile(f);
                    //通知系统相册更新
                    Intent intentPath = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // Broadcasts a media scan so the captured photo shows up in the system
                    // gallery.
                    intentPath.setData(intentData);
                    sendBroadcast(intentPath);
                }
            }
            LogFacade.createWriter().info(TAG, "path:"+ webClient.getCapturedFilePath()+", "+intentData);
            // A null value tells the page the choice was cancelled or produced nothing.
            uploadCallback.onReceiveValue(intentData);
            webClient.setUploadCallback(null);
        }else if (requestCode == SCAN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // Only the first scan's content is forwarded, so the result is expected to hold at
                // least one entry in scans.
                ScanResult result = intent.getParcelableExtra("SCAN_RESULT");
                if (result != null) {
                    notifyClient(BARCODE_SCANNER_ACTION,
                                 result.scans[0].content);
                }
            }
        } else if (requestCode == SPEECH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                notifyClient(SPEECH_RECOGNIZER_ACTION,
                             intent.getStringExtra("result"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // The shelf DAO, preferences and download provider are built here before the initial
        // params are loaded, because a params load can trigger actions that use them.
        bookShelfDao = new WidgetShelfDao(this);
        sharedPreferences = getSharedPreferences("ssreader", MODE_PRIVATE);
        bookDownloadProvider = new BookDownloadProvider();
        bookDownloadProvider.attach(this);
        WebViewerParams viewerParams = getIntent().getParcelableExtra(
            "webViewerParams");
        // Without a webViewerParams extra nothing is loaded here and the title stays as set by the
        // base class.
        if (viewerParams != null) {
            loadParams(viewerParams);
            title = viewerParams.getTitle();
            titleView.setText(title);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // The provider is released before the base class tears down the activity.
        bookDownloadProvider.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public void loadParams(WebViewerParams params) {
        // An empty URL is ignored. Load type 0 loads the URL in this WebView, 1 opens it in a new
        // instance of this activity, 2 hands it to the system viewer, and any other value does
        // nothing.
        if(TextUtils.isEmpty(params.getUrl())){
            return;
        }
        if (params.getLoadType() == 0) {
            loadPageInWebView(params.getUrl());
        } else if (params.getLoadType() == 1) {
            openUrlActivity(params.getUrl(), params.getTitle());
        } else if (params.getLoadType() == 2) {
            openWithSystemViewer(params.getUrl());
        }
    }

    /**
     * Handles CLIENT_OPEN_URL: the param is JSON parsed into viewer params and dropped if parsing
     * yields null. When checkLogin equals 1, a guest gets the login prompt and nothing is loaded.
     */
    public void openUrl(String params) {
        if (TextUtils.isEmpty(params))
            return;
        WebViewerParams viewerParams = WebAppJsonUtils.parseWebAppParams(params);
        if (viewerParams == null)
            return;
        // 判断是否需要检查登陆
        if (viewerParams.getCheckLogin() == 1) {
            if (checkLogin()) {
                loadParams(viewerParams);
            }
        } else {
            loadParams(viewerParams);
        }

    }

    public void loadPageInWebView(String url) {
        if ((Object) this instanceof View) {
            NBSWebLoadInstrument.loadUrl((View) (Object) this, url);
        } else {
            loadUrl(url);
        }
    }

    public void openWithSystemViewer(String url) {
        // ACTION_VIEW leaves the choice of app to the system; the animation runs as this activity
        // is covered.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        overridePendingTransition(com.elnoren.mobile.R.anim.slide_in_right,
                                  android.R.anim.fade_out);
    }

    /**
     * Wraps a single value as {'message':...}. For example, notifyClient(BARCODE_SCANNER_ACTION,
     * "123") runs jsBridge.trigger('CLIENT_BARCODE_SCANNER', {'message':'123'}).
     */
    public final void notifyClient(String action, String message) {
        dispatchJsParam(action, "message", message);
    }

    @SuppressWarnings("unused")
    public final void dispatchJsEvent(String action, String jsonStr) {
        // jsonStr is inserted as a raw script expression, while action is placed in single quotes
        // without escaping, so action must not contain a quote.
        executeScript(String.format("jsBridge.trigger('%s', %s)", action, jsonStr));
    }

    public final void dispatchJsParam(String action, String paramName, String paramValue) {
        // Only the value is escaped; paramName goes in as is. A null value comes back null from
        // escapeJsString, and String.format writes it as 'null'.
        dispatchJsEvent(action, String.format("{'%s':'%s'}", paramName, escapeJsString(paramValue)));
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @SuppressWarnings("unused")
    public final void dispatchJsObject(String action, JSONObject jsonObject) {
        // JSONObject.toString produces double-quoted JSON, which is also a valid script object
        // literal.
        dispatchJsEvent(action, jsonObject.toString());
    }


    @NBSInstrumented
    public class WebAppClientCallback extends WebClientCallback {

        @Override
        public boolean onOverridUrlLoading(WebView webView, String url) {
            if (url.startsWith(JS_BRIDGE_PREFIX)) {
                if (url.contains(NOTIFICATION_READY)) {
                    if (!(webView instanceof View)) {
                        webView.loadUrl("javascript:jsBridge.setDevice('android')");
                    } else {
                        NBSWebLoadInstrument.loadUrl((View)webView, "javascript:jsBridge.setDevice('android')");
                    }
                    return true;
                }
            } else if(url.startsWith("tel:")){
                dialPhone(url.substring("tel:".length()));
                return true;
            } else {
                // All other URLs are loaded in this same WebView by hand. The method returns true
                // for every URL, so the WebView never loads one on its own.
                if (!(webView instanceof View)) {
                    webView.loadUrl(url);
                } else {
                        NBSWebLoadInstrument.loadUrl((View) webView, url);
                }
                return true;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The error view is shown on a load error, and nothing in this callback hides it again
            // when a later page loads.
            errorView.setVisibility(View.VISIBLE);
            LogFacade.createWriter().error(String.format(
                "received error errorCode=%d, decripiton=%s, failingUrl=%s", errorCode, description,
                    failingUrl));
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Certificate errors are bypassed only in debug or test builds; in any other build the
            // load is cancelled.
            if (AppInfo2.isDebugBuild() || AppInfo2.isTestBuild()) {
                handler.proceed();
            } else {
                handler.cancel();
            }
        }
    }

    public class JsInterfaceBridge {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void postNotification(final String name, final String param) {
            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to the UI thread, where handlers touch views and start activities.
            runOnUiThread(new DealNotificationRunnable(name,param));
        }
    }

    @NBSInstrumented
    public class DealNotificationRunnable implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        private String name;
        private String param;

        public DealNotificationRunnable(String name, String param) {
            this.name = name;
            this.param = param;
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Drops notifications that arrive after finishing has begun, for example those queued
            // behind an exit request.
            if (isFinishing()) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
            handleNotification(name, param);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    @NBSInstrumented
    public class GetBitmapThrad extends Thread {
        private String url;

        public GetBitmapThrad(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // The stream is closed in finally even when decoding throws, and bitmapLoaded is
                // set on the success path and in both catch blocks.
                InputStream is = new URL(url).openStream();
                try {
                    loadedBitmap = NBSBitmapFactoryInstrumentation.decodeStream(is);
                } finally {
                    is.close();
                }
                bitmapLoaded = true;
            } catch (MalformedURLException e) {
                bitmapLoaded = true;
                e.printStackTrace();
            } catch (IOException e) {
                bitmapLoaded = true;
                e.printStackTrace();
            }
        }
    }

}

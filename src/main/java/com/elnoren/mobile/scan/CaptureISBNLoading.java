/*
 * Resolves a scanned code into a book and starts downloading it onto the shelf. produceResult
 * branches on the captured text: a "GEDE:" code becomes a signed request URL and a
 * "BORROWMACHINE:" code is decoded into one. Both go through searchAndDownload, which fetches JSON
 * into the shared searchResult, follows redirects on the file URL, skips books already on the
 * shelf and queues a Book. Any other text needs a signed-in account and a valid ISBN before an
 * ISBN search runs. UI work is posted as MSG_* messages to MessageHandler, which calls back into
 * downloadBook; onStop and onBackPressed set exiting, which stops searchAndDownload calls made
 * afterwards.
 */
package com.elnoren.mobile.scan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import opds.store.LoginInfoDao;

import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.BookDownloadCallback;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.pathserver.LoadingActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.Security;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.IsbnSearchTask;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.IsbnUtils;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;
import app.http.NetworkClient;
import app.book.BookProviderUris;
import app.book.BookPathUtils;

import url.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CaptureISBNLoading extends LoadingActivity {
    /**
     * Message codes read by MessageHandler; the first three toast and close the screen, while the
     * other three leave it open.
     */
    public final static int MSG_NOT_FOUND = 0;
    public final static int MSG_NO_NETWORK = 1;
    public final static int MSG_NO_NETWORK_ALT = 2;
    public final static int MSG_SHOW_ERROR = 3;
    public final static int MSG_START_DOWNLOAD = 4;
    public final static int MSG_SHOW_MESSAGE = 5;

    public ShelfDao documentDao;
    public String captureIsbn;
    /**
     * Filled by parseSearchResult and read later by downloadBook for the cover URL, so this one
     * instance is shared across the whole flow.
     */
    public SearchResultInfo searchResult;
    /**
     * Set when the screen stops or back is pressed; searchAndDownload returns RESULT_CANCELED once
     * it is true.
     */
    public boolean exiting = false;
    /**
     * Created while the activity is constructed, so the handler uses the looper of the thread that
     * builds the activity.
     */
    public Handler messageHandler = new MessageHandler(this);
    public BookDownloadProvider downloadProvider;
    /**
     * Created once, for the first book passed to downloadBook; onDestroy hands it to the provider
     * under that book's ssid.
     */
    public BookDownloadListener downloadListener;
    public IsbnSearchTask isbnSearchTask;
    public LoginInfoDao opdsLoginHelper;
    public NBSTraceUnit _nbs_trace;

    /**
     * Download callback that keeps the book it was made for, so onDestroy can look up its ssid.
     */
    public class BookDownloadListener extends BookDownloadCallback {
        public Book book;

        public BookDownloadListener(Book book) {
            super();
            this.book = book;
        }

        public static Book getBook(BookDownloadListener listener) {
            return listener.book;
        }

        @Override
        public void onDownloadStart(final String ssid) {
            LogFacade.createWriter().d("wsg", "onStart()");
        }

        @Override
        public void onDownloadComplete(final String ssid) {
            // Tells local receivers that a download finished by sending a broadcast with no
            // extras; the ssid is not passed on.
            Intent downloadIntent = new Intent();
            downloadIntent.setAction("com.superlib.opds.downloaded");
            LocalBroadcastManager.getInstance(CaptureISBNLoading.this).sendBroadcast(downloadIntent);
        }
    }

    @Override
    public int produceResult(Intent intent) {
        // Link codes carry a book URL instead of an ISBN
        if (captureIsbn.contains("GEDE:")) {
            int index = captureIsbn.indexOf("GEDE:");
            if (index > -1) {
                // Keeps only the text after the five-character prefix, so "xGEDE:abc" becomes
                // "abc".
                captureIsbn = captureIsbn.substring(index + 5);
                String reqUrl = buildSignedUrl(captureIsbn);
                // An empty signed URL means no book name could be read from the link.
                if (StringUtils2.isEmpty(reqUrl)) {
                    return RESULT_CANCELED;
                }
                return searchAndDownload(reqUrl);
            }
        } else if (captureIsbn.contains("BORROWMACHINE:")) {
            int index = captureIsbn.indexOf("BORROWMACHINE:");
            if (index > -1) {
                // Here the prefix is kept by substring and then removed by replace, which also
                // drops anything before it.
                captureIsbn = captureIsbn.substring(index);
                String reqUrl = new Security().Decode(captureIsbn.replace("BORROWMACHINE:", ""), "YOUR_DECODE_KEY", 0);
                return searchAndDownload(reqUrl);
            }
        }

        // Plain ISBN searches need a signed-in account with a non-empty fid.
        if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getFid())) {
            return RESULT_CANCELED;
        }
        // normalizeIsbn returns null for text it cannot accept, and that ends the flow with a
        // toast.
        captureIsbn = IsbnUtils.normalizeIsbn(captureIsbn);
        if (captureIsbn == null) {
            messageHandler.obtainMessage(MSG_SHOW_MESSAGE, "ISBN不合法").sendToTarget();
            return RESULT_CANCELED;
        }

        isbnSearchTask = new IsbnSearchTask(CaptureISBNLoading.this);
        List<SearchResultInfo> list = null;
        try {
            list = isbnSearchTask.search(captureIsbn, "");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed search shows not-found and closes the screen; list stays null, so nothing
            // is queued.
            messageHandler.obtainMessage(MSG_NOT_FOUND).sendToTarget();
        }

        // Only the first hit is used, and RESULT_CANCELED is returned whatever happens here.
        if (list != null && list.size() > 0) {
            executeDownloadTask(list.get(0));
        }

        return RESULT_CANCELED;
    }

    /**
     * Returns 1 when the book is already on the shelf or its download was queued, and
     * RESULT_CANCELED otherwise.
     */
    public final int searchAndDownload(String searchUrl) {
        if (exiting) {
            return RESULT_CANCELED;
        }

        if (StringUtils2.isEmpty(searchUrl)) {
            return RESULT_CANCELED;
        }

        if (!CommonUtils2.isNetworkAvailable(getApplicationContext())) {
            messageHandler.obtainMessage(MSG_NO_NETWORK).sendToTarget();
            return RESULT_CANCELED;
        }

        // A status of 0 means there was no response, the body could not be parsed, or the "result"
        // field was 0 or missing; the server's errorMsg is shown when present.
        int resultStatus = parseSearchResult(searchUrl, searchResult);
        if (resultStatus == 0) {
            if (!StringUtils2.isEmpty(searchResult.getQiHao())) {
                messageHandler.obtainMessage(MSG_SHOW_ERROR, searchResult.getQiHao()).sendToTarget();
            } else {
                messageHandler.obtainMessage(MSG_NOT_FOUND).sendToTarget();
            }
            return RESULT_CANCELED;
        }

        // Redirects are resolved before naming the document, so the stored name and ssid come from
        // the final file URL.
        searchResult.setPdfUrl(resolveRedirectUrl(searchResult.getPdfUrl()));
        String documentName = DocumentNameUtils.buildDocumentName(searchResult.getCoverUrl(),
                searchResult.getPdfUrl());
        // The shelf is checked twice, first by generated document name and then by ssid, and a hit
        // counts as success without downloading again.
        if (documentDao.isExist(documentName)) {
            return 1;
        }

        String chapterSsid = "";
        // The server's bookNum wins; otherwise the ssid is derived from the file URL.
        if (StringUtils2.isEmpty(searchResult.getSsnum())) {
            chapterSsid = DocumentNameUtils.getSsid(searchResult.getPdfUrl());

        } else {
            chapterSsid = searchResult.getSsnum();
        }

        if (documentDao.isExist(chapterSsid)) {
            return 1;
        }

        Book book = new Book();
        book.book_source = 3;
        book.setSsid(chapterSsid);
        book.title = searchResult.getTitle();
        book.bookProtocol = searchResult.getPdfUrl();
        book.bookType = resolveBookType(searchResult.getPdfUrl());
        book.cover = searchResult.getCoverUrl();
        book.pageUrl = searchResult.getReferenceUrl();
        boolean ret = queueBookDownload(book, searchResult.getPdfUrl());
        if (ret) {
            return 1;
        }
        messageHandler.obtainMessage(MSG_SHOW_ERROR, "下载失败").sendToTarget();
        return RESULT_CANCELED;
    }

    /**
     * Passes the text from the last dot onward, dot included, to Book.getBookType, so a URL ending
     * "book.pdf" gives ".pdf". A missing URL, no dot, or -1 from getBookType all give type 2.
     */
    public final int resolveBookType(String url) {
        String fileExt = null;
        if (!StringUtils2.isEmpty(url)) {
            int lastDot = url.lastIndexOf(".");
            if (lastDot > -1) {
                fileExt = url.substring(lastDot);
            }
        }

        int bookType = -1;
        if (fileExt != null) {
            bookType = Book.getBookType(fileExt);
        }
        if (bookType == -1) {
            bookType = 2;
        }
        return bookType;
    }

    public final void executeDownloadTask(final SearchResultInfo result) {
        new Thread() {
            @Override
            public void run() {

            }
        }.start();
    }

    /**
     * Fetches searchUrl and, when "result" is 1, copies the "msg" fields into docResult; otherwise
     * it stores "errorMsg" as its QiHao. Returns the parsed result, and a null response returns
     * RESULT_CANCELED, which is 0.
     */
    public static int parseSearchResult(String searchUrl, SearchResultInfo docResult) {
        String response = HttpUtil2.get(searchUrl);
        if (response == null) {
            return RESULT_CANCELED;
        }

        int result = 0;
        try {
            JSONObject object = new JSONObject(response);
            result = object.optInt("result", 0);
            if (result == 1) {

                JSONObject msgObj = object.getJSONObject("msg");
                docResult.setSsnum(msgObj.optString("bookNum"));
                docResult.setAuthor(msgObj.optString("author"));
                docResult.setTitle(msgObj.optString("title"));
                docResult.setCoverUrl(msgObj.optString("cover"));
                docResult.setPdfUrl(msgObj.optString("path"));
                docResult.setReferenceUrl(msgObj.optString("referenceUrl"));
            } else {
                docResult.setQiHao(object.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies matching OPDS credentials into the static fields of BookProviderUris, binds the
     * download provider and posts the book to the handler, which calls downloadBook. Returns false
     * only when the book has no ssid.
     */
    public final boolean queueBookDownload(final Book book, String pdzUrl) {
        ActivityUtils.initialize(getApplicationContext());
        if (TextUtils.isEmpty(book.ssid)) {
            return false;
        }
        if (opdsLoginHelper == null) {
            opdsLoginHelper = new LoginInfoDao(getApplicationContext());
        }

        // Every stored login is checked, so when several match, the last one's credentials are
        // used.
        for (OpdsLoginInfo loginInfo : opdsLoginHelper.getAllLogins()) {
            if (isHostInDomainOf(book.bookProtocol, loginInfo.getMainUrl())) {
                BookProviderUris.loginName = loginInfo.getUsername();
                BookProviderUris.loginPassword = loginInfo.getPassword();
            }
        }
        book.pdzUrl = pdzUrl;
        // Repeats attach and connect until the provider reports it is bound; the thread goes no
        // further until then.
        while (!downloadProvider.isBound()) {
            downloadProvider.attach(this);
            downloadProvider.connect();
        }
        messageHandler.obtainMessage(MSG_START_DOWNLOAD, book).sendToTarget();
        return true;
    }

    /**
     * Compares hosts case-insensitively. A main host with no dot must match exactly. With one dot,
     * such as "x.y", the host must be "x.y" or end in ".x.y". With two or more, such as "m.x.y",
     * the first label is dropped, so "n.x.y" and "x.y" both match.
     */
    private static boolean isHostInDomainOf(String url, String mainUrl) {
        if (url == null || mainUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String mainHost = Uri.parse(mainUrl).getHost();
        if (mainHost == null) {
            mainHost = Uri.parse("http://" + mainUrl).getHost();
        }
        if (host == null || mainHost == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        mainHost = mainHost.toLowerCase(Locale.ROOT);
        int index = mainHost.indexOf(".");
        if (index < 0) {
            return host.equals(mainHost);
        }
        if (mainHost.indexOf(".", index + 1) < 0) {
            return host.equals(mainHost) || host.endsWith("." + mainHost);
        }
        String domain = mainHost.substring(index);
        return host.endsWith(domain) || host.equals(domain.substring(1));
    }

    /**
     * Static entry point used by MessageHandler to start the download on the handler's thread.
     */
    public static void downloadBookFrom(CaptureISBNLoading activity, Book book) {
        activity.downloadBook(book);
    }

    public final void downloadBook(Book book) {
        // Binds here only if not bound yet, with one attempt rather than the loop in
        // queueBookDownload.
        if (!downloadProvider.isBound()) {
            downloadProvider.attach(this);
            downloadProvider.connect();
        }

        // An existing listener is reused, so it stays tied to the first book.
        if (downloadListener == null) {
            downloadListener = new BookDownloadListener(book);
        }
        downloadProvider.downloadBookToPath(book, documentDao, downloadListener);

        // The cover is fetched on its own into the book's cover file, using the URL from the
        // shared searchResult.
        if (!TextUtils.isEmpty(searchResult.getCoverUrl())) {
            LogFacade.createWriter().write(searchResult.getCoverUrl());
            downloadProvider.downloadCover(this, String.valueOf(book.ssid), searchResult
                    .getCoverUrl(), BookPathUtils.getBookCoverFile(this, book).getAbsolutePath());
        }
        // Finally opens a URL built from the book's name-value pairs.
        String url = UrlBuilder.build(book.toNameValuePairs());
        ActivityUtils.openUrl(this, url);
    }

    // Appends a signed key made from the book name and the current time
    public final String buildSignedUrl(String reqUrl) {
        try {
            reqUrl = URLDecoder.decode(reqUrl, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The book name lies between the last slash and the first ".h", so "a/b/name.html" gives
        // "name". If ".h" is missing or comes before the name starts, "" is returned.
        int start = reqUrl.lastIndexOf("/") + 1;
        int end = reqUrl.indexOf(".h");
        String strBookName = "";
        if (start > -1 && end > start) {
            strBookName = reqUrl.substring(start, end);
        }
        if (StringUtils2.isEmpty(strBookName)) {
            return "";
        }

        String strTime = String.valueOf(System.currentTimeMillis());
        if (StringUtils2.isEmpty(strTime)) {
            return "";
        }
        // The key text is the name and the millisecond time joined by "&"; it is encrypted,
        // URL-encoded and appended as the key parameter.
        String strKey = strBookName + "&" + strTime;
         String enkey = "YOUR_SIGN_KEY";
        String param = "";
        try {
            String tmp = ImageLoader2.encrypt(enkey, strKey);
            if (!StringUtils2.isEmpty(tmp)) {
                tmp = URLEncoder.encode(tmp, "utf-8");
                String flag = reqUrl.contains("m=") ? "&" : (reqUrl.contains("c=") ? "&" : (reqUrl
                        .contains("?") ? "&" : "?"));

                param = "http://" + reqUrl + flag + "key=" + tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns "" when encryption throws or yields nothing.
        return param;
    }

    /**
     * On a 302 response it recurses on the Location header until some other status comes back,
     * then returns the last URL. Other codes, a missing Location or any failure return the URL as
     * given.
     */
    public final String resolveRedirectUrl(final String pdzUrl) {
        boolean isRedirect = false;
        try (final Response response = NetworkClient.newHttpRequest(pdzUrl).followRedirects(false).build().newCall().execute()) {
            if (response.code() == 302) {
                isRedirect = true;
            }
            if (isRedirect) {
                String location = response.header("Location");
                if (location != null) {
                    return resolveRedirectUrl(location);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdzUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // All shared state is set up before startLoading is called.
        documentDao = new WidgetShelfDao(this);
        captureIsbn = getIntent().getStringExtra("CaptureIsbn");
        searchResult = new SearchResultInfo();
        downloadProvider = new BookDownloadProvider();
        downloadProvider.attach(this);
        startLoading();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        if (opdsLoginHelper != null) {
            opdsLoginHelper.close();
        }
        if (downloadListener != null) {
            // Before the provider is released, the listener is registered under the book's ssid.
            Book book = BookDownloadListener.getBook(downloadListener);
            String strId = String.valueOf(book.ssid);
            downloadProvider.registerListener(strId, downloadListener);
        }
        downloadProvider.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Marks the screen as exiting and cancels any running ISBN search before closing.
        exiting = true;
        if (isbnSearchTask != null) {
            isbnSearchTask.cancel();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        // Same cancellation as a back press, so leaving the screen stops work too.
        exiting = true;
        if (isbnSearchTask != null) {
            isbnSearchTask.cancel();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}

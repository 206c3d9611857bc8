/*
 * Drives a rich-text editor page loaded in a WebView by turning Java calls into javascript: URLs
 * that call the page's HH object. Most methods format one script string and pass it to
 * runJavascript. Plain text is escaped with escapeJsString, while JSON and other arguments go in
 * unchanged as JS expressions. Calls that need an answer go through runWithCallback, which parks
 * the callback in a shared list keyed by its uuid and wraps the script so the page hands its value
 * to the registered JsResultBridge. The bridge then matches the uuid and runs the callback on the
 * handler's thread.
 */
package com.elnoren.libhtmleditor.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.mobile.util.SharedPrefsUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.util.ArrayList;
import java.util.List;

import app.htmleditor.IdentifiedBase;

@NBSInstrumented
public class HtmlEditorBridge {
    /**
     * Must match the object name hard-coded in runWithCallback's script, because the page reaches
     * JsResultBridge through this name.
     */
    public static final String JS_INTERFACE_NAME = "javaJs";
    public static final String CONTENT_PREF_KEY = "sp_html_editor_content";
    public WebView webView;
    /**
     * Pending result callbacks in registration order; the caller's thread and the WebView's
     * JavaScript bridge thread both use it, so every access holds its monitor.
     */
    public List<IdentifiedBase> callbacks = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this bridge, and result callbacks run there.
     */
    public Handler handler = new Handler();

    public HtmlEditorBridge(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(new JsResultBridge(), JS_INTERFACE_NAME);
    }

    public void insertObjectByType(String type) {
        runFormatted("HH.insertObject('%s')", escapeJsString(type));
    }

    /**
     * The json is spliced in unquoted, so it must already be a valid JS literal such as an object
     * or array; the same holds for every insert method here that takes json.
     */
    public void insertQa(String json) {
        runFormatted("HH.insertObject('qa',%s)", json);
    }

    /**
     * urlPath is also inserted unquoted, so the caller supplies the quotes: passing 'a.mp4' with
     * its quotes yields HH.insertObject('video','a.mp4').
     */
    public void insertVideo(String urlPath) {
        runFormatted("HH.insertObject('video',%s)", urlPath);
    }

    public void insertResourceLibrary(String json) {
        runFormatted("HH.insertObject('resourceLibrary',%s)", json);
    }

    public void insertObjectData(String type, String objectData) {
        // Fills the four-argument form with empty second and third arguments; only type and
        // objectData are escaped and quoted.
        String js = String.format("HH.insertObject('%s','%s','%s','%s')", escapeJsString(type), "", "", escapeJsString(objectData));
        runJavascript(js);
    }

    public void insertObject(String type, String id, String path) {
        // id is not quoted, so it must be a number or an already quoted JS string, while path is
        // escaped into the fourth argument.
        String js = String.format("HH.insertObject('%s',%s,'%s','%s')", escapeJsString(type), id, "", escapeJsString(path));
        runJavascript(js);
    }

    public void fetchContent() {
        // Calls a global getContent() on the page rather than HH.getContent(), and no value comes
        // back to Java.
        runJavascript("getContent()");
    }

    public void setContent(String content) {
        // escapeJsString returns null for null, and String.format renders that as the text null,
        // so setContent(null) sends HH.setContent('null').
        runFormatted("HH.setContent('%s')", escapeJsString(content));
    }

    public void setPlaceholder(String placeholder) {
        runFormatted("HH.setPlaceholder('%s')", escapeJsString(placeholder));
    }

    public void insertHtml(String html) {
        runFormatted("HH.insertHtml('%s')", escapeJsString(html));
    }

    public void insertCloud(String json) {
        runFormatted("HH.insertObject('cloud',%s)", json);
    }

    public void insertAudio(String json) {
        runFormatted("HH.insertObject('audio',%s)", json);
    }

    public void insertImage(String url) {
        // Builds a one-element JS array literal with newlines kept; for the url a'b the script
        // becomes HH.insertImage([{ src: 'a\'b', floatStyle : 'left' }]).
        String img = String.format("[{\nsrc: '%s',\nfloatStyle : 'left'\n}]", escapeJsString(url));
        runFormatted("HH.insertImage(%s)", img);
    }

    /** Attachments of images (the editor's image tool), as a JSON list. */
    public void insertImages(String json) {
        runFormatted("HH.insertObject('image',%s)", json);
    }

    /** Attachments of files (the editor's file tool), as a JSON list. */
    public void insertFiles(String json) {
        runFormatted("HH.insertObject('file',%s)", json);
    }

    public void insertNote(String json) {
        runFormatted("HH.insertObject('note',%s)", json);
    }

    public void insertBbs(String json) {
        runFormatted("HH.insertObject('bbs',%s)", json);
    }

    public void insertMySpace(String json) {
        runFormatted("HH.insertObject('mySpace',%s)", json);
    }

    public void insertChapter(String json) {
        runFormatted("HH.insertObject('chapter',%s)", json);
    }

    public void insertMicroCourse(String json) {
        runFormatted("HH.insertObject('microCourse',%s)", json);
    }

    /**
     * Runs the script exactly as given, with no escaping; executeRaw does the same.
     */
    public void evaluate(String js) {
        runJavascript(js);
    }

    public void executeRaw(String js) {
        runJavascript(js);
    }

    public void getContent(IdentifiedBase identifiedJsCallBack) {
        runWithCallback("HH.getContent()", identifiedJsCallBack);
    }

    /** The text selected in the editor ("" when none). */
    public void getSelectText(IdentifiedBase identifiedJsCallBack) {
        runWithCallback("HH.getSelectText()", identifiedJsCallBack);
    }

    public void isDirty(IdentifiedBase identifiedJsCallBack) {
        runWithCallback("HH.isDirty()", identifiedJsCallBack);
    }

    public void hasContents(IdentifiedBase identifiedJsCallBack) {
        runWithCallback("HH.hasContents()", identifiedJsCallBack);
    }

    /**
     * Runs HH.getAttachments() without a callback, so its value is dropped; getAttachments below
     * routes the value to a callback instead.
     */
    public void requestAttachments() {
        runJavascript("HH.getAttachments()");
    }

    public void getAttachments(IdentifiedBase identifiedJsCallBack) {
        runWithCallback("HH.getAttachments()", identifiedJsCallBack);
    }

    public void requestContent() {
        runJavascript("HH.getContent()");
    }

    /**
     * Prefixes javascript: and loads the result as a URL; WebView is a View, so a non-null webView
     * always takes the instrumented loadUrl branch.
     */
    public void runJavascript(String js) {
        WebView v = webView;
        String url = "javascript:" + js;
        if (!(v instanceof View)) {
            v.loadUrl(url);
        } else {
            NBSWebLoadInstrument.loadUrl((View) v, url);
        }
    }

    /**
     * Without a callback the script runs plain. Otherwise the callback is queued first, and the
     * script becomes the second argument of javaJs.onResult, so the page returns its value
     * together with the uuid. The uuid is placed between single quotes unescaped, so it must
     * contain no quote or backslash.
     */
    public void runWithCallback(String js, IdentifiedBase identifiedJsCallBack) {
        if (identifiedJsCallBack == null) {
            runJavascript(js);
            return;
        }
        synchronized (callbacks) {
            callbacks.add(identifiedJsCallBack);
            // keep only the latest pending callbacks
            if (callbacks.size() > 10) {
                // Drops the oldest entry: registering an 11th pending callback evicts the first,
                // whose result then finds no match and is ignored.
                callbacks.remove(0);
            }
        }
        String url = "javascript:javaJs.onResult('" + identifiedJsCallBack.getUuid() + "'," + js + ")";
        WebView v = webView;
        if (!(v instanceof View)) {
            v.loadUrl(url);
        } else {
            NBSWebLoadInstrument.loadUrl((View) v, url);
        }
    }

    /**
     * The format takes one argument; a % inside arg is not interpreted, because it is an argument
     * and not part of the format.
     */
    public void runFormatted(String format, String arg) {
        String js = String.format(format, arg);
        runJavascript(js);
    }

    /**
     * Reads the string stored under CONTENT_PREF_KEY, defaulting to empty, so with nothing saved
     * it sends HH.setContent('').
     */
    public void restoreSavedContent() {
        Context context = webView.getContext();
        String json = SharedPrefsUtils.getString6(context, CONTENT_PREF_KEY, "");
        runFormatted("HH.setContent('%s')", escapeJsString(json));
    }

    /**
     * Makes text fit inside a single-quoted JS literal. Backslashes, both quote kinds, CR, LF and
     * the Unicode line and paragraph separators become escape sequences, so it's becomes it\'s,
     * and all other characters pass through.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == 0x2028) {
                sb.append("\\u2028");
            } else if (c == 0x2029) {
                sb.append("\\u2029");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Exposed to the page under JS_INTERFACE_NAME; onResult runs on the WebView's JavaScript
     * thread, not the main thread.
     */
    public class JsResultBridge {
        @JavascriptInterface
        public void onResult(String uuid, String result) {
            synchronized (callbacks) {
                for (int i = 0; i < callbacks.size(); i++) {
                    IdentifiedBase jsCallBack = callbacks.get(i);
                    // Only the first callback with a matching uuid fires and is removed; an
                    // unknown uuid, such as one evicted from the list, does nothing.
                    if (TextUtils.equals(uuid, jsCallBack.getUuid())) {
                        // Hands the work to the handler's thread with a 10 ms delay instead of
                        // calling process on the bridge thread.
                        handler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                jsCallBack.process(result);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 10L);
                        // Removing inside the loop is fine because the method returns at once.
                        callbacks.remove(i);
                        return;
                    }
                }
            }
        }
    }
}

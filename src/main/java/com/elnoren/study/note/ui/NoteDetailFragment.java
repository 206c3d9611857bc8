/*
 * Shows one note in a reusable web view that renders an editor template. onActivityCreated takes
 * the note text from the content argument, or from the asset note.txt when that argument is
 * absent, then calls initViews. initViews wires the toolbar and gets a web view from
 * NoteDetailPreloader, which initWebView configures and puts in place of a placeholder view. The
 * note is pushed into the page through EditorJsBridge once the template is ready: at once if the
 * preloader is already marked preloaded, otherwise from onPageFinished. onDestroyView hands the
 * web view back to the preloader.
 */
package com.elnoren.study.note.ui;

import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.libhtmleditor.ui.NoteEditorJsBridge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.url.JsInterfaceCreators;
import app.url.NoteDetailPreloader;
import app.url.UrlProviders;

import app.webview2.RenderGoneWebViewClient;

import appinfo.AppInfo2;

@NBSInstrumented
public class NoteDetailFragment extends BaseFragment {

    /**
     * Argument key read in onActivityCreated; a missing or null value selects the asset fallback.
     */
    public static final String CONTENT_ARG = "content";

    public CToolbar toolbar;

    public NoteDetailPreloader webManager;
    public EditorJsBridge editor;
    public ContentLoadingProgressBar loadingBar;

    public View rootView;

    public String content;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // Only the toolbar's right action does anything; it replaces the page data with the
            // fixed sample note.
            if(actionView == NoteDetailFragment.this.toolbar.getRightAction()) {
                loadSampleNote();
            }
        }
    };

    // Create a fragment with the given arguments
    public static NoteDetailFragment newInstance(Bundle arguments) {
        NoteDetailFragment noteDetailFragment = new NoteDetailFragment();
        noteDetailFragment.setArguments(arguments);
        return noteDetailFragment;
    }

    /**
     * 初始化WEBVIEW
     */
    public final void initWebView() {
        // create a webview manager instance
        webManager = NoteDetailPreloader.acquire(getActivity(),
                NoteDetailWebView.class,
                JsInterfaceCreators.forViewJs("javaJs"),
                UrlProviders.createSecondUrlProvider(getContext()));

        // webview config
        WebSettings noteWebSettings = webManager.getWebView().getSettings();

        // JavaScript and DOM storage are needed for the template and the bridge calls made through
        // EditorJsBridge.
        noteWebSettings.setJavaScriptEnabled(true);
        noteWebSettings.setSavePassword(false);
        noteWebSettings.setAllowFileAccessFromFileURLs(false);
        noteWebSettings.setAllowFileAccess(true);
        noteWebSettings.setBlockNetworkImage(false);
        noteWebSettings.setDomStorageEnabled(true);
        noteWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // The client is installed before any template load, so onPageFinished can fire the content
        // injection.
        setupWebViewClient();

        // editor config
        editor = new EditorJsBridge(webManager.getWebView(), getHandler());
        editor.setUserAgent();
        ((NoteEditorJsBridge)webManager.getJsInterface()).setCallback(editor);

        // layout config
        View placeholder = rootView.findViewById(R.id.placeholder_note_view);
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        int index = parent.indexOfChild(placeholder);
        parent.removeView(placeholder);
        // A reused web view may still be attached to a previous parent, and a view can have only
        // one parent, so it is detached first.
        ViewGroup webParent = ((ViewGroup) webManager.getWebView().getParent());
        if(webParent != null) {
            webParent.removeView(webManager.getWebView());
        }
        parent.addView(webManager.getWebView(), index);

    }

    /**
     * 初始化界面
     */
    public final void initViews() {

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.setOnActionClickListener(toolbarListener);

        loadingBar = rootView.findViewById(R.id.pb_loading);
        loadingBar.show();

        initWebView();

        // A preloaded template can take content right away; otherwise loadTemplate runs and
        // onPageFinished injects the content later.
        if(webManager.isPreloaded()) {
            loadNoteContent(content);
        } else {
            webManager.loadTemplate();
        }

    }

    /**
     * 设置笔记内容
     * @param content 笔记原文内容
     */
    public final void loadNoteContent(String content) {

        // The content is wrapped in a Note so the page receives the JSON shape it expects.
        Note note = new Note();
        note.setContent(content);

        String json = new com.google.gson.GsonBuilder()
                .disableHtmlEscaping()
                .create()
                .toJson(note);

        if (!StringUtils3.isEmpty(json)) {
            // The first pattern matches the two-character escape Gson writes for a newline, the
            // second a raw newline. For example, content a, newline, b is serialized as a\nb and
            // becomes "a b".
            json = json.replaceAll("\\\\n", " ");
            json = json.replaceAll("\n", " ");
            json = json.replaceAll("\\\\r", " ");
            json = json.replaceAll("\r", " ");
            // "&quot;" becomes "\&quot;", and single quotes become "&apos;", so the quoting of the
            // injected string stays balanced.
            json = json.replaceAll("\\&quot;", "\\\\&quot;");
            // Single quotes become &apos;, so the JSON can sit inside a single-quoted script
            // string.
            json = json.replaceAll("'", "&apos;");
            // The regex escape matches the U+2028 line separator character and replaces it with a
            // space.
            json = json.replaceAll("\\u2028", " ");
            // The value returned by the script is ignored.
            editor.setNoteContent2(json, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }

    }

    /**
     * 加载示例笔记内容
     */
    public final void loadSampleNote() {
        // A fixed metadata JSON and title are pushed to the editor to show a sample note; nothing
        // here depends on the loaded content.
        editor.setNoteHtml2("{\"cid\":\"18c1a8b5-b578-4c44-80ed-792680626cbc\",\"content\":\"\",\"createName\":\"李明\",\"createTime\":\"09-09 14:43\",\"hasDelete\":1,\"hasEdit\":1,\"hasReader\":0,\"hasRestore\":0,\"openedState\":2,\"puid\":\"10000000\",\"readCount\":\"9\",\"replyCount\":0,\"updateText\":\"\",\"updateTime\":\"09-22 10:48\"}");
        editor.setEditorTitle("2020年9月问题汇总【每天更新ing】");
    }

    /**
     * 配置WEBVIEW客户端
     */
    public final void setupWebViewClient() {
        WebView webView = webManager.getWebView();
        RenderGoneWebViewClient wvc = new RenderGoneWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("www.")) {
                    url = "http://" + url;
                }

                String scheme = Uri.parse(url).getScheme();
                // tel: links are consumed and do nothing; mailto: and unknown schemes fall through
                // to the superclass.
                if (url.startsWith("tel:")) {
                    return true;
                } else if (url.startsWith("mailto:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
                    WebViewerLauncher.openUrl(NoteDetailFragment.this.getContext(), url);
                    // Returning true stops the web view from navigating away from the note
                    // template.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Marking the preloader lets a later fragment that reuses this web view skip
                // loadTemplate.
                webManager.setPreloaded(true);
                loadingBar.hide();
                loadNoteContent(content);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Outside debug and test mode, a certificate error cancels the load; in those
                // modes the load continues.
                if (!AppInfo2.isDebug() && !AppInfo2.isTestMode()) {
                    handler.cancel();
                } else {
                    handler.proceed();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

        };

        if(!(webView instanceof WebView)) {
            webView.setWebViewClient(wvc);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webView, wvc);
        }
    }

    /**
     * 读取资产里面的文件
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments may be absent when the activity was started without extras.
        content = bundle != null ? bundle.getString(CONTENT_ARG) : null;
        if(content == null) {
            AssetManager assetManager = getResources().getAssets();
            try (InputStream input = assetManager.open("note.txt");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators and lines are appended with no separator, so
                // lines a and b become ab.
                while((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                content = sb.toString();
            } catch (IOException e) {
                // On a read failure, content stays null and is later serialized as a Note whose
                // content is null.
                e.printStackTrace();
            }
        }
        // Runs after onCreateView, so rootView is already set for the view lookups.
        initViews();
    }

public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.study.note.ui.NoteDetailFragment",container);
        // Inflate the layout for this fragment
        View view=rootView = inflater.inflate(R.layout.fragment_note_detail, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.study.note.ui.NoteDetailFragment");
        return view;
    }



    @Override
    public void onDestroyView() {
        // The web view is recycled only while the preloader still reports this fragment's
        // activity.
        if(webManager.getActivity() == getActivity()) {
            webManager.recycle(getActivity());
        }
        super.onDestroyView();
    }

    @Override
public void onPause(){
  // Each lifecycle hook below reports to the tracing agent and then calls the superclass.
  NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
    super.onPause();
}
@Override
public void onResume(){
  NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.study.note.ui.NoteDetailFragment");
    super.onResume();
    NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.study.note.ui.NoteDetailFragment");
}
@Override
public void onStart(){
  NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.study.note.ui.NoteDetailFragment",this);
    super.onStart();
    NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.study.note.ui.NoteDetailFragment");
}
@Override
public void setUserVisibleHint(boolean isVisibleHint){
  NBSFragmentSession.setUserVisibleHint(isVisibleHint,this.getClass().getName());
    super.setUserVisibleHint(isVisibleHint);
}
}

package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import attachment2.UploadCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNote;
import com.elnoren.mobile.note.bean.CooperateResource;
import com.elnoren.mobile.note.bean.UserInfo;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import appinfo.AppInfo2;
import app.content.GsonHolder;
import app.event2.NoteHolder;
import java.util.ArrayList;
import java.util.List;
import app.net2.Resource2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.webview2.MediaWebChromeClient;
import app.webview2.RenderGoneWebViewClient;
import app.webview2.WebImageCache;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebViewConfigurator;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements
        BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorCallback, LiveStatusCache.LiveStatusListener,
        UploadCallback,
        BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {
    public static final int PAGE_SIZE = 12;
    public TopicReply topicReply;
    public NewNoteDetailWebView webView;
    public CooperateNoteReply cooperateNoteReply;
    public String replyDraft;
    public int currentPage;
    public String lastUrl;
    public LiveStatusManager chatManager;
    public ActionView commentAction;
    public boolean expanded;
    public Activity activity;
    public LoaderManager loaderManager;
    public FlowerLoader flowerManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public String noteId;
    public String name;
    public List<Parcelable> parcelableList;
    public boolean editable;
    public List<TopicReply> topicReplies;
    public WebViewHeightController webViewHeightController;
    public View loadingView;
    public View contentView;
    public PowerfulRecyclerView recyclerView;
    public View contentLayout;
    public List<Parcelable> cachedItems = new ArrayList<>();
    public boolean commentEnabled = false;  //评论或备注是否可用
    public int enterMarkType = 0;  //进入可写或者可评论笔记的方式
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.refreshAudioState(ShowNoteFragmentNew.this);
        }
    };
    public long lastUpdateTime = -1L;

    /**
     * Does nothing when the web view is not created yet, so this is safe to call before the view
     * exists. isLocal is captured and passed on to rendering once the template finishes loading.
     */
    public final void setupWebViewClient(boolean isLocal) {
        WebView view = webView;
        if (view == null) {
            return;
        }
        view.setWebViewClient(new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogFacade.createWriter()
                        .i("console", "-------onPageFinished--------view.getProgress()===" + view.getProgress());
                // onPageFinished can fire before the page is fully loaded. Only a progress of 100
                // counts as the template being ready. Note data is pushed in only at that point,
                // and only when a non-blank note string is already cached; a blank one is skipped.
                if (view.getProgress() == 100) {
                    if (ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this) != null) {
                        ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this).getPreloadWebView().setLoadFinished(true);
                    }
                    ShowNoteFragmentNew.this.logConsole("----------onPageFinished---------isLocal===" + isLocal
                            + "--------isPreload===" + ShowNoteFragmentNew.isPreload(ShowNoteFragmentNew.this));
                    TimeLogger.record("openNote", "html\u6a21\u677f\u52a0\u8f7d\u5b8c\u6210");
                    LogFacade.createWriter()
                            .i("console",
                            "-------onPageFinished--------noteStr===" + ShowNoteFragmentNew.getNoteStr(ShowNoteFragmentNew.this));
                    if (!StringUtils3.isBlank(ShowNoteFragmentNew.getNoteStr(ShowNoteFragmentNew.this))) {
                        ShowNoteFragmentNew fragment = ShowNoteFragmentNew.this;
                        ShowNoteFragmentNew.renderNoteData(fragment, isLocal, true, ShowNoteFragmentNew.isPreload(fragment),
                                ShowNoteFragmentNew.getNoteStr(ShowNoteFragmentNew.this));
                    }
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

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Release builds reject certificate errors by cancelling the load. Only debug and
                // beta builds continue past them.
                if (!AppInfo2.isDebugBuild() && !AppInfo2.isBetaBuild()) {
                    handler.cancel();
                } else {
                    handler.proceed();
                }
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Cached images are served first. Any request the cache does not answer falls
                // through to the default handling.
                WebResourceResponse response = WebImageCache.intercept(ShowNoteFragmentNew.this, view, request);
                return response == null ? super.shouldInterceptRequest(view, request) : response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                String scheme = Uri.parse(url).getScheme();
                // Phone links are dialled here, and returning true stops the web view from trying
                // to load them.
                if (url.startsWith("tel:")) {
                    ShowNoteFragmentNew.this.dialPhone(url);
                    return true;
                }
                // Mail links and any scheme other than http, https or ftp are left to the default
                // handling. The three listed schemes always open in the separate web viewer and
                // never navigate inside this note view.
                if (url.startsWith("mailto:") || !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
                        && !"ftp".equalsIgnoreCase(scheme)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                WebViewerLauncher.open(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), url);
                return true;
            }
        });
    }

    @Override
    public boolean isReportEnabled() {
        // There is nothing to report until a note is loaded. After that, reporting is offered only
        // on notes whose creator puid differs from the current account's puid.
        if (noteInfo == null) {
            return false;
        }
        return !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid());
    }

    @Override
    public void openUrl(String url) {
    }

    public final void requestInviteLink() {
        NoteApiCalls.getCooperateResource(getNoteCid(), AccountManager.getInstance().getAccount().getPuid())
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<CooperateResource>>>() {
            @Override
            public void onChanged(Resource2<TData<CooperateResource>> tDataApiResponse) {
                // Intermediate loading states are ignored. Every other outcome either copies the
                // link or shows the failure toast: a failed call, a result other than 1, and null
                // data all reach the toast.
                if (tDataApiResponse.isLoading()) {
                    return;
                }
                if (tDataApiResponse.isSuccess()) {
                    TData<CooperateResource> resultData = tDataApiResponse.data;
                    if (resultData != null && resultData.getResult() == 1) {
                        CooperateResource data = resultData.getData();
                        if (data != null) {
                            // The link combines the cooperate cid with the invite sign returned by
                            // the server.
                            String inviteUrl = String.format("https://note.example/pc/cooperate/inviteCooperator?cid=%s&inviteSign=%s",
                                    ShowNoteFragmentNew.getCooperateCid(ShowNoteFragmentNew.this), data.getInviteSign());
                            ShowNoteFragmentNew.copyInviteLink(ShowNoteFragmentNew.this, inviteUrl);
                            return;
                        }
                    }
                }
                CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this),
                        com.elnoren.mobile.R.string.copy_fail_tip).show();
            }
        });
    }

    public final void initFlowerLoader() {
        // The loader is created and given its listener only once. Later calls reuse it, so the
        // listener is never registered twice.
        if (flowerManager == null) {
            (flowerManager = new FlowerLoader(activity, loaderManager))
                    .setListener(new FlowerLoader.OnFlowerLoadListener() {
                @Override
                public void onLoaded() {
                    if (ShowNoteFragmentNew.getNoteDetailAdapter(ShowNoteFragmentNew.this) != null) {
                        ShowNoteFragmentNew.getNoteDetailAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public final void initWebView() {
        // The configurator's defaults are applied first, and the settings below then override
        // them, so this order must stay. Mixed content mode 0 is
        // WebSettings.MIXED_CONTENT_ALWAYS_ALLOW.
        WebViewConfigurator configurator = new DefaultWebViewConfigurator();
        configurator.apply(webView, -1);
        WebSettings settings = configurator.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(0);
        MediaWebChromeClient chromeClient = new MediaWebChromeClient(getActivity());
        (webViewHeightController = new WebViewHeightController()).setChromeClient(chromeClient);
        webViewHeightController.attach(recyclerView, webView);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Returns the cid to load, falling back to the loaded note's cid when none was passed in.
     */
    public final String getNoteCid() {
        // A non-blank name wins over noteId. The loaded note's cid is used only when both are
        // blank and a note is loaded. For example, name " " with noteId "42" gives "42". If both
        // are blank and noteInfo is null, the blank value itself is returned.
        String cid;
        if (StringUtils3.isBlank(name)) {
            cid = noteId;
        } else {
            cid = name;
        }
        return noteInfo != null && StringUtils3.isBlank(cid) ? noteInfo.getCid() : cid;
    }

    public final void loadRecommendation() {
        NoteApiCalls.loadRecommendations(getActivity(), getNoteCid(), "NOTE", "XXT",
                new Observer<Resource2<RecommendResponse4Note>>() {
            @Override
            public void onChanged(@Nullable Resource2<RecommendResponse4Note> tDataListApiResponse) {
                // Only a successful response whose status is true and whose data is present shows
                // recommendations. Failures and loading states leave the view unchanged, with no
                // toast.
                if (tDataListApiResponse.isSuccess()) {
                    RecommendResponse4Note response = tDataListApiResponse.data;
                    if (response != null && response.isStatus() && response.getData() != null) {
                        RecommendData4Note data = response.getData();
                        if (data != null) {
                            ShowNoteFragmentNew.setRecommendData(ShowNoteFragmentNew.this, data);
                            ShowNoteFragmentNew.showRecommendation(ShowNoteFragmentNew.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * 分享笔记
     */
    public final void shareNote() {
        // Sharing needs loaded note info, so calls made before the note loads are ignored.
        if (noteInfo == null) {
            return;
        }
        doShareNote();
    }

    @Override
    public void insertImages(List<String> imgUrls, int type) {
    }

    @Override
    public void insertText(String text) {
    }

    /**
     * 加载网络
     *
     * @param version 笔记版本
     */
    public final void loadNoteBody(int version) {
        // Recommendations are fetched only for mark types 1 and 2, and only when the note is
        // editable.
        int markType = enterMarkType;
        if ((markType == 1 || markType == 2) && editable) {
            loadRecommendation();
        }
        // Content stays hidden until the response arrives. The loading view is hidden right away
        // only when comments are disabled.
        contentView.setVisibility(View.GONE);
        if (!commentEnabled) {
            loadingView.setVisibility(View.GONE);
        }

        LogFacade.createWriter().i("loadNoteBody", "-------start--222222--" + System.currentTimeMillis());
        // lastUrl is cleared on every body load.
        lastUrl = "";
        // This check uses isEmpty, unlike getNoteCid, so a name made only of whitespace is still
        // used as the id here.
        String noteIdNew = !StringUtils3.isEmpty(name) ? name : noteId;
        // The request passes 1080 together with the caller's version. The observer is bound to the
        // view lifecycle, so it stops once the view is destroyed.
        NoteApiCalls.getNoteVersion(noteIdNew, enterMarkType, 0, version, 1080, 1, 1).observe(getViewLifecycleOwner(), new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(Resource2<TData<NoteInfo>> tDataApiResponse) {
                // Loading emissions return early. The steps below run only on a final success or
                // failure.
                if (tDataApiResponse.isLoading()) {
                    return;
                }
                LogFacade.createWriter().i("loadNoteBody", "-------start--33333--" + System.currentTimeMillis());
                // The loading view is hidden and any pull-to-refresh in progress is ended before
                // the result is inspected, so both happen even when the load fails.
                ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                if (ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).getCurrentRefreshStatus()
                        == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).endRefreshing();
                }
                ShowNoteFragmentNew.setPreloading(ShowNoteFragmentNew.this, true);
                TData<NoteInfo> resultData = tDataApiResponse.data;
                if (resultData != null) {
                    // The response is rewrapped as a message carrying the current user and the
                    // note. Its JSON form is the string that is rendered and used for the title,
                    // and it is built even when the note is null.
                    TMsg<CooperateNote> msg = new TMsg<>();
                    msg.setResult(resultData.getResult());
                    msg.setErrorMsg(resultData.getErrorMsg());

                    CooperateNote cooperateNote = new CooperateNote();
                    cooperateNote.setCurrentUser(new UserInfo(AccountManager.getInstance().getAccount().getPuid(),
                            AccountManager.getInstance().getAccount().getName(),
                            AccountManager.getInstance().getAccount().getPic()));
                    cooperateNote.setNote(resultData.getData());
                    msg.setMsg(cooperateNote);
                    String noteStr = GsonHolder.gson().toJson(msg);
                    ShowNoteFragmentNew.setCooperateNoteMsg(ShowNoteFragmentNew.this, msg);
                    ShowNoteFragmentNew.setNoteTitle(ShowNoteFragmentNew.this, noteStr);
                    try {
                        // The success path requires result 1 and non-null note data. It returns
                        // after loadNoteData, so it never reaches the root view visibility check
                        // at the end.
                        if (resultData.getResult() == 1 && resultData.getData() != null) {
                            ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, resultData.getData());
                            if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) != null) {
                                NoteInfo info = ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this);
                                // Another user's unopened note, viewed under filter 3 without
                                // update permission and with no video seen, is only a private
                                // preview. The user is shown a toast, other screens are notified
                                // through the event bus, and the host activity closes.
                                if (ShowNoteFragmentNew.getCurrentFilter(ShowNoteFragmentNew.this) == 3
                                        && !StringUtils3.isEqual(info.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                                        && info.getOpenedState() == 0
                                        && info.getUserAuth() != null
                                        && info.getUserAuth().getOperationAuth() != null
                                        && info.getUserAuth().getOperationAuth().getUpdate() == 0
                                        && !ShowNoteFragmentNew.hasSeenVideo(ShowNoteFragmentNew.this)) {
                                    //私有预览
                                    CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this),
                                            com.elnoren.mobile.R.string.note_detail_private_preview_tip).show();
                                    EventBus.getDefault().post(new NoteHolder(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)));
                                    ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).finish();
                                    return;
                                }
                                // Category 3 notes also forward their state with forwardCdState.
                                if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCategory() == 3) {
                                    ShowNoteFragmentNew.forwardCdState(ShowNoteFragmentNew.this);
                                }
                                ShowNoteFragmentNew.forwardUpdateInfo(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this), noteStr);
                                ShowNoteFragmentNew.setNoteId(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getNotebookName());
                                ShowNoteFragmentNew.setSharePath(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterPuid());
                                ShowNoteFragmentNew.setShareUrl(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterId());
                                ShowNoteFragmentNew.setNoteUrl(ShowNoteFragmentNew.this, ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getNotebookCid());

                                if (ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this) != null) {
                                    ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this)
                                            .setUserAuth(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getUserAuth());
                                }

                                ShowNoteFragmentNew.buildDescription(ShowNoteFragmentNew.this);
                                ShowNoteFragmentNew.forwardSetTopic(ShowNoteFragmentNew.this);
                            }
                            // The page is reset before loading note data, so reply paging starts
                            // again for the freshly loaded note.
                            ShowNoteFragmentNew.forwardResetPage(ShowNoteFragmentNew.this);
                            //加载笔记正文信息
                            ShowNoteFragmentNew.loadNoteData(ShowNoteFragmentNew.this, false, false, false, noteStr);
                            return;
                        } else {
                            // On failure the root view is shown, and "笔记正文加载失败了" is used when the
                            // server gives no error message.
                            ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                            String msgStr = resultData.getErrorMsg();
                            if (StringUtils3.isEmpty(msgStr)) {
                                msgStr = "笔记正文加载失败了";
                            }
                            String description = resultData.getMsg();
                            if (!StringUtils3.isBlank(description)) {
                                try {
                                    // The message field may hold JSON. A "deleted" value of 1
                                    // means the note is gone: a stub NoteInfo is created if
                                    // needed, its cid is set, other screens are notified, and the
                                    // activity finishes. If the JSON cannot be parsed, this step
                                    // is skipped and the plain error toast is shown.
                                    JSONObject jsonObject = new JSONObject(description);
                                    if (jsonObject.optInt("deleted", 0) == 1) {
                                        CxToast.makeTextOf(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), msgStr).show();
                                        if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) == null) {
                                            ShowNoteFragmentNew.setNoteInfo(ShowNoteFragmentNew.this, new NoteInfo());
                                        }
                                        ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)
                                                .setCid(ShowNoteFragmentNew.getNoteUrl2(ShowNoteFragmentNew.this));
                                        EventBus.getDefault().post(new NoteHolder(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)));
                                        ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).finish();
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CxToast.makeTextOf(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), msgStr).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only after a failure or an exception. The root view is shown when
                    // the notebook cid is blank and hidden otherwise.
                    if (StringUtils3.isBlank(ShowNoteFragmentNew.getNotebookCid2(ShowNoteFragmentNew.this))) {
                        ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                    } else {
                        ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

}

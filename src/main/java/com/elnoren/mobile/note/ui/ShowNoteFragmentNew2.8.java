package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteLoader;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoPlayer2;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.error.ErrorMessages;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.webview2.MediaWebChromeClient;
import app.webview2.RenderGoneWebViewClient;
import app.webview2.WebImageCache;
import attachment2.UploadCallback;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebViewConfigurator;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback, LiveStatusCache.LiveStatusListener,
        UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {
    public static final int REQUEST_EDIT_NOTE = 0xff01;
    public static final int PERMISSION_REQUEST_E = 0xffa6;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int ACTION_DELETE = 14;
    public NoteInfo noteInfo;
    public View contentView;
    public Bundle arguments;
    public Activity activity15;
    public PowerfulRecyclerView recyclerView;
    public NoteDetailHelper bottomBar2;
    public List<Parcelable> parcelableList;
    public List<TopicReply> replies;
    public NoteDetailWebView webView;
    public int lastValue;
    public int replyOffset;
    public int replyCount;
    public NoteReplyOrder replyOrder;
    public Handler handler64;
    public ImageView imageView;
    // 输入控制
    public InputMethodManager inputMethodManager;
    public WebViewHeightController noteManager;
    public LiveStatusManager2 attachmentHelper;
    // 页面状态控制
    public View loadingView;
    public View emptyView;

    // 打开笔记的参数
    public String noteId;
    public String noteKey;
    public LoaderManager loaderManager;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean isEditable2;
    public boolean shouldRefresh;
    //视频笔记相关操作
    public Attachment currentAttachment;
    public String cid = "";
    public boolean forceReload = false;
    public int enterMarkType = 0;

    public final void loadReplies() {
        if (replyCount == CommonConstants.REPLY_DISABLED) {
            return;
        }
        bottomBar2.setFooterState(0);
        NoteApiCalls.getReplies(getActivity(), noteId, cid, 20, replyOrder.getOrders(), 720, replyOffset, new Observer<Resource2<TDataList<TopicReply>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<TopicReply>> response) {
                if (response.isSuccess()) {
                    TDataList<TopicReply> dataList = response.data;
                    ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).O0();
                    ShowNoteFragmentNew2.setFirstLoad(ShowNoteFragmentNew2.this, true);
                    ShowNoteFragmentNew2.setAutoPlay(ShowNoteFragmentNew2.this, false);
                    if (dataList == null || dataList.getData() == null || dataList.getResult() != 1) {
                        if (ShowNoteFragmentNew2.isReloadReplies(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setReloadReplies(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setRefreshPending(ShowNoteFragmentNew2.this, false);
                        }
                        String hintMsg = dataList != null ? dataList.getErrorMsg() : "";
                        hintMsg = StringUtils3.isEmpty(hintMsg) ? "" : hintMsg;
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), hintMsg).show();
                        ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).O0();
                        ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).R0();
                    } else {
                        ShowNoteFragmentNew2.setPendingText(ShowNoteFragmentNew2.this, dataList.getData().getLastValue());
                        ShowNoteFragmentNew2.setLastPage(ShowNoteFragmentNew2.this, dataList.getData().getLastPage());
                        if (ShowNoteFragmentNew2.getReplyMode(ShowNoteFragmentNew2.this) == CommonConstants.REPLY_MODE_COUNT
                                && ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this) != null) {
                            if (ShowNoteFragmentNew2.getReplyShowCount(ShowNoteFragmentNew2.this) == 0) {
                                ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                            } else {
                                ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).setCount(dataList.getData().getAllCount());
                                ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                            }
                        }
                        List<TopicReply> theLastReplies = dataList.getData().getList();
                        if (theLastReplies != null) {
                            if (ShowNoteFragmentNew2.isReloadReplies(ShowNoteFragmentNew2.this)) {
                                ShowNoteFragmentNew2.setReloadReplies(ShowNoteFragmentNew2.this, false);
                                ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).clear();
                            }
                            if (ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).isEmpty()) {
                                ShowNoteFragmentNew2.setReplyTotal(ShowNoteFragmentNew2.this, dataList.getData().getAllCount());
                            }
                            //如果新加载的回复中包含了已经存在的回复，则要移除
                            for (int i = 0; i < ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).size(); i++) {
                                TopicReply reply = (TopicReply) ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).get(i);
                                int j = 0;
                                while (j < theLastReplies.size()) {
                                    TopicReply tr = theLastReplies.get(j);
                                    if (reply.getId() == tr.getId()) {
                                        theLastReplies.remove(j);
                                        break;
                                    } else {
                                        j++;
                                    }
                                }
                            }
                            ShowNoteFragmentNew2.filterReplies(ShowNoteFragmentNew2.this, theLastReplies);
                            ShowNoteFragmentNew2.getReplies(ShowNoteFragmentNew2.this).addAll(theLastReplies);
                            if (ShowNoteFragmentNew2.getLastPage(ShowNoteFragmentNew2.this) == 1) {
                                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                                ShowNoteFragmentNew2.setReplyTotal(fragment, ShowNoteFragmentNew2.getReplies(fragment).size());
                            }
                        }
                        ShowNoteFragmentNew2.notifyRepliesChanged(ShowNoteFragmentNew2.this);
                        ShowNoteFragmentNew2.this.refreshReplyViews();
                    }

                    if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.setFirstLoad(ShowNoteFragmentNew2.this, true);
                        if (ShowNoteFragmentNew2.isNoteLoaded(ShowNoteFragmentNew2.this)
                                && ShowNoteFragmentNew2.isFirstLoad(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setNoteLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setFirstLoad(ShowNoteFragmentNew2.this, false);
                            if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).endRefreshing();
                            }
                        }
                    }
                    if (ShowNoteFragmentNew2.isLocalNote(ShowNoteFragmentNew2.this)) {
                        int targetPosition = ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).getItemCount()
                                - ShowNoteFragmentNew2.getCurrentPosition(ShowNoteFragmentNew2.this);
                        if (targetPosition > 0) {
                            ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).scrollToPosition(targetPosition);
                        }
                        ShowNoteFragmentNew2.setLocalNote(ShowNoteFragmentNew2.this, false);
                    }

                } else if (response.isError()) {
                    ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).O0();
                    ShowNoteFragmentNew2.setFirstLoad(ShowNoteFragmentNew2.this, true);
                    ShowNoteFragmentNew2.setAutoPlay(ShowNoteFragmentNew2.this, false);
                    String hintMsg = ErrorMessages.getMessage(response.throwable);
                    hintMsg = StringUtils3.isEmpty(hintMsg) ? "" : hintMsg;
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), hintMsg).show();
                    ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).O0();
                    ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).R0();
                    if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.setFirstLoad(ShowNoteFragmentNew2.this, true);
                        if (ShowNoteFragmentNew2.isNoteLoaded(ShowNoteFragmentNew2.this)
                                && ShowNoteFragmentNew2.isFirstLoad(ShowNoteFragmentNew2.this)) {
                            ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setNoteLoaded(ShowNoteFragmentNew2.this, false);
                            ShowNoteFragmentNew2.setFirstLoad(ShowNoteFragmentNew2.this, false);
                            if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).endRefreshing();
                            }
                        }
                    }
                    if (ShowNoteFragmentNew2.isLocalNote(ShowNoteFragmentNew2.this)) {
                        int targetPosition = ShowNoteFragmentNew2.getAdapter(ShowNoteFragmentNew2.this).getItemCount()
                                - ShowNoteFragmentNew2.getCurrentPosition(ShowNoteFragmentNew2.this);
                        if (targetPosition > 0) {
                            ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).scrollToPosition(targetPosition);
                        }
                        ShowNoteFragmentNew2.setLocalNote(ShowNoteFragmentNew2.this, false);
                    }
                }
            }
        });
    }

    public final void playNoteVideo(Attachment att) {
        final AttNoteVideo attNoteVideo = att.getAtt_noteVideo();
        if (attNoteVideo == null)
            return;
        AttachmentVideoPlayer2 videoPlayer = new AttachmentVideoPlayer2(getActivity());
        AttachmentVideoPlayer2.VideoUrlListener listener = new AttachmentVideoPlayer2.VideoUrlListener() {
            @Override
            public void onCloudObject(String url, CloudObject cloudObject) {
                if (cloudObject == null)
                    return;
                cloudObject.setScreenshot(attNoteVideo.getCoverUrl());
                ShowNoteFragmentNew2.getVideoView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                ShowNoteFragmentNew2.getVideoView(ShowNoteFragmentNew2.this)
                        .setVideoListener(ShowNoteFragmentNew2.getVideoListener(ShowNoteFragmentNew2.this));
                ShowNoteFragmentNew2.getVideoView(ShowNoteFragmentNew2.this)
                        .play(ShowNoteFragmentNew2.this.getActivity(), cloudObject, attNoteVideo.getFileTitle());
            }

            @Override
            public void onError() {

            }
        };
        videoPlayer.setListener(listener);
        videoPlayer.requestCloudMedia(getActivity(), attNoteVideo.getResid(), attNoteVideo.getObjectId2());
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        if (attachment == null) return;
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            if (attachment.getAttachmentType() == 29) {
                ChatAttachmentManager.getInstance(activity15).addAttachment(attachment, noteInfo.getEditorData().getId(), CommonConstants.SOURCE_NOTE);
            } else if (attachment.getAttachmentType() == 26) {
                VoiceUploadManager.getInstance(activity15).addVoiceAttachment(attachment, noteInfo.getEditorData().getId(), CommonConstants.SOURCE_NOTE);
            }
        }
    }

    @Override
    public void setCursorPosition(int left, int right) {

    }

    public class NoteLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {
        public NoteLoaderCallback() {
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new NoteLoader(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), args, NoteInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            ShowNoteFragmentNew2.handleNoteResult(ShowNoteFragmentNew2.this, data, false);
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }

    public final void playVideoAttachment() {
        List<Attachment> attachments = noteInfo.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        for (int i = attachments.size(); i > 0; i--) {
            Attachment attachment = attachments.get(i - 1);
            if (attachment.getAttachmentType() == 51) {
                currentAttachment = attachment;
                handler64.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSelectedIds(ShowNoteFragmentNew2.getOpenedNote(ShowNoteFragmentNew2.this).getCid());
                    }
                }, 200);
                playNoteVideo(attachment);
                isEditable2 = true;
                break;
            }
        }
    }


    public final void reloadNote(int preloadNoteVersion) {
        if ((enterMarkType == 1 || enterMarkType == 2) && shouldRefresh) {
            loadRecommendData();
        }
        loaderManager.destroyLoader(1);
        String url = StringUtils3.isEmpty(noteKey) ? ApiUrls.getOpenedNoteUrl(getActivity(), noteId, enterMarkType, 0, preloadNoteVersion, 1080) : ApiUrls.getNoteUrlByKey(getActivity(), noteKey, enterMarkType, 1080);
        Bundle params = new Bundle();
        params.putString("url", url);
        if (CommonUtils2.isNotBlank(noteId)) {
            params.putString("noteId", noteId);
            params.putInt("preloadNoteVersion", preloadNoteVersion);
        }
        emptyView.setVisibility(View.GONE);
        if (!forceReload) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(1, params, new NoteLoaderCallback());
    }

    public final void bindWebViewClient(boolean isLocal) {
        if (webView == null) {
            return;
        }
        webView.setWebViewClient(new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (ShowNoteFragmentNew2.getHeaderView(ShowNoteFragmentNew2.this) != null) {
                    ShowNoteFragmentNew2.getHeaderView(ShowNoteFragmentNew2.this).getPreloadWebView().setShouldLoadNote(true);
                }
                ShowNoteFragmentNew2.this.logDebug("----------onPageFinished---------isLocal===" + isLocal + "--------isPreload==="
                        + ShowNoteFragmentNew2.isDirty(ShowNoteFragmentNew2.this));
                TimeLogger.log("openNote", "html模板加载完成");
                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                ShowNoteFragmentNew2.onTemplateLoaded(fragment, isLocal, true, ShowNoteFragmentNew2.isDirty(fragment));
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
                handler.cancel();
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse webResourceResponse = WebImageCache.intercept(ShowNoteFragmentNew2.this, view, request);

                if (webResourceResponse == null) {
                    return super.shouldInterceptRequest(view, request);
                } else {
                    return webResourceResponse;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtils3.isBlank(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url.startsWith("")) {
                    url = "http://" + url;
                }

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                if (url.startsWith("")) {
                    ShowNoteFragmentNew2.this.handleUrl(url);
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                        || "ftp".equalsIgnoreCase(scheme)) {
                    WebViewerLauncher.open(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public final void fetchNoteDetail(final int position) {
        NoteApiCalls.getNoteDetail(activity15, 1080, noteInfo.getCid(), noteInfo.getCategory(), new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> response) {
                if (response.isSuccess()) {
                    TData<NoteInfo> data = response.data;
                    if (data == null || data.getResult() != 1 || data.getData() == null) {
                        String hintMsg;
                        if (data == null || StringUtils3.isBlank(data.getErrorMsg())) {
                            hintMsg = "";
                        } else {
                            hintMsg = data.getErrorMsg();
                        }
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), hintMsg).show();
                    } else {
                        Note info = data.getData();
                        Note srcNote = (Note) ObjectSerializer.deepCopy(ShowNoteFragmentNew2.getCurrentNote(ShowNoteFragmentNew2.this));
                        if (info.getEditorData() != null) {
                            if (!StringUtils3.isBlank(info.getEditorData().getContent())) {
                                srcNote.getEditorData().setContent(info.getEditorData().getContent());
                                srcNote.setContent(info.getContent());
                            }
                        }
                        ShowNoteFragmentNew2.updateNoteItem(ShowNoteFragmentNew2.this, position, srcNote);
                    }

                } else if (response.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "").show();
                }
            }
        });
    }

    public final void initWebView() {
        WebViewConfigurator webViewConfigurator = new DefaultWebViewConfigurator();
        webViewConfigurator.configure(webView, -1);
        WebSettings settings = webViewConfigurator.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        MediaWebChromeClient media = new MediaWebChromeClient(getActivity());
        noteManager = new WebViewHeightController();
        noteManager.setWebChromeClient(media);
        noteManager.bindViews(recyclerView, webView);
        webView.setWebChromeClient(media);
    }
}

package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.StartListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.CommonJsBridge;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.library.app.swipeback.SwipeBackPage;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import java.util.ArrayList;
import java.util.List;

import attachment2.NotePlaybackHelper;
import attachment2.UploadCallback;
import app.callback2.CallBackHub;
import task.TaskCallback;

/**
 * 新版笔记详情
 */
@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements
        BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback,
        LiveStatusCache.LiveStatusListener, UploadCallback,
        BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {
    public NewNoteDetailHeaderView headerView;
    public TopicReply topicReply;
    public NewNoteDetailWebView webView;
    public CooperateNoteReply cooperateReply;
    public NoteDetailHelper detailAdapterHelper;
    public boolean noteLoaded;
    public int sourceType;
    public int displayTypeInGroup;
    public NoteDragHelper scrollBinder;
    public boolean isLoading;
    public NoteEditorMenu actionBar;
    public Button praiseButton;
    public View commentPartView;
    public View headerContainer;
    public Activity activity;
    public EditorBridge htmlEditor;
    public Attachment videoAttachment;
    public LoaderManager loaderManager;
    public NoteHeadInfo noteHeadInfo;
    public NoteInfo noteInfo;
    public String noteId;
    public String name;
    public String courseId;
    public Handler handler;
    public String classId;
    public List<Parcelable> parcelableList;
    public int displayType;
    public List<TopicReply> topicReplies;
    public int replyPage;
    public View loadingView;
    public View contentView;
    public PowerfulRecyclerView recyclerView;
    public NoteDetailAdapter detailAdapter;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean loading = false;
    public boolean inEditMode = false;
    public boolean isDetailHeaderAdded = false;
    public boolean editable = true;
    public int enterMarkType = 0;
    public String pendingFileUrl = "";
    public boolean canSave = false;
    public boolean autoPlay = true;
    public int screenCastState = -1;
    public boolean isPendingRefresh = false;
    public long lastUpdateTime = -1L;

    /**
     * 处理课程类附件，返回 true 表示已在此处理完毕。
     */
    public final boolean handleCourseAttachment(Attachment attachment) {
        // Only attachment type 15 with a non-null course payload is handled here; every other
        // attachment falls through to return false, so the caller keeps processing it.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse != null) {
                // Live courses (type 4) never consume the click except when the recording guard
                // below fires; otherwise the fetched live status is stored on the course and false
                // lets the caller open it.
                if (chatCourse.getType() == 4) {
                    LiveStatus status = getLiveStatus(attachment);
                    if (status != null) {
                        // 自己的直播未开始且正在录音时，不允许进入
                        if (status.getLivestatus() == 0 && chatCourse.getLiveParams(LiveParams.class) != null
                                && TextUtils.equals("" + chatCourse.getLiveParams(LiveParams.class).getPuid(),
                                AccountManager.getInstance().getAccount().getPuid())
                                && AudioRecordManager.getInstance() != null
                                && AudioRecordManager.getInstance().getState() == 1) {
                            CxToast.makeText(getContext(),
                                    "\u6709\u5f55\u97f3\u6b63\u5728\u8fdb\u884c\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5")
                                    .show();
                            return true;
                        }
                        chatCourse.setLiveStatus(status);
                    }
                    return false;
                }
                // Activities with atype 5 are always consumed here: an unreleased activity (status
                // 0) shows a toast for non-teachers, and in every other case the course activity
                // screen opens with the course, class and activity ids.
                if (chatCourse.getAtype() == 5) {
                    if (chatCourse.getStatus() == 0 && !isTeacherRole()) {
                        CxToast.makeText(getContext(), "\u6d3b\u52a8\u672a\u53d1\u653e").show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", courseId);
                        bundle.putString("classId", classId);
                        bundle.putString("aid", chatCourse.getAid());
                        CallBackHub.getCourseCallBack().openDetailPage(getContext(), bundle);
                    }
                    return true;
                }
                String url = chatCourse.getUrl();
                // classId is only injected outside edit mode. An empty "classId=&" placeholder is
                // filled in place; if the parameter is absent it is appended with "&", which
                // assumes the URL already has a query string.
                if (!inEditMode && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(url)) {
                    if (url.contains("classId=&")) {
                        url = url.replace("classId=", "classId=" + classId);
                    } else if (!url.contains("classId=")) {
                        url = url.concat("&classId=" + classId);
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    // Every "roleType=" occurrence gets the display type inserted after it, so an
                    // existing value is prefixed rather than replaced. For example, "roleType=1"
                    // with displayType 3 becomes "roleType=31".
                    if (url.contains("roleType=")) {
                        url = url.replace("roleType=", "roleType=" + displayType);
                    } else if (!url.contains("roleType=")) {
                        if (!url.contains("?")) {
                            url = url + "?roleType=" + displayType;
                        } else {
                            url = url + "&roleType=" + displayType;
                        }
                    }
                    // The same insertion applies to "ut=": an existing "ut=s" becomes "ut=ts".
                    // When "ut=" is absent, "?" or "&" is chosen depending on whether the URL
                    // already has a query.
                    if (url.contains("ut=")) {
                        url = url.replace("ut=", "ut=t");
                    } else if (!url.contains("ut=")) {
                        if (!url.contains("?")) {
                            url = url + "?ut=t";
                        } else {
                            url = url + "&ut=t";
                        }
                    }
                }
                // The rewritten URL is written back even when it is empty, and the course object
                // is reassigned so the caller sees the change.
                chatCourse.setUrl(url);
                attachment.setAtt_chat_course(chatCourse);
            }
        }
        return false;
    }

    public final void openAttachment(Attachment attachment) {
        CreateVideoNoteLauncher.launchVideoNote(getActivity(), attachment);
    }

    public final void updateAttachment(String cid, String json, Attachment attachment) {
    }

    @Override
    public void onImagesClick(ArrayList<OpenImage> images, int position) {
        openImagePreview(position, images);
    }

    /**
     * This count must match how the adapter lays out replies. Each top-level reply is one row. Its
     * sub-replies add their full count when the reply is expanded or has at most 5; otherwise they
     * add 6 (5 shown plus a "more" row). For example, replies with 0, 3 and 8 collapsed
     * sub-replies give 1 + (1+3) + (1+6) = 12.
     */
    public final int countReplyItems() {
        if (topicReplies != null && !topicReplies.isEmpty()) {
            int itemCount = 0;
            for (TopicReply reply : topicReplies) {
                ++itemCount; // 一级回复
                List<TopicReply> subreplies = reply.getSecond_data();

                if (subreplies == null || subreplies.isEmpty()) {
                    // 没有二级回复
                } else if (reply.isExpend() || subreplies.size() <= 5) {
                    itemCount += subreplies.size(); // 二级回复
                } else {
                    itemCount += 6; // 5条二级回复 + 查看更多
                }
            }
            return itemCount;
        }
        return 0;
    }

    public final void loadContent(boolean edited, boolean isModifyTxt, boolean isInitLoad) {
    }

    /**
     * The audio id falls back to noteId when name is empty. noteInfo must be non-null here because
     * its title is read directly; a blank title becomes "无标题".
     */
    public final void playNoteAudio() {
        Audio audio = new Audio();
        audio.setId(StringUtils3.isEmpty(name) ? noteId : name);
        audio.setTitle(StringUtils3.isBlank(noteInfo.getTitle()) ? "无标题" : noteInfo.getTitle());
        audio.setData(Uri.parse(pendingFileUrl));
        List<Audio> audios = new ArrayList<>();
        audios.add(audio);
        NotePlaybackHelper.getInstance(getContext()).playAt(getActivity(), audios, 0, 0);
        // The start listener is registered only when getOriginalIndex() returns false. It is tied
        // to the view lifecycle, so it is dropped when the view is destroyed.
        if (!NotePlaybackHelper.getInstance(requireContext()).getPlayer().getOriginalIndex()) {
            NotePlaybackHelper.getInstance(getContext()).getPlayer().hasNext().addCompletionListener(getViewLifecycleOwner(), new StartListener() {
                @Override
                public void onStart(@NonNull CxAudioPlayer player) {
                    showFloatingVoicePlayer();
                }
            });
        }
    }

    public final void updateActionButtons() {
        if (actionBar != null) {
            // Delete is enabled only when head info is loaded and hasDelete is 0; missing head
            // info disables it.
            if (noteHeadInfo != null && noteHeadInfo.getHasDelete() == 0) {
                actionBar.setDeleteEnabled(true);
            } else {
                actionBar.setDeleteEnabled(false);
            }

            // Editing is disabled whenever the body was converted from local data, because
            // isDetailHeaderAdded mirrors isLocal in convertNoteData.
            if (isDetailHeaderAdded) {
                actionBar.setEditEnabled(false);
            } else {
                actionBar.setEditEnabled(true);
            }
        }
    }

    public void handleSwipeBack(SwipeBackPage swipeBackPage) {
        // The swipe is blocked and the dialog shown only for unsaved sources with auto-play off
        // and something to save; in all other cases the swipe proceeds.
        if (sourceType == CommonConstants.SOURCE_TYPE_UNSAVED && !autoPlay && canSave) {
            swipeBackPage.abortSwipe();
            showTeacherPlanDialog();
        }
    }

    /**
     * This does nothing until the header's preload web view and its inner WebView exist. The
     * editor bridge is created once; it must exist before binding the scroll helper and before
     * handing it to the JS bridge.
     */
    public final void convertNoteData(boolean isLocal, boolean isUpdateContent, boolean isPreload, String data) {
        NewNoteDetailHeaderView view = headerView;
        if (view != null && view.getPreloadWebView() != null && headerView.getPreloadWebView().getWebView() != null) {
            editable = true;
            isDetailHeaderAdded = isLocal;
            if (htmlEditor == null) {
                LogFacade.createWriter().i("console", "-------handleConvertData--------setWebViewClient");
                initEditor(isLocal);
                htmlEditor = new EditorBridge(webView, getEditorContext());
                ((CommonJsBridge) headerView.getPreloadWebView().getJsBridge()).setEditorBridge(htmlEditor);
                scrollBinder.bindRecyclerView(recyclerView);
                scrollBinder.bindWebView(webView);
                scrollBinder.bindEditor(htmlEditor);
                htmlEditor.setActionCallback(this);
                htmlEditor.setClassId(classId);
                htmlEditor.setCourseId(courseId);
                htmlEditor.setRoleType(displayType);
            }
            if (isPreload) {
                TimeLogger.logStepElapsed("openNote", "\u7b14\u8bb0\u6b63\u6587\u5904\u7406\u5b8c\u6210");
                logOpenNote("----------handleConvertData---------\u7b14\u8bb0\u6b63\u6587\u5904\u7406\u5b8c\u6210---");
            }
            refreshHeaderInfo();
            // If the HTML template is still loading, this returns and relies on the template
            // callback to load the body later. If it is neither loaded nor loading, loading starts
            // and the body is not loaded on this call.
            if (!headerView.getPreloadWebView().isTemplateLoaded()) {
                if (headerView.getPreloadWebView().isTemplateLoading()) {
                    logOpenNote("----------handleConvertData---------\u6b63\u5728\u52a0\u8f7dhtml\u6a21\u677f\u7b49\u5f85\u56de\u8c03---");
                    return;
                }
                TimeLogger.logStep("openNote", "\u5f00\u59cb\u52a0\u8f7dhtml\u6a21\u677f");
                logOpenNote("----------handleConvertData---------\u5f00\u59cb\u52a0\u8f7dhtml\u6a21\u677f---");
                LogFacade.createWriter().i("console", "-------handleConvertData--------loadTemplate()");
                headerView.getPreloadWebView().loadTemplate();
            } else {
                logOpenNote("----------handleConvertData---------\u76f4\u63a5\u52a0\u8f7d\u6b63\u6587---");
                LogFacade.createWriter().i("console", "-------handleConvertData--------data==" + data);
                loadNoteBody(isLocal, isUpdateContent, isPreload, data);
            }
        }
    }

    public final void loadReplyPraise(TopicReply reply, CooperateNoteReply coReply) {
        // Fast repeat taps are ignored, and loader 13 is destroyed first so initLoader starts a
        // fresh request with the new URL rather than reusing the previous result.
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(13);
        loadingView.setVisibility(View.VISIBLE);
        String url = "";
        // The cooperative reply takes precedence; reply is only read when coReply is null, so at
        // least one of them must be non-null.
        if (coReply != null) {
            if (coReply.getIsPraise() == 1) {
                url = ApiUrls.cancelReplyPraiseUrl(coReply.getUuid(), getSourceKey());
            } else {
                url = ApiUrls.addReplyPraiseUrl(coReply.getUuid(), getSourceKey());
            }
        } else {
            if (reply.getIsPraise() == 1) {
                url = ApiUrls.cancelReplyPraiseUrl(reply.getUuid(), getSourceKey());
            } else {
                url = ApiUrls.addReplyPraiseUrl(reply.getUuid(), getSourceKey());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(13, bundle, new PraiseLoaderCallbacks(reply, coReply));
    }

    public void updateReplyFooter() {
        // This only adjusts the footer for the first page. topicReplies, noteInfo and the adapters
        // must already be set.
        if (replyPage == 1) {
            if (topicReplies.size() == 0) {
                detailAdapter.setShow(false);
                // The body section is hidden only when there are neither replies nor praise users.
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
                detailAdapterHelper.setTipText("");
                detailAdapterHelper.setVisible(false);
                detailAdapter.setSubReplyEnabled(false);
            } else {
                detailAdapterHelper.setTipText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));

                // 延迟检查列表能否滚动，再决定底部提示
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                            LogFacade.createWriter().i("aaaaaaaaa", "-------1111111111------");
                            detailAdapter.setSubReplyEnabled(true);
                        } else {
                            LogFacade.createWriter().i("aaaaaaaaa", "-------22222222------");
                            detailAdapterHelper.setVisible(false);
                            detailAdapter.setSubReplyEnabled(false);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200L);
                // The "show" state is turned off when there is exactly one reply.
                if (topicReplies.size() == 1) {
                    detailAdapter.setShow(false);
                } else {
                    detailAdapter.setShow(true);
                }
            }
        }
    }

    @Override
    public void onAlbumItemClick(AlbumItem albumItem) {
    }

    @Override
    public void onEditorCancel() {
    }

    @Override
    public void setBottomBarVisibility(int visible) {
        commentPartView.setVisibility(visible);
    }

    /**
     * Iterating from the end keeps the remaining indices valid while removing reply and "more"
     * items; all other items stay in the list.
     */
    public final void removeReplyItems() {
        if (parcelableList != null && !parcelableList.isEmpty()) {
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable item = parcelableList.get(i);
                if (item instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }
            }
        }
    }

    public final void applyCastStatus(int status, boolean isInitLoad) {
        // Status 2 is not stored and only opens the web page on non-initial loads. Any other
        // status is recorded and pushed to the cast manager, and the button is refreshed in both
        // cases.
        if (status == 2) {
            if (!isInitLoad) {
                openNoteWebPage();
            }
        } else {
            screenCastState = status;
            ClassCastScreenManager.getInstance().setStatus(screenCastState);
        }
        updateScreenCastButton();
    }

    public final void togglePraise() {
        // noteLoaded doubles as an in-flight flag: while a praise request is pending, further taps
        // are ignored until onComplete clears it.
        if (!noteLoaded && noteInfo != null) {
            String url;
            if (noteInfo.getIsPraise() == 0) {
                url = ApiUrls.addNotePraiseUrl(getActivity(), noteId);
            } else {
                url = ApiUrls.cancelNotePraiseUrl(getActivity(), noteId);
            }
            // 先改本地，再异步发请求。
            if (noteInfo.getIsPraise() == 0) {
                noteInfo.setIsPraise(1);
                noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                PraiseUser praiseUser = new PraiseUser();
                praiseUser.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                praiseUser.setUname(AccountManager.getInstance().getAccount().getName());
                List<PraiseUser> praises = noteInfo.getPraise_users();
                if (praises == null) {
                    praises = new ArrayList<>();
                    noteInfo.setPraise_users(praises);
                }
                praises.add(0, praiseUser);
            } else {
                noteInfo.setIsPraise(0);
                if (noteInfo.getPraise_count() > 0) {
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                    List<PraiseUser> praises = noteInfo.getPraise_users();
                    if (praises != null) {
                        for (int i = 0; i < praises.size(); i++) {
                            if (("" + praises.get(i).getUid()).equals(AccountManager.getInstance().getAccount().getUid())) {
                                praises.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
            // The comment count is set to the praise count here.
            setCommentCount(noteInfo.getPraise_count());
            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                if (topicReplies == null || topicReplies.isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
            }
            if (noteInfo.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().
                        getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().
                        getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
            }
            if (detailAdapter != null) {
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
            }

            TopicPraiseLoader praiseLoader = new TopicPraiseLoader(getActivity());
            noteLoaded = true;
            NoteStateNotifier.getInstance().notifyState(noteLoaded, NotifyFrom.TOPICBODY, noteInfo);
            praiseLoader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
                @Override
                public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                    if (pPraiseResultTData != null && pPraiseResultTData.getResult() == 1) {
                        GroupCacheManager.getInstance().clearCache();
                        NoteStateNotifier.getInstance().notifyNote(noteInfo, NotifyFrom.TOPICBODY);
                    }
                    // The in-flight flag is cleared on every completion, including failed results;
                    // the cache is invalidated and listeners notified only when result is 1.
                    // onError leaves noteLoaded true, which keeps further praise taps blocked.
                    noteLoaded = false;
                    NoteStateNotifier.getInstance().notifyState(noteLoaded, NotifyFrom.TOPICBODY, noteInfo);
                }

                @Override
                public void onError(Throwable pThrowable) {
                }
            });
        }
    }
}

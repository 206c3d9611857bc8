package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.StartListener;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.libhtmleditor.ui.EditorWebViewClient;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.webkit.layer.AttDomHelper;
import com.elnoren.webkit.layer.bean.AttDOMRect;
import com.elnoren.webkit.layer.view.AttDomView;
import com.elnoren.webkit.layer.view.AttVideoDomView;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import appinfo.AppInfo2;
import attachment2.NotePlaybackHelper;
import attachment2.UploadCallback;
import config.AppConfig;
import app.event2.CountIdType;
import app.event2.NoteCidHolder;
import app.event2.NoteFetchResult;
import app.event2.NoteHolder;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {
    public static final int CODE_REPLY_REQUEST = 65283;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int REQUEST_CODE_IMAGE = 65296;
    public static final int LOADER_ID_NOTE_DETAIL = 6;
    public static final int ACTION_DELETE = 14;

    public LoaderManager loaderManager;

    public boolean isEditable = false;
    public boolean isFirstLoad2 = false;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public int lastPosition = 0;
    public boolean editable = false;
    public int replyCount;
    public int commentPage;
    public PopupWindow popupWindow;
    public ImageView imageView;
    public boolean headerAttached = false;
    public int enterMarkType = 0;
    public String classId;
    public String courseId;
    public int userRole;
    public AppCompatTextView titleTextView;
    public NoteDragHelper2 dataReporter;
    public AttDomHelper attDomHelper;

    public TopicReply selectedReply;
    public View contentView;
    public String noteId;
    public String noteKey;
    public String content;
    public String bookCid;
    public String creatorUid;
    public String attachmentKey = "";
    public LessonPlan lessonPlan;
    public TeachPlanData teachPlanData;
    public RecommendData4Note recommendData;

    public PowerfulRecyclerView recyclerView;
    public NoteDetailRefreshLayout refreshLayout;
    public NoteDetailAdapter detailAdapter;
    public List<Parcelable> parcelableList;
    public NoteInfo noteInfo;
    public List<TopicReply> replies;
    public EditorJsBridge htmlEditor;
    public NoteDetailWebView webView;
    public RelativeLayout container;
    public NoteDetailHeaderView headerView;
    public View emptyView;
    public View loadingView;

    public boolean forceReload = false;
    public boolean forceDelete = false;
    public boolean canOpenDirect = false;
    public boolean edit;
    public Handler handler;
    public Activity activity;
    public NoteHeadInfo headInfo;
    public int castMode = -1;

    public AttDomView.OnAttPreClickListener attachmentFilter = new AttDomView.OnAttPreClickListener() {
        @Override
        public boolean onPreClick(Attachment attachment) {
            return ShowNoteFragmentNew2.checkAttachmentClickable(ShowNoteFragmentNew2.this, attachment);
        }
    };

    public final void takePhoto() {
        if (selectedReply == null) {
            // A top-level comment allows 9 images and a reply to a comment allows 3; the limit is
            // checked before any camera file is created.
            if (albumItems.size() >= 9) {
                com.elnoren.android.widget.CxToast.makeText(activity, "评论最多只能添加9张图片").show();
                return;
            }
        } else if (albumItems.size() >= 3) {
            com.elnoren.android.widget.CxToast.makeText(activity, "回复评论最多只能添加3张图片").show();
            return;
        }
        String path = ImageCropHelper.getCameraDir() + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        // The camera directory may not exist yet; it is created so the capture app can write the
        // file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The file is shared through the app's FileProvider authority, built from the application
        // id, so the camera app gets a content Uri instead of a file path.
        Uri uriForFile = FileProvider.getUriForFile(getContext(), AppInfo2.getApplicationId() + ".appFileProvider", file);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", uriForFile);
        // The literal 65283 equals CODE_REPLY_REQUEST, so photo results come back on the reply
        // request code.
        startActivityForResult(intent, 65283);
    }

    /**
     * {@inheritDoc}
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }


    public final void addAttDomViews(List<AttDomView> attDomViews) {

        // Existing overlay views and page state are cleared before re-adding, so calling this
        // again replaces the layer instead of stacking duplicates.
        if (webView != null) {
            webView.removeAllViews();
            attDomHelper.getPageState().clear();
            for (AttDomView domView : attDomViews) {
                if (domView.getAttachmentView() instanceof AttVideoDomView) {
                    ((AttVideoDomView) domView.getAttachmentView()).setVideoListener(videoDomListener);
                    attDomHelper.getPageState().registerVideoView(domView);
                }
                AttDOMRect rect = domView.getAttachmentDom().getDomBounds();

                domView.setOnAttPreClickListener(attachmentFilter);
                domView.setOnAttLongClickListener(attDomClickListener);
                // Each overlay is placed at its DOM rect; x and y are truncated to int, so
                // fractional positions round toward zero.
                webView.addView(domView, new AbsoluteLayout.LayoutParams(rect.getWidth(), rect.getHeight(), (int) rect.getX(), (int) rect.getY()));
            }
            updateAttachmentLayer();
        }

    }

    public final void handleConvertData(boolean isLocal, boolean isUpdateContent, boolean isPreload) {
        logDebug("----------handleConvertData---------isLocal===" + isLocal + "-----isPreload====" + isPreload
                + "-----isUpdateContent====" + isUpdateContent);
        // Nothing happens until the header's preload web view and its editor web view exist;
        // callers rely on this being callable repeatedly.
        if (headerView != null && headerView.getPreloadWebView() != null
                && headerView.getPreloadWebView().getEditorWebView() != null) {
            if (teachPlanData == null) {
                // With no teach plan, no editor data and no lesson plan there is nothing for the
                // html editor to render, so the plain loader is used and the loading cover is
                // hidden.
                if ((noteInfo == null || noteInfo.getEditorData() == null) && lessonPlan == null) {
                    loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
                    loadingView.setVisibility(View.GONE);
                    loadNoteWithoutEditor(isLocal, isPreload);
                    return;
                }
            }
            headerAttached = true;
            // The editor bridge is built only once; later calls reuse it, and the data reporter
            // and web view client are wired to that same instance.
            if (htmlEditor == null) {
                initEditorViews(isLocal);
                htmlEditor = new EditorJsBridge(webView, getPageContext());
                ((EditorWebViewClient) headerView.getPreloadWebView().getWebViewClient()).setJsBridge(htmlEditor);
                dataReporter.setRecyclerView(recyclerView);
                dataReporter.setWebView(webView);
                dataReporter.setEditor(htmlEditor);
                htmlEditor.setCallback(this);
                htmlEditor.setCourseId(courseId);
                htmlEditor.setClassId(classId);
                htmlEditor.setUserRole(userRole);
            }
            if (isPreload) {
                com.elnoren.mobile.TimeLogger.logStepElapsed("openNote", "笔记正文处理完成");
                logDebug("----------handleConvertData---------笔记正文处理完成---");
            }
            updateEditorState();
            // If the html template is still loading the call returns and waits for the template
            // callback; a second loadTemplate is never issued while one is in flight. Content is
            // loaded only after the template is ready.
            if (!headerView.getPreloadWebView().isTemplateLoaded()) {
                if (headerView.getPreloadWebView().isTemplateLoading()) {
                    logDebug("----------handleConvertData---------正在加载html模板等待回调---");
                    return;
                }
                com.elnoren.mobile.TimeLogger.logStepStart("openNote", "开始加载html模板");
                logDebug("----------handleConvertData---------开始加载html模板---");
                headerView.getPreloadWebView().loadTemplate();
            } else {
                logDebug("----------handleConvertData---------直接加载正文---");
                loadNoteContent(isLocal, isUpdateContent, isPreload);
            }
        }
    }

    public final void playNoteAudio() {
        Audio audio = new Audio();

        // The audio id uses noteKey when set and falls back to noteId.
        audio.setId(com.gartetor.util.StringUtils3.isNullOrEmpty(noteKey) ? noteId : noteKey);
        audio.setTitle(com.gartetor.util.StringUtils3.isEmpty(noteInfo.getTitle()) ? "无标题" : noteInfo.getTitle());
        audio.setData(Uri.parse(attachmentKey));
        List<Audio> audioList = new ArrayList<>();
        audioList.add(audio);
        NotePlaybackHelper.getInstance(requireContext()).playAt(getActivity(), audioList, 0, 0);

        // The start listener is added only under this player state, and is tied to the view
        // lifecycle so it is dropped with the view.
        if (!NotePlaybackHelper.getInstance(requireContext()).getPlayer().getOriginalIndex()) {
            NotePlaybackHelper.getInstance(requireContext()).getPlayer().hasNext().addCompletionListener(getViewLifecycleOwner(),
                    new StartListener() {
                        @Override
                        public void onStart(@NonNull CxAudioPlayer player) {
                            ShowNoteFragmentNew2.this.showVoicePlayWindow();
                        }
                    });

        }
    }

    public final void openRecommendNote(RecommendNote recommendNote) {
        reportRecommendClick(recommendNote);
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", recommendNote.getResourceId());
        intent.putExtra("createrPuId", recommendNote.getCreatorPuid());
        intent.putExtra("enterMarkType", enterMarkType);
        intent.putExtra("isShowRecommend", false);
        activity.startActivity(intent);
        // The current host activity is finished 300 ms after starting the next note, so the new
        // screen is already starting when this one closes.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this).finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300L);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(CountIdType event) {
        String id = event.getId();
        int count = event.getCount();
        int type = event.getType();
        // Only events of type 2 with a non-empty id and a positive count apply, and only to the
        // note currently shown.
        if (!com.gartetor.util.StringUtils3.isEmpty(id) && count > 0 && type == 2) {
            if (noteInfo != null && com.gartetor.util.StringUtils3.isEqual(noteInfo.getCid(), id)) {
                noteInfo.setReadPersonCount(count);
                // Before the header is attached, the whole content is reloaded; afterwards only
                // the head info is pushed to the editor.
                if (headerAttached) {
                    if (noteInfo.getEditorData() != null) {
                        if (headInfo == null) {
                            buildHeadInfoJson();
                        }
                        headInfo.setReadCount("" + count);
                        // A deep copy is sent so that clearing the content and setting the delete
                        // flag do not change the stored headInfo.
                        NoteHeadInfo info = (NoteHeadInfo) ObjectSerializer.deepCopy(headInfo);
                        info.setContent("");
                        if (forceDelete) {
                            info.setHasDelete(1);
                        }
                        String json = GsonHolder.gson().toJson(info);
                        if (htmlEditor != null && !com.gartetor.util.StringUtils3.isEmpty(json)) {
                            htmlEditor.updateNoteHeadInfo(json);
                        }
                    }
                } else {
                    reloadNoteContent(editable);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteCidHolder event) {
        // List refreshes are ignored while the fragment is not resumed.
        if (isResumed()) {
            String cid = event.getCid();
            if (noteInfo != null && com.gartetor.util.StringUtils3.isEqual(cid, noteInfo.getCid())) {
                JobFactory.createBatchJob().submit(new BackgroundWork<Note>() {
                    @Override
                    public Note doInBackground() {
                        return ShowNoteFragmentNew2.getNoteDao(ShowNoteFragmentNew2.this)
                                .getNote(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this));
                    }
                }).observe(this, new TaskCallback<Note>() {
                    @Override
                    public void onComplete(Note note) {
                        // Edit status 3 hides the cast button; any other status, or no stored
                        // note, updates the version, notifies casting and shows the button.
                        if (note != null && note.getEditStatus() == 3) {
                            ShowNoteFragmentNew2.getCastButton(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        } else {
                            ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                            ShowNoteFragmentNew2.setNoteVersion(fragment, ShowNoteFragmentNew2.getNoteInfo(fragment).getVersion());
                            ClassCastScreenManager.getInstance().notifyNoteChanged(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), 1);
                            ShowNoteFragmentNew2.getCastButton(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {}
                });
            }
        }
    }

    @Override
    public void onJsonResult(String json) {}

    public final void validateFriend(String uid, String puid, boolean jumpImmediately) {
        ValidateFriendActivity.startByUidAndPuid(activity, 65446, uid, puid, jumpImmediately);
    }

    public final void updateCastStatus(int status, boolean isHandIn) {
        // Status 2 does not change castMode; it opens the web viewer unless the note is being
        // handed in.
        if (status == 2) {
            if (!isHandIn) {
                openNoteInWebViewer();
            }

        } else {
            castMode = status;
            ClassCastScreenManager.getInstance().setStatus(castMode);
        }
        updateScreenCastButton();
    }

    public final void loadReplyDetail(TopicReply topicReply) {
        if (CommonUtils.isFastClick() || noteInfo == null) {
            return;
        }
        // Loader 13 is destroyed first so initLoader starts a new request instead of returning the
        // previous praise result.
        loaderManager.destroyLoader(13);
        final String url;
        loadingView.setVisibility(View.VISIBLE);
        // A reply the user already praised (isPraise 1) is un-praised; otherwise it is praised.
        if (topicReply.getIsPraise() == 1) {
            url = ApiUrls.cancelNoteReplyPraiseUrl(topicReply.getUuid(), noteInfo.getCid());
        } else {
            url = ApiUrls.buildReplyPraiseUrl(topicReply.getUuid(), noteInfo.getCid());
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(13, args, new PraiseReplyLoaderCallback(topicReply));
    }

    public final void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            int lastVisibleItemPosition = 0;
            int firstVisibleItemPosition = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                firstVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
                lastVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)[0];
            }
            // Already at the top means no scrolling and the back-to-top image stays as it is.
            if (firstVisibleItemPosition == 0) {
                return;
            }
            // Far down the list it jumps to position 10 first, so the smooth scroll 20 ms later
            // covers at most about ten items.
            if (lastVisibleItemPosition > 10) {
                recyclerView.scrollToPosition(10);
            }
            recyclerView.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).smoothScrollToPosition(0);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 20);
            imageView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh(final NoteDetailRefreshLayout refreshLayout) {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        refreshAll();

    }

    public final void rebuildDisplayItems() {
        // Display items are not rebuilt while editing.
        if (editable) {
            return;
        }
        // 清空旧的条目
        if (parcelableList != null && !parcelableList.isEmpty()) {
            // The list is walked backwards so removing an item does not shift indexes that are
            // still to be checked. Only reply, recommendation, more-link, banner and number-1
            // header items are removed; other items stay.
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                if (parcelableList.get(i) instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof RecommendNote) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof Banner) {
                    parcelableList.remove(i);
                } else if (parcelableList.get(i) instanceof NoteDetailHeader) {
                    NoteDetailHeader noteDetailHeader = (NoteDetailHeader) parcelableList.get(i);
                    if (noteDetailHeader.getNumber() == 1) {
                        parcelableList.remove(i);
                    }
                }
            }
        }
        //笔记推荐区域

        if (recommendData != null) {
            List<RecommendNote> recommendNotes = recommendData.getData();
            if (recommendData != null && recommendNotes != null && !recommendNotes.isEmpty()) {
                Banner banner = recommendData.getBanner();

                // A banner item is always added before a non-empty recommendation list, with an
                // empty Banner when none is provided.
                if (banner == null) {
                    banner = new Banner();
                }
                parcelableList.add(banner);
                RecommendNote last = recommendNotes.get(recommendNotes.size() - 1);
                // The last recommendation is marked as the end of the group.
                last.setEnd(true);
                parcelableList.addAll(recommendNotes);
            }
        }

        // The number-1 header is appended after the recommendations and is the same kind removed
        // above, so rebuilding never leaves two of them.
        NoteDetailHeader header = new NoteDetailHeader(1);
        header.setmNote(noteInfo);
        parcelableList.add(header);
        flattenReplies();
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }

    }

    public final void onNoteLoaded(TData<NoteInfo> result, boolean isPreload) {
        if (com.gartetor.util.ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            refreshLayout.finishRefresh();
        }
        // Only the real (non-preload) load destroys loader 1; a preload result arriving while the
        // real loader is still running must leave that loader alive so its result still lands
        // here.
        if (!isPreload) {//预加载不能销毁正式加载的loader
            loaderManager.destroyLoader(1);
        }
        // The note becomes editable as soon as any result arrives, success or failure; the failure
        // path below may turn it back off during a forced first reload.
        isEditable = true;
        if (result.getResult() == 1) {
            NoteInfo noteInfo = result.getData();
            if (noteInfo.getCategory() == 3) {
                loadNoteInfo2();
            }
            lastPosition = noteInfo.getReadPersonCount();
            if (isPreload) {
                com.elnoren.mobile.TimeLogger.logStepElapsed("openNote", "笔记正文获取完成");
            }
            //只有初次加载才有判断
            if (!isPreload && enterMarkType == 3
                    && !com.gartetor.util.StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())//创建者puid不是当前登录puid
                    && noteInfo.getOpenedState() == 0
                    && !canOpenDirect
            ) {
                com.elnoren.android.widget.CxToast.makeText(activity, com.elnoren.mobile.R.string.note_detail_private_preview_tip).show();
                // Posting the NoteHolder before finishing lets subscribers react to this note
                // before the activity goes away.
                EventBus.getDefault().post(new NoteHolder(noteInfo));
                activity.finish();
                return;
            }
            setNoteBody2(noteInfo, false, isPreload);
            // The notebook title replaces the screen title only when the page was opened with no
            // reply count or comment page (or one of the special draft/virtual/hidden markers) and
            // no content, book cid or creator uid was passed in.
            if ((replyCount == 0 || commentPage == 0
                    || replyCount == com.elnoren.mobile.common.CommonConstants.FROM_VIRTUAL_GROUP
                    || replyCount == com.elnoren.mobile.common.CommonConstants.FROM_HIDDEN_TOPIC
                    || replyCount == com.elnoren.mobile.common.CommonConstants.FROM_DRAFT
                    || commentPage == com.elnoren.mobile.common.CommonConstants.FROM_NOTE_DRAFT)
                    && com.gartetor.util.StringUtils3.isEmpty(content)
                    && com.gartetor.util.StringUtils3.isEmpty(bookCid)
                    && com.gartetor.util.StringUtils3.isEmpty(creatorUid)) {
                if (!com.gartetor.util.StringUtils3.isEmpty(noteInfo.getNotebookName())) {//笔记集名称存在,设置标题为笔记集名称
                    titleTextView.setText(noteInfo.getNotebookName());
                } else if (com.gartetor.util.StringUtils3.isEmpty(noteInfo.getNotebookCid())) {
                    titleTextView.setText("根目录");
                }
            }
            if (!isPreload) {
                if (AppConfig.DEBUG) {
                    showGuideHint();
                }
                EventBus.getDefault().post(new NoteFetchResult(noteInfo, false));
            }
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            String errorMsg = result.getErrorMsg();
            // The errorMsg fallback covers both null and empty, so the toast text is never blank.
            if (com.gartetor.util.StringUtils3.isNullOrEmpty(errorMsg)) {
                errorMsg = "笔记正文加载失败了";
            }
            String msg = result.getMsg();
            if (!com.gartetor.util.StringUtils3.isEmpty(msg)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // The msg field is parsed as JSON only to read the deleted flag; any parse
                    // failure falls through to the generic error toast below.
                    int deleted = jsonObject.optInt("deleted", 0);
                    if (deleted == 1) {
                        com.elnoren.android.widget.CxToast.makeText(activity, errorMsg).show();
                        // A deleted note may arrive before noteInfo was ever set, so a bare
                        // NoteInfo carrying only the cid is posted for subscribers.
                        if (noteInfo == null) {
                            noteInfo = new NoteInfo();
                        }
                        noteInfo.setCid(noteId);
                        EventBus.getDefault().post(new NoteHolder(noteInfo));
                        activity.finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            com.elnoren.android.widget.CxToast.makeText(activity, errorMsg).show();
            // On a forced first reload that fails, all three flags are reset together so the next
            // attempt starts as a fresh first load with editing off.
            if (forceReload) {
                isEditable = true;
                if (isFirstLoad2) {
                    forceReload = false;
                    isEditable = false;
                    isFirstLoad2 = false;
                    if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        refreshLayout.finishRefresh();
                    }
                }
            }
        }
    }

}

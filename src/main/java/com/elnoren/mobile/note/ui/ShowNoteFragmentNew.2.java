package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNote;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.webapp.preload.bean.PreloadData;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.net2.Resource2;
import permission.FloatWindowPermission;
import attachment2.UploadCallback;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 笔记详情
 */
@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2
    implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {
    public NewNoteDetailHeaderView headerView;
    public String noteTitle;
    public NoteDetailRefreshLayout refreshLayout;
    public PopupWindow popupWindow;
    public int sourceType;
    public int commentCount;
    public String createrPuId;
    public String createrId;
    public PreloadData preloadData;
    public boolean hasLoaded;
    public CToolbar toolbar;
    public NoteDetailPartCommentAdapter partCommentAdapter;
    public int pageCount;
    public int loadCount;
    public boolean requesting;
    public ImageView moreIcon;
    public String classId;
    public String chapterId;
    public NoteReplyEditorFragment replyEditorFragment;
    public TMsg<CooperateNote> cooperateNoteMsg;
    public float touchX;
    public float touchY;
    public float downX;
    public float downY;
    public AttachmentVideoView videoView;
    public View replyBubble;
    public String lastUrl;
    public Activity activity;
    public Attachment videoAttachment;
    public LiveStatusCache attachmentManager;
    public NoteInfo noteInfo;
    public String noteBookCid;
    public List<TopicReply> topicReplies;
    public TeachPlanData teachPlanData;
    public View loadingView;
    public int pageIndex;
    public PowerfulRecyclerView recyclerView;
    public int pageSize;
    public int currentVideoIndex;
    public View contentView;
    public ImageView closeButton;
    public int videoSeekPosition;
    public int replyCount;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    /**
     * A synchronized list, because part replies may be added from more than one thread. Note that
     * setPartReplies replaces it with whatever list is passed, which drops that guarantee unless
     * the caller also passes a synchronized list.
     */
    public List<NotePartReplyContent> partReplies = Collections.synchronizedList(new ArrayList<>());
    public boolean commentEnabled = false;
    public boolean loading = false;
    public boolean editMode = false;
    /**
     * Starts true, so the note counts as editable until something changes it.
     */
    public boolean editable = true;
    public long lastMoveTime = 0L;
    /**
     * Progress points in whole seconds. A video position is reported when playback reaches one of
     * them; the index in this list is what gets sent.
     */
    public ArrayList<Long> progressMarks = new ArrayList<>();
    public int enterMarkType = 0;
    public String searchKeyword = "";
    public boolean hasMoreReplies = false;
    public boolean replying = false;
    public boolean editorInitialized = false;
    /**
     * Every state change of the audio client is forwarded to the fragment. The old state is not
     * used here.
     */
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient audioClient, int oldState) {
            ShowNoteFragmentNew.invokeAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };
    public boolean canSave = false;
    /**
     * Starts true, so automatic playback is the default until something turns it off.
     */
    public boolean autoPlay = true;
    public boolean downloading = false;
    /**
     * Starts at -1 so that the first progress callback, even at second 0, is never treated as a
     * repeat.
     */
    public long lastUpdateTime = -1L;
    public AttachmentVideoView.VideoListener videoProgressListener = new AttachmentVideoView.VideoListener() {
        @Override
        public void onStartClicked() {
            // The listener can fire before the note has loaded. In that case a start click does
            // nothing.
            if (noteInfo == null) {
                return;
            }
            List<Attachment> attachments = noteInfo.getAttachment();
            if (attachments != null && !attachments.isEmpty()) {
                // Walks the attachment list from last to first, so when several attachments have
                // type 51 they are forwarded in reverse order. Each one found is forwarded, not
                // only the first.
                for (int i = attachments.size(); i > 0; i--) {
                    Attachment attachment = attachments.get(i - 1);
                    // Only attachments whose type code is 51 are forwarded when the start control
                    // is clicked; any other type is ignored.
                    if (attachment.getAttachmentType() == 51) {
                        ShowNoteFragmentNew.invokeForwardShowAttachment(ShowNoteFragmentNew.this, attachment);
                    }
                }
            }
        }

        @Override
        public void onProgress(long currentTime, long totalTime) {

            // Progress is reduced to whole seconds, so the many callbacks that arrive within one
            // second are handled once. For example, 12300 ms and 12900 ms both give 12, and only
            // the first of them gets past this check.
            if (lastUpdateTime == currentTime / 1000)
                return;

            // This value is stored before the marks are checked, so a second that was already seen
            // is skipped even if the mark list was empty at the time.
            lastUpdateTime = currentTime / 1000;

            // With no progress marks there is nothing to match, so the callback does nothing
            // beyond recording the second.
            if (progressMarks == null || progressMarks.isEmpty())
                return;

            // Every mark equal to the current second is reported with its own index. If the same
            // second appears more than once in the list, several updates are sent in one callback.
            for (int i = 0; i < progressMarks.size(); i++) {
                if (lastUpdateTime == progressMarks.get(i)) {
                    // The host lookup is done again for the call below. The update is skipped when
                    // there is no host or no video attachment to name by cid.
                    if (ShowNoteFragmentNew.getEditHost(ShowNoteFragmentNew.this) != null && videoAttachment != null) {
                        ShowNoteFragmentNew.getEditHost(ShowNoteFragmentNew.this).updateVideoPosition(videoAttachment.getCid(), i);
                    }
                }
            }

        }
    };

    public static TeachPlanData getTeachPlanData(ShowNoteFragmentNew fragment) {
        return fragment.teachPlanData;
    }

    public static NoteReplyEditorFragment getReplyEditorFragment(ShowNoteFragmentNew fragment) {
        return fragment.replyEditorFragment;
    }

    /**
     * These static helpers give outside code access to the fields and to private methods of this
     * fragment. The setters return the value they stored, so a call can be used inside an
     * expression.
     */
    public static PreloadData setPreloadData(ShowNoteFragmentNew fragment, PreloadData data) {
        fragment.preloadData = data;
        return data;
    }

    public static int getPageSize(ShowNoteFragmentNew fragment) {
        return fragment.pageSize;
    }

    public static void invokeUpdateItemValue(ShowNoteFragmentNew fragment, int pos, String value) {
        fragment.updateItemValue(pos, value);
    }

    public static ImageView getCloseButton(ShowNoteFragmentNew fragment) {
        return fragment.closeButton;
    }

    public static String getCreaterId(ShowNoteFragmentNew fragment) {
        return fragment.createrId;
    }

    public static int setPageSize(ShowNoteFragmentNew fragment, int pageSize) {
        fragment.pageSize = pageSize;
        return pageSize;
    }

    public static void invokeUpdateNoteView(ShowNoteFragmentNew fragment) {
        fragment.updateNoteView();
    }

    public static void invokeOpenCloudFile(ShowNoteFragmentNew fragment, DalneTiaFile1 file) {
        fragment.openCloudFile(file);
    }

    public static String setCreaterId(ShowNoteFragmentNew fragment, String createrId) {
        fragment.createrId = createrId;
        return createrId;
    }

    public static void invokeMoveToNotebook(ShowNoteFragmentNew fragment, String notebookCid, String notebookName) {
        fragment.moveToNotebook(notebookCid, notebookName);
    }

    /**
     * Records the touch position and the time of the last move farther than 5px from the press point.
     */
    private boolean onContentTouch(View view, MotionEvent event) {
        // Raw coordinates are relative to the screen, so the values stay comparable even if the
        // view scrolls between the press and a later move.
        touchX = event.getRawX();
        touchY = event.getRawY();
        int action = event.getAction();
        // On a press, the point is saved as the origin. On a later move, the time is recorded only
        // once the finger is more than 5 px away from that origin on either axis. Moves within 5
        // px count as jitter and leave lastMoveTime unchanged.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE && (Math.abs(touchX - downX) > 5.0F || Math.abs(touchY - downY) > 5.0F)) {
                // Wall-clock milliseconds, kept so other code can tell how recently a real drag
                // happened.
                lastMoveTime = System.currentTimeMillis();
            }
        } else {
            downX = touchX;
            downY = touchY;
        }
        return false;
    }

    public static void invokeScrollToComments(ShowNoteFragmentNew fragment) {
        fragment.scrollToComments();
    }

    public static View getContentView(ShowNoteFragmentNew fragment) {
        return fragment.contentView;
    }

    public static NoteInfo getNoteInfo(ShowNoteFragmentNew fragment) {
        return fragment.noteInfo;
    }

    public static boolean isEditMode(ShowNoteFragmentNew fragment) {
        return fragment.editMode;
    }

    private void showDeleteNoteDialog() {
        // Deletion happens only after the positive button is pressed. Cancel just dismisses the
        // dialog.
        new CustomerDialog(getActivity()).setMessage(com.elnoren.mobile.R.string.note_deletenoteinfo)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShowNoteFragmentNew.invokeDeleteNote(ShowNoteFragmentNew.this);
            }
        }).show();
    }

    public static void invokeRestoreNote(ShowNoteFragmentNew fragment) {
        fragment.restoreNote();
    }

    public static boolean setAutoPlay(ShowNoteFragmentNew fragment, boolean autoPlay) {
        fragment.autoPlay = autoPlay;
        return autoPlay;
    }

    public static NoteInfo setNoteInfo(ShowNoteFragmentNew fragment, NoteInfo noteInfo) {
        fragment.noteInfo = noteInfo;
        return noteInfo;
    }

    public static boolean setEditMode(ShowNoteFragmentNew fragment, boolean editMode) {
        fragment.editMode = editMode;
        return editMode;
    }

    private void onRestoreNoteResult(Resource2 resource) {
        // While the request is running, only the loading view is shown. No result has been handled
        // yet.
        if (resource.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            boolean success = resource.isSuccess();
            // This message is shown when the server reports failure without an error text, and
            // also when the request itself errors.
            String defaultMessage = "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
            // On success, the loading view is hidden before the result is read.
            if (success) {
                loadingView.setVisibility(View.GONE);
                // This assumes a successful resource always carries TData. Any other payload type
                // would throw on this cast.
                TData result = (TData) resource.data;
                // A result of 1 counts as restored. The note list and notebook lists are told to
                // refresh, the note cid is returned to the caller with RESULT_OK, and the activity
                // closes. Any other value keeps the screen open and shows a toast.
                if (result.getResult() == 1) {
                    NoteDataManager.getInstance(activity).notifyNoteListChanged();
                    NoteDataManager.getInstance(activity).notifyNotebookListChanged();
                    Intent intent = new Intent();
                    intent.putExtra("noteCid", getNoteCid());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    String errorMsg = result.getErrorMsg();
                    // The server's message is preferred. The default is used when that message is
                    // null or empty.
                    String message = !TextUtils.isEmpty(errorMsg) ? errorMsg : defaultMessage;
                    CxToast.makeText(activity, message).show();
                }
            } else if (resource.isError()) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(activity, "\u8fd8\u539f\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5").show();
            }
        }
    }

    public static void invokeUpdateRewardCount(ShowNoteFragmentNew fragment, int rewardCount) {
        fragment.updateRewardCount(rewardCount);
    }

    public static boolean setCanSave(ShowNoteFragmentNew fragment, boolean canSave) {
        fragment.canSave = canSave;
        return canSave;
    }

    public static NewNoteDetailHeaderView getHeaderView(ShowNoteFragmentNew fragment) {
        return fragment.headerView;
    }

    public static List getTopicReplies(ShowNoteFragmentNew fragment) {
        return fragment.topicReplies;
    }

    public static void startSettingsForResult(Activity activity, DialogInterface dialog, int which) {
        // 65298 is the request code passed with the settings screen. Any result handling has to
        // match on this same value.
        activity.startActivityForResult(FloatWindowPermission.getSettingsIntent(activity), 65298);
    }

    public static boolean canLoadMoreReplies(ShowNoteFragmentNew fragment) {
        return fragment.hasMoreReplies;
    }

    public static void invokeLoadReplies(ShowNoteFragmentNew fragment) {
        fragment.loadReplies();
    }

    public static boolean setReplying(ShowNoteFragmentNew fragment, boolean replying) {
        fragment.replying = replying;
        return replying;
    }

    public static void invokeAddReplyAttachments(ShowNoteFragmentNew fragment, List list) {
        fragment.addReplyAttachments(list);
    }

    public static void invokeRefreshNoteContent(ShowNoteFragmentNew fragment, boolean first, boolean updateContent, boolean second, String data) {
        fragment.refreshNoteContent(first, updateContent, second, data);
    }

    public static void invokeSetRefreshEnable(ShowNoteFragmentNew fragment, boolean enable) {
        fragment.setRefreshEnable(enable);
    }

    public static void invokeLoadNoteVersion(ShowNoteFragmentNew fragment, int version) {
        fragment.loadNoteVersion(version);
    }

    public static int setReplyCount(ShowNoteFragmentNew fragment, int replyCount) {
        fragment.replyCount = replyCount;
        return replyCount;
    }

    public static void invokeClearReplyInput(ShowNoteFragmentNew fragment) {
        fragment.clearReplyInput();
    }

    public static void invokeUpdateNoteStatus(ShowNoteFragmentNew fragment, int status, boolean refresh) {
        fragment.updateNoteStatus(status, refresh);
    }

    public static View getLoadingView(ShowNoteFragmentNew fragment) {
        return fragment.loadingView;
    }

    public static int decrementReplyCount(ShowNoteFragmentNew fragment) {
        // Post-decrement, so this returns the count before it is reduced. For example, with a
        // count of 5 it returns 5 and leaves 4. Nothing stops the count from going below zero.
        return fragment.replyCount--;
    }

    public static void invokeLoadNote(ShowNoteFragmentNew fragment, boolean isLocal, boolean isPreload) {
        fragment.loadNote(isLocal, isPreload);
    }

    public static boolean isEditable(ShowNoteFragmentNew fragment) {
        return fragment.editable;
    }

    public static NoteDetailRefreshLayout getRefreshLayout(ShowNoteFragmentNew fragment) {
        return fragment.refreshLayout;
    }

    public static void invokeUpdateReplyCount(ShowNoteFragmentNew fragment) {
        fragment.updateReplyCount();
    }

    public static void invokeShowRecommendNote(ShowNoteFragmentNew fragment, RecommendNote note) {
        fragment.showRecommendNote(note);
    }

    public static int invokeGetReplyStart(ShowNoteFragmentNew fragment) {
        return fragment.getReplyStart();
    }

    public static boolean isLoading(ShowNoteFragmentNew fragment) {
        return fragment.loading;
    }

    public static void invokeLoadNoteInfo(ShowNoteFragmentNew fragment, boolean isLocal) {
        fragment.loadNoteInfo(isLocal);
    }

    public static void invokeLoadChildReplies(ShowNoteFragmentNew fragment, TopicReply reply, int position) {
        fragment.loadChildReplies(reply, position);
    }

    public static void invokeAddAttachment(ShowNoteFragmentNew fragment, Attachment attachment) {
        fragment.addAttachment(attachment);
    }

    public static boolean setLoading(ShowNoteFragmentNew fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    public static boolean isCommentEnabled(ShowNoteFragmentNew fragment) {
        return fragment.commentEnabled;
    }

    public static void invokeOpenReplyToReply(ShowNoteFragmentNew fragment, TopicReply reply) {
        fragment.openReplyToReply(reply);
    }

    public static UploadAttachment invokeCreateUploadAttachment(ShowNoteFragmentNew fragment, Attachment attachment) {
        return fragment.createUploadAttachment(attachment);
    }

    public static int getSourceType(ShowNoteFragmentNew fragment) {
        return fragment.sourceType;
    }

    public static boolean setCommentEnabled(ShowNoteFragmentNew fragment, boolean commentEnabled) {
        fragment.commentEnabled = commentEnabled;
        return commentEnabled;
    }

    public static void invokeHandleChildReply(ShowNoteFragmentNew fragment, TopicReply reply, TopicReply parentReply) {
        fragment.handleChildReply(reply, parentReply);
    }

    public static void invokeUploadAttachment(ShowNoteFragmentNew fragment, UploadAttachment attachment) {
        fragment.uploadAttachment(attachment);
    }

    public static TMsg setCooperateNoteMsg(ShowNoteFragmentNew fragment, TMsg msg) {
        fragment.cooperateNoteMsg = msg;
        return msg;
    }

    public static boolean isRequesting(ShowNoteFragmentNew fragment) {
        return fragment.requesting;
    }

    public static void invokeHandleChildReplyClick(ShowNoteFragmentNew fragment, TopicReply reply, TopicReply parentReply, int position) {
        fragment.handleChildReplyClick(reply, parentReply, position);
    }

    public static void invokeShowMorePopup(ShowNoteFragmentNew fragment, View view) {
        fragment.showMorePopup(view);
    }

    public static String getCreaterPuId(ShowNoteFragmentNew fragment) {
        return fragment.createrPuId;
    }

    public static boolean setRequesting(ShowNoteFragmentNew fragment, boolean requesting) {
        fragment.requesting = requesting;
        return requesting;
    }

    public static void invokeUpdateMember(ShowNoteFragmentNew fragment, String puid, boolean remove) {
        fragment.updateMember(puid, remove);
    }

    public static boolean isDownloading(ShowNoteFragmentNew fragment) {
        return fragment.downloading;
    }

    public static String setCreaterPuId(ShowNoteFragmentNew fragment, String createrPuId) {
        fragment.createrPuId = createrPuId;
        return createrPuId;
    }

    public static int invokeGetPageStart(ShowNoteFragmentNew fragment) {
        return fragment.getPageStart();
    }

    public static void invokeDeleteReply(ShowNoteFragmentNew fragment, TopicReply reply) {
        fragment.deleteReply(reply);
    }

    public static boolean setDownloading(ShowNoteFragmentNew fragment, boolean downloading) {
        fragment.downloading = downloading;
        return downloading;
    }

    public static int getEnterMarkType(ShowNoteFragmentNew fragment) {
        return fragment.enterMarkType;
    }

    public static View getReplyBubble(ShowNoteFragmentNew fragment) {
        return fragment.replyBubble;
    }

    /**
     * The bundle becomes the fragment's arguments, so it is kept when the system re-creates the
     * fragment. Build instances this way rather than through a constructor that takes arguments.
     */
    public static ShowNoteFragmentNew newInstance(Bundle bundle) {
        ShowNoteFragmentNew fragment = new ShowNoteFragmentNew();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void invokeShowReplyMenu(ShowNoteFragmentNew fragment, TopicReply reply) {
        fragment.showReplyMenu(reply);
    }

    public static String getNoteBookCid(ShowNoteFragmentNew fragment) {
        return fragment.noteBookCid;
    }

    public static boolean isEditorInitialized(ShowNoteFragmentNew fragment) {
        return fragment.editorInitialized;
    }

    public static void invokeRefreshReplies(ShowNoteFragmentNew fragment) {
        fragment.refreshReplies();
    }

    public static void invokeUpdateCommentBar(ShowNoteFragmentNew fragment, boolean show) {
        fragment.updateCommentBar(show);
    }

    public static String setNoteBookCid(ShowNoteFragmentNew fragment, String noteBookCid) {
        fragment.noteBookCid = noteBookCid;
        return noteBookCid;
    }

    public static void invokeLoadCooperateNote(ShowNoteFragmentNew fragment) {
        fragment.loadCooperateNote();
    }

    public static String getSearchKeyword(ShowNoteFragmentNew fragment) {
        return fragment.searchKeyword;
    }

    public static void invokeUpdateFollowState(ShowNoteFragmentNew fragment) {
        fragment.updateFollowState();
    }

    public static void invokeShowShareDialog(ShowNoteFragmentNew fragment) {
        fragment.showShareDialog();
    }

    public static void invokeSaveNoteCache(ShowNoteFragmentNew fragment, NoteInfo info, String content) {
        fragment.saveNoteCache(info, content);
    }

    public static String setSearchKeyword(ShowNoteFragmentNew fragment, String searchKeyword) {
        fragment.searchKeyword = searchKeyword;
        return searchKeyword;
    }

    public static LiveStatusCache getAttachmentManager(ShowNoteFragmentNew fragment) {
        return fragment.attachmentManager;
    }

    public static AttachmentVideoView getVideoView(ShowNoteFragmentNew fragment) {
        return fragment.videoView;
    }

    public static String setChapterId(ShowNoteFragmentNew fragment, String chapterId) {
        fragment.chapterId = chapterId;
        return chapterId;
    }

    public static int getPageIndex(ShowNoteFragmentNew fragment) {
        return fragment.pageIndex;
    }

    public static Attachment getVideoAttachment(ShowNoteFragmentNew fragment) {
        return fragment.videoAttachment;
    }

    public static AttachmentVideoView.VideoListener getVideoProgressListener(ShowNoteFragmentNew fragment) {
        return fragment.videoProgressListener;
    }

    public static String setClassId(ShowNoteFragmentNew fragment, String classId) {
        fragment.classId = classId;
        return classId;
    }

    public static int setPageIndex(ShowNoteFragmentNew fragment, int pageIndex) {
        fragment.pageIndex = pageIndex;
        return pageIndex;
    }

    public static void invokeLoadAttachments(ShowNoteFragmentNew fragment, String aids) {
        fragment.loadAttachments(aids);
    }

    public static void invokeForwardShowAttachment(ShowNoteFragmentNew fragment, Attachment attachment) {
        fragment.forwardShowAttachment(attachment);
    }

    public static NoteDetailPartCommentAdapter getPartCommentAdapter(ShowNoteFragmentNew fragment) {
        return fragment.partCommentAdapter;
    }

    public static void invokeCollectReplyAttachments(ShowNoteFragmentNew fragment, List list) {
        fragment.collectReplyAttachments(list);
    }

    public static ArrayList getProgressMarks(ShowNoteFragmentNew fragment) {
        return fragment.progressMarks;
    }

    public static void invokeShowEditor(ShowNoteFragmentNew fragment) {
        fragment.showEditor();
    }

    public static String invokeGetShareUrl(ShowNoteFragmentNew fragment) {
        return fragment.getShareUrl();
    }

    public static List getCooperateReplies(ShowNoteFragmentNew fragment) {
        return fragment.cooperateReplies;
    }

    public static int setPageCount(ShowNoteFragmentNew fragment, int pageCount) {
        fragment.pageCount = pageCount;
        return pageCount;
    }

    public static void invokeUpdateToolbar(ShowNoteFragmentNew fragment) {
        fragment.updateToolbar();
    }

    public static String getNoteTitle(ShowNoteFragmentNew fragment) {
        return fragment.noteTitle;
    }

    public static void invokeUpdatePartCooperateNoteReply(ShowNoteFragmentNew fragment, List list, boolean clear, String errorMessage) {
        fragment.updatePartCooperateNoteReply(list, clear, errorMessage);
    }

    public static int setLoadCount(ShowNoteFragmentNew fragment, int loadCount) {
        fragment.loadCount = loadCount;
        return loadCount;
    }

    public static CToolbar getToolbar(ShowNoteFragmentNew fragment) {
        return fragment.toolbar;
    }

    public static void invokeInitReplyEditor(ShowNoteFragmentNew fragment) {
        fragment.initReplyEditor();
    }

    public static List setPartReplies(ShowNoteFragmentNew fragment, List partReplies) {
        fragment.partReplies = partReplies;
        return partReplies;
    }

    public static int setCurrentVideoIndex(ShowNoteFragmentNew fragment, int currentVideoIndex) {
        fragment.currentVideoIndex = currentVideoIndex;
        return currentVideoIndex;
    }

    public static PowerfulRecyclerView getRecyclerView(ShowNoteFragmentNew fragment) {
        return fragment.recyclerView;
    }

    public static String setNoteTitle(ShowNoteFragmentNew fragment, String noteTitle) {
        fragment.noteTitle = noteTitle;
        return noteTitle;
    }

    public static List getCachedItems(ShowNoteFragmentNew fragment) {
        return fragment.cachedItems;
    }

    public static int setVideoSeekPosition(ShowNoteFragmentNew fragment, int videoSeekPosition) {
        fragment.videoSeekPosition = videoSeekPosition;
        return videoSeekPosition;
    }

    public static ImageView getMoreIcon(ShowNoteFragmentNew fragment) {
        return fragment.moreIcon;
    }

    public static void invokeCheckPermission(ShowNoteFragmentNew fragment) {
        fragment.checkPermission();
    }

    public static NotePartReplyContent invokeFindPartReplyContent(ShowNoteFragmentNew fragment, String recordId) {
        return fragment.findPartReplyContent(recordId);
    }

    public static void invokeHideLoading(ShowNoteFragmentNew fragment) {
        fragment.hideLoading();
    }

    public static PopupWindow getPopupWindow(ShowNoteFragmentNew fragment) {
        return fragment.popupWindow;
    }
}

package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.webkit.layer.AttDomHelper;
import com.gartetor.R;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import permission.FloatWindowPermission;
import app.net2.Resource2;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows one note with its HTML content, attachments, video and paged replies. The
 * many static get, set and call methods expose private state to listeners and helpers that receive
 * the fragment as a parameter. Each static setter returns the value it stores, so a call can be
 * used inside an expression.
 */
@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2
        implements BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback,
        LiveStatusCache.LiveStatusListener,
        attachment2.UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {

    /**
     * These request codes are used to match results in onActivityResult, so each one must stay
     * distinct. For reference, 0xff01 is 65281 and 0xff10 is 65296, both close to 65446 and 65298,
     * which are also used.
     */
    public static final int REQUEST_EDIT_NOTE = 0xff01;
    public static final int REQUEST_PERMISSION = 65446;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int REQUEST_CODE_IMAGE = 0xff10;
    public static final int ACTION_DELETE = 14;
    public boolean hasMore;
    public int pageCount;
    public NoteReplyOrder replyOrder;
    public ActionView actionView;
    public AppCompatTextView titleTextView;
    public long targetReplyId;
    public LessonPlan lessonPlan;
    public AttDomHelper attDomHelper;
    public boolean hasPreviousReply;
    public SqliteNoteDao noteDao;
    public ImageView imageView;
    public NoteReplyEditorFragment replyEditorFragment;
    public TextView replyHintView;
    public Button praiseButton;
    public Button cancelButton;
    public int replyCount;
    public Button deleteButton;
    public float rawX;
    public float rawY;
    public String noteBookCid;
    public float downX;
    public String msgId;
    public float downY;
    public AttachmentVideoView videoView;
    public String classId;
    public EditorJsBridge htmlEditor;
    public RecommendData4Note recommendData;
    public Activity activity;
    public LoaderManager loaderManager;
    public String noteTitle;
    public int lastValue;
    public NoteInfo noteInfo;
    public String noteId;
    public Handler handler;
    public TeachPlanData teachPlanData;
    public PowerfulRecyclerView recyclerView;
    public View loadingView;
    public NoteDetailAdapter detailAdapter;
    public View emptyView;
    public NoteDetailHeaderView headerView;
    public NoteDetailWebView webView;
    public View contentView;
    public NoteDetailRefreshLayout refreshLayout;
    public NoteDetailHelper noteDetailHelper;
    public PopupWindow popupWindow;
    public String cid;
    /**
     * The album list starts empty rather than null, so it can be filled without a null check.
     */
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean hasLoaded = false;
    public boolean forceReload = false;
    /**
     * One result intent is kept for the whole life of the fragment, and extras are added to it as
     * the user acts on the note.
     */
    public Intent resultIntent = new Intent();
    public boolean isFirstLoad = false;
    public boolean isEdited = false;
    /**
     * This holds the time of the last real move gesture in milliseconds, or 0 if there has been
     * none. It is set only in recordTouchPosition.
     */
    public long lastTouchMoveTime = 0L;
    /**
     * Auto-play starts enabled and can only be turned off through setIsAutoPlay.
     */
    public boolean isAutoPlay = true;
    public String attachmentKey = "";
    public boolean isReplyPending = false;
    public String attachmentPath = "";
    public boolean isClassChanged = false;
    public boolean hasPendingSave = false;
    /**
     * This is true by default, so leaving the screen is allowed until some code clears it through
     * setCanLeave.
     */
    public boolean canLeave = true;
    /**
     * A value of -1 means no cast mode has been set yet. setCastMode overwrites it.
     */
    public int castMode = -1;
    public boolean forceDelete = false;
    public boolean isRefreshingReplyOrderOptions = false;
    /**
     * A value of -1 means no progress second has been handled yet. It must stay below any real
     * second so the first progress callback is never skipped.
     */
    public long lastProgressSecond = -1L;

    /**
     * This listener links the inline video player to the note. Pressing start opens the video
     * attachments, and playback progress marks the matching time points in the editor.
     */
    public AttachmentVideoView.VideoListener videoListener = new AttachmentVideoView.VideoListener() {
        @Override
        public void onStartClicked() {
            // The note info can still be null if the video is started before the note has loaded.
            // A null or empty attachment list also makes this a no-op.
            if (getNoteInfo(ShowNoteFragmentNew2.this) == null) {
                return;
            }
            List<Attachment> list = getNoteInfo(ShowNoteFragmentNew2.this).getAttachment();
            if (list == null || list.isEmpty()) {
                return;
            }
            // This walks the list from the last entry to the first and opens every attachment of
            // type 51, not only the first one found. If more than one matches, each gets opened in
            // reverse list order.
            for (int i = list.size(); i > 0; i--) {
                Attachment att = list.get(i - 1);
                if (att.getAttachmentType() == 51) {
                    openVideoAttachment(ShowNoteFragmentNew2.this, att);
                }
            }
        }

        @Override
        public void onProgress(long curTime, long duration) {
            // 同一秒内只处理一次
            if (lastProgressSecond != curTime / 1000) {
                lastProgressSecond = curTime / 1000;
            } else {
                return;
            }
            if (getVideoTimePoints(ShowNoteFragmentNew2.this) == null || getVideoTimePoints(ShowNoteFragmentNew2.this).isEmpty())
                return;
            for (int i = 0; i < getVideoTimePoints(ShowNoteFragmentNew2.this).size(); i++) {
                // The stored time points are compared as whole seconds, unboxed to long. A point
                // matches only when it equals the current second exactly, so a point inside a
                // skipped second is never marked. The index i, not the time value, is what gets
                // passed to the editor.
                if (lastProgressSecond == (Long) getVideoTimePoints(ShowNoteFragmentNew2.this).get(i)) {
                    // Both the editor and the selected attachment can be null here, for example
                    // before the editor is attached or when nothing is selected. In that case the
                    // match is dropped without marking.
                    if (getHtmlEditor(ShowNoteFragmentNew2.this) != null && (getSelectedAttachment(ShowNoteFragmentNew2.this)) != null) {
                        getHtmlEditor(ShowNoteFragmentNew2.this).onMarkTimeCur((getSelectedAttachment(ShowNoteFragmentNew2.this)).getCid(), i);
                    }
                }
            }
        }
    };

    public static long getTargetReplyId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.targetReplyId;
    }

    public static LessonPlan getLessonPlan(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.lessonPlan;
    }

    public static boolean getHasPreviousReply(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.hasPreviousReply;
    }

    public static String getClassId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.classId;
    }

    public static LessonPlan setLessonPlan(ShowNoteFragmentNew2 showNoteFragmentNew2, LessonPlan plan) {
        showNoteFragmentNew2.lessonPlan = plan;
        return plan;
    }

    /**
     * Like the other static setters, this writes the field and returns the same value to the
     * caller.
     */
    public static boolean setHasPreviousReply(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasPreviousReply = val;
        return val;
    }

    public static Intent getResultIntent(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.resultIntent;
    }

    public static String getNoteId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteId;
    }

    public static int callGetReplyTotal(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.getReplyTotal();
    }

    public static void callRefreshTitle(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.refreshTitle();
    }

    public static View getContentView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.contentView;
    }

    public static boolean getHasMore(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.hasMore;
    }

    public static NoteReplyOrder getReplyOrder(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyOrder;
    }

    public static EditorJsBridge getHtmlEditor(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.htmlEditor;
    }

    public static boolean setHasMore(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasMore = val;
        return val;
    }

    public static Button getPraiseButton(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.praiseButton;
    }

    public static int getReplyCount(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyCount;
    }

    public static NoteDetailHelper getNoteDetailHelper(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteDetailHelper;
    }

    public static void callUpdatePraiseButton(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.updatePraiseButton();
    }

    public static int setReplyCount(ShowNoteFragmentNew2 showNoteFragmentNew2, int count) {
        showNoteFragmentNew2.replyCount = count;
        return count;
    }

    public static void callOnEditClicked(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.onEditClicked();
    }

    /**
     * The attachment views are added before content observing starts, so the observer sees the DOM
     * views that already exist.
     */
    private void refreshAttachments(List list) {
        addAttDomViews(list);
        attDomHelper.startContentObserving();
    }

    public static Button getCancelButton(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.cancelButton;
    }

    public static void callReleaseVideo(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.releaseVideo();
    }

    public static void callUpdateItemNote(ShowNoteFragmentNew2 showNoteFragmentNew2, int pos, Note note) {
        showNoteFragmentNew2.updateItemNote(pos, note);
    }

    /**
     * This records the raw touch coordinates on every event, and a DOWN event resets the reference
     * point. It always returns false, so the view and other listeners still receive and handle the
     * event.
     */
    private boolean recordTouchPosition(View v, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts only once the finger is more than 5 px from the down point on
                // either axis. Smaller jitter leaves lastTouchMoveTime unchanged, so a tap is not
                // treated as a scroll.
                if (Math.abs(rawX - downX) > 5.0F || Math.abs(rawY - downY) > 5.0F) {
                    lastTouchMoveTime = System.currentTimeMillis();
                }
                break;
            default:
                break;

        }
        // 始终返回false，本身不处理事件
        return false;
    }

    public static TextView getReplyHintView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyHintView;
    }

    public static Activity getHostActivity(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.activity;
    }

    public static LoaderManager getNoteLoaderManager(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.loaderManager;
    }

    /**
     * Closing the video means releasing the player, so both paths share the same teardown.
     */
    private void closeVideo() {
        releaseVideo();
    }

    public static PowerfulRecyclerView getRecyclerView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.recyclerView;
    }

    public static void callShowShareMenu(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.showShareMenu();
    }

    public static void callShowMoreMenu(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.showMoreMenu();
    }

    /**
     * The note is deleted only from the positive button. The negative button has no listener and
     * just dismisses the dialog.
     */
    private void showDeleteDialog() {
        new CustomerDialog(getActivity())
                .addMessage(com.elnoren.mobile.R.string.note_deletenoteinfo)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callDeleteNote(ShowNoteFragmentNew2.this);
                    }
                })
                .show();
    }

    public static void callDeleteReplyAt(ShowNoteFragmentNew2 showNoteFragmentNew2, int position) {
        showNoteFragmentNew2.deleteReplyAt(position);
    }

    public static boolean getHasLoaded(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.hasLoaded;
    }

    public static void callDeleteNote(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.deleteNote();
    }

    /**
     * Loading shows the progress view and returns right away. The view stays visible until a
     * success or error result arrives.
     */
    private void handleRestoreResult(Resource2 resource) {
        if (resource.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        // This default message is shown on a network error. It is also shown when the server
        // rejects the request without sending its own error text.
        String msg = "还原失败,请稍后重试";
        if (resource.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            TData result = (TData) resource.data;
            // Only result 1 counts as a restore. The local note data is then re-synced and the cid
            // of the restored note is returned to the caller with RESULT_OK before the activity
            // finishes. noteInfo must be non-null at this point.
            if (result.getResult() == 1) {
                NoteDataManager.getInstance(activity).syncAllNoteData();
                NoteDataManager.getInstance(activity).resetIfLoggedIn();
                Intent intent = new Intent();
                intent.putExtra("noteCid", noteInfo.getCid());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            } else {
                String errorMsg = result.getErrorMsg();
                if (!TextUtils.isEmpty(errorMsg)) {
                    msg = errorMsg;
                }
                CxToast.makeText(activity, msg).show();
                return;
            }
        }
        // A resource that is neither loading, success nor error is ignored, which leaves the
        // loading view as it was.
        if (resource.isError()) {
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(activity, msg).show();
        }
    }

    public static void callOpenReplyInput(ShowNoteFragmentNew2 showNoteFragmentNew2, int inputType, int position) {
        showNoteFragmentNew2.openReplyInput(inputType, position);
    }

    public static boolean setHasLoaded(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasLoaded = val;
        return val;
    }

    public static void callOnDeleteClicked(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.onDeleteClicked();
    }

    /**
     * The request code 65298 is a literal here. Result handling has to use the same number to
     * recognise the return from this screen.
     */
    public static void startSettingsForResult(Activity activity, DialogInterface dialog, int which) {
        activity.startActivityForResult(FloatWindowPermission.getSettingsIntent(activity), 65298);
    }

    public static AppCompatTextView getTitleTextView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.titleTextView;
    }

    public static View getLoadingView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.loadingView;
    }

    public static void callUpdateItemValue(ShowNoteFragmentNew2 showNoteFragmentNew2, int pos, String value) {
        showNoteFragmentNew2.updateItemValue(pos, value);
    }

    public static Button getDeleteButton(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.deleteButton;
    }

    public static NoteDetailRefreshLayout getRefreshLayout(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.refreshLayout;
    }

    public static void callSaveNoteCache(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.saveNoteCache();
    }

    public static int getCastMode(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.castMode;
    }

    public static View getEmptyView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.emptyView;
    }

    public static void callRefreshMenu(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.refreshMenu();
    }

    public static int setCastMode(ShowNoteFragmentNew2 showNoteFragmentNew2, int mode) {
        showNoteFragmentNew2.castMode = mode;
        return mode;
    }

    /**
     * This forwards the two flags unchanged, and their meaning is fixed by applyNoteInfo.
     */
    public static void callApplyNoteInfo(ShowNoteFragmentNew2 showNoteFragmentNew2, NoteInfo info, boolean first, boolean second) {
        showNoteFragmentNew2.applyNoteInfo(info, first, second);
    }

    public static void callRefreshHeader(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.refreshHeader();
    }

    public static boolean getIsRefreshingReplyOrderOptions(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isRefreshingReplyOrderOptions;
    }

    public static void callBindNoteInfo(ShowNoteFragmentNew2 showNoteFragmentNew2, NoteInfo info) {
        showNoteFragmentNew2.bindNoteInfo(info);
    }

    public static void callUpdateRewardCount(ShowNoteFragmentNew2 showNoteFragmentNew2, int rewardCount) {
        showNoteFragmentNew2.updateRewardCount(rewardCount);
    }

    public static boolean setIsRefreshingReplyOrderOptions(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isRefreshingReplyOrderOptions = val;
        return val;
    }

    public static SqliteNoteDao getNoteDao(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteDao;
    }

    public static void callDispatchSourceEvent(ShowNoteFragmentNew2 showNoteFragmentNew2, String type, long sourceId, String cid) {
        showNoteFragmentNew2.dispatchSourceEvent(type, sourceId, cid);
    }

    public static void callScrollToTargetReply(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.scrollToTargetReply();
    }

    /**
     * This converts a Note into the NoteInfo form that the detail screen works with.
     */
    public static NoteInfo callToNoteInfo(ShowNoteFragmentNew2 showNoteFragmentNew2, Note note) {
        return showNoteFragmentNew2.toNoteInfo(note);
    }

    public static NoteDetailWebView getWebView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.webView;
    }

    public static void callRefreshContent(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.refreshContent();
    }

    public static int getPageCount(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.pageCount;
    }

    public static boolean getIsFirstLoad(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isFirstLoad;
    }

    public static NoteReplyEditorFragment getReplyEditorFragment(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.replyEditorFragment;
    }

    public static String getAttachmentPath(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.attachmentPath;
    }

    public static boolean setIsFirstLoad(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isFirstLoad = val;
        return val;
    }

    public static void callOpenDalneTiaFile(ShowNoteFragmentNew2 showNoteFragmentNew2, DalneTiaFile1 cloudFile) {
        showNoteFragmentNew2.openDalneTiaFile(cloudFile);
    }

    public static String setAttachmentPath(ShowNoteFragmentNew2 showNoteFragmentNew2, String path) {
        showNoteFragmentNew2.attachmentPath = path;
        return path;
    }

    public static String getNoteBookCid(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteBookCid;
    }

    public static ImageView getImageView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.imageView;
    }

    public static void callLaunchFromActivity(ShowNoteFragmentNew2 showNoteFragmentNew2, Activity activity) {
        showNoteFragmentNew2.launchFromActivity(activity);
    }

    public static boolean getIsReplyPending(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isReplyPending;
    }

    public static boolean setCanLeave(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.canLeave = val;
        return val;
    }

    public static RecommendData4Note setRecommendData(ShowNoteFragmentNew2 showNoteFragmentNew2, RecommendData4Note data) {
        showNoteFragmentNew2.recommendData = data;
        return data;
    }

    public static boolean setIsReplyPending(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isReplyPending = val;
        return val;
    }

    /**
     * The arguments are passed through setArguments so that the framework keeps them when it
     * recreates the fragment. A no-arg constructor plus this factory is the form that recreation
     * requires.
     */
    public static ShowNoteFragmentNew2 newInstance(Bundle args) {
        ShowNoteFragmentNew2 ff = new ShowNoteFragmentNew2();
        ff.setArguments(args);
        return ff;
    }

    public static boolean setHasPendingSave(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.hasPendingSave = val;
        return val;
    }

    public static void callClearReplies(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.clearReplies();
    }

    public static boolean getIsClassChanged(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isClassChanged;
    }

    public static void callLoadReplies(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.loadReplies();
    }

    public static void callOnNoteHit(ShowNoteFragmentNew2 showNoteFragmentNew2, String noteId, boolean hit) {
        showNoteFragmentNew2.onNoteHit(noteId, hit);
    }

    /**
     * The local, update-content and preload flags keep the order of loadNoteDetail.
     */
    public static void callLoadNoteDetail(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean isLocal, boolean isUpdateContent, boolean isPreload) {
        showNoteFragmentNew2.loadNoteDetail(isLocal, isUpdateContent, isPreload);
    }

    public static void callSetDataVisible(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean visible) {
        showNoteFragmentNew2.setDataVisible(visible);
    }

    /**
     * The preload flag tells handleNoteResult whether this result comes from a preload request.
     */
    public static void callHandleNoteResult(ShowNoteFragmentNew2 showNoteFragmentNew2, TData data, boolean isPreload) {
        showNoteFragmentNew2.handleNoteResult(data, isPreload);
    }

    public static NoteDetailHeaderView getHeaderView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.headerView;
    }

    public static void callUpdateStatusView(ShowNoteFragmentNew2 showNoteFragmentNew2, int status, boolean refresh) {
        showNoteFragmentNew2.updateStatusView(status, refresh);
    }

    /**
     * This forwards the version number of the preloaded note for comparison against the current
     * one.
     */
    public static void callCheckPreloadVersion(ShowNoteFragmentNew2 showNoteFragmentNew2, int preloadNoteVersion) {
        showNoteFragmentNew2.checkPreloadVersion(preloadNoteVersion);
    }

    /**
     * The three flags are passed through in the same order that loadNoteData takes them.
     */
    public static void callLoadNoteData(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean first, boolean second, boolean third) {
        showNoteFragmentNew2.loadNoteData(first, second, third);
    }

    public static boolean getIsEdited(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.isEdited;
    }

    public static NoteDetailAdapter getDetailAdapter(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.detailAdapter;
    }

    public static void callUpdateBottomBar(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.updateBottomBar();
    }

    public static int callGetHeaderHeight(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.getHeaderHeight();
    }

    public static TeachPlanData getTeachPlanData(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.teachPlanData;
    }

    public static void callLoadNote(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean isLocal, boolean isPreload) {
        showNoteFragmentNew2.loadNote(isLocal, isPreload);
    }

    public static boolean getForceDelete(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.forceDelete;
    }

    public static TeachPlanData setTeachPlanData(ShowNoteFragmentNew2 showNoteFragmentNew2, TeachPlanData data) {
        showNoteFragmentNew2.teachPlanData = data;
        return data;
    }

    public static Handler getHandler(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.handler;
    }

    public static boolean setForceDelete(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.forceDelete = val;
        return val;
    }

    public static boolean getForceReload(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.forceReload;
    }

    public static boolean callIsPlayableAttachment(ShowNoteFragmentNew2 showNoteFragmentNew2, Attachment attachment) {
        return showNoteFragmentNew2.isPlayableAttachment(attachment);
    }

    public static String getNoteTitle(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.noteTitle;
    }

    public static boolean setForceReload(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.forceReload = val;
        return val;
    }

    public static String getMsgId(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.msgId;
    }

    public static String setNoteTitle(ShowNoteFragmentNew2 showNoteFragmentNew2, String title) {
        showNoteFragmentNew2.noteTitle = title;
        return title;
    }

    public static ActionView getActionView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.actionView;
    }

    public static void callOpenRecommendNote(ShowNoteFragmentNew2 showNoteFragmentNew2, RecommendNote note) {
        showNoteFragmentNew2.openRecommendNote(note);
    }

    public static void callShowRewardDialog(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        showNoteFragmentNew2.showRewardDialog();
    }

    public static boolean setIsAutoPlay(ShowNoteFragmentNew2 showNoteFragmentNew2, boolean val) {
        showNoteFragmentNew2.isAutoPlay = val;
        return val;
    }

    public static void callReplyToItem(ShowNoteFragmentNew2 showNoteFragmentNew2, TopicReply reply, int position) {
        showNoteFragmentNew2.replyToItem(reply, position);
    }

    public static PopupWindow getPopupWindow(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.popupWindow;
    }

    public static String setAttachmentKey(ShowNoteFragmentNew2 showNoteFragmentNew2, String key) {
        showNoteFragmentNew2.attachmentKey = key;
        return key;
    }

    public static void callReplyTo(ShowNoteFragmentNew2 showNoteFragmentNew2, TopicReply reply) {
        showNoteFragmentNew2.replyTo(reply);
    }

    public static AttachmentVideoView getVideoView(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.videoView;
    }

    public static int getLastValue(ShowNoteFragmentNew2 showNoteFragmentNew2) {
        return showNoteFragmentNew2.lastValue;
    }
}

package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteRemoteApi;
import com.elnoren.mobile.note.views.NoteVoicePlayView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.AttDomHelper;
import app.format.CountFormatter;
import app.net2.Resource2;
import attachment2.UploadCallback;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Note detail screen: shows a note in a web view header and its replies in a recycler list, and
 * keeps the like count, reply footer, attachments and a floating voice player in step with the
 * note.
 */
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback,
        LiveStatusCache.LiveStatusListener,
        UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {

    public static final int REQUEST_EDIT_NOTE = 0xff01;
    public static final int REQUEST_CODE_OPERATE = 65446;
    public static final int REQUEST_CODE_MORE = 65286;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int LOADER_ID_NOTE_DETAIL = 6;
    public static final int ACTION_DELETE = 14;
    public int replyCount;
    public int commentPage;
    public boolean isBusy;
    public CToolbar toolbar;
    public NoteReplyOrder replyOrder;
    public boolean isPreview;
    public int headerHeight;
    public AppCompatTextView titleTextView;
    public boolean isHeaderShown;
    public boolean isFirstLoad;
    public long targetReplyId;
    public boolean isScreenCasting;
    public int contentHeight;
    public boolean isAudioRunning;
    public AttDomHelper attDomHelper;
    public NoteBookDao noteDao2;
    public ImageView iconView;
    public String extraInfo;
    public String noteBookCid;
    public TextView likeCountView;
    public Attachment currentAttachment;
    public NoteHeadInfo headInfo;
    public ScreenCastController screenCastController;
    public View contentHeaderView;
    public LiveStatusCache editorManager;
    public Activity activity15;
    public int lastValue;
    public Bundle arguments;
    public int commentOffset;
    public int currentPage;
    public NoteInfo noteInfo;
    public int webViewHeight;
    public String noteTitle;
    public String creatorUid;
    public Handler handler64;
    public List<Parcelable> parcelableList;
    public List<TopicReply> replies;
    public PowerfulRecyclerView recyclerView;
    public View rootView;
    public NoteDetailAdapter detailAdapter;
    public View loadingView;
    public NoteDetailHeaderView headerView;
    public NoteDetailWebView webView;
    public NoteDetailHelper bottomBar2;
    public NoteVoicePlayView voicePlayView;
    public int remainingCount;
    public PopupWindow popupWindow;
    public WindowManager windowManager;
    public WindowManager.LayoutParams popupLayoutParams;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean allRepliesExpanded = false;
    public boolean isLoadingReplies = false;
    public boolean isRefreshing = false;
    public boolean isSaving = false;
    public int lastPosition = 0;
    public boolean isPlaying = false;
    public long lastClickTime = 0L;
    public int currentReplyIndex = 0;
    public ArrayList<Long> selectedIds = new ArrayList<>();
    public String cid = "";
    public boolean forceRefresh = false;
    public int lastAudioIndex = -1;
    public int pendingFlag = -1;

    /**
     * Static accessors let callbacks and anonymous classes elsewhere reach private members. Each
     * setter returns the value it stored, so a call can sit inside an expression.
     */
    public static void callOpenSubReply(ShowNoteFragmentNew2 snfn, TopicReply reply, TopicReply parentReply) {
        snfn.openSubReply(reply, parentReply);
    }

    public static PopupWindow setPopupWindow(ShowNoteFragmentNew2 snfn, PopupWindow value) {
        snfn.popupWindow = value;
        return value;
    }

    public static int setLastValue(ShowNoteFragmentNew2 snfn, int value) {
        snfn.lastValue = value;
        return value;
    }

    public static void callShowSubReplyOptions(ShowNoteFragmentNew2 snfn, TopicReply reply, TopicReply parentReply, int position) {
        snfn.showSubReplyOptions(reply, parentReply, position);
    }

    public static AttachmentVideoView.OnVideoActionListener getVideoViewCallback(ShowNoteFragmentNew2 snfn) {
        return snfn.videoViewCallback;
    }

    public static int getCommentPage(ShowNoteFragmentNew2 snfn) {
        return snfn.commentPage;
    }

    public static void callPraiseReply(ShowNoteFragmentNew2 snfn, TopicReply reply) {
        snfn.praiseReply(reply);
    }

    public static ScreenCastController getScreenCastController(ShowNoteFragmentNew2 snfn) {
        return snfn.screenCastController;
    }

    public static void callOpenAttachment(ShowNoteFragmentNew2 snfn, Attachment attachment) {
        snfn.openAttachment(attachment);
    }

    public static int getCurrentPage(ShowNoteFragmentNew2 snfn) {
        return snfn.currentPage;
    }

    public static void callUpdateFollowState(ShowNoteFragmentNew2 snfn, String uid, String puid, boolean remove) {
        snfn.updateFollowState(uid, puid, remove);
    }

    public static void callMoveToNotebook(ShowNoteFragmentNew2 snfn, String notebookCid, String notebookName) {
        snfn.moveToNotebook(notebookCid, notebookName);
    }

    public static long setLastClickTime(ShowNoteFragmentNew2 snfn, long value) {
        snfn.lastClickTime = value;
        return value;
    }

    public static int setCurrentPage(ShowNoteFragmentNew2 snfn, int value) {
        snfn.currentPage = value;
        return value;
    }

    public static void callEditReply(ShowNoteFragmentNew2 snfn, TopicReply reply) {
        snfn.editReply(reply);
    }

    public static LiveStatusCache getEditorManager(ShowNoteFragmentNew2 snfn) {
        return snfn.editorManager;
    }

    public static int getCurrentReplyIndex(ShowNoteFragmentNew2 snfn) {
        return snfn.currentReplyIndex;
    }

    public static boolean getRefreshing(ShowNoteFragmentNew2 snfn) {
        return snfn.isRefreshing;
    }

    public static void callShowReplyMenu(ShowNoteFragmentNew2 snfn, TopicReply reply) {
        snfn.showReplyMenu(reply);
    }

    public static Attachment getCurrentAttachment(ShowNoteFragmentNew2 snfn) {
        return snfn.currentAttachment;
    }

    public static int setCurrentReplyIndex(ShowNoteFragmentNew2 snfn, int value) {
        snfn.currentReplyIndex = value;
        return value;
    }

    public static boolean setRefreshing(ShowNoteFragmentNew2 snfn, boolean value) {
        snfn.isRefreshing = value;
        return value;
    }

    public static void callResetReplyList(ShowNoteFragmentNew2 snfn) {
        snfn.resetReplyList();
    }

    public static void callLoadAttachments(ShowNoteFragmentNew2 snfn, String aids) {
        snfn.loadAttachments(aids);
    }

    public static void callLoadNoteDetail(ShowNoteFragmentNew2 snfn) {
        snfn.loadNoteDetail();
    }

    public static List getReplies(ShowNoteFragmentNew2 snfn) {
        return snfn.replies;
    }

    public static NoteHeadInfo getHeadInfo(ShowNoteFragmentNew2 snfn) {
        return snfn.headInfo;
    }

    public static void callShowMoreMenu(ShowNoteFragmentNew2 snfn) {
        snfn.showMoreMenu();
    }

    public static int setRemainingCount(ShowNoteFragmentNew2 snfn, int value) {
        snfn.remainingCount = value;
        return value;
    }

    public static View getContentHeaderView(ShowNoteFragmentNew2 snfn) {
        return snfn.contentHeaderView;
    }

    public static void callShareNote(ShowNoteFragmentNew2 snfn) {
        snfn.shareNote();
    }

    /**
     * Post-decrement: the returned value is the count from before the decrement, so a remaining
     * count of 3 returns 3 and leaves 2.
     */
    public static int decrementRemainingCount(ShowNoteFragmentNew2 snfn) {
        return snfn.remainingCount--;
    }

    public static ArrayList getSelectedIds(ShowNoteFragmentNew2 snfn) {
        return snfn.selectedIds;
    }

    public static CToolbar getToolbar(ShowNoteFragmentNew2 snfn) {
        return snfn.toolbar;
    }

    public static void callAddReplies(ShowNoteFragmentNew2 snfn, List list) {
        snfn.addReplies(list);
    }

    public static int setHeaderHeight(ShowNoteFragmentNew2 snfn, int value) {
        snfn.headerHeight = value;
        return value;
    }

    public static void callReloadNote(ShowNoteFragmentNew2 snfn) {
        snfn.reloadNote();
    }

    public static void callSortReplies(ShowNoteFragmentNew2 snfn) {
        snfn.sortReplies();
    }

    public static int setContentHeight(ShowNoteFragmentNew2 snfn, int value) {
        snfn.contentHeight = value;
        return value;
    }

    public static void callRefreshPraise(ShowNoteFragmentNew2 snfn) {
        snfn.refreshPraise();
    }

    public static void callShowPopupMenu(ShowNoteFragmentNew2 snfn, View view) {
        snfn.showPopupMenu(view);
    }

    public static int setWebViewHeight(ShowNoteFragmentNew2 snfn, int value) {
        snfn.webViewHeight = value;
        return value;
    }

    public static NoteInfo getNoteInfo(ShowNoteFragmentNew2 snfn) {
        return snfn.noteInfo;
    }

    public static void callLoadNote(ShowNoteFragmentNew2 snfn, boolean isLocal) {
        snfn.loadNote(isLocal);
    }

    public static void callShowDeleteDialog(ShowNoteFragmentNew2 snfn) {
        snfn.showDeleteDialog();
    }

    public static NoteInfo setNoteInfo(ShowNoteFragmentNew2 snfn, NoteInfo value) {
        snfn.noteInfo = value;
        return value;
    }

    public static boolean getLoadingReplies(ShowNoteFragmentNew2 snfn) {
        return snfn.isLoadingReplies;
    }

    public static void callLoadReplies(ShowNoteFragmentNew2 snfn) {
        snfn.loadReplies();
    }

    public static void callDeleteNote(ShowNoteFragmentNew2 snfn) {
        snfn.deleteNote();
    }

    public static boolean setLoadingReplies(ShowNoteFragmentNew2 snfn, boolean value) {
        snfn.isLoadingReplies = value;
        return value;
    }

    // 移除列表中的回复及“更多回复”条目
    public final void removeReplyItems() {
        // The loop walks backwards so that removing index i does not shift the items still to be
        // checked. A forward loop would skip the item after each removal.
        if (parcelableList != null && !parcelableList.isEmpty()) {
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable data = parcelableList.get(i);
                if (data instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (data instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }
            }
        }
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void removeVoicePlayView() {
        if (voicePlayView != null) {
            // The popup's last x and y are saved before the view is removed. With no layout
            // params, both are reset to -1.
            if (popupLayoutParams != null) {
                lastAudioIndex = popupLayoutParams.x;
                pendingFlag = popupLayoutParams.y;
            } else {
                lastAudioIndex = -1;
                pendingFlag = -1;
            }
            try {
                // A failed removal is ignored on purpose, and the finally block clears
                // voicePlayView either way. A second call is then a no-op rather than a second
                // removal of the same view.
                windowManager.removeViewImmediate(voicePlayView);
            } catch (Exception e) {
            } finally {
                voicePlayView = null;
            }
        }
    }


    public final void updateLikeCount(int count) {
        // Zero and negative counts hide the label instead of showing "0".
        if (count > 0) {
            likeCountView.setText(CountFormatter.formatPlain(count));
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setVisibility(View.GONE);
        }
    }

    public void handleItemClick(int position) {
        // While isSaving is set, a click opens the reply editor for that position with empty text.
        // Otherwise the click only closes any open editor.
        if (isSaving) {
            openReplyEditor(position, "");
        } else {
            dismissReplyEditor();
        }

    }

    public boolean isPlaying() {
        return isPlaying;
    }


    public final void trackOpenOwnNote() {
        // The isAudioRunning field serves as a once-only guard here, so the event is reported at
        // most once per fragment instance.
        if (isAudioRunning) {
            return;
        }
        isAudioRunning = true;
        MobclickAgent.onEvent(getContext(), "openOwnNote");
    }

    public void refreshReplyViews() {
        if (detailAdapter != null && noteInfo != null) {
            // Sorting and rebuilding the list comes first, so the replies checks below see the
            // current data.
            resetReplyList();
            // When lastValue is 1 the footer state is worked out here. Any other value resets the
            // footer to its default.
            if (lastValue == 1) {
                if (replies.size() == 0) {
                    bottomBar2.setTipText("");
                    bottomBar2.setTipVisible(false);
                    detailAdapter.setFooterVisible(false);
                } else {
                    bottomBar2.setTipText(getString(com.elnoren.mobile.R.string.topiclist_code_thatall));
                    boolean hasMoreData = bottomBar2.isTipVisible();
                    detailAdapter.setFooterVisible(hasMoreData);
                    // The check is delayed 200 ms so the list has laid out its new items. If the
                    // list cannot scroll either way, everything fits on screen and the end-of-list
                    // footer is shown; if it can scroll, the footer is hidden.
                    handler64.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!recyclerView.canScrollVertically(1)
                                    && !recyclerView.canScrollVertically(-1)) {
                                detailAdapter.setFooterVisible(true);
                            } else {
                                detailAdapter.setFooterVisible(false);
                            }
                        }
                    }, 200);
                }
            } else {
                detailAdapter.resetFooter();
            }
            initFlowerEffect();
            // Jumping to a target reply happens only on a target-reply page, with a nonzero reply
            // id and at least one reply loaded. The allRepliesExpanded flag limits it to the first
            // refresh.
            if (commentPage == CommonConstants.PAGE_TARGET_REPLY && targetReplyId != 0 && replies.size() > 0) {
                // 首次进入时滚动到指定的评论
                if (!allRepliesExpanded) {
                    allRepliesExpanded = true;
                    final int position = findReplyIndex(parcelableList);
                    if (position < 0) {
                        CxToast.makeText(activity15, "没有找到该评论").show();
                    } else if (recyclerView.getAdapter() != null && position < detailAdapter.getItemCount()) {
                        handler64.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The +1 offset takes the header row into account, since list
                                // index 0 is the note content. The 500 ms delay lets the adapter
                                // apply notifyDataSetChanged before the scroll.
                                recyclerView.scrollToPosition(position + 1);
                            }
                        }, 500);
                    }
                }
            }
            if (!replies.isEmpty()) {
                // A single reply hides the sort control, because ordering one item changes
                // nothing.
                if (replies.size() == 1) {
                    detailAdapter.setShow(false);
                } else {
                    detailAdapter.setShow(true);
                }
                detailAdapter.setReplyOrder(replyOrder.getOrders());
            } else {
                detailAdapter.setShow(false);
                // With no replies and no praise users, the reply body section is hidden
                // altogether.
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
            }
            detailAdapter.notifyDataSetChanged();
        }
    }


    public final void evaluateInWebView(String message, ValueCallback<String> valueCallback) {
        // Local and draft notes go straight back to the callback. Any other note source first
        // passes an authority check through AttDomHelper, which is created lazily on first use and
        // bound to the web view.
        if (replyCount != CommonConstants.NOTE_FROM_LOCAL
                && replyCount != CommonConstants.NOTE_FROM_DRAFT) {
            if (attDomHelper == null) {
                attDomHelper = new AttDomHelper(getContext(), webView);
            }
            attDomHelper.checkAuthorityThen(message, valueCallback);
        } else {
            // valueCallback may be null, in which case the message is simply dropped.
            if (valueCallback != null) {
                valueCallback.onReceiveValue(message);
            }
        }

    }

    public boolean hasCreatorUid() {
        return !StringUtils3.isEmpty(creatorUid);
    }

    // 预加载笔记命中统计，只上报一次
    public final void trackPreloadNote(String noteId, boolean hit) {
        // The isScreenCasting field serves as a once-only guard here, so the preload hit or miss
        // is reported once per fragment instance.
        if (isScreenCasting) {
            return;
        }
        isScreenCasting = true;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        Map maps = new HashMap();
        maps.put("puid", puid);
        maps.put("noteId", noteId);
        // The combined key lets one user's hits on one note be counted together. For example, puid
        // "12" and note "ab" give "12_ab".
        maps.put("puid_noteId", puid + "_" + noteId);
        if (hit) {
            MobclickAgent.onEventObject(getContext(), "preloadNoteHit", maps);
        } else {
            MobclickAgent.onEventObject(getContext(), "preloadNoteMiss", maps);
        }
    }

    public final void reserved() {
    }

    @Override
    public void previewImages(List<String> urls, int position) {
        openImageViewerForUrls(position, urls);
    }


    /**
     * 由本地笔记构建展示用的笔记信息，作者为当前账号
     */
    public final NoteInfo buildNoteInfo(Note note) {
        NoteInfo noteInfo2 = NoteInfo.convertFromNote(note);
        noteInfo2.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo2.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo2.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        // A notebook that cannot be found locally is shown as the root folder, with opened state
        // 0.
        NoteBook noteBook = noteDao2.getNoteBook(note.getNotebookCid());
        if (noteBook == null) {
            noteInfo2.setOpenedState(0);
            noteInfo2.setNotebookName(getString(com.elnoren.mobile.R.string.comment_root_folder));
        } else {
            noteInfo2.setOpenedState(noteBook.getOpenedState());
            noteInfo2.setNotebookName(noteBook.getName());
        }
        noteInfo2.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo2.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // A local note gets fixed permissions: note delete is 0, reply add, delete and top are 1,
        // and reply update is 0.
        UserAuth userAuth = new UserAuth();
        OperationAuth operationAuth = new OperationAuth();
        operationAuth.setDelete(0);
        userAuth.setOperationAuth(operationAuth);
        ReplyAuth replyAuth = new ReplyAuth();
        replyAuth.setDelete(1);
        replyAuth.setAdd(1);
        replyAuth.setTopSet(1);
        replyAuth.setUpdate(0);
        userAuth.setReplyAuth(replyAuth);
        noteInfo2.setUserAuth(userAuth);
        // The read count is at least 1, since the current user is reading the note. A version of 0
        // is raised to 1 in the same way.
        if (lastPosition == 0) {
            lastPosition = 1;
        }
        if (noteInfo2.getVersion() == 0) {
            noteInfo2.setVersion(1);
        }
        noteInfo2.setReadPersonCount(lastPosition);
        return noteInfo2;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public final void trackPrepareWebView() {
        if (isHeaderShown) {
            return;
        }
        isHeaderShown = true;
        String qId = AccountManager.getInstance().getAccount().getPuid();
        Map<String, Object> maps = new HashMap<>();
        maps.put("puid", qId);
        // Hit or miss depends on whether the header's web view was already preloaded when this
        // ran. The isHeaderShown field keeps the event to once per instance.
        if (headerView.getPreloadWebView().isPreloaded()) {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewHit", maps);
        } else {
            MobclickAgent.onEventObject(getContext(), "prepareWebViewMiss", maps);
        }
    }

    public final void updateNotebookTitle(String noteBookId, String creatorUid, String creatorPuid) {
        // The title is updated only when the note belongs to the current account, matched by uid
        // or by puid. The fragment's own noteBookCid must also be set.
        if (!TextUtils.equals(creatorUid, AccountManager.getInstance().getAccount().getUid())
                && !TextUtils.equals(creatorPuid, AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }
        if (StringUtils3.isEmpty(this.noteBookCid)) {
            return;
        }
        NoteBookDao dao = NoteBookDao.getInstance(activity15);
        NoteBook book = dao.getNoteBook(noteBookId);
        if (book != null) {
            titleTextView.setText(book.getName());
        }
    }

    @Override
    public boolean hasNoteInfo() {
        return noteInfo != null;
    }

    /**
     * 用接口返回的笔记信息更新当前笔记的统计等数据
     */
    public final void updateNoteInfo(NoteInfo noteInfo2) {
        // Only the counters, praise data, text and time fields, and share URL are copied across.
        // Content, author and permissions in the current noteInfo stay as they are. This requires
        // noteInfo to be non-null.
        lastPosition = noteInfo2.getReadPersonCount();
        noteInfo.setReadPersonCount(noteInfo2.getReadPersonCount());
        noteInfo.setReadCount(noteInfo2.getReadCount());
        noteInfo.setPraise_count(noteInfo2.getPraise_count());
        noteInfo.setIsPraise(noteInfo2.getIsPraise());
        noteInfo.setUpdateText(noteInfo2.getUpdateText());
        noteInfo.setUpdateTimeStr(noteInfo2.getUpdateTimeStr());
        noteInfo.setPraise_users(noteInfo2.getPraise_users());
        noteInfo.setCategory(noteInfo2.getCategory());
        noteInfo.setUpdateTime(noteInfo2.getUpdateTime());
        noteInfo.setCreateTime(noteInfo2.getCreateTime());
        noteInfo.setShareUrl(noteInfo2.getShareUrl());
    }

    public boolean isCommentOffsetValid() {
        // Only offsets 1, 2 and 3 count as valid; 0 and any other value do not.
        return commentOffset == 1 || commentOffset == 2 || commentOffset == 3;
    }

    public final void openReportPage(String type, long sourceId, String cid) {
        Intent intent1 = new Intent(activity15, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        // The report page reads every field from a nested bundle under "args", not from top-level
        // extras.
        bundle.putString("uid",
                AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid",
                AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type",
                type);
        bundle.putLong("sourceId",
                sourceId);
        bundle.putString("sourceIdstr",
                cid);
        intent1.putExtra("args", bundle);
        startActivity(intent1);
    }

    public final void resetReplyList() {
        // Replies are sorted before the list is rebuilt, so flattenReplies adds them back in the
        // current order after the old reply and "more" rows are removed.
        sortReplies();
        if (parcelableList != null && !parcelableList.isEmpty()) {
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable data = parcelableList.get(i);
                if (data instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (data instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                }

            }
        }
        flattenReplies();
    }

    @Override
    public void hideKeyboard() {

    }

    public final void deleteNote() {
        // With no noteInfo there is no cid to delete, so the call does nothing.
        if (noteInfo == null) {
            return;
        }
        NoteRemoteApi.deleteNotes(activity15, noteInfo.getCid(),
                false, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> network) {
                        // The loading state is ignored on purpose: no progress is shown while the
                        // delete runs.
                        if (network.isLoading()) {
                        } else if (network.isSuccess()) {
                            TData<String> resultData = network.data;
                            // A result of 1 means success. The deleted note's cid is returned to
                            // the caller with RESULT_OK and the screen closes. Any other result
                            // shows the server message, or a generic retry message when that
                            // message is empty.
                            if (resultData.getResult() == 1) {
                                Intent data = new Intent();
                                data.putExtra("noteCid", noteInfo.getCid());
                                activity15.setResult(Activity.RESULT_OK, data);
                                activity15.finish();
                            } else {
                                String errorMsg = resultData.getErrorMsg();
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = "删除失败,请稍后重试";
                                }
                                CxToast.makeText(activity15, errorMsg).show();
                            }
                        } else if (network.isError()) {
                            CxToast.makeText(activity15, "删除失败,请稍后重试").show();
                        }
                    }
                });
    }

    public boolean isPreview() {
        return isPreview;
    }
}

package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import attachment2.UploadCallback;
import app.error.ErrorMessages;
import java.util.ArrayList;
import java.util.List;
import app.net2.Resource2;
import app.util4.CommonUtils2;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {
    public TopicReply parentReply;
    public NewNoteDetailWebView webView;
    public CooperateNoteReply cooperateReply;
    public NoteDetailHelper detailHelper;
    public boolean noteChanged;
    public PopupWindow popupWindow;
    public int replyMode;
    public String draftText;
    public boolean loadingMore;
    public boolean isEditing;
    public ShareMenu shareMenu;
    public NoteReplyOrder replyOrder;
    public boolean editable;
    public TopicReply editingReply;
    public long targetReplyId;
    public AppCompatTextView countView;
    public SqliteNoteDao noteDao;
    public LessonPlan lessonPlan;
    public boolean isPartComment;
    public TextView hintTextView;
    public Button praiseButton;
    public Button replyButton;
    public Button secondaryButton;
    public int scrollPosition;
    public String classId;
    public String docId;
    public ScreenCastController screenCastController;
    public Activity activity;
    public EditorPresenter htmlEditor;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public String noteId;
    public Handler handler;
    public String noteSource;
    public RecommendData4Note recommendData;
    public List<Parcelable> parcelableList;
    public int noteRole;
    public List<TopicReply> topicReplies;
    public int replyCount;
    public View contentView;
    public SwipeRecyclerView commentRecyclerView;
    public TextView cooperateReplyView;
    public NoteDetailAdapter detailAdapter;
    public List<Parcelable> pendingItems = new ArrayList<>();
    public boolean hasLoaded = false;
    public boolean isPendingRefresh = false;
    public Intent replyIntent = new Intent();
    public long lastClickTime = 0L;
    public int pageIndex = 0;
    public boolean allowComment = true;
    public String courseTitle = "";
    public String lastSid = "";
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.accessSyncAudioState(ShowNoteFragmentNew.this);
        }
    };
    public boolean autoPlay = true;
    public int screenCastState = -1;
    public boolean sourceOpened = false;

    public static void accessConvertNoteData(ShowNoteFragmentNew fragment, boolean isLocal, boolean isUpdateContent,
                                             boolean isPreload, String data) {
        fragment.convertNoteData(isLocal, isUpdateContent, isPreload, data);
    }

    public static boolean accessContainsSid(ShowNoteFragmentNew fragment, String sid) {
        return fragment.containsSid(sid);
    }

    public static boolean accessGetLoadingMore(ShowNoteFragmentNew fragment) {
        return fragment.loadingMore;
    }

    public static PopupWindow accessSetPopupWindow(ShowNoteFragmentNew fragment, PopupWindow window) {
        fragment.popupWindow = window;
        return window;
    }

    public static View accessGetContentView(ShowNoteFragmentNew fragment) {
        return fragment.contentView;
    }

    public static int accessGetReplyTotal(ShowNoteFragmentNew fragment) {
        return fragment.getReplyTotal();
    }

    public static long accessGetTargetReplyId(ShowNoteFragmentNew fragment) {
        return fragment.targetReplyId;
    }

    public static long accessSetLastClickTime(ShowNoteFragmentNew fragment, long time) {
        fragment.lastClickTime = time;
        return time;
    }

    public static SqliteNoteDao accessGetNoteDao(ShowNoteFragmentNew fragment) {
        return fragment.noteDao;
    }

    public static long accessSetTargetReplyId(ShowNoteFragmentNew fragment, long replyId) {
        fragment.targetReplyId = replyId;
        return replyId;
    }

    public static int accessGetPageIndex(ShowNoteFragmentNew fragment) {
        return fragment.pageIndex;
    }

    public static Handler accessGetHandler(ShowNoteFragmentNew fragment) {
        return fragment.handler;
    }

    public static boolean accessSetLoadingMore(ShowNoteFragmentNew fragment, boolean value) {
        fragment.loadingMore = value;
        return value;
    }

    public static int accessSetPageIndex(ShowNoteFragmentNew fragment, int index) {
        fragment.pageIndex = index;
        return index;
    }

    public static String accessGetLastSid(ShowNoteFragmentNew fragment) {
        return fragment.lastSid;
    }

    public static String accessGetClassId(ShowNoteFragmentNew fragment) {
        return fragment.classId;
    }

    public static EditorPresenter accessGetHtmlEditor(ShowNoteFragmentNew fragment) {
        return fragment.htmlEditor;
    }

    public static String accessSetLastSid(ShowNoteFragmentNew fragment, String sid) {
        fragment.lastSid = sid;
        return sid;
    }

    public static Intent accessGetReplyIntent(ShowNoteFragmentNew fragment) {
        return fragment.replyIntent;
    }

    public static NewNoteDetailWebView accessGetWebView(ShowNoteFragmentNew fragment) {
        return fragment.webView;
    }

    public static void accessClosePage(ShowNoteFragmentNew fragment, Activity activity) {
        fragment.closePage(activity);
    }

    public static void accessLoadReplies(ShowNoteFragmentNew fragment) {
        fragment.loadReplies();
    }

    public static void accessShowCooperateReplyMenu(ShowNoteFragmentNew fragment, CooperateNoteReply reply,
                                                    int position) {
        fragment.showCooperateReplyMenu(reply, position);
    }

    public static void accessRefreshAll(ShowNoteFragmentNew fragment) {
        fragment.refreshAll();
    }

    public static NoteReplyOrder accessGetReplyOrder(ShowNoteFragmentNew fragment) {
        return fragment.replyOrder;
    }

    public static void accessReplyToCooperate(ShowNoteFragmentNew fragment, CooperateNoteReply reply) {
        fragment.replyToCooperate(reply);
    }

    public static void accessCopyText(ShowNoteFragmentNew fragment, String text) {
        fragment.copyText(text);
    }

    public static ScreenCastController accessGetScreenCastController(ShowNoteFragmentNew fragment) {
        return fragment.screenCastController;
    }

    public static Button accessGetPraiseButton(ShowNoteFragmentNew fragment) {
        return fragment.praiseButton;
    }

    public static void accessEditCooperateReply(ShowNoteFragmentNew fragment, CooperateNoteReply reply,
                                                CooperateNoteReply parentReply) {
        fragment.editCooperateReply(reply, parentReply);
    }

    public static String accessGetDraftText(ShowNoteFragmentNew fragment) {
        return fragment.draftText;
    }

    public static void accessRefreshNote(ShowNoteFragmentNew fragment) {
        fragment.refreshNote();
    }

    public static void accessUpdatePraiseState(ShowNoteFragmentNew fragment) {
        fragment.updatePraiseState();
    }

    public static Activity accessGetActivity(ShowNoteFragmentNew fragment) {
        return fragment.activity;
    }

    public static RecommendData4Note accessSetRecommendData(ShowNoteFragmentNew fragment, RecommendData4Note data) {
        fragment.recommendData = data;
        return data;
    }

    public static TextView accessGetCooperateReplyView(ShowNoteFragmentNew fragment) {
        return fragment.cooperateReplyView;
    }

    public static Button accessGetReplyButton(ShowNoteFragmentNew fragment) {
        return fragment.replyButton;
    }

    public static void accessDeleteCooperateReply(ShowNoteFragmentNew fragment, CooperateNoteReply reply,
                                                  CooperateNoteReply parentReply, int position) {
        fragment.deleteCooperateReply(reply, parentReply, position);
    }

    public static String accessSetDraftText(ShowNoteFragmentNew fragment, String text) {
        fragment.draftText = text;
        return text;
    }

    public static void accessScrollToSid(ShowNoteFragmentNew fragment, String sid) {
        fragment.scrollToSid(sid);
    }

    public static TextView accessGetHintTextView(ShowNoteFragmentNew fragment) {
        return fragment.hintTextView;
    }

    public static void accessOpenReportPage(ShowNoteFragmentNew fragment, String type, long sourceId, String cid) {
        fragment.openReportPage(type, sourceId, cid);
    }

    public static void accessInitComments(ShowNoteFragmentNew fragment) {
        fragment.initComments();
    }

    public static SwipeRecyclerView accessGetCommentRecyclerView(ShowNoteFragmentNew fragment) {
        return fragment.commentRecyclerView;
    }

    public static void accessShowSimpleReplyEditor(ShowNoteFragmentNew fragment, int position, boolean isPartComment) {
        fragment.showSimpleReplyEditor(position, isPartComment);
    }

    public static void accessShowCooperateReply(ShowNoteFragmentNew fragment, TopicReply reply,
                                                CooperateNoteReply cooperateNoteReply) {
        fragment.showCooperateReply(reply, cooperateNoteReply);
    }

    public static NoteDetailAdapter accessGetDetailAdapter(ShowNoteFragmentNew fragment) {
        return fragment.detailAdapter;
    }

    public static boolean accessGetNoteChanged(ShowNoteFragmentNew fragment) {
        return fragment.noteChanged;
    }

    public static ShareMenu accessGetShareMenu(ShowNoteFragmentNew fragment) {
        return fragment.shareMenu;
    }

    public static CooperateNoteReply accessFindCooperateReply(ShowNoteFragmentNew fragment, long parentId) {
        return fragment.findCooperateReply(parentId);
    }

    public static boolean accessGetPendingRefresh(ShowNoteFragmentNew fragment) {
        return fragment.isPendingRefresh;
    }

    public static boolean accessSetNoteChanged(ShowNoteFragmentNew fragment, boolean value) {
        fragment.noteChanged = value;
        return value;
    }

    public static void accessStartCommentInput(ShowNoteFragmentNew fragment, int inputType, int position,
                                               boolean isPartComment) {
        fragment.startCommentInput(inputType, position, isPartComment);
    }

    public static String accessGetCurrentNoteId(ShowNoteFragmentNew fragment) {
        return fragment.getCurrentNoteId();
    }

    public static boolean accessSetPendingRefresh(ShowNoteFragmentNew fragment, boolean value) {
        fragment.isPendingRefresh = value;
        return value;
    }

    public static NoteDetailHelper accessGetDetailHelper(ShowNoteFragmentNew fragment) {
        return fragment.detailHelper;
    }

    public static AppCompatTextView accessGetCountView(ShowNoteFragmentNew fragment) {
        return fragment.countView;
    }

    public static void accessClearReply(ShowNoteFragmentNew fragment) {
        fragment.clearReply();
    }

    public static boolean accessSetAllowComment(ShowNoteFragmentNew fragment, boolean value) {
        fragment.allowComment = value;
        return value;
    }

    public static String accessGetDocId(ShowNoteFragmentNew fragment) {
        return fragment.docId;
    }

    public static Button accessGetSecondaryButton(ShowNoteFragmentNew fragment) {
        return fragment.secondaryButton;
    }

    public static LessonPlan accessGetLessonPlan(ShowNoteFragmentNew fragment) {
        return fragment.lessonPlan;
    }

    public static String accessSetCourseTitle(ShowNoteFragmentNew fragment, String title) {
        fragment.courseTitle = title;
        return title;
    }

    public static void accessShowReplyEditor(ShowNoteFragmentNew fragment, int inputType, int position,
                                             boolean isPartComment, String sid, String posInfo,
                                             String notePartContent) {
        fragment.showReplyEditor(inputType, position, isPartComment, sid, posInfo, notePartContent);
    }

    public static int accessGetScreenCastState(ShowNoteFragmentNew fragment) {
        return fragment.screenCastState;
    }

    public static String accessGetNoteId(ShowNoteFragmentNew fragment) {
        return fragment.noteId;
    }

    public static int accessGetReplyCount(ShowNoteFragmentNew fragment) {
        return fragment.replyCount;
    }

    public static void accessUpdateNoteItem(ShowNoteFragmentNew fragment, int pos, NoteInfo info) {
        fragment.updateNoteItem(pos, info);
    }

    public static int accessSetScreenCastState(ShowNoteFragmentNew fragment, int state) {
        fragment.screenCastState = state;
        return state;
    }

    public static int accessGetScrollPosition(ShowNoteFragmentNew fragment) {
        return fragment.scrollPosition;
    }

    public static int accessSetReplyCount(ShowNoteFragmentNew fragment, int count) {
        fragment.replyCount = count;
        return count;
    }

    public static LoaderManager accessGetLoaderManager(ShowNoteFragmentNew fragment) {
        return fragment.loaderManager;
    }

    public static boolean accessGetSourceOpened(ShowNoteFragmentNew fragment) {
        return fragment.sourceOpened;
    }

    public static int accessSetScrollPosition(ShowNoteFragmentNew fragment, int position) {
        fragment.scrollPosition = position;
        return position;
    }

    public static int accessGetReplyMode(ShowNoteFragmentNew fragment) {
        return fragment.replyMode;
    }

    public static void accessLoadLessonPlan(ShowNoteFragmentNew fragment) {
        fragment.loadLessonPlan();
    }

    public static boolean accessSetSourceOpened(ShowNoteFragmentNew fragment, boolean value) {
        fragment.sourceOpened = value;
        return value;
    }

    public static void accessSyncAudioState(ShowNoteFragmentNew fragment) {
        fragment.syncAudioState();
    }

    public static int accessSetReplyMode(ShowNoteFragmentNew fragment, int mode) {
        fragment.replyMode = mode;
        return mode;
    }

    public static void accessStopPlayer(ShowNoteFragmentNew fragment) {
        fragment.stopPlayer();
    }

    public static void accessShowMoreMenu(ShowNoteFragmentNew fragment) {
        fragment.showMoreMenu();
    }

    public static void accessShowShareMenu(ShowNoteFragmentNew fragment) {
        fragment.showShareMenu();
    }

    public static boolean accessGetIsPartComment(ShowNoteFragmentNew fragment) {
        return fragment.isPartComment;
    }

    public static void accessRefreshCount(ShowNoteFragmentNew fragment) {
        fragment.refreshCount();
    }

    public static void accessOpenSource(ShowNoteFragmentNew fragment) {
        fragment.openSource();
    }

    public static void accessUpdateBottomBar(ShowNoteFragmentNew fragment) {
        fragment.updateBottomBar();
    }

    public static boolean accessSetIsPartComment(ShowNoteFragmentNew fragment, boolean value) {
        fragment.isPartComment = value;
        return value;
    }

    public final void editReply(TopicReply reply, TopicReply parentReply, int position) {
        setEditing(true);
        editingReply = reply;
        this.parentReply = parentReply;
        List<TopicImage> imgData = reply.getImg_data();
        if (imgData != null && imgData.size() > 0) {
            startCommentInput(1, position, false);
        } else {
            startCommentInput(0, position, false);
        }
    }

    public boolean canManage() {
        int role = noteRole;
        return role == 1 || role == 2 || role == 3;
    }

    public final void openSource() {
        if (CommonUtils2.isNotBlank(noteSource)) {
            sourceOpened = true;
            loadSourceNote();
        } else {
            openNote(false);
        }
    }

    /**
     * Flattens the replies and their second-level replies into the display list; threads with more than
     * five second-level replies are cut to five and followed by a "more" item unless already expanded.
     */
    public final void appendReplies() {
        List<TopicReply> replies = topicReplies;
        if (replies != null && !replies.isEmpty()) {
            List list = new ArrayList<>();
            for (TopicReply reply : topicReplies) {
                list.clear();
                list.add(reply);
                List<TopicReply> secondData = reply.getSecond_data();
                if (secondData != null && !secondData.isEmpty()) {
                    if (!reply.isExpend() && secondData.size() > 5) {
                        // the target reply would be hidden behind "more": show the whole thread
                        if (replyMode == CommonConstants.REPLY_MODE_LOCATE && targetReplyId != 0L && !hasLoaded
                                && !isPartComment && indexOfTargetReply(secondData) >= 5) {
                            reply.setExpend(true);
                            list.addAll(secondData);
                            parcelableList.addAll(list);
                            continue;
                        }
                        list.addAll(secondData.subList(0, 5));
                        parcelableList.addAll(list);
                        NoteReplyMoreBean bean = new NoteReplyMoreBean();
                        bean.setTopicReply(reply);
                        parcelableList.add(bean);
                        continue;
                    }
                    list.addAll(secondData);
                    parcelableList.addAll(list);
                    continue;
                }
                parcelableList.addAll(list);
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Scrolls the comment list to the part comment with the given sid, or else to the target reply.
     */
    public final void scrollToSid(String scrollSid) {
        if (!StringUtils3.isEmpty(scrollSid)) {
            int position = indexOfSid(scrollSid);
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ShowNoteFragmentNew.accessGetCommentRecyclerView(ShowNoteFragmentNew.this)
                            .scrollToPosition(position);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100L);
        } else if (replyMode == CommonConstants.REPLY_MODE_LOCATE) {
            long replyId = targetReplyId;
            if (replyId != 0L && isPartComment) {
                int position = indexOfReply(replyId);
                if (position < 0) {
                    CxToast.makeText(activity, com.elnoren.mobile.R.string.note_partcomment_content_delete_tip)
                            .show();
                    return;
                }
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShowNoteFragmentNew.accessGetCommentRecyclerView(ShowNoteFragmentNew.this)
                                .scrollToPosition(position);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100L);
            }
        }
    }

    public final void loadCloudFile() {
        NoteApiCalls.getCloudFile(activity, getCurrentNoteId(), "", "", new Observer<Resource2<TData<DalneTiaFile1>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<DalneTiaFile1>> apiResponse) {
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this))) {
                    return;
                }
                if (apiResponse.isLoading()) {
                    ShowNoteFragmentNew.accessLoadingView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    ShowNoteFragmentNew.accessLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    TData<DalneTiaFile1> result = apiResponse.data;
                    if (result != null) {
                        if (result.getResult() == 1) {
                            DalneTiaFile1 data = result.getData();
                            if (data != null) {
                                // the current user's own file is shown without an owner
                                if (StringUtils3.isEqual(data.getPuid(),
                                        AccountManager.getInstance().getAccount().getPuid())) {
                                    data.setPuid("");
                                }
                                ShowNoteFragmentNew.accessShowCloudFile(ShowNoteFragmentNew.this, data);
                            } else {
                                CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                        "").show();
                            }
                        } else {
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                    result.getErrorMsg()).show();
                        }
                    } else {
                        CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                "").show();
                    }
                } else if (apiResponse.isError()) {
                    ShowNoteFragmentNew.accessLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                            "").show();
                }
            }
        });
    }

    public final void toggleChoice(TopicReply topicReply) {
        NoteApiCalls.setReplyChoice(this, topicReply.getChoice() == 1 ? 0 : 1,
                AccountManager.getInstance().getAccount().getPuid(),
                topicReply.getUuid(), getCurrentNoteId(), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                if (tDataApiResponse.isSuccess()) {
                    TData<String> result = tDataApiResponse.data;
                    if (result != null && result.getResult() == 1) {
                        ShowNoteFragmentNew.accessRefreshReplies(ShowNoteFragmentNew.this);
                        if (!StringUtils3.isEmpty(result.getMsg())) {
                            CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                    result.getMsg()).show();
                        }
                    } else if (result != null && result.getResult() == 0
                            && !StringUtils3.isEmpty(result.getErrorMsg())) {
                        CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                                result.getErrorMsg()).show();
                    }
                } else if (tDataApiResponse.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew.accessGetActivity(ShowNoteFragmentNew.this),
                            ErrorMessages.getMessage(tDataApiResponse.throwable)).show();
                }
            }
        });
    }

    @Override
    public void onImageClick(List<String> imageUrl, int position) {
        showImages(position, imageUrl);
    }

    public final int findTargetReply(List<Parcelable> replyList) {
        for (int i = 0; i < replyList.size(); i++) {
            Parcelable parcelable = replyList.get(i);
            if (parcelable instanceof TopicReply) {
                TopicReply reply = (TopicReply) parcelable;
                if (reply.getId() == targetReplyId) {
                    highlightReply(reply, i);
                    return i;
                }
            }
        }
        return -1;
    }

    public final void setEditing(boolean isEdit) {
        isEditing = isEdit;
    }

    @Override
    public boolean hasNote() {
        return noteInfo != null;
    }

    public final int indexOfTargetReply(List<TopicReply> replyList) {
        for (int i = 0; i < replyList.size(); i++) {
            if (replyList.get(i).getId() == targetReplyId) {
                return i;
            }
        }
        return -1;
    }
}

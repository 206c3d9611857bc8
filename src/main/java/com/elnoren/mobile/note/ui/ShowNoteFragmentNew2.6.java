package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import attachment2.UploadCallback;
import config.AppConfig;
import app.event2.NoteFetchResult;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import task.BackgroundWork;
import task.TaskCallback;
import task.TaskExecutor;
import app.util4.CommonUtils2;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2
        implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback,
                   LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2,
                   NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
                   NoteDetailWebView.OperationCallback {

    public static final int CODE_REPLY_REQUEST = 0xFF03;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int REQUEST_CODE_IMAGE = 65296;
    public static final int ACTION_DELETE = 14;

    public int from;
    public int currentPage;
    public NoteReplyOrder replyOrder;
    public ActionView actionView;
    public AppCompatTextView titleTextView;
    public long targetReplyId;
    public TopicReply editingReply;
    public LessonPlan lessonPlan;
    public boolean edit;
    public RelativeLayout bottomLayout;
    public View bottomView;
    public NoteBookDao noteDao;
    public View footerView;
    public View bottomDivider;
    public NoteReplyEditorFragment replyEditorFragment;
    public FlowerLoader flowerManager;
    public TextView replyHintView;
    public Button praiseButton;
    public ImageView avatarView;
    public FrameLayout replyContainer;
    public String noteId;
    public String noteTitle;
    public View contentHeaderView;
    public EditorJsBridge htmlEditor;
    public View emptyView;
    public LiveStatusCache editorManager;
    public RecommendData4Note recommendData;
    public boolean shouldRefresh;
    public WebViewHeightController noteManager;
    public Activity activity;
    public String classId;
    public LoaderManager loaderManager;
    public Bundle arguments;
    public int commentPage;
    public NoteInfo noteInfo;
    public int lastPlayPosition;
    public int replyOffset;
    public String lastClassId;
    public String analysisExt;
    public String noteKey;
    public String creatorUid;
    public Handler handler;
    public TeachPlanData teachPlanData;
    public List<Parcelable> parcelableList;
    public String ccParams;
    public List<TopicReply> replies;
    public PowerfulRecyclerView recyclerView;
    public String messageId;
    public View loadingView;
    public NoteDetailAdapter detailAdapter;
    public int currentReplyIndex;
    public View contentView;
    public NoteDetailHeaderView headerView;
    public TextView authorView;
    public View bottomView2;
    public NoteDetailHelper bottomBar2;
    public int replyCount;
    public TopicReply selectedReply;
    public String focusPosition;
    public boolean forceReload = false;
    public boolean showSign = true;
    public boolean editable = false;
    public boolean headerAttached = false;
    public boolean isAutoPlay = true;
    public boolean hasLoaded = false;
    public int lastAudioIndex = -1;
    public boolean forceDelete = false;

    public final void setNoteBody2(final NoteInfo noteInfo, final boolean isLocal, final boolean isPreload) {

        logMessage("----------setNoteBody()---------isLocal===" + isLocal + "-----isPreload====" + isPreload);

        if (isPreload) {
            TimeLogger.log("openNote", "开始处理笔记正文");
        }
        // For FROM_REPLACE_NOTE the incoming note always replaces the held one, even when it is
        // null, and no version check is made.
        if (from == CommonConstants.FROM_REPLACE_NOTE) {
            this.noteInfo = noteInfo;
        } else {
            if (noteInfo != null) {
                // Replace the held note only when a reload is forced, nothing is held yet, or the
                // version differs. With the same version, the existing note is kept, only some
                // data is copied in, and the background HTML pass is skipped.
                if (forceReload || this.noteInfo == null || noteInfo.getVersion() != this.noteInfo.getVersion()) {
                    this.noteInfo = noteInfo;
                } else {
                    logMessage("----------setNoteBody()---------copySomeData===");
                    copyNoteData(noteInfo);
                    this.editable = isLocal;
                    this.hasLoaded = isPreload;
                    if (!isLocal) {
                        updateToolbar(forceDelete);
                    }
                    // The same-version path sets the same flags as onComplete, but runs
                    // synchronously.
                    convertNoteData(isLocal, false, isPreload);
                    if (isPreload) {
                        reloadNote(noteInfo.getVersion());
                    }
                    return;
                }
            }
        }

        TaskExecutor.getInstance().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // The task reads the field, not the parameter, so it sees whichever note the
                // branches above kept. A null field ends the work early, but onComplete still
                // runs.
                if (ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this) == null) {
                    return null;
                }
                // Teaching-plan and lesson-plan notes keep their editor content as it is. Their
                // HTML is not processed here.
                if (ShowNoteFragmentNew2.accessTeachPlanData(ShowNoteFragmentNew2.this) != null
                        || ShowNoteFragmentNew2.accessLessonPlan(ShowNoteFragmentNew2.this) != null) {
                    return null;
                }
                // A note is treated as the user's own when either the uid or the puid matches the
                // current account. Anyone else gets only the image-caching pass.
                if (!StringUtils3.isEqual(ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getCreaterId(),
                        AccountManager.getInstance().getAccount().getUid())
                        && !StringUtils3.isEqual(ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getCreaterPuid(),
                        AccountManager.getInstance().getAccount().getPuid())) {
                    //当前登录用户不是创建者
                    if (ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getEditorData() != null) {
                        String html = CommonHtmlEditorManager.getInstance(ShowNoteFragmentNew2.this.getContext())
                                .cacheHtmlImages(ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getEditorData(),
                                        ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getEditorData().getContent());
                        // An empty result leaves the existing content in place rather than
                        // blanking the note.
                        if (!StringUtils3.isEmpty(html)) {
                            ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setContent(html);
                        }
                    }
                } else {
                    if (ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getEditorData() != null) {
                        String html = CommonHtmlEditorManager.getInstance(ShowNoteFragmentNew2.this.getContext())
                                .processEditorContent(ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getEditorData());
                        if (!StringUtils3.isEmpty(html)) {
                            ShowNoteFragmentNew2.accessNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setContent(html);
                        }
                    }
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // This callback runs after asynchronous work, so it stops if the context was
                // destroyed in the meantime.
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.this.getContext()))
                    return;
                // Nothing is rendered until the web view exists. In that case editable and
                // hasLoaded are not updated either.
                if (ShowNoteFragmentNew2.accessWebView(ShowNoteFragmentNew2.this) != null) {
                    ShowNoteFragmentNew2.accessSetEditable(ShowNoteFragmentNew2.this, isLocal);
                    ShowNoteFragmentNew2.accessSetHasLoaded(ShowNoteFragmentNew2.this, isPreload);
                    if (!isLocal) {
                        ShowNoteFragmentNew2.this.updateToolbar(ShowNoteFragmentNew2.accessForceDelete(ShowNoteFragmentNew2.this));
                    }
                    ShowNoteFragmentNew2.this.logMessage("----------setNoteBody()---------onComplete===");
                    // The editable flag was just set to isLocal. The second argument is true here,
                    // while the same-version path passes false.
                    ShowNoteFragmentNew2.accessConvertNoteData(ShowNoteFragmentNew2.this,
                            ShowNoteFragmentNew2.accessEditable(ShowNoteFragmentNew2.this), true, isPreload);
                    if (isPreload) {
                        // Reload uses the version of the note passed in, not the one currently
                        // held.
                        ShowNoteFragmentNew2.accessReloadNote(ShowNoteFragmentNew2.this, noteInfo.getVersion());
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }


    @Override
    public void setTitle2(String infor) {
        // The raw string is kept as focusPosition whether or not it parses. Invalid or empty JSON
        // leaves status as "".
        focusPosition = infor;
        String status = "";
        if (!StringUtils3.isEmpty(infor)) {
            try {
                JSONObject jsonObject = new JSONObject(infor);
                status = jsonObject.optString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setStatusValue(-1, status);
    }


    /**
     * Returns the index of the first top-level reply whose id equals targetReplyId, or -1 if none
     * does. Nested replies are not searched.
     */
    public final int indexOfReply(List<TopicReply> replies) {
        for (int i = 0; i < replies.size(); i++) {
            if (replies.get(i).getId() == targetReplyId) return i;
        }
        return -1;
    }


    public final void initFlowerEffect() {
        // The loader is created only once. Later calls reuse it, along with the listener
        // registered at that time.
        if (flowerManager == null) {
            flowerManager = new FlowerLoader(activity, loaderManager);
            flowerManager.setLoadListener(new FlowerLoader.FlowerLoadListener() {
                @Override
                public void onNothingToLoad() {
                    // The adapter may not exist yet when the loader reports nothing to load.
                    if (ShowNoteFragmentNew2.accessDetailAdapter(ShowNoteFragmentNew2.this) != null) {
                        ShowNoteFragmentNew2.accessDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
                    }
                }
            });
        }
    }


    public final void setNoteData(boolean isLocal, boolean isPreload) {

        logMessage("----------setNoteData---------isLocal===" + isLocal + "----isPreload===" + isPreload + "---firstIn===" + isAutoPlay);

        if (ImageLoader2.isActivityDestroyed(activity))
            return;
        // Plan notes take a separate early-return path. It skips live statuses, replies, praise
        // state and the adapter setup below, and clears isAutoPlay so later calls do not load
        // replies.
        if (teachPlanData != null || lessonPlan != null) {
            isAutoPlay = false;
            clearAction();
            bottomView.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.GONE);
            updateToolbar(forceDelete);

            // The screen-cast bar is shown only for lesson plans viewed by a manager role.
            // Teaching-plan data alone never shows it.
            if (lessonPlan != null && htmlEditor.isManagerRole()) {
                bottomLayout.setVisibility(View.VISIBLE);
                updateScreenCastButton();
            }
            loadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
            loadingView.setVisibility(View.GONE);
            loadEmbeddedAttachments();
            return;
        }


        // This reads noteInfo without a null check, so a note must already be set when this point
        // is reached.
        editorManager.loadLiveStatuses(noteInfo.getAttachment());

        if (isLocal) {
            bottomView.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        } else {
            // Replies are fetched only while isAutoPlay is still true.
            if (isAutoPlay) {
                loadReplies();
            }


            bottomView.setVisibility(View.VISIBLE);
            if (AppConfig.showBottomDivider) {
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.GONE);
            }
        }


        updateToolbar(forceDelete);
        // A praise value of 0 means not praised. Any other value shows the praised icon.
        if (noteInfo.getIsPraise() == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.group_unpraise);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.group_praised);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        updatePraiseCount(noteInfo.getPraise_count());

        // The list is cleared before the items are rebuilt, so repeated calls do not accumulate
        // entries.
        parcelableList.clear();

        // headerAttached guards against adding the header view twice. This method does not set it.
        if (!headerAttached) {
            detailAdapter.addHeaderView(headerView);
        }
        playVideoAttachment();

        bottomBar2.setTitleText("");

        detailAdapter.bindRecyclerView(this, recyclerView);
        detailAdapter.setNoteInfo(noteInfo);
        detailAdapter.setUserAuth(noteInfo.getUserAuth());
        detailAdapter.setLocal(isLocal);
        detailAdapter.setReplyMeId(targetReplyId);
        detailAdapter.setShowSign(showSign);
        detailAdapter.setReplyOrder(replyOrder.getOrders());
        detailAdapter.setNoteBodyListener(new NoteBodyActionListener(null));
        detailAdapter.setContentItemListener(new DynamicNoteListener() {
            @Override
            public boolean onTextLongClick(NoteText noteText, int position) {
                return true;
            }

            @Override
            public boolean isPreviewMode() {
                return true;
            }

            @Override
            public void onRecommendNoteClick(RecommendNote recommendNote) {
                ShowNoteFragmentNew2.accessShowRecommendNote(ShowNoteFragmentNew2.this, recommendNote);
            }

            @Override
            public void onTextClick(NoteText noteText, int position) {
                // Adapter positions include the header, so subtracting 1 gives the content index.
                ShowNoteFragmentNew2.this.onContentItemClick(position - 1);
            }

            @Override
            public void onImageOpen(NoteImage noteImage, int position) {
                // Images are counted from the content index in steps of two. For example, adapter
                // position 5 gives image index 2.
                ShowNoteFragmentNew2.this.openNoteImageViewer((position - 1) / 2, noteImage);
            }

            @Override
            public boolean onImageLongClick(NoteImage noteImage, int position) {
                return true;
            }

            @Override
            public boolean isImageSelectable(NoteImage noteImage, int position) {
                return true;
            }

            @Override
            public void onImageClick(NoteImage noteImage, int position) {
                ShowNoteFragmentNew2.this.onContentItemClick(position);
            }
        });
        // The public or private title icon is set only when creatorUid is empty. Otherwise the
        // title icon is left unchanged.
        if (StringUtils3.isEmpty(creatorUid)) {
            if (noteInfo != null && noteInfo.getOpenedState() > 0) {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.note_detail_title_public_icon),
                        null, null, null);
            } else {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.note_detail_title_icon),
                        null, null, null);
            }

        }

        detailAdapter.setTopOrNotListener(this);
        detailAdapter.setReplyListener(new TopicReplyCallback() {
            @Override
            public void onReplySourceClick(TopicReply reply) {
                if (reply == null) return;
                ShowNoteFragmentNew2.accessHandleSourceEvent(ShowNoteFragmentNew2.this, "commonReply", reply.getId(), "");
            }

            @Override
            public void onCopyReply(TopicReply reply) {
                ShowNoteFragmentNew2.accessCopyReply(ShowNoteFragmentNew2.this, reply);
            }

            @Override
            public void onPinReply(TopicReply reply) {
                ShowNoteFragmentNew2.accessPinReply(ShowNoteFragmentNew2.this, reply);
            }

            @Override
            public void onCollectReply(TopicReply reply) {
                ShowNoteFragmentNew2.accessCollectReply(ShowNoteFragmentNew2.this, reply);
            }

            @Override
            public void onExpandReply(TopicReply reply) {
                // The reply is marked expanded before the list is rebuilt, so the rebuild shows
                // its sub-replies.
                reply.setExpend(true);
                ShowNoteFragmentNew2.accessRefreshReplies(ShowNoteFragmentNew2.this);
                ShowNoteFragmentNew2.accessDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
            }

            @Override
            public void onReplyLongClick(TopicReply reply, int postion) {
            }

            @Override
            public void onSelectReply(int postion, TopicReply object, boolean state) {
            }

            @Override
            public void onEditReply(TopicReply reply, TopicReply pareply) {
                ShowNoteFragmentNew2.accessEditReplyWithParent(ShowNoteFragmentNew2.this, reply, pareply);
            }

            @Override
            public void onEditReplyAt(TopicReply reply, long gId, int index) {
            }

            @Override
            public void onEditSubReply(TopicReply reply, TopicReply pareply, int index) {
                ShowNoteFragmentNew2.accessEditSubReply(ShowNoteFragmentNew2.this, reply, pareply, index);
            }

            @Override
            public void onEditReplyById(TopicReply reply, long gId) {

            }

            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void onReplyClick(TopicReply reply, int position) {
                ShowNoteFragmentNew2.accessUpdateReplyAt(ShowNoteFragmentNew2.this, reply, position);
            }

            @Override
            public void onAddReply(TopicReply reply) {
                ShowNoteFragmentNew2.accessAddReply(ShowNoteFragmentNew2.this, reply);

            }

            @Override
            public void onPraiseReply(TopicReply reply) {
                ShowNoteFragmentNew2.this.praiseReply(reply);
            }

            @Override
            public void onUserClick(String uid, String puid) {
                ShowNoteFragmentNew2.this.dismissReplyEditor();
                ShowNoteFragmentNew2.this.openUserProfile(uid, puid);
            }

            @Override
            public void onShowPopup(PopupWindow popupWindow) {
                ShowNoteFragmentNew2.accessShowReplyPopup(ShowNoteFragmentNew2.this, popupWindow);
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onDeleteReply(TopicReply reply) {
            }

            @Override
            public void onReportReply(TopicReply reply) {

            }

            @Override
            public void onAuthorClick(TopicReply reply) {
                ShowNoteFragmentNew2.accessOpenAuthorProfile(ShowNoteFragmentNew2.this, "" + reply.getCreater_id(),
                        "" + reply.getCreaterPuid(), false);
            }
        });
        // Dragging is enabled only for online notes while a network is available. Local or offline
        // views are always fixed.
        if (!isLocal && CommonUtils2.isNetworkAvailable(activity)) {
            detailAdapter.setDraggable(true);
        } else {
            detailAdapter.setDraggable(false);
        }
        detailAdapter.setFrom(from);
        if (!isLocal) {
            enableLoadMore();
            actionView.setEnabled(true);
        }
        buildDisplayItems(isLocal);

        loadingView.setBackgroundColor(getResources().getColor(R.color.transparent));
        loadingView.setVisibility(View.GONE);
        // When the screen was opened for editing, the reply editor opens at once, except for local
        // notes.
        if (edit && !isLocal) {
            openReplyEditorAt(-1);
        }

    }

    @Override
    public void startRecording() {

    }

    @Override
    public void onReplyCompleted(Bundle result) {
        if (replyEditorFragment != null) {
            // commitAllowingStateLoss lets the editor be removed even after the activity state has
            // been saved, when a normal commit would throw.
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(replyEditorFragment)
                    .commitAllowingStateLoss();
        }

        replyContainer.setVisibility(View.GONE);
        replyEditorFragment = null;

        footerView.setVisibility(View.GONE);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(
                    activity.getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(),
                    Color.WHITE,
                    true);
        } else {
            StatusBarUtils.applyStatusBarStyle(
                    activity.getWindow(),
                    Color.WHITE,
                    true);
        }

        if (AppConfig.showBottomDivider) {
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            bottomDivider.setVisibility(View.GONE);
        }

        if (result != null) {
            // Without a note, nothing below runs. The hint, the update state and the reply state
            // all stay as they are.
            if (noteInfo == null) return;
            TopicReply reply = (TopicReply) result.getParcelable("reply");
            // A result without a reply only clears the selection. It also returns before
            // loadUpdateState and refreshReplyState.
            if (reply == null) {
                selectedReply = null;
                return;
            }

            // editingReply set means the editor changed an existing reply. Otherwise a new reply
            // was posted, either answering selectedReply or at top level.
            if (editingReply == null) {
                if (selectedReply != null) {
                    // A negative parent id marks the selected reply as top level. It is expanded
                    // so the new sub-reply is visible.
                    if (selectedReply.getParent_id() < 0L) {
                        selectedReply.setExpend(true);
                    }
                    // Find the top-level reply that is, or contains, the reply being answered
                    TopicReply pr = null;
                    TopicReply target = null;
                    // pr ends as the top-level reply that owns the new reply, and target as the
                    // exact reply answered. When the answered reply is itself top level, both are
                    // the same object.
                    for (TopicReply topicReply : replies) {
                        if (topicReply.getId() == selectedReply.getId()) {
                            pr = topicReply;
                            target = topicReply;
                            break;
                        }
                        List<TopicReply> secondReply = topicReply.getSecond_data();
                        if (secondReply == null) {
                            continue;
                        }
                        for (TopicReply tr : secondReply) {
                            if (tr.getId() == selectedReply.getId()) {
                                target = tr;
                                break;
                            }
                        }
                        // The parent is expanded so a reply added under one of its sub-replies is
                        // visible.
                        if (target != null) {
                            topicReply.setExpend(true);
                            pr = topicReply;
                            break;
                        }
                    }
                    // If the answered reply is no longer in the list, the new reply is not
                    // inserted anywhere.
                    if (pr != null) {
                        // Answering a sub-reply records who was answered. Answering a top-level
                        // reply needs no reply-to marker.
                        if (!target.equals(pr)) {
                            TopicReply replyTo = new TopicReply();
                            replyTo.setReplyToUid(selectedReply.getCreater_id());
                            replyTo.setReplyToPuid(selectedReply.getCreaterPuid());
                            replyTo.setReplyToName(selectedReply.getCreater_name());
                            reply.setReplyTo(replyTo);
                        }
                        if (pr.getSecond_data() == null) {
                            pr.setSecond_data(new ArrayList<TopicReply>());
                        }

                        pr.getSecond_data().add(reply);
                    }
                } else {
                    reply.setExpend(true);
                    reply.setParent_id(-1L);
                    // Reply order 2 places new replies at the end. Any other order places them
                    // first.
                    if (replyOrder.getOrders() == 2) {
                        replies.add(reply);
                    } else {
                        replies.add(0, reply);
                    }
                }

                // Only top-level replies raise the local count and the note's reply count.
                // Sub-replies leave both unchanged.
                if (selectedReply == null) {
                    replyCount++;
                    noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                }
                sortReplies();
                buildDisplayItems(false);
                selectedReply = null;
                if (!StringUtils3.isEmpty(creatorUid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }

                RecyclerView.Adapter adapter = detailAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {
                // Edits are copied into the existing object, so its position in the list and its
                // nested replies are kept.
                editingReply.setContent(reply.getContent());
                editingReply.setImg_data(reply.getImg_data());
                editingReply.setUpdateText(reply.getUpdateText());
                editingReply.setAtTo(reply.getAtTo());
                // Attachments are replaced only when the edit carries some. An empty or missing
                // list keeps the old ones.
                if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                    editingReply.setAttachment(reply.getAttachment());
                }

                RecyclerView.Adapter adapter = detailAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (!StringUtils3.isEmpty(creatorUid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }
                editingReply = null;
                selectedReply = null;
            }


            initFlowerEffect();
            // Other screens are told about the note with its reply count already updated.
            EventBus.getDefault().post(new NoteFetchResult(noteInfo, true));
        } else {
            if (!StringUtils3.isEmpty(creatorUid)) {
                replyHintView.setHint(getString(R.string.pcenter_letter_reply));
            } else {
                replyHintView.setHint(getString(R.string.reply_note_hint));
            }
            editingReply = null;
            selectedReply = null;
        }
        // This runs after both the edit path and the new-reply path, and also after the editor
        // closes without a result.
        loadUpdateState();
        refreshReplyState();

    }

    public final String appendExtraParams(String urlString) {
        try {
            if (StringUtils3.isEmpty(urlString)) {
                // Null or empty input is returned unchanged.
                return urlString;
            }
            StringBuilder sb = new StringBuilder(urlString);
            // Parameters are added only when both the URL and analysisExt are non-blank. Otherwise
            // the URL is returned as given.
            if (CommonUtils2.isNotBlank(urlString) && CommonUtils2.isNotBlank(analysisExt)) {
                String conn;
                if (urlString.contains("?")) {
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        // Blank keys are skipped. Values come from optString, so a missing value
                        // appends an empty string.
                        String key = (String) iterator.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            sb.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                } else {
                    conn = "?";
                    sb.append(conn);
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            sb.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return urlString;
        }
    }

}

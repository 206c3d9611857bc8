package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.AttachmentPopupHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.AttDomHelper;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.net2.Resource2;
import castscreen.ScreenCastState;
import app.error.ErrorMessages;
import app.sso.HttpHelper;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import attachment2.UploadCallback;
import java.util.List;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {
    public static final int REQUEST_EDIT_NOTE = 0xFF01;
    public static final int CODE_REPLY_REQUEST = 0xFF03;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int ACTION_DELETE = 14;
    public boolean isBusy;
    public int scrollOffset;
    public boolean needRefresh;
    public NoteReplyOrder replyOrder;
    // 第一次回复指定回复条目的Id
    public long targetReplyId;
    public boolean isFirstLoad;
    public AttDomHelper attDomHelper;
    public ImageView ivAction;
    public GroupTopicReplyDao replyDao;
    public float contentScale;
    public ScreenCastController screenCastController;
    public LiveStatusCache editorManager;
    public Activity activity15;
    public String classId;
    public LoaderManager loaderManager;
    public Bundle args;
    public NoteInfo noteInfo;
    public String noteId;
    public String noteKey;
    public String teachPlanId;
    public Handler handler;
    public List<Parcelable> attachmentList;
    public List<TopicReply> replies;
    public View loadingView;
    public View emptyView;
    public View contentView;
    public NoteDetailRefreshLayout refreshLayout;
    public InputMethodManager inputMethodManager;
    public String extraInfo;
    public NoteClickListener clickListener = new NoteClickListener();
    public boolean contentLoaded = false;
    public boolean isEditable = false;
    public Intent resultIntent = new Intent();
    public long lastClickTime = 0L;

    public final void loadRecommendData() {

        // A noteKey, when present, takes priority over noteId as the recommendation key.
        NoteApiCalls.requestRecommendation(
                getActivity(), StringUtils3.isEmpty(noteKey) ? noteId : noteKey, "NOTE", "XXT",
                new Observer<Resource2<RecommendResponse4Note>>() {
            @Override
            public void onChanged(@Nullable Resource2<RecommendResponse4Note> tDataListApiResponse) {
                // Non-success states, including loading, are ignored. The title bar updates only
                // when the status flag is true and the data is present.
                if (tDataListApiResponse.isSuccess()) {
                    RecommendResponse4Note info = tDataListApiResponse.data;
                    if (info != null && info.isStatus() && info.getData() != null) {
                        RecommendData4Note recommendData4Note = info.getData();
                        if (recommendData4Note != null) {
                            ShowNoteFragmentNew2.setRecommendData(ShowNoteFragmentNew2.this, recommendData4Note);
                            ShowNoteFragmentNew2.refreshTitleBar(ShowNoteFragmentNew2.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * The cast commands take a page direction: -1 on exit, 0 for page up, 1 for page down. The
     * third argument is 2 on exit and the listener's clickMode otherwise. Any exception while
     * setting up only disables the cast controls.
     */
    public final void initScreenCastListener() {
        try {
            ClassCastScreenManager castScreenManager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OnOptionListener() {
                @Override
                public void onExit() {
                    // The press state is reset before every cast command so a held state does not
                    // carry over.
                    ScreenCastState.getInstance().setPressState(0);
                    if (ShowNoteFragmentNew2.getNoteType(ShowNoteFragmentNew2.this) == CommonConstants.TYPE_LESSON_PLAN) {
                        castScreenManager.castLessonPlan("" + ShowNoteFragmentNew2.getLessonPlan(ShowNoteFragmentNew2.this).getId(), -1, 2);
                    } else {
                        castScreenManager.castNote(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), -1, 2);
                    }
                }

                @Override
                public void onPageUpPress(int clickMode) {
                    // clickMode 2 records a held press: state 1 for up and 2 for down. Any other
                    // mode clears the press state back to 0.
                    if (clickMode == 2) {
                        ScreenCastState.getInstance().setPressState(1);
                    } else {
                        ScreenCastState.getInstance().setPressState(0);
                    }
                }

                @Override
                public void onPageDownPress(int clickMode) {
                    if (clickMode == 2) {
                        ScreenCastState.getInstance().setPressState(2);
                    } else {
                        ScreenCastState.getInstance().setPressState(0);
                    }
                }

                @Override
                public void onPageUp(int clickMode) {
                    ScreenCastState.getInstance().setPressState(0);
                    if (ShowNoteFragmentNew2.getNoteType(ShowNoteFragmentNew2.this) == CommonConstants.TYPE_LESSON_PLAN) {
                        castScreenManager.castLessonPlan("" + ShowNoteFragmentNew2.getLessonPlan(ShowNoteFragmentNew2.this).getId(), 0, clickMode);
                    } else {
                        castScreenManager.castNote(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), 0, clickMode);
                    }
                }

                @Override
                public void onPageDown(int clickMode) {
                    ScreenCastState.getInstance().setPressState(0);
                    if (ShowNoteFragmentNew2.getNoteType(ShowNoteFragmentNew2.this) == CommonConstants.TYPE_LESSON_PLAN) {
                        castScreenManager.castLessonPlan("" + ShowNoteFragmentNew2.getLessonPlan(ShowNoteFragmentNew2.this).getId(), 1, clickMode);
                    } else {
                        castScreenManager.castNote(ShowNoteFragmentNew2.getNoteCid(ShowNoteFragmentNew2.this), 1, clickMode);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideRecordBar() {

    }

    public Intent getLaunchIntent() {
        return resultIntent;
    }

    public final void reloadNoteDetail() {

        // Loader 12 is destroyed first. Otherwise initLoader would reuse the existing loader and
        // its old URL instead of querying with the new bundle.
        loaderManager.destroyLoader(12);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // Before the note info has loaded, the raw noteId stands in for the cid.
        String cid = noteInfo == null ? noteId : noteInfo.getCid();

        String url = ApiUrls.curNoteReplyUrl(AccountManager.getInstance().getAccount().getPuid(), targetReplyId, "", (cid));
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(12, bundle, new ReplyPositionLoaderCallback());
    }

    public final void waitForLayout() {

        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so
                    // updateContentLayout(false) runs only once for each call of this method.
                    ShowNoteFragmentNew2.getContentView(ShowNoteFragmentNew2.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    ShowNoteFragmentNew2.this.updateContentLayout(false);
                }
            });
        }
    }

    @Override
    public void setEditable(boolean hasContent) {

    }

    @Override
    public void setProgress(final int offset) {
        // Posted to the handler so the view measurements are read on the main thread, after any
        // pending layout.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Direction 2 is positive, so canScrollVertically(2) checks whether the list can
                // still scroll down. Nothing happens when it is already at the bottom or a view is
                // missing.
                if (ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this) != null
                        && ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(2)
                        && ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this) != null) {

                    // The offset arrives in web page units, so it is multiplied by the WebView
                    // scale to get screen pixels. Example: offset 400 at scale 1.5 gives 600.
                    int totalOffset = (int) (offset * ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this).getScale());
                    View pallelView = (View) ShowNoteFragmentNew2.getHeaderView(ShowNoteFragmentNew2.this).getParent();
                    // 目标位置不在可见范围内时，滚动到使其居中
                    if (totalOffset < -pallelView.getTop()
                            || totalOffset > -pallelView.getTop() + ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).getHeight()) {
                        // Shifts the scroll so the target offset lands at the vertical center of
                        // the list. The header's parent has a negative top once scrolled, so
                        // -getTop() is the current scroll position. Example: top -300, height
                        // 1000, totalOffset 1500 gives 1500 - 300 - 500 = 700 pixels scrolled.
                        totalOffset += pallelView.getTop() - ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).getHeight() / 2;
                        ShowNoteFragmentNew2.getRecyclerView(ShowNoteFragmentNew2.this).scrollBy(0, totalOffset);
                    }
                }
            }
        });
    }

    @Override
    public void openAttachment(final Attachment attachment, final int viewTopOffset) {

        // Ignores taps within 500 ms of lastClickTime. Only the shown code reads this field, it
        // never writes it, so the check depends on callers updating it.
        long current = System.currentTimeMillis();
        if ((current - lastClickTime < 500L)) {
            return;
        }

        // Attachments do not open while a pull-refresh gesture is active. They also stay closed
        // for 1 s after the last refresh finishes, so the release of a pull is not taken as a tap.
        NoteDetailRefreshLayout.RefreshStatus refreshStatus = refreshLayout.getCurrentRefreshStatus();
        if (refreshStatus != NoteDetailRefreshLayout.RefreshStatus.IDLE) {
            return;
        }

        long lastRefreshTime = refreshLayout.getLastRefreshTime();
        if (System.currentTimeMillis() - lastRefreshTime < 1000L) {
            return;
        }

        // Repeats the status check after the time check. This is reached only when the earlier
        // check saw IDLE.
        NoteDetailRefreshLayout.RefreshStatus currentRefreshStatus = refreshLayout.getCurrentRefreshStatus();
        if (currentRefreshStatus == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                int offset = (int) (ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this).getScale() * viewTopOffset);
                int[] location = new int[2];
                ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this).getLocationOnScreen(location);
                // Places the popup 40dp above the attachment's on-screen top. Example: offset 600
                // and screen y 200 with 40dp = 120px gives top 680.
                int top = (int) (offset + location[1]
                        - DimensionUtils.dpToPx(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), 40.0F));
                // Clamped at 0 so an attachment partly scrolled above the screen never gets a
                // negative popup position.
                top = top < 0 ? 0 : top;
                // Copies the cached live status onto the attachment's chat course before the popup
                // reads it. This only happens when both the status and the course exist.
                LiveStatus liveStatus = ShowNoteFragmentNew2.this.getLiveStatus(attachment);
                if (liveStatus != null) {
                    AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                    if (attChatCourse != null) {
                        attChatCourse.setLiveStatus(liveStatus);
                    }
                }

                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                ShowNoteFragmentNew2.setAttachmentPopup(fragment,
                        AttachmentPopupHelper.showAttachmentPopupAt(ShowNoteFragmentNew2.getWebView(fragment), attachment, top,
                        ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), ShowNoteFragmentNew2.this.isOwner()));
            }
        });
    }

    public final void observeAttDom() {

        if (attDomHelper != null) {
            // Any earlier observation is stopped before observing again, so repeated calls do not
            // stack observers. Attachments are observed only once authority is granted.
            attDomHelper.stopContentObserving();
            if (attDomHelper.isAuthorityGranted()) {
                attDomHelper.observeAttachments().observe(this, attachments -> {
                    refreshAttachments(attachments);
                });
            }
        }
    }

    public final void loadTeachPlan() {
        // Guests never load a teaching plan, and the loading or empty views are left as they are.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        final String teachPlanUrl = ApiUrls.getTeachPlanUrl(classId, teachPlanId);
        emptyView.setVisibility(View.GONE);
        // The spinner is shown only on the first load. A reload keeps the content that is already
        // displayed visible.
        if (!this.contentLoaded) {
            loadingView.setVisibility(View.VISIBLE);
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<TeachPlanData>>() {
            @Override
            public TData<TeachPlanData> doInBackground() {
                try {
                    String result = HttpHelper.getText(teachPlanUrl);
                    TData<TeachPlanData> tData = GsonHolder.gson().fromJson(result, new com.google.gson.reflect.TypeToken<TData<TeachPlanData>>() {
                    }.getType());
                    return tData;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any network or parse failure returns null, which onComplete handles by
                    // hiding the spinner without showing the empty view.
                    return null;
                }
            }
        }).observe(this, new TaskCallback<TData<TeachPlanData>>() {
            @Override
            public void onComplete(TData<TeachPlanData> data) {
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                    return;
                }
                // Any active pull-refresh is finished first, whatever the outcome, so the refresh
                // header never stays stuck.
                if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                        == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                }
                ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).loadMoreComplete();
                if (data == null) {
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    return;
                }
                // Only result 1 counts as success. Any other value shows the empty view and the
                // server message, or a default message when that is empty, and clears the loaded
                // flag.
                if (data.getResult() == 1) {
                    ShowNoteFragmentNew2.setTeachPlanData(ShowNoteFragmentNew2.this, data.getData());
                    ShowNoteFragmentNew2.applyNoteInfo(ShowNoteFragmentNew2.this, null, false, false);
                } else {
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    String errormsg = data.getErrorMsg();
                    errormsg = StringUtils3.isEmpty(errormsg) ? "教案加载失败了" : errormsg;
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), errormsg).show();
                    if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this))) {
                    return;
                }
                if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                        == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                }
                ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                String errormsg = e.getMessage();
                errormsg = StringUtils3.isEmpty(errormsg) ? "教案加载失败了" : errormsg;
                CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), errormsg).show();
                if (ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                    ShowNoteFragmentNew2.setLoaded(ShowNoteFragmentNew2.this, false);
                }
            }
        });
    }

    public final void toggleTopReply(final TopicReply reply) {

        if (noteInfo == null) {
            return;
        }

        // Requests the opposite of the current top state. With no note info there is no cid to
        // send, so the method does nothing.
        NoteApiCalls.setReplyTop(getActivity(), reply.getTop() == 1 ? 0 : 1, reply.getUuid(), noteInfo.getCid(), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {

                // The response is dereferenced without a null check, so the observer relies on
                // always receiving a non-null Resource2. Loading states fall through and show
                // nothing.
                if (tDataApiResponse.isSuccess()) {
                    TData<String> data = tDataApiResponse.data;
                    if (data != null && data.getResult() == 1) {
                        // Flips the top flag between 0 and 1 only after the server reports result
                        // 1. The local list is then re-sorted so the reply moves to or from the
                        // pinned area. It works only while getTop() stays 0 or 1.
                        reply.setTop(1 - reply.getTop());
                        ShowNoteFragmentNew2.sortReplies(ShowNoteFragmentNew2.this);
                        ShowNoteFragmentNew2.getDetailAdapter(ShowNoteFragmentNew2.this).notifyDataSetChanged();
                        if (!StringUtils3.isBlank(data.getMsg())) {
                            CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), data.getMsg()).show();
                        }
                    } else if (data != null && data.getResult() == 0) {
                        if (!StringUtils3.isBlank(data.getErrorMsg())) {
                            CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), data.getErrorMsg()).show();
                        }
                    }

                } else if (tDataApiResponse.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this),
                            ErrorMessages.getMessage(tDataApiResponse.throwable)).show();
                }
            }
        });
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        // The live status is looked up by the attachment's cid and may be null when nothing is
        // cached.
        return editorManager.getStatus(attachment.getCid());
    }

    public final void updateNoteDraft(final int position) {

        // This requires noteInfo to be non-null and to carry a draft cid.
        NoteApiCalls.getNoteInfo(activity15, noteInfo.getNoteDraftCid(), 1, new Observer<Resource2<TMsg<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoteInfo>> tDataApiResponse) {
                // Loading emissions are skipped so the note item is refreshed only once, on the
                // final success or error.
                if (tDataApiResponse.isLoading()) {
                    return;
                }

                if (tDataApiResponse.isSuccess()) {
                    TMsg<NoteInfo> tMsg = tDataApiResponse.data;
                    if (tMsg != null && tMsg.getResult() == 1 && tMsg.getMsg() != null) {
                        NoteInfo draft = tMsg.getMsg();
                        // Works on a deep copy so the draft content never overwrites the
                        // fragment's own NoteInfo. Note that this copy is not used further; the
                        // item update below passes the fragment's original NoteInfo.
                        NoteInfo noteInfo = (NoteInfo) ObjectSerializer.deepCopy(ShowNoteFragmentNew2.getNoteInfoOf(ShowNoteFragmentNew2.this));
                        // A blank draft body leaves the copied content unchanged. The draft is
                        // stored locally in either case.
                        if (draft.getEditorData() != null && !StringUtils3.isBlank(draft.getEditorData().getContent())) {
                            noteInfo.getEditorData().setContent(draft.getEditorData().getContent());
                            noteInfo.setContent(draft.getContent());
                        }

                        NoteDraftDao.getInstance(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this)).insertOrUpdate(draft);
                    }

                }

                ShowNoteFragmentNew2 fragment = ShowNoteFragmentNew2.this;
                // Runs on both success and error, so the item at this position is always redrawn
                // once the request settles.
                ShowNoteFragmentNew2.updateNoteItem(fragment, position, ShowNoteFragmentNew2.getNoteInfoOf(fragment));
            }
        });
    }
}

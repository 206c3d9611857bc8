package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import attachment2.UploadCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.common.NoteSourceType;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteLoader;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.event2.NoteHolder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 查看笔记和讲义的笔记
 */
@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback,
        BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {

    public Activity activity14;
    public LoaderManager loaderManager;
    public TopicReply topicReply;
    public Bundle arguments;
    public boolean deleteEnabled;
    public boolean hasLoaded;
    /**
     * Starts empty, not null; the header tap clears it in place rather than replacing it.
     */
    public List<Parcelable> cachedItems = new ArrayList<>();
    /**
     * -1 marks that no update time has been recorded yet.
     */
    public long lastUpdateTime = -1L;
    public View contentView;
    public RelativeLayout bottomLayout;
    public int pendingCount;
    public int replyCount;
    public CooperateNoteReply cooperateReply;

    public final class NoteBodyListener implements ViewNoteBody.NoteBodyListener {

        public NoteBodyListener() {
        }

        @Override
        public void onContentClick(int viewId) {
            ShowNoteFragmentNew.forwardUpdateValue(ShowNoteFragmentNew.this, viewId, "");
        }

        @Override
        public void onPraiseClick() {
            ShowNoteFragmentNew.showEmptyView(ShowNoteFragmentNew.this);
        }

        @Override
        public void onReplyOrderClick() {
            ShowNoteFragmentNew.forwardSyncState(ShowNoteFragmentNew.this);
        }

        @Override
        public void onLoadAllClick() {
            ShowNoteFragmentNew.forwardRefreshLayout(ShowNoteFragmentNew.this);
        }

        @Override
        public void onAuthorClick() {
            ShowNoteFragmentNew.this.hideEmptyView();
            // The author is resolved in priority order: teach-plan data, then lesson plan, then
            // note info. Nothing opens when all three are null.
            if (ShowNoteFragmentNew.getTeachPlanData(ShowNoteFragmentNew.this) != null) {
                ShowNoteFragmentNew.this.openUserProfile(null,
                        ShowNoteFragmentNew.getTeachPlanData(ShowNoteFragmentNew.this).getPlan().getPuid());
            } else if (ShowNoteFragmentNew.getLessonPlan(ShowNoteFragmentNew.this) != null) {
                ShowNoteFragmentNew.this.openUserProfile(null,
                        ShowNoteFragmentNew.getLessonPlan(ShowNoteFragmentNew.this).getCreateUid() + "");
            } else {
                if (ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this) != null) {
                    ShowNoteFragmentNew.this.openUserProfile(
                            ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterId(),
                            ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterPuid());
                }
            }
        }

        @Override
        public void onDeleteClick() {
            // Delete is ignored entirely in REPLY_MY_NOTE mode; no confirmation dialog is shown.
            if (ShowNoteFragmentNew.getReplyMode(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_MY_NOTE) {
                return;
            }
            new CustomerDialog(ShowNoteFragmentNew.this.getActivity())
                    .addMessage(com.elnoren.mobile.R.string.note_deletenoteinfo)
                    .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's positive button is the only path here; cancel passes a
                            // null listener and simply dismisses the dialog.
                            ShowNoteFragmentNew.refreshReplyCount(ShowNoteFragmentNew.this);
                        }
                    }).show();
        }

        @Override
        public void onRewardClick() {
            ShowNoteFragmentNew.forwardRenderPage(ShowNoteFragmentNew.this);
        }

        @Override
        public void onReportClick(NoteInfo mNote) {
            // Reporting needs a note; a null note is ignored.
            if (mNote == null) {
                return;
            }
            ShowNoteFragmentNew.sendCooperateType(ShowNoteFragmentNew.this, "note", 0L,
                    ShowNoteFragmentNew.getCourseId(ShowNoteFragmentNew.this));
        }

        @Override
        public void onBodyClick() {
            ShowNoteFragmentNew.this.hideEmptyView();
        }

        @Override
        public void onRewardUserClick(int rewardCount) {
            ShowNoteFragmentNew.forwardRewardCount(ShowNoteFragmentNew.this, rewardCount);
        }
    }

    public final class PraiseLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {

        public TopicReply reply;
        public CooperateNoteReply cooperateReply;

        public PraiseLoaderCallbacks(TopicReply reply, CooperateNoteReply cooperateReply) {
            this.reply = reply;
            this.cooperateReply = cooperateReply;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            ShowNoteFragmentNew.getLoaderManager15(ShowNoteFragmentNew.this).destroyLoader(13);
            // The loader is destroyed before the result is read, so id 13 can be restarted for the
            // next praise toggle; the loading view is hidden whatever the outcome.
            ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);

            // Only a result of 1 flips local state; any other result leaves praise flags and
            // counts unchanged, so the list keeps showing what the server last confirmed.
            if (data.getResult() == 1) {
                // A non-null cooperate reply takes precedence: the matching entry is found by uuid
                // in the cooperate list rather than toggled on the passed object, so the change
                // lands on the instance the part-comment adapter displays.
                if (cooperateReply != null) {
                    for (CooperateNoteReply rep : (List<CooperateNoteReply>) ShowNoteFragmentNew.getCooperateReplies(ShowNoteFragmentNew.this)) {
                        if (rep != null && StringUtils3.isEqual(rep.getUuid(), cooperateReply.getUuid())) {
                            // Praise is a toggle: 0 becomes 1 with the count raised by one,
                            // anything else becomes 0 with the count lowered by one. For example,
                            // isPraise 0 and count 4 becomes isPraise 1 and count 5.
                            if (rep.getIsPraise() == 0) {
                                rep.setIsPraise(1);
                                rep.setPraiseCount(rep.getPraiseCount() + 1);
                            } else {
                                rep.setIsPraise(0);
                                rep.setPraiseCount(rep.getPraiseCount() - 1);
                            }
                            // Only the first entry with a matching uuid is toggled, so duplicate
                            // uuids never get flipped twice.
                            break;
                        }
                    }
                    if (ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this) != null) {
                        ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                    }
                } else {
                    // Without a cooperate reply, the reply captured when these callbacks were
                    // built is changed in place, which assumes it is the same object held by the
                    // reply adapter.
                    if (reply.getIsPraise() == 0) {
                        reply.setIsPraise(1);
                        reply.setPraiseCount(reply.getPraiseCount() + 1);
                        if (ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this) != null) {
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                        }
                    } else {
                        reply.setIsPraise(0);
                        reply.setPraiseCount(reply.getPraiseCount() - 1);
                        if (ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this) != null) {
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            // Only id 13 gets a loader; any other id yields null.
            if (id == 13) {
                return new DepDataLoader<>(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), args,
                        PraiseReplyResult.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {
        }
    }

    @NBSInstrumented
    public final class ActionClickListener implements View.OnClickListener {

        public ActionClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Every return from onClick must be paired with onClickEventExit. The early return
            // below calls it explicitly before leaving.
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == com.elnoren.mobile.R.id.btnLeft) {
                ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).onBackPressed();
            } else if (id == com.elnoren.mobile.R.id.viewReload) {
                ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                ShowNoteFragmentNew.forwardSetPage(ShowNoteFragmentNew.this, 0);
            } else if (id == com.elnoren.mobile.R.id.btnPraise || v == ShowNoteFragmentNew.getLeftButton(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.showEmptyView(ShowNoteFragmentNew.this);
            } else if (id == com.elnoren.mobile.R.id.rlTakePhoto) {
                ShowNoteFragmentNew.refreshFooter(ShowNoteFragmentNew.this);
            } else if (v == ShowNoteFragmentNew.getRightButton(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.reloadNoteData(ShowNoteFragmentNew.this);
            } else if (v == ShowNoteFragmentNew.getHintView(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.toggleReplyInput(ShowNoteFragmentNew.this, -1, false);
            } else if (id == com.elnoren.mobile.R.id.btnSelectImage) {
                ShowNoteFragmentNew.startReplyEdit(ShowNoteFragmentNew.this, 1, -1, false);
            } else if (id == com.elnoren.mobile.R.id.rlLoadAll) {
                ShowNoteFragmentNew.forwardRefreshLayout(ShowNoteFragmentNew.this);
            } else if (v == ShowNoteFragmentNew.getCountView(ShowNoteFragmentNew.this)) {
                // In these four modes the count view does nothing, so the notebook is not opened
                // from there.
                if (ShowNoteFragmentNew.getReplyTotal(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_MY_NOTE
                        || ShowNoteFragmentNew.getReplyTotal(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_GROUP_NOTE
                        || ShowNoteFragmentNew.getReplyTotal(ShowNoteFragmentNew.this) == NoteSourceType.REPLY_PRESET_NOTE
                        || ShowNoteFragmentNew.getReplyTotal(ShowNoteFragmentNew.this) == NoteSourceType.DETAIL_MY_NOTE) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                ShowNoteFragmentNew.forwardSetNotebook(ShowNoteFragmentNew.this,
                        ShowNoteFragmentNew.getNoteUrl(ShowNoteFragmentNew.this),
                        ShowNoteFragmentNew.getNoteId(ShowNoteFragmentNew.this));
            } else if (v == ShowNoteFragmentNew.getSecondaryButton(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.startReplyEdit(ShowNoteFragmentNew.this, 3, -1, false);
            } else if (id == com.elnoren.mobile.R.id.mission_control) {
                // Position 1 scrolls to the top after clearing the pending flag; any other
                // position is treated as a comment click.
                if (ShowNoteFragmentNew.getSelectedPosition(ShowNoteFragmentNew.this) == 1) {
                    ShowNoteFragmentNew.setPendingSubmit(ShowNoteFragmentNew.this, false);
                    ShowNoteFragmentNew.scrollToTop(ShowNoteFragmentNew.this);
                } else {
                    ShowNoteFragmentNew.onCommentClick(ShowNoteFragmentNew.this);
                }
            } else if (id == com.elnoren.mobile.R.id.reply_bg) {
                // A back press is forwarded only when the editor fragment exists and is attached;
                // otherwise the tap is ignored.
                if (ShowNoteFragmentNew.getReplyEditorFragment(ShowNoteFragmentNew.this) != null
                        && ShowNoteFragmentNew.getReplyEditorFragment(ShowNoteFragmentNew.this).isAdded()) {
                    ShowNoteFragmentNew.getReplyEditorFragment(ShowNoteFragmentNew.this).onBackPressed();
                }
            } else if (v == ShowNoteFragmentNew.getHeaderImage(ShowNoteFragmentNew.this)) {
                ShowNoteFragmentNew.getReplyBar(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                ShowNoteFragmentNew.this.getActivity().getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
                ShowNoteFragmentNew.setProgressIndex(ShowNoteFragmentNew.this, 0);
                ShowNoteFragmentNew.setCurrentVideoIndex(ShowNoteFragmentNew.this, 0);
                ShowNoteFragmentNew.setSearchKeyword(ShowNoteFragmentNew.this, "");

                // Part-comment mode is cleared along with its id and mode together, so no stale
                // part id survives once the flag is false.
                if (ShowNoteFragmentNew.isPartComment(ShowNoteFragmentNew.this)) {
                    ShowNoteFragmentNew.setPartComment(ShowNoteFragmentNew.this, false);
                    ShowNoteFragmentNew.setPartCommentId(ShowNoteFragmentNew.this, 0L);
                    ShowNoteFragmentNew.setReplyMode(ShowNoteFragmentNew.this, 0);
                }

                ShowNoteFragmentNew.getTitleView2(ShowNoteFragmentNew.this)
                        .setText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this)
                                .getString(com.elnoren.mobile.R.string.topiclist_code_Reply));
                // Both cached lists are emptied before the adapter is notified, so the view never
                // draws entries that were just removed.
                ShowNoteFragmentNew.getCachedItems(ShowNoteFragmentNew.this).clear();
                ShowNoteFragmentNew.getCooperateReplies(ShowNoteFragmentNew.this).clear();
                ShowNoteFragmentNew.getPartCommentAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public class DeleteNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<NoteInfo>> {

        public DeleteNoteLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(Loader<TData<NoteInfo>> loader, TData<NoteInfo> data) {
            // As with praise, loader 15 is torn down first so a later delete can start it again.
            ShowNoteFragmentNew.getLoaderManager15(ShowNoteFragmentNew.this).destroyLoader(15);
            ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);

            // The host activity may already be gone when the result arrives; touching the note,
            // the DAO or a toast after that point is skipped.
            if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this))) {
                return;
            }
            // A null result counts as failure and falls through to the error toast.
            if (data != null && data.getResult() == 1) {
                // The local copy is removed from the DAO only when the signed-in account created
                // the note; the event is still posted and the screen closed for notes owned by
                // others.
                if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(),
                        ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this).getCreaterId())) {
                    ShowNoteFragmentNew.getNoteDao(ShowNoteFragmentNew.this)
                            .deleteNote(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                }
                // The note is posted before finish() so listeners receive it while this fragment's
                // state is still valid.
                EventBus.getDefault().post(new NoteHolder(ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this)));
                ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).finish();
            } else {
                // A missing or empty server message falls back to a fixed retry text, so the toast
                // is never blank.
                String msg = data != null ? data.getErrorMsg() : "";
                if (StringUtils3.isEmpty(msg)) {
                    msg = "删除失败,请稍后重试！";
                }
                CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), msg).show();
            }
        }

        @Override
        public Loader<TData<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 15) {
                // Only id 15 gets a loader; any other id yields null.
                return new NoteLoader(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), args, NoteInfo.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<NoteInfo>> loader) {
        }
    }
}

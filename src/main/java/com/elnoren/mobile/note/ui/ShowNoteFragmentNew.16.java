package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.CooperateReplyListener;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.bean.CooperateNote;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteDeleteHelper;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.preload.bean.PreloadData;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;
import attachment2.AttachmentAudioPlayerHelper;
import attachment2.AttachmentParser;
import attachment2.UploadCallback;
import app.htmleditor.IdentifiedBase;
import app.storage.ClipboardHelper;
import app.event2.CountIdType;
import app.event2.NoteCidHolder;
import app.event2.NoteHolder;
import java.util.ArrayList;
import java.util.List;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.util4.CommonUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowNoteFragmentNew extends BaseFragment2
        implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorActionCallback,
        LiveStatusCache.LiveStatusListener, UploadCallback,
        BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {

    public static final int NOTE_REQUEST_CODE = 0xff06;

    public static final int PART_COMMENT_TYPE = 2;
    public EditorBridge htmlEditor;
    public NoteDetailHelper detailAdapterHelper;
    public PreloadData preloadData;

    public ActionView commentAction;
    public ActionView orderActionView;

    public PowerfulRecyclerView recyclerView;
    public SwipeRecyclerView commentRecyclerView;

    public TextView statusText;
    public View loadingView;
    public View contentView;

    public NoteDetailAdapter detailAdapter;
    public NoteDetailPartCommentAdapter partCommentAdapter;
    public List<Parcelable> parcelableList;
    public List<Parcelable> cachedItems = new ArrayList<>();
    public List<TopicReply> topicReplies;
    public int commentCount;

    public TopicReply editingReply;
    public TopicReply replyingTopic;
    public boolean commentEnabled = false;

    public String name;
    public NoteInfo noteInfo;
    public NoteHeadInfo noteHeadInfo;
    public Activity activity;
    public Bundle arguments;
    public String noteId;
    //挂课、教案
    public LessonPlan lessonPlan;
    public TeachPlanData teachPlanData;
    public String chapterId;
    public int sourceType;
    public LoaderManager loaderManager;
    public View draftHeaderView;
    public NewNoteDetailHeaderView headerView;

    //其他推荐的笔记
    public RecommendData4Note recommendData;

    public boolean isDetailHeaderAdded = false;

    public boolean editable = true;

    public SqliteNoteDao noteDao;

    public NoteEditorMenu actionBar;

    public TMsg<CooperateNote> cooperateNoteMsg;
    public String lastUrl;

    public LiveStatusManager chatManager;

    public String playingCid = null;
    public boolean forceDelete = false;

    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.onAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };

    public boolean refreshPending = false;
    public long recordId = -1L;

    public final void copyToClipboard(String text) {
        ClipboardHelper.getInstance(getContext()).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(activity, com.elnoren.mobile.R.string.copy_success_tip).show();
    }

    public final void initNoteAdapter() {
        detailAdapter = new NoteDetailAdapter(parcelableList);
        detailAdapter.setHasStableIds(true);
        detailAdapter.addHeaderView(draftHeaderView);
        detailAdapter.addHeaderView(headerView);
        detailAdapter.setDetailHelper(detailAdapterHelper);
        detailAdapterHelper.setVisibility(View.GONE);
        recyclerView.setAdapter(detailAdapter);
    }

    public final void fillNoteItems(boolean forceFillLocal) {
        if (noteInfo == null) {
            return;
        }
        parcelableList.clear();

        if (!editable) {
            NoteHeadInfo headInfo = new NoteHeadInfo();
            headInfo.setPuid(noteInfo.getCreaterPuid());
            headInfo.setCreateName(noteInfo.getCreaterName());
            headInfo.setCreateTime(noteInfo.getUpdateTimeStr());
            headInfo.setReadCount(noteInfo.getReadCount() + "");
            headInfo.setHasDelete(0);
            headInfo.setHasEdit(0);
            headInfo.setOpenedState(noteInfo.getOpenedState());
            headInfo.setUpdateTime(noteInfo.getUpdateTimeStr());
            String content = "";
            try {
                content = GsonHolder.gson().toJson(headInfo);
            } catch (Exception ignored) {
            }
            LogFacade.createWriter().i("", content);
            NoteDetailHeader header = new NoteDetailHeader(0);
            header.setmNote(noteInfo);
            parcelableList.add(header);
            // 填充内容
            ContentItems items = new ContentItems(activity);
            items.setContentText(noteInfo);
            if (!items.isEmpty()) {
                Parcelable parcelable = items.get(items.size() - 1);
                if ((parcelable instanceof NoteText)) {// 去掉末尾的空白文本项
                    if (StringUtils3.isBlank(((NoteText) parcelable).getText().trim())) {
                        items.remove(parcelable);
                    }
                }
            }
            parcelableList.addAll(items);
            // 加入附件信息
            ArrayList<Attachment> attachments = noteInfo.getAttachment();
            if (attachments != null) {
                AttachmentList attachmentList = new AttachmentList();
                attachmentList.setAttachmentList(attachments);
                parcelableList.add(attachmentList);
            }
        }

        if (!StringUtils3.isBlank(noteInfo.getUpdateText())) {
            NoteDetailHeader header = new NoteDetailHeader(2);
            header.setmNote(noteInfo);
            parcelableList.add(header);
        }

        if (recommendData != null && !forceFillLocal) {
            //推荐的笔记
            List<RecommendNote> datas = recommendData.getData();
            if (recommendData != null && datas != null && !datas.isEmpty()) {
                Banner banner = recommendData.getBanner();
                if (banner == null) {
                    banner = new Banner();
                }
                parcelableList.add(banner);
                datas.get(datas.size() - 1).setEnd(true);
                parcelableList.addAll(datas);
            }
        }
        //分割线
        if (!forceFillLocal) {
            NoteDetailHeader forLine = new NoteDetailHeader(1);
            forLine.setmNote(noteInfo);
            parcelableList.add(forLine);
        }
        if (!forceFillLocal && topicReplies != null && !topicReplies.isEmpty()) {
            // 展开部分评论
            expandSecondReplies();
        }
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    public final void loadAttachments() {
        if (htmlEditor == null) {
            return;
        }
        htmlEditor.getAllAnnex(new IdentifiedBase() {
            @Override
            public void process(final String json) {
                if (!StringUtils3.isBlank(json)) {
                    try {
                        final List attachments = AttachmentParser.parseAttachmentList(json);
                        if (attachments != null && !attachments.isEmpty()) {
                            ShowNoteFragmentNew.getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowNoteFragmentNew.getLiveStatusCache(ShowNoteFragmentNew.this)
                                            .loadLiveStatuses(attachments);
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    public final void deleteNote() {
        if (noteInfo == null) {
            return;
        }
        NoteDeleteHelper.delete(activity, getNoteCid(), false, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    TData<String> data = apiResponse.data;
                    if (data.getResult() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("", ShowNoteFragmentNew.getNoteId(ShowNoteFragmentNew.this));
                        ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).setResult(Activity.RESULT_OK, intent);
                        ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).finish();
                    } else {
                        String errorMsg = data.getErrorMsg();
                        String message = !TextUtils.isEmpty(errorMsg) ? errorMsg : "";
                        CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), message).show();
                    }
                } else if (apiResponse.isError()) {
                    CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), "").show();
                }
            }
        });
    }

    public final void initCommentAdapter() {

        partCommentAdapter = new NoteDetailPartCommentAdapter(activity);
        partCommentAdapter.setItems(cachedItems);
        partCommentAdapter.setHasStableIds(true);
        if (noteInfo != null) {
            partCommentAdapter.setUserAuth(noteInfo.getUserAuth());
        }
        partCommentAdapter.setReplyListener(new CooperateReplyListener() {

            @Override
            public void onReplyRefreshed(CooperateNoteReply note) {
                ShowNoteFragmentNew.this.bindReplyPair(null, note);
            }

            @Override
            public CooperateNoteReply findReplyById(long id) {
                return ShowNoteFragmentNew.findReply(ShowNoteFragmentNew.this, id);
            }

            @Override
            public void onReplyEdited(CooperateNoteReply note) {

            }

            @Override
            public void onReplyRemoved(CooperateNoteReply reply) {
                ShowNoteFragmentNew.deleteReply(ShowNoteFragmentNew.this, reply);
            }

            @Override
            public void onReplyHidden(CooperateNoteReply reply) {

            }

            @Override
            public void onReplyFavored(CooperateNoteReply reply) {

            }

            @Override
            public void onReplyQuoted(CooperateNoteReply childReply, CooperateNoteReply parentReply) {
                ShowNoteFragmentNew.attachReplyToParent(ShowNoteFragmentNew.this, childReply, parentReply);
            }

            @Override
            public View getReplyView() {
                return null;
            }

            @Override
            public void onReplyStatusChanged(CooperateNoteReply reply, int status) {

            }

            @Override
            public void onReplyUpdated(CooperateNoteReply reply, long textOnly) {

            }

            @Override
            public void onReplyShared(CooperateNoteReply reply) {
                if (reply == null) {
                    return;
                }
                ShowNoteFragmentNew.sendCooperateType(ShowNoteFragmentNew.this, "", reply.getId(), "");
            }

            @Override
            public void setReplyState(int replyId, CooperateNoteReply reply, boolean isAllList) {

            }

            @Override
            public void onReplyAdded(CooperateNoteReply childReply, CooperateNoteReply parentReply, int position) {
                ShowNoteFragmentNew.insertReplyAfter(ShowNoteFragmentNew.this, childReply, parentReply, position);
            }

            @Override
            public void showMessage(String userId, String puid) {
                ShowNoteFragmentNew.this.hideEmptyView();
                ShowNoteFragmentNew.this.openUserProfile(userId, puid);
            }

            @Override
            public void onReplyCopied(CooperateNoteReply reply) {

            }

            @Override
            public void onReplyTimeChanged(CooperateNoteReply reply, long replyCnt, int position) {

            }

            @Override
            public void onReplyCountChanged(CooperateNoteReply parentReply, int position) {
                ShowNoteFragmentNew.insertReplyAt(ShowNoteFragmentNew.this, parentReply, position);
            }

            @Override
            public void onReplyReported(CooperateNoteReply reply) {

            }

            @Override
            public void dismissReplyDialog() {

            }

            @Override
            public void onReplyPraised(CooperateNoteReply reply) {
                ShowNoteFragmentNew.loadCooperateReply(ShowNoteFragmentNew.this, null, reply);
            }

            @Override
            public void showReplyPopup(PopupWindow popup) {

            }

            @Override
            public void onReplySelected(CooperateNoteReply reply) {

            }
        });
        commentRecyclerView.setAdapter(partCommentAdapter);
    }

    /**
     * 更新分享按钮
     */
    public void updateShareButton(boolean isFlat) {
        if (sourceType == CommonConstants.SOURCE_HOME) {
            orderActionView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(com.elnoren.mobile.R.drawable.home_menu_left), null, null, null);
            orderActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowNoteFragmentNew.forwardView(ShowNoteFragmentNew.this, view);
                }
            });
            orderActionView.setClickable(true);
            orderActionView.setEnabled(true);
            commentAction.setVisibility(View.GONE);
            orderActionView.setVisibility(View.VISIBLE);
            return;
        }
        forceDelete = isFlat;
        if (actionBar != null) {
            actionBar.dismiss();
        }
        updateSaveButton();
        ViewGroup.LayoutParams layoutParams = commentAction.getLayoutParams();
        layoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 44.0F);
        layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 22.0F);
        orderActionView.setCompoundDrawablesWithIntrinsicBounds(
                getResources()
                        .getDrawable(com.elnoren.mobile.R.drawable.ic_shared), null, null, null);
        orderActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNoteFragmentNew.reloadNoteData(ShowNoteFragmentNew.this);
            }
        });
        if (isDetailHeaderAdded) {
            commentAction.setVisibility(View.GONE);
            if (noteHeadInfo != null && noteHeadInfo.getHasDelete() == 0) {
                orderActionView.setVisibility(View.VISIBLE);
                updateActionButtons();
            } else {
                orderActionView.setVisibility(View.GONE);
            }
        } else {
            if (lessonPlan == null && teachPlanData == null) {
                commentAction.setVisibility(View.VISIBLE);
            } else {
                commentAction.setVisibility(View.GONE);
            }
            orderActionView.setVisibility(View.VISIBLE);
            updateActionButtons();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshDynamicReadCount(CountIdType countId) {
        String id = countId.getId();
        int count = countId.getCount();
        int type = countId.getType();

        // 只有在阅览人数大于0，并且类型为2时，才去修改
        if (StringUtils3.isBlank(id) || count <= 0 || type != 2 || noteInfo == null) {
            return;
        }
        if (StringUtils3.isEqual(getNoteCid(), id)) {
            noteInfo.setReadPersonCount(count);
            noteInfo.setReadCount(count);
            if (editable) {
                if (noteInfo.getEditorData() != null) {
                    if (noteHeadInfo == null) {
                        buildNoteHeadJson();
                    }
                    noteHeadInfo.setReadCount(count + "");
                    NoteHeadInfo headInfo = (NoteHeadInfo) ObjectSerializer.deepCopy(noteHeadInfo);
                    headInfo.setContent("");
                    if (forceDelete) {
                        headInfo.setHasDelete(1);
                    }
                    if (htmlEditor != null && cooperateNoteMsg != null && cooperateNoteMsg.getMsg() != null && cooperateNoteMsg.getMsg().getNote() != null) {
                        cooperateNoteMsg.getMsg().getNote().setReadPersonCount(count);
                        cooperateNoteMsg.getMsg().getNote().setReadCount(count);
                        String bodyJson = GsonHolder.gson().toJson(cooperateNoteMsg);
                        lastUrl = bodyJson;
                        evaluatePreview(bodyJson, null);

                    }
                }
            } else fillNoteItems(isDetailHeaderAdded);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNoteList(NoteCidHolder event) {
        if (!isResumed()) return;
        String audioPlayCid = event.getCid();
        if (noteInfo != null && StringUtils3.isEqual(audioPlayCid, getNoteCid())) {
            JobFactory.createBatchJob().submit(new BackgroundWork<Note>() {
                @Override
                public Note doInBackground() {
                    Note note = ShowNoteFragmentNew.getNoteDao(ShowNoteFragmentNew.this)
                            .getNote(ShowNoteFragmentNew.getNoteUrl2(ShowNoteFragmentNew.this));
                    return note;
                }
            }).execute(this, new TaskCallback<Note>() {
                @Override
                public void onComplete(Note note) {
                    if (note != null && note.getEditStatus() == 3) {
                        ShowNoteFragmentNew.getCastController(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                    } else {
                        ShowNoteFragmentNew.forwardSetPage(ShowNoteFragmentNew.this, 0);
                        ClassCastScreenManager.getInstance().sendVideoStatus(ShowNoteFragmentNew.getNoteUrl2(ShowNoteFragmentNew.this), 1);
                        ShowNoteFragmentNew.getCastController(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    public final void syncAudioState() {
        if (!isResumed()) {
            return;
        }
        if (AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().isStopped()) {
            if (playingCid != null) {
                if (htmlEditor != null) {
                    htmlEditor.closeVoiceAnimate(playingCid);
                    htmlEditor.cancelMarkTime(playingCid);
                }
                playingCid = null;
            }
        } else if (!AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().isStopped()) {
            Audio audio = AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().requirePlayer().getCurrentAudio();
            if (audio != null) {
                String cid = ((Attachment) audio.getObject()).getCid();
                boolean isPlaying = AttachmentAudioPlayerHelper.getInstance(requireContext()).getPlayer().requirePlayer().isPlaying();
                if (isPlaying) {
                    if (!StringUtils3.isBlank(playingCid) && !StringUtils3.isEqual(playingCid, cid)) {
                        if (htmlEditor != null) {
                            htmlEditor.closeVoiceAnimate(playingCid);
                            htmlEditor.cancelMarkTime(playingCid);
                        }
                    }
                    if (htmlEditor != null) {
                        htmlEditor.openVoiceAnimate(cid);
                    }
                    playingCid = cid;
                } else {
                    if (htmlEditor != null) {
                        htmlEditor.closeVoiceAnimate(cid);
                        htmlEditor.cancelMarkTime(cid);
                    }
                    playingCid = null;
                }
            }
        }
    }

    @Override
    public void loadUrl(String json) {
    }

    public final void loadNoteDetail() {
        if (teachPlanData != null) {
            return;
        }
        Note note = noteDao.getNote(noteId);
        if (note != null) {
            noteDao.updateNoteStatus(note);
        }
        if (isDetailHeaderAdded) {
            EventBus.getDefault().post(new NoteHolder(noteInfo));
            activity.finish();
            return;
        }
        // 判断是否有网络，如果没有网络，则直接结束
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            EventBus.getDefault().post(new NoteHolder(noteInfo));
            activity.finish();
            return;
        }

        int loaderId = 15;
        loaderManager.destroyLoader(loaderId);
        String url = ApiUrls.deleteNoteUrl(getActivity(), noteId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        contentView.setVisibility(View.GONE);
        if (!commentEnabled) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loaderManager.initLoader(loaderId, bundle, new DeleteNoteLoaderCallbacks());
    }

    public final void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        recyclerView.getItemAnimator().setRemoveDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
}

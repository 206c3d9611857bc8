package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.TDataPageOffListNew;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.player.attachment.AttachmentVideoPlayer2;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import attachment2.UploadCallback;
import app.error.ErrorMessages;
import java.util.ArrayList;
import java.util.List;
import app.net2.Resource2;
import org.json.JSONException;
import org.json.JSONObject;
import screencast.classroom.ScreenCastStarter;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorCallback, LiveStatusCache.LiveStatusListener,
        UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {

    public EditorPresenter htmlEditor;
    public NoteDetailHelper detailAdapterHelper;
    public InputMethodManager inputMethodManager;
    public LoaderManager loaderManager;

    public TopicReply topicReply;
    public NoteInfo noteInfo;

    public CooperateNoteReply cooperateReply;
    public List<TopicReply> topicReplies;

    public String noteId;
    public String name;
    public NoteReplyOrder replyOrder;
    public int isMirror;
    public int sourceType;
    public int commentCount;
    public String courseTitle = "";
    public boolean isLoaded = false;

    public float downRawY;
    public long lastLoadTime;

    public Handler handler;
    public Bundle arguments;
    public List<Parcelable> parcelableList;
    public List<Parcelable> cachedItems = new ArrayList<>();

    public boolean expanded;
    public boolean editMode;
    public int pageIndex2;
    public static final int INITIAL_PAGE = 1;
    public View loadingView;
    public View contentView;

    public Activity activity;
    public WindowManager windowManager;
    public String cachedText;

    public int pendingCount;

    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.onAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };


    public boolean autoPlay = true;
    public View contentView2;
    public long lastUpdateTime = -1L;

    @Override
    public void playAudio(String audioUrl) {
    }

    @Override
    public void showError(String errorType) {
        ClassCastScreenManager id = ClassCastScreenManager.getInstance();
        if (sourceType == CommonConstants.TYPE_CLASS_CAST && id.getStatus() == 1) {
            if (StringUtils3.isEqual(errorType, "classBefore")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildTeachPlanNotice(0));
            } else if (StringUtils3.isEqual(errorType, "classCenter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildTeachPlanNotice(1));
            } else if (StringUtils3.isEqual(errorType, "classAfter")) {
                ScreenCastStarter.getInstance().dispatchEvent(buildTeachPlanNotice(2));
            }
        }
    }


    @Override
    public void stopRecording() {
    }

    @Override
    public void showToast(String audioPath) {
        handleIds(audioPath);
    }


    @Override
    public void updateImages(List<String> imagePathLists, int position, int[] editorRect) {
        this.showImageList(position, imagePathLists);
    }

    public final void evaluatePreview(String str, ValueCallback<String> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("", StringUtils3.isEmpty(name) ? noteId
                    : name);
            obj.put("isPreview", true);
            if (noteInfo != null) {
                obj.put("isCreator",
                        StringUtils3.isEqual(noteInfo.getCreaterPuid(),
                                AccountManager.getInstance().getAccount().getPuid()));
            }

            htmlEditor.getNoteDetail(str, obj.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //加载合作笔记
    public final void loadCooperateReplies() {
        if (sourceType == CommonConstants.TYPE_NO_COOPERATE_REPLY) {
            return;
        }
        this.detailAdapterHelper.setLoadState(0);
        NoteApiCalls.getCooperateReplies(getNoteId(), "", courseTitle, 20,
                replyOrder.getOrders(), 0, "coopnote", 720, commentCount)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TDataPageOffListNew<CooperateNoteReply>>>() {
                    @Override
                    public void onChanged(Resource2<TDataPageOffListNew<CooperateNoteReply>> dataResource) {
                        if (dataResource.isSuccess()) {
                            TDataPageOffListNew<CooperateNoteReply> body = dataResource.data;
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).O0();
                            ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                            ShowNoteFragmentNew.setAllowComment(ShowNoteFragmentNew.this, false);
                            if (body != null && body.getData() != null && body.getResult() == 1) {
                                if(body.getData().getPoff()!=null){
                                    ShowNoteFragmentNew.setCourseTitle(ShowNoteFragmentNew.this, "" + body.getData().getPoff().getLastValue());
                                    ShowNoteFragmentNew.setTotalCount(ShowNoteFragmentNew.this, body.getData().getPoff().getLastPage());
                                }
                                if (ShowNoteFragmentNew.getReplyMode(ShowNoteFragmentNew.this) == CommonConstants.REPLY_MODE_LOCATE
                                        && ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this) != null
                                        && !ShowNoteFragmentNew.isPartComment(ShowNoteFragmentNew.this)) {
                                    if (ShowNoteFragmentNew.getVideoIndex(ShowNoteFragmentNew.this) == 0) {
                                        ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).e2(View.GONE);
                                    } else {
                                        ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).e2(View.VISIBLE);
                                    }
                                }
                                List<CooperateNoteReply> replies = body.getData().getData();
                                if (replies != null) {
                                    if (ShowNoteFragmentNew.isRestoring(ShowNoteFragmentNew.this)) {
                                        ShowNoteFragmentNew.setRestoring(ShowNoteFragmentNew.this, false);
                                        ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).clear();
                                    }
                                    for (int i2 = 0; i2 < ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).size(); i2++) {
                                        TopicReply topicReply = (TopicReply) ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).get(i2);
                                        for (int i = 0; i < replies.size(); i++) {
                                            CooperateNoteReply cooperateNoteReply = replies.get(i);
                                            if (topicReply.getId() == cooperateNoteReply.getId()) {
                                                replies.remove(i);
                                                break;
                                            }
                                        }
                                    }
                                    List<TopicReply> topicReplies = new ArrayList<>();
                                    for (CooperateNoteReply reply : replies) {
                                        topicReplies.add(reply.converReply());
                                    }
                                    ShowNoteFragmentNew.forwardSetTopicReplies(ShowNoteFragmentNew.this, topicReplies);
                                    ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).addAll(topicReplies);
                                    if (ShowNoteFragmentNew.getTotalCount(ShowNoteFragmentNew.this) == 1) {
                                        ShowNoteFragmentNew.setRemainingCount(ShowNoteFragmentNew.this,
                                                ShowNoteFragmentNew.getTopicReplies(ShowNoteFragmentNew.this).size());
                                        ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).q1(false);
                                    }
                                }
                                ShowNoteFragmentNew.forwardFinishState(ShowNoteFragmentNew.this);
                                ShowNoteFragmentNew.this.refreshReplyList();
                            } else {
                                if (ShowNoteFragmentNew.isRestoring(ShowNoteFragmentNew.this)) {
                                    ShowNoteFragmentNew.setRestoring(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.forwardSetLocal(ShowNoteFragmentNew.this, false);
                                }
                                String errorMsg = body != null ? body.getErrorMsg() : "";
                                CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), StringUtils3.isEmpty(errorMsg) ?
                                        "" : errorMsg).show();
                                ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).q1(false);
                                ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).O0();
                                ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).R0();
                            }
                            if (ShowNoteFragmentNew.isCommentEnabled(ShowNoteFragmentNew.this)) {
                                ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                                if (ShowNoteFragmentNew.isPreloading(ShowNoteFragmentNew.this)
                                        && ShowNoteFragmentNew.isDirty(ShowNoteFragmentNew.this)) {
                                    ShowNoteFragmentNew.setCommentEnabled(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setPreloading(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, false);
                                    if (ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).getCurrentRefreshStatus()
                                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                        ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).finishRefreshing();
                                    }
                                }
                            }
                            if (ShowNoteFragmentNew.isLoadingMore(ShowNoteFragmentNew.this)) {
                                int position = ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).getItemCount()
                                        - ShowNoteFragmentNew.getPendingCount(ShowNoteFragmentNew.this);
                                if (position > 0) {
                                    ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollToPosition(position);
                                }
                                ShowNoteFragmentNew.setLoadingMore(ShowNoteFragmentNew.this, false);
                            }
                        } else if (dataResource.isError()) {
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).O0();
                            ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                            ShowNoteFragmentNew.setAllowComment(ShowNoteFragmentNew.this, false);
                            String errorMsg = ErrorMessages.getMessage(dataResource.throwable);
                            errorMsg = StringUtils3.isEmpty(errorMsg) ? "" : errorMsg;
                            CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), errorMsg).show();
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).O0();
                            ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).R0();

                            if (ShowNoteFragmentNew.isCommentEnabled(ShowNoteFragmentNew.this)) {
                                ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, true);
                                if (ShowNoteFragmentNew.isPreloading(ShowNoteFragmentNew.this)
                                        && ShowNoteFragmentNew.isDirty(ShowNoteFragmentNew.this)) {
                                    ShowNoteFragmentNew.setCommentEnabled(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setPreloading(ShowNoteFragmentNew.this, false);
                                    ShowNoteFragmentNew.setDirty(ShowNoteFragmentNew.this, false);
                                    if (ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).getCurrentRefreshStatus()
                                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                                        ShowNoteFragmentNew.getRefreshLayout(ShowNoteFragmentNew.this).finishRefreshing();
                                    }
                                }
                            }
                            if (ShowNoteFragmentNew.isLoadingMore(ShowNoteFragmentNew.this)) {
                                int position = ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).getItemCount()
                                        - ShowNoteFragmentNew.getPendingCount(ShowNoteFragmentNew.this);
                                if (position > 0) {
                                    ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollToPosition(position);
                                }
                                ShowNoteFragmentNew.setLoadingMore(ShowNoteFragmentNew.this, false);
                            }
                        }
                    }
                });
    }

    public final void shareNote() {
        if (noteInfo == null) {
            return;
        }

        SourceData data = new SourceData();
        data.setSourceType(9);
        Attachment a = ForwardAttachmentFactory.createNoteAttachment(activity, noteInfo);
        data.setChatAttachment(a);
        ForwardAttachmentFactory.startForward(activity, data);
    }

    public final void showShareDialog() {
        if (noteInfo == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        if (noteInfo.getOpenedState() == 0) {
            dialog.addMessage(getString(com.elnoren.mobile.R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            dialog.addMessage(getString(com.elnoren.mobile.R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(com.elnoren.mobile.R.string.cancel, null);
        dialog.setPositiveButton(com.elnoren.mobile.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShowNoteFragmentNew.onCloseEditor(ShowNoteFragmentNew.this);
            }
        });
        dialog.show();
    }

    public final void refreshNoteInfo(final int addLikesSuccessCount) {
        NoteApiCalls.getNoteByCategory(activity, 1080, getNoteId(),
                noteInfo.getCategory(), new Observer<Resource2<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteInfo>> resource) {
                        if (resource.isSuccess()) {
                            TData<NoteInfo> response = resource.data;
                            if (response != null && response.getResult() == 1 && response.getData() != null) {
                                Note note = response.getData();
                                NoteInfo newNode = (NoteInfo) ObjectSerializer.deepCopy(
                                        ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                                if (note.getEditorData() != null && !StringUtils3.isBlank(note.getEditorData().getContent())) {
                                    newNode.getEditorData().setContent(note.getEditorData().getContent());
                                    newNode.setContent(note.getContent());
                                }
                                ShowNoteFragmentNew.updateNoteInfo(ShowNoteFragmentNew.this, addLikesSuccessCount, newNode);
                            } else {
                                String errorMsg = "";
                                if (response != null && !StringUtils3.isBlank(response.getErrorMsg())) {
                                    errorMsg = response.getErrorMsg();
                                }
                                CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), errorMsg).show();
                            }
                        } else if (resource.isError()) {
                            CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), "").show();
                        }
                    }
                });
    }


    public final void playNoteVideo(Attachment attachment) {
        AttNoteVideo noteVideo = attachment.getAtt_noteVideo();
        if (noteVideo == null) {
            return;
        }

        AttachmentVideoPlayer2 player = new AttachmentVideoPlayer2(getActivity());
        player.setListener(new AttachmentVideoPlayer2.VideoUrlListener() {
            @Override
            public void onVideoUrl(String url, CloudObject object) {
                if (object == null) {
                    return;
                }
                object.setScreenshot(noteVideo.getCoverUrl());
                ShowNoteFragmentNew.getVideoView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                ShowNoteFragmentNew.getVideoView(ShowNoteFragmentNew.this)
                        .setVideoListener(ShowNoteFragmentNew.getVideoProgressListener(ShowNoteFragmentNew.this));
                ShowNoteFragmentNew.getVideoView(ShowNoteFragmentNew.this)
                        .play(ShowNoteFragmentNew.this.getActivity(), object, noteVideo.getFileTitle());
            }

            @Override
            public void onError() {
            }
        });
        player.requestCloudMedia(getActivity(), noteVideo.getResid(), noteVideo.getObjectId2());
    }


    public final void loadReplyPosition() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        NoteApiCalls.getReplyPosition(AccountManager.getInstance().getAccount().getPuid(), getNoteId(),
                lastLoadTime + "", "")
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<ReplyPosition>>>() {
                    @Override
                    public void onChanged(Resource2<TData<ReplyPosition>> tDataResource) {
                        if (tDataResource.isLoading()) {
                            return;
                        }
                        ShowNoteFragmentNew.getLoadingView(ShowNoteFragmentNew.this).setVisibility(View.GONE);
                        TData<ReplyPosition> data = tDataResource.data;
                        if (data != null && data.getResult() == 1 && data.getData() != null) {
                            ReplyPosition replyPosition = data.getData();
                            if (!ShowNoteFragmentNew.isPartComment(ShowNoteFragmentNew.this)) {
                                ShowNoteFragmentNew.setSortType(ShowNoteFragmentNew.this, replyPosition.getRecord());
                                ShowNoteFragmentNew.setScrollPosition(ShowNoteFragmentNew.this, replyPosition.getAllCount());
                                ShowNoteFragmentNew.setCourseTitle(ShowNoteFragmentNew.this, replyPosition.getLastValue());
                                ShowNoteFragmentNew.setVideoIndex(ShowNoteFragmentNew.this, replyPosition.getHasPreviousReply());
                                ShowNoteFragmentNew.setSelectedPosition(ShowNoteFragmentNew.this, INITIAL_PAGE);
                            } else {
                                ShowNoteFragmentNew.setSearchKeyword(ShowNoteFragmentNew.this, replyPosition.getLastValue());
                                ShowNoteFragmentNew.setProgressIndex(ShowNoteFragmentNew.this, INITIAL_PAGE);
                            }
                            ShowNoteFragmentNew.forwardUpdateCount(ShowNoteFragmentNew.this);
                        } else if (data != null && data.getResult() == -1) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isDelete", true);
                            bundle.putLong("replyId", ShowNoteFragmentNew.getPartCommentId(ShowNoteFragmentNew.this));
                            bundle.putString("msgId", ShowNoteFragmentNew.getSid(ShowNoteFragmentNew.this));
                            ShowNoteFragmentNew.getReplyIntent(ShowNoteFragmentNew.this).putExtras(bundle);
                            String errMsg = data.getErrorMsg();
                            errMsg = StringUtils3.isEmpty(errMsg) ? "" : errMsg;
                            CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), errMsg).show();
                            ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this).onBackPressed();
                        } else {
                            ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                            ShowNoteFragmentNew.getRootView(ShowNoteFragmentNew.this).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSActionInstrumentation.onClickEventEnter(v);
                                    ShowNoteFragmentNew.refreshReplies(ShowNoteFragmentNew.this);
                                    NBSActionInstrumentation.onClickEventExit();
                                }
                            });
                            String errMsg = data != null ? data.getErrorMsg() : "";
                            errMsg = StringUtils3.isEmpty(errMsg) ? "" : errMsg;
                            ShowNoteFragmentNew.setSortType(ShowNoteFragmentNew.this, 0);
                            ShowNoteFragmentNew.forwardUpdateCount(ShowNoteFragmentNew.this);
                            CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), errMsg).show();
                        }
                    }
                });
    }

}

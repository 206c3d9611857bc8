package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import screencast.classroom.ScreenCastStarter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorPresenter;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateResource;
import com.elnoren.mobile.note.bean.TDataPageOffListNew;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.player.course.CoursePlayerWithNoteActivity;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.PagesOffset;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import app.htmleditor.IdentifiedBase;
import app.error.ErrorMessages;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import app.content.GsonHolder;
import app.net2.Resource2;
import attachment2.AttachmentParser;
import attachment2.UploadCallback;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.reflect.TypeToken;

/**
 * 笔记详情页面片段
 */
@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements
        BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorCallback,
        LiveStatusCache.LiveStatusListener,
        UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {

    public InputMethodManager inputMethodManager;
    public NoteDetailRefreshLayout refreshLayout;
    public String noteTitle;
    public int sourceType;
    public boolean isEditing;
    public int replyCount;
    public String presetContent;
    public View replyBar;
    public TextView replyInput;
    public ImageView replyImageIcon;
    public TextView imageCountView;
    public GroupTopicReplyDao draftDao;
    public boolean castScreenBound;
    public String chapterId;
    public ScreenCastController screenCastController;
    public boolean hasVideoAttachment;
    public Activity activity;
    public EditorPresenter htmlEditor;
    public Attachment videoAttachment;
    public Bundle arguments;
    public NoteInfo noteInfo;
    public String noteId;
    public String noteUuid;
    public Handler uiHandler;
    public List<Parcelable> listItems;
    public String draftContent;
    public View loadingView;
    public View contentView;
    public int lastPage;
    public String searchKeyword;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public boolean keepLoadingVisible = false;
    public Intent replyIntent = new Intent();
    public String lastValue = "";
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.refreshAudioState(ShowNoteFragmentNew.this);
        }
    };
    public int castScreenState = -1;
    public long lastClickTime = -1L;

    public final void bindScreenCastListener() {
        try {
            ClassCastScreenManager onlineScreenCastManager = ClassCastScreenManager.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void onRelease() {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    if (ShowNoteFragmentNew.getSourceType(ShowNoteFragmentNew.this) == CommonConstants.SOURCE_LESSON_PLAN) {
                        onlineScreenCastManager.sendTeachingPlan(
                                "" + ShowNoteFragmentNew.getLessonPlan(ShowNoteFragmentNew.this).getId(), -1, 2);
                    } else {
                        onlineScreenCastManager.sendDirectionByUuid(
                                ShowNoteFragmentNew.getNoteUuid(ShowNoteFragmentNew.this), -1, 2);
                    }
                }

                @Override
                public void onLaserSelected(int i) {
                    if (i == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(1);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onSpotlightSelected(int i) {
                    if (i == 2) {
                        ScreenCastStarter.getInstance().dispatchMode(2);
                    } else {
                        ScreenCastStarter.getInstance().dispatchMode(0);
                    }
                }

                @Override
                public void onDownSelected(int i) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    if (ShowNoteFragmentNew.getSourceType(ShowNoteFragmentNew.this) == CommonConstants.SOURCE_LESSON_PLAN) {
                        onlineScreenCastManager.sendTeachingPlan(
                                "" + ShowNoteFragmentNew.getLessonPlan(ShowNoteFragmentNew.this).getId(), 0, i);
                    } else {
                        onlineScreenCastManager.sendDirectionByUuid(
                                ShowNoteFragmentNew.getNoteUuid(ShowNoteFragmentNew.this), 0, i);
                    }
                }

                @Override
                public void onUpSelected(int i) {
                    ScreenCastStarter.getInstance().dispatchMode(0);
                    if (ShowNoteFragmentNew.getSourceType(ShowNoteFragmentNew.this) == CommonConstants.SOURCE_LESSON_PLAN) {
                        onlineScreenCastManager.sendTeachingPlan(
                                "" + ShowNoteFragmentNew.getLessonPlan(ShowNoteFragmentNew.this).getId(), 1, i);
                    } else {
                        onlineScreenCastManager.sendDirectionByUuid(
                                ShowNoteFragmentNew.getNoteUuid(ShowNoteFragmentNew.this), 1, i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Intent getResultIntent() {
        return replyIntent;
    }

    public final void applyReplyDraftHint() {
        String key = "note_" + noteId;
        Map<String, String> result = draftDao.findReply(key);
        if (result != null) {
            String hint = result.get("replyContent");
            if (StringUtils3.isEmpty(hint)) {
                if (!StringUtils3.isEmpty(searchKeyword)) {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
                } else {
                    replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
                }
            } else {
                Spannable spannable = SmileUtils.getSmiledTextByIconSize(getContext(), hint, 20);
                replyInput.setHint(spannable);
            }

            String imagesJson = result.get("images");
            int imageCount = 0;
            if (!StringUtils3.isBlank(imagesJson)) {
                // 先按相册条目列表解析，失败时再按字符串列表解析
                try {
                    ArrayList<AlbumItem> list = (ArrayList<AlbumItem>) GsonHolder.gson().fromJson(imagesJson,
                            new TypeToken<ArrayList<AlbumItem>>() {
                            }.getType());
                    if (list != null && !list.isEmpty()) {
                        for (AlbumItem item : list) {
                            if (item == null) {
                                continue;
                            }
                            imageCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        List<String> list = (List<String>) GsonHolder.gson().fromJson(imagesJson,
                                new TypeToken<List<String>>() {
                                }.getType());
                        if (list != null && !list.isEmpty()) {
                            for (String item : list) {
                                if (StringUtils3.isBlank(item)) {
                                    continue;
                                }
                                imageCount++;
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
            if (imageCount > 0) {
                imageCountView.setText("" + imageCount);
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }
        } else {
            if (!StringUtils3.isEmpty(searchKeyword)) {
                replyInput.setHint(getString(com.elnoren.mobile.R.string.pcenter_letter_reply));
            } else {
                replyInput.setHint(getString(com.elnoren.mobile.R.string.reply_note_hint));
            }
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    public final void relayoutOnGlobalLayout() {
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ShowNoteFragmentNew.getContentView(ShowNoteFragmentNew.this).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    ShowNoteFragmentNew.this.updateShareButton(false);
                }

            });

        }
    }

    @Override
    public void insertLink(int mSec, String cid, String name) {
        if (!StringUtils3.isEmpty(name)) {
            if (noteInfo != null) {
                Attachment attachment = AttachmentParser.parseAttachment(name);
                CoursePlayerWithNoteActivity.launch(getActivity(), attachment, mSec, cid, noteInfo.getCid());
            }
        }
    }

    @Override
    public void onComment(String type) {
        if (htmlEditor != null) {
            String key = chapterId = generateRandomKey();
            htmlEditor.addPartCommentStart(key, type, new IdentifiedBase() {

                @Override
                public void process(String result) {
                    if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.this.getContext())) {
                        return;
                    }
                    if (!StringUtils3.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            final String posInfoStr = jsonObject.optString("posInfo");
                            final String contnet = jsonObject.getString("content");
                            if (!StringUtils3.isEmpty(posInfoStr)) {
                                ShowNoteFragmentNew.getUiHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        ShowNoteFragmentNew snfn = ShowNoteFragmentNew.this;
                                        ShowNoteFragmentNew.submitReply(snfn, 0, -1, true,
                                                ShowNoteFragmentNew.getChapterId(snfn), posInfoStr, contnet);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    /**
     * 刷新笔记草稿
     */
    public final void refreshNoteDraft(final int replyNum) {
        NoteApiCalls.loadNoteDraft(activity, noteInfo.getNoteDraftCid(), 1, new Observer<Resource2<TMsg<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<NoteInfo>> tMsgApiResponse) {
                if (tMsgApiResponse.isLoading()) {
                    return;
                }
                if (tMsgApiResponse.isSuccess()) {
                    TMsg<NoteInfo> tMsg = tMsgApiResponse.data;
                    if (tMsg != null && tMsg.getResult() == 1 && tMsg.getMsg() != null) {
                        Note draft = tMsg.getMsg();
                        Note noteClone = (NoteInfo) ObjectSerializer.deepCopy(
                                ShowNoteFragmentNew.getNoteInfo(ShowNoteFragmentNew.this));
                        if (draft.getEditorData() != null && !StringUtils3.isEmpty(draft.getEditorData().getContent())) {
                            noteClone.getEditorData().setContent(draft.getEditorData().getContent());
                            noteClone.setContent(draft.getContent());
                        }
                        NoteDraftDao.getInstance(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this)).save(draft);
                    }
                }
                ShowNoteFragmentNew snfn = ShowNoteFragmentNew.this;
                ShowNoteFragmentNew.updateNoteInfo(snfn, replyNum, ShowNoteFragmentNew.getNoteInfo(snfn));
            }
        });
    }

    public final void startScreenCast(boolean start) {
        ClassCastScreenManager.getInstance().castScreen(getContext(), "", start, castScreenState, new ScreenCastCallback() {
            @Override
            public void onStateChanged(int state) {
                ShowNoteFragmentNew.handleCastScreenState(ShowNoteFragmentNew.this, state, start);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String s) {
            }
        });
    }

    /**
     * 切换回复的置顶状态
     */
    public final void toggleReplyTop(TopicReply topicReply) {
        if (noteInfo == null) {
            return;
        }
        NoteApiCalls.setReplyTop(getActivity(), topicReply.getTop() == 1 ? 0 : 1, topicReply.getUuid(), getNoteKey(),
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                        if (tDataApiResponse.isSuccess()) {
                            TData<String> tData = tDataApiResponse.data;
                            if (tData != null && tData.getResult() == 1) {
                                TopicReply reply = topicReply;
                                reply.setTop(1 - reply.getTop());
                                ShowNoteFragmentNew.sortReplies(ShowNoteFragmentNew.this);
                                ShowNoteFragmentNew.getReplyAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
                                if (!StringUtils3.isEmpty(tData.getMsg())) {
                                    CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this),
                                            tData.getMsg()).show();
                                }
                            } else if (tData != null && tData.getResult() == 0 && !StringUtils3.isEmpty(tData.getErrorMsg())) {
                                CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this),
                                        tData.getErrorMsg()).show();
                            }
                        } else if (tDataApiResponse.isError()) {
                            CxToast.makeText(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this),
                                    ErrorMessages.getMessage(tDataApiResponse.error)).show();
                        }
                    }
                });
    }

    public final CooperateNoteReply findCooperateReply(long parentId) {
        Iterator<CooperateNoteReply> iterator = cooperateReplies.iterator();
        CooperateNoteReply reply;
        while (iterator.hasNext()) {
            reply = iterator.next();
            if (reply.getId() == parentId) {
                return reply;
            }
        }
        reply = null;
        return reply;
    }

    public final void loadNoteBody() {
        TimeLogger.logStepEnd("openNote", "\u9875\u9762\u521d\u59cb\u5316\u7ed3\u675f");
        TimeLogger.logStepStart("openNote", "\u5f00\u59cb\u83b7\u53d6\u7b14\u8bb0\u6b63\u6587");
        logDebug("----------loadNoteBody()---------mNoteId===" + noteId);
        if (AccountManager.getInstance().isGuest()) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.endRefresh();
            }
            return;
        }
        if (sourceType == CommonConstants.SOURCE_NO_BODY) {
            return;
        }
        if (!StringUtils3.isEmpty(presetContent)) {
            return;
        }
        if (!StringUtils3.isEmpty(draftContent)) {
            return;
        }
        if (StringUtils3.isEmpty(noteId) && StringUtils3.isEmpty(noteUuid)) {
            CxToast.makeText(activity, "").show();
            activity.finish();
            return;
        }
        if (!keepLoadingVisible) {
            loadingView.setVisibility(View.GONE);
        }
        LogFacade.createWriter().i("loadNoteBody", "-------start--1111--" + System.currentTimeMillis());
        requestNoteBody();
    }

    public final void openVideoAttachment() {
        List<Attachment> attList = noteInfo.getAttachment();
        if (attList == null || attList.isEmpty()) {
            return;
        }

        // 从后往前查找视频附件
        for (int i = attList.size(); i > 0; i--) {
            final Attachment att = attList.get(i - 1);
            if (att.getAttachmentType() == 51) {
                videoAttachment = att;

                // 延迟加载视频评论
                uiHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        ShowNoteFragmentNew snfn = ShowNoteFragmentNew.this;
                        snfn.loadCidIds(ShowNoteFragmentNew.getVideoAttachment(snfn).getCid());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200L);

                playNoteVideo(att);
                hasVideoAttachment = true;
                return;
            }
        }
    }

    public final void loadCooperateResource() {
        NoteApiCalls.loadCooperateResource(getNoteKey())
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<CooperateResource>>>() {
                    @Override
                    public void onChanged(Resource2<TData<CooperateResource>> tDataApiResponse) {
                        if (tDataApiResponse.isLoading()) {
                            return;
                        }
                        if (tDataApiResponse.isSuccess()) {
                            TData<CooperateResource> tData = tDataApiResponse.data;
                            if (tData != null && tData.getResult() == 1) {
                                CooperateResource data = tData.getData();
                                if (data != null) {
                                    ShowNoteFragmentNew.setOpenInviteSign(ShowNoteFragmentNew.this, data.isOpenInviteSign());
                                }
                            }
                        }
                    }
                });
    }

    public final void loadCooperateReplies(String replyAnchor) {
        NoteApiCalls.loadCooperateReplies(getNoteKey(), "", lastValue, 20, 2, 1, "notepart", 720, lastPage)
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TDataPageOffListNew<CooperateNoteReply>>>() {
                    @Override
                    public void onChanged(Resource2<TDataPageOffListNew<CooperateNoteReply>> tDataListApiResponse) {
                        if (tDataListApiResponse.isSuccess()) {
                            TDataPageOffListNew<CooperateNoteReply> result = tDataListApiResponse.data;
                            if (result != null && result.getData() != null && result.getResult() == 1) {
                                ShowNoteFragmentNew.getReplyManagerView(ShowNoteFragmentNew.this).setVisibility(View.VISIBLE);
                                ShowNoteFragmentNew.this.getActivity().getWindow()
                                        .setStatusBarColor(Color.parseColor(""));
                                // 首页加载时才使用传入的定位
                                boolean isFirstPage = StringUtils3.isEmpty(
                                        ShowNoteFragmentNew.getLastValue(ShowNoteFragmentNew.this));
                                PagesOffset poff = result.getData().getPoff();
                                String emptyAnchor = "";
                                if (poff != null) {
                                    ShowNoteFragmentNew.setLastValue(ShowNoteFragmentNew.this,
                                            "" + result.getData().getPoff().getLastValue());
                                    ShowNoteFragmentNew.setLastPage(ShowNoteFragmentNew.this,
                                            result.getData().getPoff().getLastPage());
                                }
                                List replies = result.getData().getData();
                                if (replies != null) {
                                    ShowNoteFragmentNew.prepareReplies(ShowNoteFragmentNew.this, replies);
                                    ShowNoteFragmentNew.getReplyList(ShowNoteFragmentNew.this).addAll(replies);
                                    ShowNoteFragmentNew.updateReplyCount(ShowNoteFragmentNew.this);
                                    ShowNoteFragmentNew.showReplies(ShowNoteFragmentNew.this, replies, false,
                                            isFirstPage ? replyAnchor : emptyAnchor);
                                }
                            }
                        }
                    }
                });
    }
}

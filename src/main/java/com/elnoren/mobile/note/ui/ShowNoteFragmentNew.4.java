package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.manager.WebViewHeightController;
import com.elnoren.mobile.note.util.NoteRequestUtil;
import com.elnoren.mobile.note.widget.NewNoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.PowerfulRecyclerView;
import com.elnoren.mobile.player.attachment.AttachmentVideoView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.PreviewConfig;
import com.gartetor.to.TData;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.htmleditor.IdentifiedBase;
import attachment2.AttachmentParser;
import attachment2.UploadCallback;
import config.AppConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {
    public NewNoteDetailHeaderView headerView;
    public TopicReply selectedReply;
    public NewNoteDetailWebView webView;
    public CooperateNoteReply cooperateReply;
    public NoteDetailRefreshLayout refreshLayout;
    public NoteDetailHelper detailAdapterHelper;
    public int sourceType;
    public int pendingCount;
    public String extraInfo;
    public NoteReplyOrder replyOrder;
    public LiveStatusManager liveStatusManager;
    public int loadCount;
    public TopicReply editingReply;
    public long lastLoadTime;
    public ActionView commentAction;
    public ActionView orderActionView;
    public boolean autoLocate;
    public AppCompatTextView countView;
    public LessonPlan lessonPlan;
    public RelativeLayout castLayout;
    public boolean isPartComment;
    public View replyContainer;
    public View bottomView;
    public Button praiseButton;
    public Button replyButton;
    public float lastX;
    public float lastY;
    public boolean isEditing;
    public AttachmentVideoView videoView;
    public View rootParentView;
    public String mPuid;
    public boolean fromSafeUrl;
    public Activity activity;
    public EditorBridge htmlEditor;
    public LoaderManager loaderManager;
    public Bundle args;
    public LiveStatusCache attachmentManager;
    public NoteHeadInfo noteHeadInfo;
    public NoteInfo noteInfo;
    public View contentView;
    public String noteId;
    public View footerView;
    public String noteCid;
    public Handler handler;
    public List<Parcelable> parcelableList;
    public boolean hasLoaded;
    public List<TopicReply> topicReplies;
    public WebViewHeightController webViewHeightController;
    public TeachPlanData teachPlanData;
    public View loadingView;
    public PowerfulRecyclerView recyclerView;
    public int pageCount;
    public TextView statusText;
    public int commentCount;
    public int pageSize;
    public RelativeLayout bottomLayout;
    public String analysisExt;
    public NoteDetailAdapter detailAdapter;
    public String summaryUuid;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    public List<NotePartReplyContent> partReplyContents = Collections.synchronizedList(new ArrayList<>());
    public boolean commentEnabled = false;
    public boolean hasMoreReplies = false;
    public boolean showOrder = true;
    public boolean editable = true;
    public boolean allowComment = true;
    public String courseTitle = "";
    public boolean forceDelete = false;
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            onAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };
    public boolean needRefresh = true;
    public long targetReplyId = -1L;

    // Lets only the note's creator replace images in the previewer.
    public final void applyPreviewConfig(List<TopicImage> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        boolean isCreater = (noteInfo != null
                && com.gartetor.util.StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()));
        for (TopicImage image : images) {
            if (image == null) continue;
            PreviewConfig cfg = image.getConfig();
            if (cfg == null) {
                cfg = new PreviewConfig();
            }
            cfg.setEdit(1);
            if (isCreater) {
                cfg.setReplace(1);
            } else {
                cfg.setReplace(0);
            }
            cfg.setShowOpt(1);
            image.setConfig(cfg);
        }
    }

    @Override
    public void hideKeyboard() {
        if (allowComment) {
            loadCooperateReplies();
        }
        if (isPartComment) {
            loadCooperateReplies("");
        }
    }

    public final void onClearGenerate(final boolean isGenerate) {
        NoteRequestUtil.changeGenerateStatus(getNoteId(), isGenerate ? "generate" : "clean", AccountManager.getInstance().getAccount().getPuid())
                .observe(getViewLifecycleOwner(), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(Resource2<TData<String>> result) {
                        if (result.isLoading()) {
                            return;
                        }
                        if (result.isSuccess()) {
                            TData<String> tData = result.data;
                            if (tData != null && tData.getResult() == 1) {
                                setLoadingMore2(ShowNoteFragmentNew.this, isGenerate);
                            } else {
                                if (getPresenter2(ShowNoteFragmentNew.this) != null) {
                                    getPresenter2(ShowNoteFragmentNew.this).setInviteSignEnabled(isLoadingFlag(ShowNoteFragmentNew.this));
                                }
                                CxToast.makeText(getContext(), (tData == null || com.gartetor.util.StringUtils3.isEmpty(tData.getErrorMsg()))
                                        ? "" : tData.getErrorMsg()).show();
                            }
                        } else {
                            if (getPresenter2(ShowNoteFragmentNew.this) != null) {
                                getPresenter2(ShowNoteFragmentNew.this).setInviteSignEnabled(isLoadingFlag(ShowNoteFragmentNew.this));
                            }
                            CxToast.makeText(getContext(), "").show();
                        }
                    }
                });
    }

    public final void setNoteData(boolean isLocal, boolean isPreload) {
        logOpenNote("----------setNoteData---------isLocal===" + isLocal +
                "----isPreload===" + isPreload + "---firstIn===" + allowComment);
        if (com.gartetor.util.ImageLoader2.isActivityFinished(activity)) return;
        if ((teachPlanData != null || lessonPlan != null)) {
            allowComment = false;
            loadAttachmentAids();
            bottomView.setVisibility(View.VISIBLE);
            replyContainer.setVisibility(View.GONE);
            updateShareButton(forceDelete);

            if ((lessonPlan != null) && htmlEditor.isTeacherRole()) {
                castLayout.setVisibility(View.VISIBLE);
                updateScreenCastButton();
            }
            loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            loadingView.setVisibility(View.GONE);
            loadAttachments();
            return;
        } else if (noteInfo == null) {
            loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
            loadingView.setVisibility(View.GONE);
            return;
        } else {
            attachmentManager.loadLiveStatuses(noteInfo.getAttachment());
        }
        if (isLocal) {
            bottomView.setVisibility(View.GONE);
            replyContainer.setVisibility(View.GONE);
        } else {
            if (allowComment) {
                if (commentEnabled)
                    loadCooperateReplies();
            }
            bottomView.setVisibility(View.VISIBLE);
            if (AppConfig.showReplyEntry) {
                replyContainer.setVisibility(View.VISIBLE);
            } else {
                replyContainer.setVisibility(View.GONE);
            }
        }
        updateShareButton(forceDelete);
        if (noteInfo != null && noteInfo.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.group_praised), null, null, null);
        }
        setCommentCount(noteInfo.getPraise_count());
        this.parcelableList.clear();
        if (!this.editable)
            detailAdapter.addHeaderView(headerView);
        detailAdapterHelper.setKeyword("");
        detailAdapter.setOnLoadMoreListener(this, recyclerView);
        detailAdapter.setNoteInfo(noteInfo);
        detailAdapter.setUserAuth(noteInfo.getUserAuth());
        detailAdapter.setLocal(isLocal);
        if (!isPartComment) {
            detailAdapter.setLastLoadTime(lastLoadTime);
        }
        detailAdapter.setReplyOrders(replyOrder.getOrders());
        detailAdapter.setShowOrder(showOrder);
        detailAdapter.setNoteBodyListener(new NoteBodyListener());
        detailAdapter.setDynamicNoteListener(new DynamicNoteListener() {
            @Override
            public void onImageClick(NoteImage event, int position) {
                openNoteImageViewer((position - 1) / 2, event);
            }

            @Override
            public boolean onImageLongClick(NoteImage event, int position) {
                return true;
            }

            @Override
            public boolean onImageDoubleClick(NoteImage event, int position) {

                return true;
            }

            @Override
            public void onImageSelected(NoteImage event, int position) {
                refreshAt(position);
            }

            @Override
            public boolean onTextLongClick(NoteText event, int position) {

                return true;
            }

            @Override
            public void onTextSelected(NoteText event, int position) {
                refreshAt(position - 1);
            }

            @Override
            public void onRecommendNoteClick(RecommendNote event) {
                forwardRecommendNote(ShowNoteFragmentNew.this,event);
            }

            @Override
            public boolean isReadOnly() {
                return true;
            }
        });
        if (com.gartetor.util.StringUtils3.isEmpty(summaryUuid)) {
            if (noteInfo != null && noteInfo.getOpenedState() > 0) {
                countView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_public_icon), null, null, null);
            } else {
                countView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.elnoren.mobile.R.drawable.note_detail_title_icon), null, null, null);
            }
        }
        detailAdapter.setTopicReplyListener(this);
        detailAdapter.setTopicReplyCallback(new TopicReplyCallback() {
            @Override
            public void onReplyClick(TopicReply editReply, int position) {
                forwardReplyPosition(ShowNoteFragmentNew.this, editReply, position);
            }

            @Override
            public void onReplyAction(TopicReply editReply, int position) {
            }

            @Override
            public void onPopupShow(PopupWindow popupWindow) {
                setPopupWindow(ShowNoteFragmentNew.this, popupWindow);
            }

            @Override
            public void onReplyExpand(TopicReply topicReply) {
                if (topicReply != null)
                    topicReply.setExpend(true);
                forwardFinishView(ShowNoteFragmentNew.this);
                getReplyAdapter(ShowNoteFragmentNew.this).notifyDataSetChanged();
            }


            @Override
            public void onReplyToReplyId(TopicReply editReply, long topicId) {

            }

            @Override
            public void onReplyMenu(TopicReply editReply) {
                forwardParentReply(ShowNoteFragmentNew.this,editReply);
            }

            @Override
            public void onTopicReplyClick(TopicReply editReply) {
                forwardTopicReply(ShowNoteFragmentNew.this,editReply);
            }

            @Override
            public void onReplyEdit(TopicReply editReply) {
               bindReplyPair(ShowNoteFragmentNew.this,editReply, null);
            }

            @Override
            public void onReplyDetail(TopicReply editReply) {
                loadCooperateReply(editReply, null);
            }

            @Override
            public void onAvatarClick(TopicReply editReply) {
                forwardPuid(ShowNoteFragmentNew.this,"" + editReply.getCreaterPuid(), false);
            }


            @Override
            public void onReplyToReply(TopicReply editReply, TopicReply parentReply) {
                forwardReplyPair(ShowNoteFragmentNew.this,editReply, parentReply);
            }

            @Override
            public void onReplyToReplyAt(TopicReply editReply, TopicReply parentReply, int position) {
                forwardReplyAt(ShowNoteFragmentNew.this,editReply, parentReply, position);
            }

            @Override
            public void onReplyUpdate(TopicReply editReply) {
                forwardReplyUpdate(ShowNoteFragmentNew.this,editReply);
            }

            @Override
            public void onReplyRecommend(TopicReply editReply) {

            }

            @Override
            public View getAnchorView() {
                return null;
            }

            @Override
            public void onReplyToReplyIdAt(TopicReply editReply, long topicId, int p) {

            }

            @Override
            public void onReplyTop(TopicReply editReply) {

            }

            @Override
            public void onCommonReply(TopicReply editReply) {
                if (editReply == null) {
                    return;
                }
                sendCooperateType(ShowNoteFragmentNew.this,"commonReply", editReply.getId(), "");
            }

            @Override
            public void onReplySelect(int type, TopicReply paramTopicReply, boolean inGroup) {

            }

            @Override
            public void onUserClick(String userId, String puid) {
                hideEmptyView();
                openUserProfile(userId, puid);
            }

            @Override
            public void onMoreClick() {
            }
        });
        detailAdapter.setSourceType(sourceType);
        if (!isLocal) {
            setAdapterLoading();
            orderActionView.setEnabled(true);
        }
        fillNoteItems(isLocal);
        loadingView.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.transparent));
        loadingView.setVisibility(View.GONE);

        if (autoLocate && !isLocal && !isPartComment) {
            showSimpleReplyEditor(-1, false);
        }
    }

    @Override
    public void clearContent() {
        if (htmlEditor != null) {
            htmlEditor.getAllAnnex(new IdentifiedBase() {
                @Override
                public void process(String data) {
                    if (!com.gartetor.util.StringUtils3.isEmpty(data)) {
                        final List<Attachment> attachments;
                        try {
                            attachments = AttachmentParser.parseAttachmentList(data);
                            if (attachments != null && !attachments.isEmpty()) {
                                final StringBuilder aids = new StringBuilder();
                                for (Attachment attachment : attachments) {
                                    if (attachment == null) {
                                        continue;
                                    }
                                    if (attachment.getAttachmentType() == 15
                                            && attachment.getAtt_chat_course() != null
                                            && attachment.getAtt_chat_course().getAtype() == 41) {
                                        AttChatCourse course = attachment.getAtt_chat_course();
                                        aids.append("" + course.getAid());
                                        aids.append(",");
                                    }
                                    if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null) {
                                        if (com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2()) &&
                                                com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_video().getObjectId2())) {
                                            getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    forwardAttachment(ShowNoteFragmentNew.this,attachment);
                                                }
                                            });
                                        }
                                    } else
                                    if (attachment.getAttachmentType() == 26 && attachment.getAtt_voice() != null) {//语音
                                        if (com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2()) &&
                                                com.gartetor.util.StringUtils3.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                                            final UploadAttachment uploadAttachment = toUploadAttachment(ShowNoteFragmentNew.this,attachment);
                                            getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    forwardUploadedAttachment(ShowNoteFragmentNew.this,uploadAttachment);
                                                }
                                            });
                                        }
                                    }
                                }
                                getHandler(ShowNoteFragmentNew.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getPresenter(ShowNoteFragmentNew.this).loadLiveStatuses(attachments);
                                        forwardAids(ShowNoteFragmentNew.this,aids.toString());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            return;
                        }
                    }
                }
            });
            if (htmlEditor != null && webView != null && webView.getScale() != 0) {
                htmlEditor.lazyLoadImage(0, (int) (recyclerView.getMeasuredHeight() / webView.getScale()));
            }
        }
    }


    public final String appendQueryParams(String url) {
        try {
            if (com.gartetor.util.StringUtils3.isEmpty(url)) {
                return url;
            }
            StringBuilder stringBuilder = new StringBuilder(url);
            if (CommonUtils2.isNotBlank(url) && CommonUtils2.isNotBlank(analysisExt)) {
                if (url.contains("?")) {
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterators = jsonObject.keys();
                    while (iterators.hasNext()) {
                        String key = (String) iterators.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            stringBuilder.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                } else {
                    stringBuilder.append("?");
                    JSONObject jsonObject = new JSONObject(analysisExt);
                    Iterator iterators = jsonObject.keys();
                    while (iterators.hasNext()) {
                        String key = (String) iterators.next();
                        if (CommonUtils2.isNotBlank(key)) {
                            stringBuilder.append("&" + key + "=" + jsonObject.optString(key));
                        }
                    }
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public final void resetNoteState() {
        loadCount = 0;
        lastLoadTime = 0;
        hasMoreReplies = true;
        courseTitle = "";
        pendingCount = 0;
        pageCount = 0;
        topicReplies.clear();
        commentCount = 0;
        pageSize = 0;
        loadCooperateReplies();
        detailAdapter.setEnable(true);
        bottomLayout.setVisibility(View.GONE);
        detailAdapter.setFooterVisibility(View.GONE);
        if (detailAdapter != null) detailAdapter.notifyDataSetChanged();
    }
}

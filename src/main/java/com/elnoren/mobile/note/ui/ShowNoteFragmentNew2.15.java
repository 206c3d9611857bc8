package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.views.NoteVoicePlayView;
import com.elnoren.mobile.note.widget.NoteDetailHeaderView;
import com.elnoren.mobile.note.widget.NoteDetailHelper;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.notify.SummaryApi;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.AttDomHelper;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.callback2.CallBackHub;
import app.database.NoteImageDao;
import app.event2.NewNoteInfo;
import app.event2.NoteFetchResult;
import app.htmleditor.IdentifiedBase;
import app.listener.PlaybackCallback;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import task.TaskCallback;
import attachment2.UploadCallback;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记详情
 */
@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener, EditorCallback,
        LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NoteDetailWebView.OperationCallback {
    public static final int REQUEST_EDIT_NOTE = 0xff01;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int CAMERA_REQUEST_CODE = 0xff08;
    public static final int REQUEST_CODE_IMAGE = 0xff10;
    public Bundle arguments;
    public Activity activity15;//上下文环境
    public TextView commentCountView;
    public Button praiseButton;
    public String noteTitle;

    public LoaderManager loaderManager;
    public NoteInfo noteInfo;
    public List<TopicReply> replies;
    public List<Parcelable> parcelableList;
    public int replyCount;
    public String creatorUid;
    public EditorJsBridge htmlEditor;

    public NoteVoicePlayView voicePlayView;

    public String createrPuId;
    public String createrId;
    public NoteHeadInfo headInfo;
    public LiveStatusManager2 attachmentHelper;
    public int currentPage;

    public boolean forceReload = false;
    public boolean forceRefresh = false;
    public boolean editable = false;

    public ScreenCastController screenCastController;
    public NoteDetailAdapter detailAdapter;
    public View emptyView, loadingView;
    public NoteDetailWebView webView;
    public NoteDetailHeaderView headerView;
    public AttDomHelper attDomHelper;

    public String bookCid, noteId, content, cid = "", noteBookCid, attachmentKey = "";
    public long lastClickTime = 0L;    //去抖动点击
    public int lastValue;
    public int replyCount3 = 0;
    public NoteDetailHelper bottomBar2;
    public boolean hasMore;

    public AppCompatTextView titleTextView;
    public TopicReply selectedReply;

    public int castMode = -1;
    public boolean sComment;

    public PopupWindow popupWindow;
    public boolean shouldRefresh = true;
    public NoteEditorMenu actionPopup;

    public NoteDetailRefreshLayout refreshLayout;
    public int replyOffset, targetFloor;

    public boolean isBusy;
    public boolean hasLoaded = false;

    public static final int ACTION_SAVE = 13;
    public static final int ACTION_DELETE = 14;

    public Handler handler64;

    public String noteKey;

    public final void togglePraise() {
        if (hasMore || noteInfo == null) {
            return;
        }
        String url = noteInfo.getIsPraise() == 0
                ? ApiUrls.addNotePraiseUrl(getActivity(), noteId)
                : ApiUrls.cancelNotePraiseUrl(getActivity(), noteId);

        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
            PraiseUser user = new PraiseUser();
            user.setUid(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            user.setUname(AccountManager.getInstance().getAccount().getName());
            List<PraiseUser> users = noteInfo.getPraise_users();
            if (users == null) {
                users = new ArrayList<>();
                noteInfo.setPraise_users(users);
            }
            users.add(0, user);
        } else {
            noteInfo.setIsPraise(0);
            if (noteInfo.getPraise_count() > 0) {
                noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                List<PraiseUser> users = noteInfo.getPraise_users();
                if (users != null) {
                    for (int i = 0; i < users.size(); i++) {
                        String userId=""+users.get(i).getUid();
                        if (userId.equals(AccountManager.getInstance().getAccount().getUid())) {
                            users.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        updatePraiseCount(noteInfo.getPraise_count());

        if ((noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty())
                && (replies == null || replies.isEmpty())) {
            detailAdapter.setBodyVisibility(View.GONE);
        }

        if (noteInfo.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity15.getResources().getDrawable(R.drawable.group_unpraise), null, null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(activity15.getResources().getDrawable(R.drawable.group_praised), null, null, null);
        }

        if (detailAdapter != null) {
            detailAdapter.setNoteInfo(noteInfo);
            detailAdapter.notifyDataSetChanged();
        }

        TopicPraiseLoader topicPraiseLoader = new TopicPraiseLoader(getActivity());
        hasMore = true;
        NoteStateNotifier.getInstance().notifyStateChanged(hasMore, NotifyFrom.TOPICBODY, noteInfo);

        topicPraiseLoader.fetchPraiseData(this, url, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> praiseResultTData) {
                if (praiseResultTData.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteUpdated(getNoteInfo(ShowNoteFragmentNew2.this), NotifyFrom.TOPICBODY);
                    EventBus.getDefault().post(new NoteFetchResult(getNoteInfo(ShowNoteFragmentNew2.this), false));
                }
                setEdited(ShowNoteFragmentNew2.this, false);
                NoteStateNotifier.getInstance().notifyStateChanged(isEdited(ShowNoteFragmentNew2.this), NotifyFrom.TOPICBODY,
                        getNoteInfo(ShowNoteFragmentNew2.this));
            }

            @Override
            public void onError(Throwable throwable) {

            }

        });
    }

    public final void sendAttachmentToEditor(String clientId, String attFileId, Attachment attachment) {
        if (attDomHelper != null) {
            int scrollY = 0;
            if (headerView != null) {
                ViewGroup layout = (ViewGroup) headerView.getParent();
                scrollY = layout.getTop();
            }
            attDomHelper.getPageState().sendAttachment(clientId, attFileId, attachment, scrollY);
        }
    }

    @Override
    public void renameAttachment(Attachment attachment, String name) {

    }

    @Override
    public int getCursorPosition() {
        return replyCount3;
    }

    public final void preloadReplyAttachments(final List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply reply : replies) {
                List<Attachment> attachments = reply.getAttachment();
                attachmentHelper.updateLiveIdsFromAttachments(attachments);
            }
        }
    }

    public void dismissReplyEditor() {
    }

    public final void deleteNote() {
        SummaryApi summaryApi = RetrofitProvider
                .createTokenRetrofit("https://notes-api.example/")
                .create(SummaryApi.class);
        summaryApi
                .recallSummary(AccountManager.getInstance().getAccount().getPuid(), noteKey, noteInfo.getCid())
                .observe((LifecycleOwner) activity15, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        String desc = "";
                        CxToast.makeText(getHostActivity(ShowNoteFragmentNew2.this), desc).show();
                        getHostActivity(ShowNoteFragmentNew2.this).setResult(Activity.RESULT_OK);
                        getHostActivity(ShowNoteFragmentNew2.this).finish();
                    }
                } else {
                    apiResponse.isError();
                }
            }
        });
    }

    public final void updateMenuState() {
        if (actionPopup == null) {
            return;
        }

        if (headInfo != null && headInfo.getHasDelete() == 0) {
            actionPopup.setDeleteVisible(true);
        } else {
            actionPopup.setDeleteVisible(false);
        }

        if(editable){
            actionPopup.setSaveVisible(false);
        }else{
            actionPopup.setSaveVisible(true);
        }
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onTextSelected(String text) {
    }

    public final void handleNoteStatus(NoteInfo updateNote) {
        if (updateNote != null) {
            if (updateNote.getEditStatus() == 5 || updateNote.getEditStatus() == 2) {
                loadingView.setVisibility(View.GONE);
                return;
            } else if (updateNote.getEditStatus() == 3 || updateNote.getEditStatus() == 1 || updateNote.getEditStatus() == 4) {
                if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                    refreshLayout.stopRefresh();
                }
                NoteDataManager.getInstance(activity15).uploadNoteByCid(updateNote.getCid(), null);
                showNoteDetail(updateNote, true);
                return;
            } else {
                createrPuId = updateNote.getCreaterPuid();
                createrId = updateNote.getCreaterId();
            }
        }

        if (!forceRefresh
                && CommonUtils2.isNotBlank(noteId)
                  && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), createrPuId)
                && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), createrId)
        ) {
            observeNoteInfo();
        } else if (!forceRefresh && updateNote != null) {
            TData<NoteInfo> noteInfoTData = new TData<>();
            noteInfoTData.setResult(1);
            noteInfoTData.setData(updateNote);
            onNoteLoaded(noteInfoTData, true);
        } else {
            reloadNote(0);
        }
    }

    public void onFocusChanged(boolean clearFocus) {
    }

    public final void refreshAll() {
        logMessage("----------refresh---------");
        this.forceRefresh = true;
        this.forceReload = true;
        this.cid = "";
        this.lastValue = 0;
        this.replyOffset = 0;
        this.shouldRefresh = true;
        replies.clear();
        loadNoteBody3();
    }

    public void updateLoadState() {
        if (lastValue == 1) {
            if (replies.size() == 0) {
                detailAdapter.setShow(false);
                if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                    detailAdapter.setBodyVisibility(View.GONE);
                }
                bottomBar2.setMessage("");
                bottomBar2.setBottomBarVisible(false);
                detailAdapter.setLoadMoreEnabled(false);
            } else {
                bottomBar2.setMessage(getString(R.string.topiclist_code_thatall));

                handler64.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(1)
                                && !getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(-1)) {
                            LogFacade.createWriter().i("aaaaaaaaa","");
                            getDetailAdapter(ShowNoteFragmentNew2.this).setLoadMoreEnabled(true);
                        } else {
                            LogFacade.createWriter().i("aaaaaaaaa","");
                            getBottomBar(ShowNoteFragmentNew2.this).setBottomBarVisible(false);
                            getDetailAdapter(ShowNoteFragmentNew2.this).setLoadMoreEnabled(false);
                        }
                    }
                }, 200L);
                if (replies.size() == 1) {
                    detailAdapter.setShow(false);
                } else {
                    detailAdapter.setShow(true);
                }
            }
        }
    }

    @Override
    public void onRefreshFinished() {
    }

    // 计算目标楼层所在页（每页20条）的起始偏移
    public final int getTargetPageOffset() {
        int floor = targetFloor;
        if (floor - 1 <= 0) {
            return 0;
        }
        floor--;
        return floor / 20 * 20;
    }

    public final void updateReplyStatus() {
        if (replyCount == com.elnoren.mobile.common.CommonConstants.MODE_EDIT
                && replyCount != com.elnoren.mobile.common.CommonConstants.MODE_PREVIEW
                && replyCount != com.elnoren.mobile.common.CommonConstants.MODE_READ_ONLY) {
            return;
        }
        if (StringUtils3.isEmpty(bookCid) && StringUtils3.isEmpty(content) && StringUtils3.isEmpty(noteKey)) {
            if (StringUtils3.isEmpty(noteTitle)) {
                return;
            }
            this.titleTextView.setTextColor(0xff0099ff);
            this.titleTextView.setText(noteTitle);
            updateHeaderInfo(noteBookCid, createrId, createrPuId);

            if (replyCount == com.elnoren.mobile.common.CommonConstants.MODE_SHARE) {
                this.titleTextView.setTextColor(0xff333333);
            }
        }
    }

    public final void updateScreenCastButton() {
        castMode = ClassCastScreenManager.getInstance().getStatus();
        if (!isAdded()) {
            return;
        }
        if (castMode == 1) {
            commentCountView.setText(getResources().getString(R.string.mission_control_close));
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            commentCountView.setTextColor(getResources().getColor(R.color.color_screen_close));
            startTeachPlanCast();
        } else {
            screenCastController.updateScreenCastControl();
            commentCountView.setText(getResources().getString(R.string.mission_control_open));
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            commentCountView.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    public final void insertImages(List<TopicImage> image) {
        if (image != null && !image.isEmpty()) {
            for (int i = image.size() - 1; i >= 0; i--) {
                TopicImage topicImage = image.get(i);
                String path = topicImage.getLocalPath();
                if (!StringUtils3.isBlank(path)) {
                    if(htmlEditor != null){
                        final String code = UUID.randomUUID().toString();
                        NoteImage tmpImg = new NoteImage();
                        tmpImg.setCode(code);
                        tmpImg.setLocalPath(path);
                        NoteImageDao.getInstance(getContext()).save(tmpImg);
                        Uri uri = Uri.fromFile(new File(path));
                        int[] wh = ImageUtils.getImageDimensions(path);
                        int degress = ImageUtils.readExifRotation(path);
                        int width;
                        int height;
                        if (degress == 90 || degress == 270) {
                            width = wh[1];
                            height = wh[0];
                        } else {
                            width = wh[0];
                            height = wh[1];
                        }
                        tmpImg.setWidth(width);
                        tmpImg.setHeight(height);
                        tmpImg.setPosition(topicImage.getPosition());
                        htmlEditor.updateImage(uri.toString(), tmpImg.getCode(), topicImage.getPosition(), width, height);
                    }

                    LogFacade.createWriter().i("HtmlEditor", "已替换的图片：" + topicImage.getPosition() + "" + path);
                }
            }
            if (htmlEditor == null) {
                return;
            }
            // 取回编辑器内容并更新笔记
            htmlEditor.getAllData(new IdentifiedBase() {
                @Override
                public boolean isMultiple() {
                    return true;
                }

                @Override
                public void onResult(String str) {
                }

                @Override
                public void onResults(String... strings) {
                    if (strings != null && getNoteInfo(ShowNoteFragmentNew2.this) != null) {
                        String content = strings[4];
                        String originContent = strings[1];
                        getNoteInfo(ShowNoteFragmentNew2.this).setContent(content);
                        getNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setNoteContent(content);
                        getNoteInfo(ShowNoteFragmentNew2.this).getEditorData().setContent(originContent);
                        getNoteInfo(ShowNoteFragmentNew2.this).setEditStatus(1);
                        //更新数据库中的数据
                        CallBackHub.getNoteCallBack().updateNote(getNoteInfo(ShowNoteFragmentNew2.this));
                        final NoteInfo noteInfo2 = (NoteInfo) ObjectSerializer.deepCopy(getNoteInfo(ShowNoteFragmentNew2.this));
                        ContentItems contentItems = new ContentItems(getHostActivity(ShowNoteFragmentNew2.this));
                        contentItems.setContentText(noteInfo2.getContent());
                        noteInfo2.setContent(contentItems.getTxtContentText());
                        noteInfo2.setImgs(contentItems.getNoteImages());
                        getHandler(ShowNoteFragmentNew2.this).post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new NewNoteInfo(noteInfo2, false));
                            }
                        });

                    }
                }
            });
        }
    }

    @Override
    public void onAddDaiban() {
        if (noteInfo == null) {
            return;
        }
        if (htmlEditor == null){
            return;
        }
        htmlEditor.getRangeText(new IdentifiedBase() {
            @Override
            public void onResult(String s) {
                if (StringUtils3.isEmpty(s)) {
                    return;
                }
                Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(getHostActivity(ShowNoteFragmentNew2.this),
                        getNoteInfo(ShowNoteFragmentNew2.this));
                String attachmentInfo = new Gson().toJson(attachment);
                ScheduleHelper.createSchedule(getHostActivity(ShowNoteFragmentNew2.this), 1, s, attachmentInfo);
            }
        });
    }

    @Override
    public void insertAudio(String str, int scrollHeight, String audioUrl, int value) {
        if ((System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        if (!(refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.IDLE
                && System.currentTimeMillis() - refreshLayout.getLastRefreshTime() >= 1000)) {
            return;
        }

        scrollHeight = (int) (scrollHeight * webView.getScale());
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        int popupTop = (int) (scrollHeight + location[1]
                - com.elnoren.android.util.DimensionUtils.dpToPx(activity15, 40.0F));
        int popupY = popupTop < 0 ? 0 : popupTop;

        popupWindow = com.elnoren.mobile.note.AttachmentShareHelper.showImagePopup(
                webView,
                str,
                audioUrl,
                popupY,
                false,
                activity15,
                new PlaybackCallback() {
                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onResume() {

                    }

                    @Override
                    public void onStart() {
                        if(getHtmlEditor(ShowNoteFragmentNew2.this) != null){
                            getHtmlEditor(ShowNoteFragmentNew2.this).getAllRange();
                        }
                    }

                    @Override
                    public void onStop() {

                    }
                }
        );
    }

   public final int countReplies(){
        if(replies == null || replies.isEmpty()){
            return 0;
        }else{
            int replyCount = 0;
            for(TopicReply topicReply : replies) {
                replyCount++;
                List<TopicReply> data = topicReply.getSecond_data();
                if(data != null && !data.isEmpty()){
                    if(!topicReply.isExpend() && data.size() > 5){
                        replyCount += 6;
                    }
                    else{
                        replyCount += data.size();
                    }
                }
            }
            return replyCount;
        }
   }
}

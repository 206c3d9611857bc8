package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.NoteHeadInfo;
import com.elnoren.mobile.note.bean.TeachPlan;
import com.elnoren.mobile.note.bean.TeachPlanData;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteRemoteApi;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.course.api.CourseUrls;
import attachment2.UploadCallback;
import app.database.NoteImageDao;
import app.event2.PraiseList;
import app.sso.HttpHelper;
import app.json.JsonUtils;
import app.net2.Resource2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.util4.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements BackPressHandler,
        NoteDetailAdapter.TopicReplyListener, EditorCallback, LiveStatusCache.LiveStatusListener,
        UploadCallback, BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback {

    public static final int REQUEST_EDIT_NOTE = 65281;
    public static final int PERMISSION_REQUEST_B = 65282;
    public static final int CODE_REPLY_REQUEST = 65283;
    public static final int PERMISSION_REQUEST_F = 65286;
    public static final int REQUEST_CODE_SHARE = 886;
    public static final int ACTION_DELETE = 14;
    public int replyCount;
    public Activity activity;
    public String noteId;
    public String content;
    public String classId;
    public String lastClassId;
    public String ccParams;
    public String receiveParams;
    public String creatorUid;
    public boolean forceDelete = false;
    //选中的回复
    public TopicReply editingReply;
    public TopicReply editedReply;
    public boolean shouldRefresh;
    public boolean isEditMode;
    public LessonPlan lessonPlan;//课件笔记
    public String msgId;
    public TeachPlanData teachPlanData;//教案
    public NoteDetailAdapter detailAdapter;
    public Bundle arguments;
    public int commentOffset;
    public boolean hasPreviousReply;
    public NoteReplyEditorFragment replyEditorFragment;
    public List<Parcelable> parcelableList;
    public EditorJsBridge htmlEditor;
    public LiveStatusCache editorManager;
    public int lastPlayPosition;
    public RecommendData4Note recommendData;
    public Handler handler;
    public SqliteNoteDao noteDao;
    public NoteHeadInfo headInfo;
    public TextView replyHintView;
    public View rootView;
    public RelativeLayout bottomLayout;

    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public NoteInfo noteInfo;

    @Override
    public void onUploadFailed(UploadAttachment upload) {
        if (noteInfo != null && noteInfo.getEditorData() != null) {
            // Only a failure for the upload matching the current editor data is shown; other
            // uploads are ignored.
            if (StringUtils3.isEqual(upload.getId(), noteInfo.getEditorData().getId())) {
                String attId = upload.getAttachment().getCid();
                // The total size is taken from the video attachment, then from voice, and is
                // otherwise 0.
                long totalProgress = upload.getAttachment().getAtt_video() != null ?
                        upload.getAttachment().getAtt_video().getFileLength() :
                        upload.getAttachment().getAtt_voice() != null ?
                                upload.getAttachment().getAtt_voice().getFileLength() : 0;
                if (htmlEditor != null) {
                    // On failure the progress is reset to 0 of 1, with state 2; onProgress uses
                    // state 1.
                    htmlEditor.openProgress(attId, 0, 1, 2, totalProgress);
                }
                updateAttachmentProgress(attId, 0, 1, 2, totalProgress);
            }
        }
    }

    @Override
    public void insertLinkWithTitle(String title, String linkUrl, String attId) {
        if (!StringUtils3.isEmpty(attId)) {
            openUserProfile("", attId);
        }
    }

    @Override
    public void insertAttachment(String inserHtml, int col, String attachmentInfo, int row, String insertType) {

    }

    @Override
    public void setRecording(boolean isRecording) {

    }

    @Override
    public void onKeyboardHidden() {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        // The 150 ms delay lets the keyboard state settle before checking it again, so the reply
        // editor steps back only if the keyboard is still hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ShowNoteFragmentNew2.getReplyEditor(ShowNoteFragmentNew2.this) != null
                        && ShowNoteFragmentNew2.getReplyEditor(ShowNoteFragmentNew2.this).canGoBackInEditor()) {
                    if (!isKeyboardVisible()) {
                        ShowNoteFragmentNew2.getReplyEditor(ShowNoteFragmentNew2.this).onBackPressed();
                    }
                }
            }
        }, 150L);
    }

    @Override
    public void onKeyboardStateChanged(boolean isVisible) {
    }

    public final void loadNoteInfo() {
        NoteRemoteApi.fetchNoteInfo(activity, 1080, noteId, new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> resource) {
                // The loading view is shown only before the first load, so a refresh does not
                // cover content that is already shown.
                if (resource.isLoading()) {
                    if (!ShowNoteFragmentNew2.isLoaded(ShowNoteFragmentNew2.this)) {
                        ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    }
                } else if (resource.isSuccess()) {
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    TData<NoteInfo> responseBean = resource.data;
                    // A result of 1 means success; any other result shows the empty view and the
                    // server message, or a default text when that message is empty.
                    if (responseBean.getResult() == 1) {
                        ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        NoteInfo data = responseBean.getData();
                        ShowNoteFragmentNew2.setNoteInfo(ShowNoteFragmentNew2.this, data);
                        ShowNoteFragmentNew2.applyNoteInfo(ShowNoteFragmentNew2.this,
                                ShowNoteFragmentNew2.getNoteInfo(ShowNoteFragmentNew2.this), true, false);
                    } else {
                        ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                        ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                        String errorMessage = responseBean.getErrorMsg();
                        String showMsg = TextUtils.isEmpty(errorMessage) ? "加载失败,请稍后重试" : errorMessage;
                        CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), showMsg).show();
                    }
                } else if (resource.isError()) {
                    if (ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).getCurrentRefreshStatus()
                            == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                        ShowNoteFragmentNew2.getRefreshLayout(ShowNoteFragmentNew2.this).finishRefresh();
                    }
                    ShowNoteFragmentNew2.getLoadingView(ShowNoteFragmentNew2.this).setVisibility(View.GONE);
                    ShowNoteFragmentNew2.getEmptyView(ShowNoteFragmentNew2.this).setVisibility(View.VISIBLE);
                    CxToast.makeText(ShowNoteFragmentNew2.getHostActivity(ShowNoteFragmentNew2.this), "还原失败,请稍后重试").show();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(PraiseList event) {
        if (!isAdded()) {
            return;
        }
        if (noteInfo == null) {
            return;
        }
        List<PraiseUser> praiseUsers = event.getUsers();
        String cid = event.getId();
        int type = event.getType();
        int praiseCount = event.getTotalCount();
        // Only praise events of type 2 for this note's cid update the note; other events are
        // dropped.
        if (type == 2 && StringUtils3.isEqual(cid, noteInfo.getCid())) {
            noteInfo.setPraise_users(praiseUsers);
            noteInfo.setPraise_count(praiseCount);
            if (detailAdapter != null) {
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 回到想要回复的位置
     */
    public final void setReplyTarget(TopicReply reply, int position) {
        editingReply = reply;
        replyHintView.setHint(getString(R.string.topic_review) + " " + reply.getCreater_name());
        // Leaving edit mode first means a reply target always starts a fresh reply rather than
        // editing an earlier one. msgId is cleared in both paths.
        if (isEditMode) {
            setReplyEditMode(false);
            msgId = null;
            editedReply = null;
        }
        msgId = null;
        openReplyEditorAt(position);
    }

    /**
     * 后台请求链接，完成后在编辑器中执行js
     *
     * @param webUrl 请求的链接
     * @param msg    App回调js的信息
     */
    @Override
    public void showDialog(String webUrl, String msg) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        // The request is sent only while the activity is alive, the fragment is resumed and a
        // network is available; otherwise it is silently skipped.
        if (!isResumed()) {
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            return;
        }

        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // A failed request is only logged, and onComplete still runs the JS callback.
                try {
                    HttpHelper.getText(webUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).observe(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // The JS is run only if the editor and web view still exist when the background
                // work finishes.
                if (ShowNoteFragmentNew2.getHtmlEditor(ShowNoteFragmentNew2.this) != null
                        && ShowNoteFragmentNew2.getWebView(ShowNoteFragmentNew2.this) != null) {
                    ShowNoteFragmentNew2.getHtmlEditor(ShowNoteFragmentNew2.this).executeJs(msg);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        BaseReplyEditorFragment fragment = replyEditorFragment;
        if (fragment != null) {
            fragment.onHostInvisible();
        }
    }

    @Override
    public void refreshEditor() {

    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    public void openImageViewerForUrls(int position, List<String> imageUrls) {
        if (imageUrls == null) {
            return;
        }
        List<TopicImage> imageList = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            String code = imageUrls.get(i);
            if (StringUtils3.isEmpty(code)) {
                continue;
            }
            TopicImage noteImage = null;
            if (code.startsWith("http")) {
                if (code.contains("notes-app.example")) {
                    // Rewrites only the first run of two numbers joined by "_" (each starting
                    // 1-9), plus any trailing c/f/Q/5/0 characters, to "origin", so the saved
                    // image can be looked up by its original-size URL. Only URLs containing
                    // "notes-app.example" are rewritten; others keep their text and get a fresh
                    // NoteImage.
                    String reg = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                    Pattern pattern = Pattern.compile(reg);
                    Matcher matcher = pattern.matcher(code);
                    code = matcher.replaceFirst("origin");
                    noteImage = NoteImageDao.getInstance(getActivity()).getByUrl(code);
                }

                if (noteImage == null) {
                    noteImage = new NoteImage();
                    noteImage.setImgUrl(code);
                }
            } else {
                if (code.startsWith("file://")) {
                    code = code.replaceFirst("file://", "");
                }
                noteImage = NoteImageDao.getInstance(getActivity()).getByLocalPath(code);
                if (noteImage == null) {
                    noteImage = new NoteImage();
                    if (code.startsWith("/")) {
                        noteImage.setLocalPath(code);
                    } else {
                        noteImage.setImgUrl(code);
                    }
                }
            }

            TopicImage tmp = new TopicImage();
            tmp.setImgUrl(noteImage.getImgUrl());
            String filePath = noteImage.getLocalPath();
            File file = null;
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            // A local path is passed to the viewer only when the file still exists on disk;
            // otherwise it is dropped so the viewer uses the URL.
            if (file == null || !file.exists()) {
                filePath = null;
            }
            tmp.setLocalPath(filePath);
            tmp.setUploadOriginal(noteImage.isUploadOriginal());
            tmp.setCode(noteImage.getCode());
            // The position is the index in the incoming list, counting skipped empty entries, so
            // it can differ from the index in imageList.
            tmp.setPosition(i);
            imageList.add(tmp);
        }

        markImagesEditable(imageList);

        // 打开Viewer
        TopicImageViewerActivity.openFromFragment(this, imageList, position, true, 65315);
    }

    public final Attachment buildTempAttachment(Note note) {
        Attachment att = null;
        // Returns null when the note has no stored temporary attachment string.
        if (!StringUtils3.isEmpty(note.getTempAttachment_str())) {
            att = note.getTempAttachment();
            // Type 26 is handled as a voice attachment: size and duration are refreshed from the
            // local file when it exists and is not empty.
            if (att.getAttachmentType() == 26) {
                String localPath = att.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0) {
                        att.getAtt_voice().setFileLength(file.length());
                        att.getAtt_voice().setVoiceLength(getAudioDuration(file));
                    }
                }
            }
        }
        return att;
    }

    public void openNoteImageViewer(int imageIndex, NoteImage image) {
        // Without loaded note info there is nothing to show, so no viewer is opened.
        if (noteInfo == null) {
            return;
        }

        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(noteInfo);
        List<NoteImage> contentImages = contentItems.getNoteImages();
        ArrayList<TopicImage> imageList = new ArrayList<>();
        int matchedIndex = 0;
        for (int i = 0; i < contentImages.size(); i++) {
            NoteImage noteImage = contentImages.get(i);
            // Each content image's position is overwritten with its index in the note content.
            noteImage.setPosition(i);
            String targetPath = image.getLocalPath();
            String filePath = noteImage.getLocalPath();
            if (!TextUtils.isEmpty(targetPath)) {
                // Matching uses the local path when the target has one and never falls back to URL
                // comparison in that case.
                if (!TextUtils.isEmpty(filePath) && targetPath.equals(filePath)) {
                    matchedIndex = i;
                }
            } else {
                String targetUrl = image.getImgUrl();
                String fileUrl = noteImage.getImgUrl();
                if (!TextUtils.isEmpty(targetUrl) && !TextUtils.isEmpty(fileUrl) && targetUrl.equals(fileUrl)) {
                    matchedIndex = i;
                }
            }
            // 创建新的TopicImage
            TopicImage tmp = new TopicImage();
            tmp.setImgUrl(noteImage.getImgUrl());
            File file = null;
            if (!TextUtils.isEmpty(filePath)) {
                file = new File(filePath);
            }
            if (file == null || !file.exists()) {
                filePath = null;
            }
            tmp.setLocalPath(filePath);
            tmp.setUploadOriginal(noteImage.isUploadOriginal());
            tmp.setCode(noteImage.getCode());
            tmp.setPosition(i);
            imageList.add(tmp);
        }
        // 未指定位置时显示匹配到的图片
        int showIndex = imageIndex < 0 ? matchedIndex : imageIndex;

        markImagesEditable(imageList);

        // 打开Viewer
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), imageList, showIndex, true);
    }

    public final String buildNoteHeadInfoJson() {
        headInfo = new NoteHeadInfo();
        // isSummary is 0 only when a creatorUid is present; then receiver and CC lists are parsed
        // from the stored parameter strings.
        if (!StringUtils3.isEmpty(creatorUid)) {
            headInfo.setIsSummary(0);
            headInfo.setReceiveParams(parsePersonnelList(receiveParams));
            headInfo.setCcParams(parsePersonnelList(ccParams));
        } else {
            headInfo.setIsSummary(1);
        }
        headInfo.setWebtype(1);
        if (teachPlanData != null) {
            //教案
            OperationAuth operationAuth = teachPlanData.getOperation();
            TeachPlan teachPlan = teachPlanData.getPlan();
            if (teachPlan != null) {
                headInfo.setPuid(teachPlan.getPuid());
                headInfo.setCid(content);
                headInfo.setContent("");
                headInfo.setCreateName(teachPlan.getCreateName());
                headInfo.setCreateTime(formatTime(teachPlan.getInsertTime()));
                headInfo.setTitle(teachPlan.getTitle());
                headInfo.setReadCount("0");
                headInfo.setUpdateText("");
                headInfo.setOpenedState(3);
                headInfo.setUpdateTime(formatTime(teachPlan.getUpdateTime()));

                // In these header flags 0 means the action is offered and 1 means it is hidden.
                // For a teaching plan, delete and edit follow opposite checks: getDelete()==1
                // hides delete, while getUpdate()==0 hides edit.
                if (operationAuth.getDelete() == 1) {
                    headInfo.setHasDelete(1);
                } else {
                    headInfo.setHasDelete(0);
                }
                headInfo.setHasRecall(1);
                if (operationAuth.getUpdate() == 0) {
                    headInfo.setHasEdit(1);
                } else {
                    headInfo.setHasEdit(0);

                }
                headInfo.setHasReader(1);

            }
        } else if (lessonPlan != null) {
            //教材备课
            if (lessonPlan != null) {
                headInfo.setPuid(lessonPlan.getCreateUid() + "");
                headInfo.setCid(lessonPlan.getId() + "");
                headInfo.setContent("");
                headInfo.setCreateName(lessonPlan.getCreateName());
                headInfo.setCreateTime(formatTime(lessonPlan.getCreateTime()));
                headInfo.setReadCount("0");
                headInfo.setUpdateText("");
                headInfo.setOpenedState(3);
                headInfo.setUpdateTime(formatTime(lessonPlan.getUpdateTime()));
                headInfo.setHasDelete(1);
                headInfo.setHasRecall(1);
                // The creator, or a commentOffset of 1 or 2, gets edit enabled (0); everyone else
                // has it hidden.
                if (StringUtils3.isEqual(lessonPlan.getCreateUid() + "", AccountManager.getInstance().getAccount().getPuid())
                        || commentOffset == 1 || commentOffset == 2) {
                    headInfo.setHasEdit(0);
                } else {
                    headInfo.setHasEdit(1);
                }
                headInfo.setHasReader(1);
            }
        } else {

            headInfo.setPuid(noteInfo.getCreaterPuid());
            headInfo.setCid(noteInfo.getCid());
            headInfo.setContent("");
            headInfo.setTitle(noteInfo.getTitle());
            headInfo.setCreateName(noteInfo.getCreaterName());
            headInfo.setCreateTime(formatTime(noteInfo.getCreateTime()));
            headInfo.setReadCount(noteInfo.getReadPersonCount() + "");
            headInfo.setUpdateText("");
            headInfo.setTransInfo(noteInfo.getTransInfo());

            //权限
            if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getUserId())) {
                initNoteDao();
                boolean canEdit = false;
                Note note = noteDao.getNote(noteInfo.getCid());
                // A local note whose edit status is 2 disables both edit and delete for the owner,
                // and so does a missing local note.
                if (note != null && note.getEditStatus() != 2) {
                    canEdit = true;
                }
                if (canEdit) {
                    headInfo.setHasDelete(0);
                    headInfo.setHasEdit(0);
                } else {
                    headInfo.setHasDelete(1);
                    headInfo.setHasEdit(1);
                }
                headInfo.setHasReader(0);
            } else {
                headInfo.setHasDelete(1);
                headInfo.setHasEdit(1);
            }

            // Recall stays hidden unless lastClassId is exactly "1" and lastPlayPosition is not
            // -1.
            if (StringUtils3.isEmpty(lastClassId) || !StringUtils3.isEqual(lastClassId, "1") || lastPlayPosition == -1) {
                headInfo.setHasRecall(1);
            } else {
                headInfo.setHasRecall(0);

            }
            UserAuth userAuth = noteInfo.getUserAuth();
            if (userAuth != null) {
                OperationAuth operationAuth = userAuth.getOperationAuth();
                if (operationAuth != null) {
                    // Server-granted delete permission overrides the ownership result above, but
                    // the read-only and creatorUid checks that follow can hide it again.
                    if (operationAuth.getDelete() == 1) {
                        headInfo.setHasDelete(0);
                    }
                }
            }
            // Read-only entry is applied late so it wins over ownership and server permission for
            // delete, edit and reader.
            if (replyCount == CommonConstants.NOTE_FROM_READ_ONLY) {
                headInfo.setHasDelete(1);
                headInfo.setHasEdit(1);
                headInfo.setHasReader(1);

            }
            headInfo.setOpenedState(noteInfo.getOpenedState());
            // When a creatorUid is set, delete is always hidden and the opened state is forced to
            // 3, no matter what the note reports.
            if (!StringUtils3.isEmpty(creatorUid)) {
                headInfo.setHasDelete(1);
                headInfo.setOpenedState(3);
            }
            headInfo.setUpdateTime(formatTime(noteInfo.getUpdateTime()));

            headInfo.setReadStatisticUrl(appendExtraParams(noteInfo.getReadStatisticUrl()));
        }

        String headInfoStr = "";
        try {
            // The JSON is built from a deep copy so that forceDelete only hides delete in the sent
            // data and leaves headInfo itself unchanged.
            NoteHeadInfo  to = (NoteHeadInfo) ObjectSerializer.deepCopy(headInfo);
            if (forceDelete) {
                to.setHasDelete(1);
            }
            headInfoStr = JsonUtils.toJson(to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toolbar is updated even if serialization failed; in that case an empty string is
        // returned.
        updateToolbar(forceDelete);
        return headInfoStr;
    }

    public final void openWebViewer() {
        //h5跳转链接
        String url = CourseUrls.getChooseClassUrl(classId, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), 6);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(2);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65296);
    }

    /**
     * 展示收回确认框
     */
    public final void showRecallDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setTitleText(activity.getString(R.string.summary_recall_notice_tip));
        dialog.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowNoteFragmentNew2.updateNoteHeader(ShowNoteFragmentNew2.this);
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * The total is passed both as the range and as the total size, with state 1 meaning in
     * progress.
     */
    public final void onProgress(String attId, int currentProgress, int totalProgress) {
        if (htmlEditor != null) {
            htmlEditor.openProgress(attId, currentProgress, totalProgress, 1, totalProgress);
        }
        updateAttachmentProgress(attId, currentProgress, totalProgress, 1, totalProgress);
    }
}

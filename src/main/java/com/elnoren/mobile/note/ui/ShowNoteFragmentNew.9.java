package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.manager.PptActiveNumHelper;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.libhtmleditor.ui.EditorCallback;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.manager.AttachmentStatusManager;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNote;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.util.NoteRemoteApi;
import com.elnoren.mobile.note.views.NoteVoicePlayView;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.htmleditor.IdentifiedBase;
import app.database.NoteImageDao;
import app.content.GsonHolder;
import app.net2.Resource2;
import attachment2.UploadCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler,
        NoteDetailAdapter.TopicReplyListener, EditorCallback, LiveStatusCache.LiveStatusListener,
        UploadCallback, BaseQuickAdapter.m_2, NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener, NewNoteDetailWebView.DetailOperationCallback {
    public static final int MAX_IMAGE_WIDTH = 720;

    public CooperateNoteReply cooperateReply;
    public NoteDetailRefreshLayout refreshLayout;
    public String replyDraft;
    public int pendingCount;
    public boolean isEditing;
    public TextView commentCountView;
    public boolean hasLoaded;
    public LiveStatusManager chatManager;
    public NoteVoicePlayView voicePlayView;
    public CooperateNoteReply currentReply;
    public WindowManager windowManager;
    public WindowManager.LayoutParams windowLayoutParams;
    public TextView replyInput;
    public View bottomView;
    public ArrayList<OpenImage> openImages;
    public Button secondaryButton;
    public TextView countView2;
    public TMsg<CooperateNote> cooperateNoteResult;
    public boolean expanded;
    public Activity activity;
    public EditorBridge htmlEditor;
    public LiveStatusCache attachmentManager;
    public NoteInfo noteInfo;
    public String noteCid;
    public Handler handler;
    public View contentView;
    public View contentView2;
    public RelativeLayout bottomLayout;
    public List<CooperateNoteReply> cooperateReplies = new ArrayList<>();
    public List<Parcelable> cachedItems = new ArrayList<>();
    public long lastClickTime = 0L;
    public int floatX = -1;
    public int floatY = -1;
    public final ClientStateListener audioStateListener = new ClientStateListener() {
        @Override
        public void onStateChanged(AudioPlayerUiClient client, int state) {
            ShowNoteFragmentNew.onAudioStateChanged(ShowNoteFragmentNew.this);
        }
    };
    public boolean firstVisible = true;
    public long targetReplyId = -1L;

    @Override
    public void setProgress(int posY) {
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Runs only while the list can still scroll down and the web view exists;
                // otherwise the request is dropped.
                if (null != ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this)
                        && ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).canScrollVertically(2)
                        && null != ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this)) {
                    // posY is in page units; multiplying by the web view scale gives pixels, e.g.
                    // posY 100 at scale 2 gives y 200.
                    int y = (int) (posY * ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this).getScale());
                    // The header's parent top turns negative as the list scrolls, so -top is the
                    // content offset at the top of the viewport.
                    View header = (View) (ShowNoteFragmentNew.getHeaderView(ShowNoteFragmentNew.this).getParent());
                    // Scrolls only when y falls outside the visible band [-top, -top + height];
                    // with top -50 and height 400 the band is 50..450.
                    if (y < -header.getTop()
                            || y > -header.getTop() + ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getHeight()) {
                        // Centres the target: y 1000, top -50, height 400 gives 1000 - 50 - 200 =
                        // 750 pixels of scroll.
                        int scrollY = y + header.getTop();
                        scrollY -= ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).getHeight() / 2;
                        ShowNoteFragmentNew.getRecyclerView(ShowNoteFragmentNew.this).scrollBy(0, scrollY);
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void openAttachment(Attachment attachment, int posY) {
        // Ignores taps within 500 ms of the last click, while a refresh is running, or within 1 s
        // of the last refresh, so a pull gesture does not also open a popup.
        if (System.currentTimeMillis() - lastClickTime >= 500L
                && refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.IDLE
                && System.currentTimeMillis() - refreshLayout.getLastRefreshTime() >= 1000L) {
            if (refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.REFRESHING) {
                return;
            }
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    int y = (int) (ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this).getScale() * posY);
                    int[] location = new int[2];
                    ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this).getLocationOnScreen(location);
                    // Converts the page offset to a screen Y and lifts the popup 40 dp above the
                    // tapped point; the result is clamped to 0 at the top of the screen.
                    int posY2 = (int) (y + location[1]
                            - DimensionUtils.dpToPx(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this), 40.0F));
                    if (posY2 < 0) {
                        posY2 = 0;
                    }
                    // The cached live status is copied onto the course info before the popup is
                    // built, so the popup shows the current state.
                    LiveStatus liveStatus = ShowNoteFragmentNew.this.getLiveStatus(attachment);
                    if (liveStatus != null) {
                        AttChatCourse attachmentInfo = attachment.getAtt_chat_course();
                        if (attachmentInfo != null) {
                            attachmentInfo.setLiveStatus(liveStatus);
                        }
                    }
                    ShowNoteFragmentNew.setPopupWindow(ShowNoteFragmentNew.this,
                            AttachmentShareHelper.showAttachmentPopupAt(ShowNoteFragmentNew.getWebView(ShowNoteFragmentNew.this),
                                    attachment, posY2, ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this),
                                    ShowNoteFragmentNew.this.isReportEnabled()));
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    /**
     * 加载 PPT 活动数据
     */
    public final void loadPptActiveData(String aids) {
        if (StringUtils3.isEmpty(aids)) {
            return;
        }
        PptActiveNumHelper.observePptActiveNum(activity, aids, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                // Failed responses are ignored, and so are results that arrive after the host
                // activity has been destroyed.
                if (!apiResponse.isSuccess()) {
                    return;
                }
                if (ImageLoader2.isActivityDestroyed(ShowNoteFragmentNew.getHostActivity(ShowNoteFragmentNew.this))) {
                    return;
                }
                TData<String> data = apiResponse.data;
                // Only a result code of 1 with a non-empty body is parsed; missing pptActiveData
                // leaves the editor untouched.
                if (data != null && data.getResult() == 1) {
                    String result = data.getData();
                    if (!StringUtils3.isEmpty(result)) {
                        try {
                            JSONObject returnObj = new JSONObject(result);
                            JSONArray pptActiveData = returnObj.optJSONArray("pptActiveData");
                            if (pptActiveData != null) {
                                // The update to the editor is delayed by 500 ms and re-checks that
                                // the editor is still present when it runs.
                                ShowNoteFragmentNew.getHandler(ShowNoteFragmentNew.this).postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        if (ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this) != null) {
                                            ShowNoteFragmentNew.getEditorHost(ShowNoteFragmentNew.this)
                                                    .changeCourseActivityNumbers(pptActiveData.toString());
                                        }
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 500L);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void loadCidIds(String cid) {
        if (htmlEditor != null) {
            htmlEditor.getMarkTimeString(cid, new IdentifiedBase() {
                @Override
                public void process(String json) {
                    if (!StringUtils3.isEmpty(json)) {
                        try {
                            // The editor returns a JSON array of longs; each value is appended to
                            // the progress marks, and malformed JSON is silently ignored.
                            long[] times = GsonHolder.gson().fromJson(json, long[].class);
                            if (times != null && times.length > 0) {
                                for (long value : times) {
                                    ShowNoteFragmentNew.getProgressMarks(ShowNoteFragmentNew.this).add(Long.valueOf(value));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
    }

    /**
     * 删除无回收站协作日志
     */
    public void showDeleteDialog2() {
        String msg = getString(com.elnoren.mobile.R.string.notebook_without_recyclebin_delete_notice);
        new CustomerDialog(getActivity()).addMessage(msg)
                .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setPositiveButton(com.elnoren.mobile.R.string.comment_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowNoteFragmentNew.onNoteRefresh(ShowNoteFragmentNew.this);
                    }
                }).show();
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return attachmentManager.getLiveStatus(attachment.getCid());
    }

    /**
     * Returns the position of the reply with this id in the cached list, or -1 if no reply
     * matches.
     */
    public final int indexOfReply(long replyId) {
        int found = -1;
        for (int i = 0; i < cachedItems.size(); i++) {
            Parcelable item = cachedItems.get(i);
            if (item instanceof CooperateNoteReply) {
                if (((CooperateNoteReply) item).getId() == replyId) {
                    found = i;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 转发协作日志
     */
    public final void shareNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        Gson gson = new Gson();
        String attStr = gson.toJson(attachment);
        ScheduleHelper.createSchedule(activity, 1, attStr);
    }

    /**
     * 显示语音播放悬浮窗
     */
    public void showVoicePlayView() {
        // Any window already shown is removed first, so repeated calls never stack a second
        // floating view in the window manager.
        dismissVoicePlayView();
        if (voicePlayView == null) {
            voicePlayView = new NoteVoicePlayView(getContext());
        }
        voicePlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShowNoteFragmentNew.this.dismissVoicePlayView();
                ShowNoteFragmentNew.openAudioPlayer(ShowNoteFragmentNew.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        windowManager = (WindowManager) getContext().getSystemService("window");
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        windowLayoutParams = params;
        params.type = 2038;
        if (Build.VERSION.SDK_INT < 26) {
            params.type = 2002;
        }
        params.format = 1;
        // Flags 40 combine not-focusable (8) and not-touch-modal (32), so the floating button
        // never takes key focus and touches outside it still reach the screen below.
        params.flags = 40;
        // Gravity 85 is bottom plus right, so x and y below are offsets measured from the
        // bottom-right corner.
        params.gravity = 85;
        floatX = (int) DimensionUtils.dpToPx(getContext(), 19.0F);
        floatY = (int) DimensionUtils.dpToPx(getContext(), 83.0F);
        windowLayoutParams.x = floatX;
        windowLayoutParams.y = floatY;
        windowLayoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 60.0F);
        windowLayoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 60.0F);
        voicePlayView.setWindowManagerParams(windowLayoutParams);
        // The same params object is handed to the view beforehand so that drag handling inside it
        // can move this window.
        windowManager.addView(voicePlayView, windowLayoutParams);
    }

    @Override
    public void refreshAttachmentStatus(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        Note note = noteInfo;
        // Status is loaded only when the note and its editor data exist, since their id is passed
        // as the source key.
        if (note != null && note.getEditorData() != null) {
            // Type 29 loads status through the chat attachment manager and type 26 through the
            // attachment status manager; other types are ignored.
            if (attachment.getAttachmentType() == 29) {
                ChatAttachmentManager.getInstance(activity)
                        .loadAttachmentStatus(attachment, noteInfo.getEditorData().getId(), CommonConstants.NOTE_SOURCE);
            } else if (attachment.getAttachmentType() == 26) {
                AttachmentStatusManager.getInstance(activity)
                        .loadAttachmentStatus(attachment, noteInfo.getEditorData().getId(), CommonConstants.NOTE_SOURCE);
            }
        }
    }

    @Override
    public void setCursorPosition(int first, int last) {
    }

    /**
     * 查找段落评论受影响的段落评论内容所在的位置
     */
    public final int indexOfPartReply(String sid2) {
        int found = 0;
        for (int i = 0; i < cachedItems.size(); i++) {
            Parcelable item = cachedItems.get(i);
            if (item instanceof NotePartReplyContent) {
                if (StringUtils3.isEqual(((NotePartReplyContent) item).getId(), sid2)) {
                    found = i;
                    break;
                }
            }
        }
        return found;
    }

    public final void fetchNoteDetail() {
        if (noteInfo == null) {
            return;
        }
        String noteId = getCid();
        NoteRemoteApi.removeNotes(activity, noteId, this::handleRestoreResult);
    }

    public void openNoteImageViewer(int selected, NoteImage noteImage) {
        if (noteInfo == null) {
            return;
        }
        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(noteInfo);

        List<NoteImage> imgUrlListOld = contentItems.getNoteImages();
        ArrayList<TopicImage> imgUrlList = new ArrayList<>();
        int position2 = 0;
        // Every image is renumbered by its index, and the one matching the tapped image becomes
        // the default selection.
        for (int i = 0; i < imgUrlListOld.size(); i++) {
            NoteImage noteImageOld = imgUrlListOld.get(i);
            noteImageOld.setPosition(i);
            final String local_path = noteImage.getLocalPath();
            final String path = noteImageOld.getLocalPath();
            // Matching uses the local path when the tapped image has one, and the image URL
            // otherwise.
            if (!TextUtils.isEmpty(local_path)) {
                if (!TextUtils.isEmpty(path) && local_path.equals(path)) {
                    position2 = i;
                }
            } else {
                final String imgUrl = noteImage.getImgUrl();
                final String localPath = noteImageOld.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(localPath) && imgUrl.equals(localPath)) {
                    position2 = i;
                }
            }

            TopicImage image = new TopicImage();
            image.setImgUrl(noteImageOld.getImgUrl());

            File localFile = null;
            if (!TextUtils.isEmpty(path)) {
                localFile = new File(path);
            }
            // A local path is passed on only if the file still exists, so the viewer falls back to
            // the URL for deleted files.
            boolean localFileExists = localFile != null && localFile.exists();
            if (localFileExists) {
                image.setLocalPath(path);
            } else {
                image.setLocalPath(null);
            }
            image.setUploadOriginal(noteImageOld.isUploadOriginal());
            image.setCode(noteImageOld.getCode());
            image.setPosition(i);
            imgUrlList.add(image);
        }

        applyPreviewConfig(imgUrlList);
        TopicImageViewerActivity.launch(getContext(),
                imgUrlList,
                selected >= 0 ? selected : position2,
                true);
    }

    /**
     * 统计一级回复的数量
     */
    public final int countTopLevelReplies() {
        int count = 0;
        if (cachedItems != null) {
            for (Parcelable item : cachedItems) {
                // Only replies whose parent id is -1 are top-level; nested replies are not
                // counted.
                if (item instanceof CooperateNoteReply && ((CooperateNoteReply) item).getParent_id() == -1L) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 对回复进行回复
     */
    public final void replyToReply(CooperateNoteReply cooperateNoteReply) {
        // Position -1 marks a reply that was not started from a specific list row.
        replyWithPosition(cooperateNoteReply, -1);
    }

    /**
     * 监听图片点击，跳转全屏观看图片
     */
    public final void showOpenImages(int position, ArrayList<OpenImage> imgList) {
        if (imgList == null) {
            return;
        }
        // The list is kept so the result of the image viewer can be related to these images.
        openImages = imgList;
        List<TopicImage> imgUrlList = new ArrayList<>();
        // Empty entries are skipped, but the position still uses the original index i, so indices
        // can have gaps.
        for (int i = 0; i < openImages.size(); i++) {
            String value = openImages.get(i).getUrl();
            if (!StringUtils3.isEmpty(value)) {
                TopicImage cachedImage = null;
                if (value.startsWith("http")) {
                    if (value.contains("images.example")) {
                        // 去掉缩略图尺寸后缀，换成原图地址
                        value = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*")
                                .matcher(value)
                                .replaceFirst("origin");
                        NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                        cachedImage = imageDao.getByUrl(value);
                    }

                    // When the local store has no record for the URL, a bare image holding only
                    // the URL is used.
                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        cachedImage.setImgUrl(value);
                    }
                } else {
                    if (value.startsWith("file://")) {
                        value = value.replaceFirst("file://", "");
                    }
                    NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                    cachedImage = imageDao.getByLocalPath(value);
                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        // Values that are neither http nor absolute paths are kept as URLs.
                        if (value.startsWith("/")) {
                            cachedImage.setLocalPath(value);
                        } else {
                            cachedImage.setImgUrl(value);
                        }
                    }

                }

                TopicImage image = new TopicImage();
                image.setImgUrl(cachedImage.getImgUrl());

                final String local_path = cachedImage.getLocalPath();

                File localFile = null;
                if (!TextUtils.isEmpty(local_path)) {
                    localFile = new File(local_path);
                }
                boolean localFileExists = localFile != null && localFile.exists();
                if (localFileExists) {
                    image.setLocalPath(local_path);
                } else {
                    image.setLocalPath(null);
                }
                image.setUploadOriginal(cachedImage.isUploadOriginal());
                image.setCode(cachedImage.getCode());
                image.setPosition(i);

                imgUrlList.add(image);
            }
        }
        applyPreviewConfig(imgUrlList);
        // Request code 65315 identifies the result of this viewer when it returns.
        TopicImageViewerActivity.launchForResult(this, imgUrlList, position, true, 65315);
    }

    /**
     * 举报
     */
    @Override
    public void onReport() {
        if (noteInfo == null) {
            return;
        }
        openReportPage("note", 0L, getCid());
    }

    @Override
    public boolean canPullRefresh(NoteDetailRefreshLayout refreshLayout) {
        // Pull-to-refresh is always disabled for this page.
        return false;
    }

    @Override
    public void insertVideo(String videoPath) {
        WebViewerLauncher.openUrl(activity, videoPath);
    }

    /**
     * 同一年内的时间省略年份
     */
    public final String formatReplyTime(long timeStamp) {
        SimpleDateFormat formatter = null;
        // Compares only the four-digit year of now and of the timestamp in the default time zone;
        // e.g. a reply from this year shows "03-05 14:20", an older one "2020-03-05 14:20".
        if (new SimpleDateFormat("yyyy").format(new Date()).toString().equals(new SimpleDateFormat("yyyy").format(new Date(timeStamp)).toString())) {
            formatter = new SimpleDateFormat("MM-dd HH:mm");
            Date date = new Date(timeStamp);
            return formatter.format(date.getTime()).toString();
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(timeStamp);
            return formatter.format(date.getTime()).toString();
        }
    }

    /**
     * 对列表中的某条回复进行回复
     */
    public final void replyWithPosition(CooperateNoteReply cooperateNoteReply, int position) {
        this.cooperateReply = cooperateNoteReply;
        replyInput.setHint(getString(com.elnoren.mobile.R.string.topic_review) + " " + cooperateNoteReply.getCreater_name());
        // Starting a reply leaves edit mode and drops the reply being edited, and any earlier
        // draft is cleared.
        if (isEditing) {
            setEditing(false);
            currentReply = null;
        }
        replyDraft = null;
        String partContent = "";
        String sid;
        // A nested reply takes its paragraph id from its parent; if the parent is no longer
        // cached, no paragraph text is quoted.
        if (cooperateNoteReply.getParent_id() != -1L) {
            CooperateNoteReply parentReply = findReplyById(cooperateNoteReply.getParent_id());
            if (parentReply != null) {
                sid = parentReply.getSid2();
            } else {
                sid = "";
            }
        } else {
            sid = cooperateNoteReply.getSid2();
        }
        // The quoted paragraph text stays empty unless a paragraph-comment item with this id is
        // found.
        if (!StringUtils3.isEmpty(sid)) {
            NotePartReplyContent partReplyContent = findPartReplyContent(sid);
            if (partReplyContent != null) {
                partContent = partReplyContent.getContent();
            }
        }
        openReplyEditor(0, position, true, partContent);
    }

    /**
     * 监听图片点击，跳转全屏观看图片
     */
    public void showImageList(int position, List<String> imgList) {
        // Cleared first because these images come from plain URLs, not from OpenImage objects.
        openImages = null;
        if (imgList == null) {
            return;
        }
        List<TopicImage> imgUrlList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            String value = imgList.get(i);
            if (!StringUtils3.isEmpty(value)) {
                TopicImage cachedImage = null;
                if (value.startsWith("http")) {
                    if (value.contains("images.example")) {
                        // 去掉缩略图尺寸后缀，换成原图地址
                        value = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*")
                                .matcher(value)
                                .replaceFirst("origin");
                        NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                        cachedImage = imageDao.getByUrl(value);
                    }

                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        cachedImage.setImgUrl(value);
                    }
                } else {
                    if (value.startsWith("file://")) {
                        value = value.replaceFirst("file://", "");
                    }
                    NoteImageDao imageDao = NoteImageDao.getInstance(getActivity());
                    cachedImage = imageDao.getByLocalPath(value);
                    if (cachedImage == null) {
                        cachedImage = new NoteImage();
                        if (value.startsWith("/")) {
                            cachedImage.setLocalPath(value);
                        } else {
                            cachedImage.setImgUrl(value);
                        }
                    }

                }

                TopicImage image = new TopicImage();
                image.setImgUrl(cachedImage.getImgUrl());

                final String local_path = cachedImage.getLocalPath();

                File localFile = null;
                if (!TextUtils.isEmpty(local_path)) {
                    localFile = new File(local_path);
                }
                boolean localFileExists = localFile != null && localFile.exists();
                if (localFileExists) {
                    image.setLocalPath(local_path);
                } else {
                    image.setLocalPath(null);
                }
                image.setUploadOriginal(cachedImage.isUploadOriginal());
                image.setCode(cachedImage.getCode());
                image.setPosition(i);

                imgUrlList.add(image);
            }
        }
        applyPreviewConfig(imgUrlList);
        TopicImageViewerActivity.launchForResult(this, imgUrlList, position, true, 65315);
    }

    @Override
    public void playVideo(String videoInfo) {

    }
}

package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.audioplayer.ui.ClientStateListener;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorBridge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.bean.NotePartReplyContent;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NewNoteDetailWebView;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.study.home.mainpage.bean.Banner;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData4Note;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.callback2.CallBackHub;
import app.event2.PraiseList;
import app.listener.PlaybackCallback;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import attachment2.UploadCallback;
import appinfo.AppInfo2;
import config.AppConfig;
import app.sso.HttpHelper;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ShowNoteFragmentNew extends BaseFragment2 implements BackPressHandler, NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback, LiveStatusCache.LiveStatusListener, UploadCallback, BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate, BaseReplyEditorFragment.ReplyCompletedListener,
        NewNoteDetailWebView.DetailOperationCallback {


    public String replyFragmentTag = "note_reply";
    public NoteDetailAdapter detailAdapter;

    public LoaderManager loaderManager;

    public Activity activity;

    public NoteInfo noteInfo;
    public String noteId;
    public String courseId;
    public String classId;

    public List<NotePartReplyContent> partReplies = Collections.synchronizedList(new ArrayList<>());

    public EditorBridge htmlEditor;

    public List<TopicReply> topicReplies;

    public NoteReplyOrder replyOrder;

    public FrameLayout editorFrame;
    public View editorContainer;
    public NoteReplyEditorFragment replyEditorFragment;

    public LiveStatusManager2 mAttachmentManager;

    public int commentCount;
    public ArrayList<AlbumItem> albumItems = new ArrayList<>();
    public String courseTitle = "";

    public boolean hasMoreReplies = false;
    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();
    public RecommendData4Note recommendData;

    public int replyPage; // 回复列表分页信息

    public int loadType;
    public Button replyButton;
    public CooperateNoteReply cooperateReply;
    public boolean isDetailHeaderAdded = false;
    public List<Parcelable> parcelableList;
    public long lastClickTime = 0L; // 记录上次点击时间
    public NoteDetailRefreshLayout refreshLayout;
    public PopupWindow popupWindow; // 图片评论弹窗
    public NewNoteDetailWebView webView;

    public TopicReply topicReply;
    public boolean expanded;
    public boolean editing;
    public ActionView orderActionView;
    public CooperateNoteReply currentReply;
    public int replyCount;
    public TopicReply editingReply;
    public Handler handler;
    public NoteBookDao noteDao2;
    public View replyContainer;
    public View commentPartView;
    public boolean firstResume = true;
    public boolean pendingScroll = false;
    public long lastReportTime = -1L;


    @Override
    public void insertAttachment(String html, int y, String src, int position, String id) {
        // Debounce for taps on attachments inside the page. A tap is handled only when at least
        // 500 ms have passed since the last click, the refresh layout is idle, and at least 1000
        // ms have passed since the last refresh. This keeps a pull-to-refresh gesture from also
        // opening the popup.
        if (System.currentTimeMillis() - lastClickTime >= 500
                && refreshLayout.getCurrentRefreshStatus() == NoteDetailRefreshLayout.RefreshStatus.IDLE
                && System.currentTimeMillis() - refreshLayout.getLastRefreshTime() >= 1000) {

            // The y value comes in page coordinates. It is scaled by the web view zoom, shifted by
            // the view's top on screen, and then raised by 40 dp so the popup sits above the
            // tapped point. For example, y=200 at scale 2 gives 400. With the view top at 150 this
            // becomes 550, and minus 40 dp at density 3 (120 px) gives 430.
            int currentTop = (int) (y * webView.getScale());
            int[] location = new int[2];
            webView.getLocationOnScreen(location);
            final int popupTop = (int) (currentTop + location[1] - DimensionUtils.dpToPx(activity, 40));
            // Clamp to 0 so a point near the top of the screen cannot place the popup off screen.
            final int adjustedTop = popupTop < 0 ? 0 : popupTop;

            popupWindow = AttachmentShareHelper.showImagePopupWithComment(webView, html, src, adjustedTop, false, false, activity, new PlaybackCallback() {
                @Override
                public void onPause() {
                }

                @Override
                public void onStart() {
                    // The editor host may already be gone when the popup calls back, so it is
                    // checked before every use.
                    if (getEditorHost(ShowNoteFragmentNew.this) != null) {
                        getEditorHost(ShowNoteFragmentNew.this).getAllRange();
                    }
                }

                @Override
                public void onStop() {

                    ShowNoteFragmentNew.this.onComment("img");

                }

                @Override
                public void onResume() {
                }
            });
        }
    }

    @Override
    public void setRecording(boolean status) {
    }



    public final ClientStateListener audioStateListener = (client, state) -> {
        onAudioStateChanged(ShowNoteFragmentNew.this);
    };

    @Override
    public void onKeyboardHidden() {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        // 延迟检查，键盘已收起时关闭回复编辑框
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (getReplyEditorFragment(ShowNoteFragmentNew.this) != null && getReplyEditorFragment(ShowNoteFragmentNew.this).isEditorVisible() && !isKeyboardVisible()) {
                    getReplyEditorFragment(ShowNoteFragmentNew.this).onBackPressed();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150);
    }

    public final void openVoiceAttachment(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_voice() == null) {
            return;
        }
        String path = attachment.getAttachment().getAtt_voice().getLocal_Path();
        if (StringUtils3.isEmpty(path)) return;
        File localFile = new File(path);
        // If the path is not an existing local file, it is treated as a URI string instead.
        Uri uri = localFile.exists() ? Uri.fromFile(localFile) : Uri.parse(path);

        UriFile.factory()
                .liveData()
                .load(getContext(), uri)
                .observe(getViewLifecycleOwner(), ufile -> {
                    // The upload starts only when the resolved URI is a real file. The observer is
                    // tied to the view lifecycle, so it stops when the view is destroyed.
                    if (ufile != null && ufile.isFile()) {
                        CallBackHub.getDalneTiaCallBack().startUpload(attachment);
                    }
                });
    }

    public final void openReplyEditor(int inputType, int position, boolean isPartComment, String notePartContent) {
        showReplyEditor(inputType, position, isPartComment, "", "", notePartContent);
    }

    public void onContentUpdated(String data, boolean interrupted) {
    }

    public final void reportRecommendedNotesViewed() {
        // Reports run only when a note is loaded and there are pending recommendations.
        if (noteInfo != null && !recommendNotes.isEmpty()) {
            if (AccountManager.getInstance().isLoginDisabled()) {
                StringBuilder statIds = new StringBuilder();
                for (int i = 0; i < recommendNotes.size(); i++) {
                    RecommendNote noteData = recommendNotes.get(i);
                    // An id is skipped when it already appears in the joined string, so each id is
                    // reported once.
                    if (statIds.toString().contains(noteData.getStatId())) {
                        continue;
                    }
                    if (i != 0) {
                        statIds.append(",");
                    }
                    statIds.append(noteData.getStatId());
                }
                // The list is cleared before the request, so the same batch is never reported
                // twice. The result of the request is ignored.
                recommendNotes.clear();
                NoteApiCalls.getSignedResults(getNoteCid(), statIds.toString(), new Observer<Resource2<TData<String>>>() {
                    public void onChanged(@Nullable Resource2<TData<String>> stringResource2) {
                    }
                });
            }
        }
    }


    /**
     * 点赞用户列表发生变化时， 动态刷新数据
     *
     * @param praiseCountEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fromNotePraisePage(PraiseList praiseCountEvent) {
        if (!isAdded())
            return;

        if (noteInfo == null) return;
        List<PraiseUser> praiseUsers = praiseCountEvent.getUsers();
        String id = praiseCountEvent.getId();
        int praiseType = praiseCountEvent.getType();
        int praiseCount = praiseCountEvent.getTotalCount();
        // Only praise events of type 2 that belong to this note's cid update the header. Events
        // for other targets are ignored.
        if (praiseType == 2 && StringUtils3.isEqual(id, getNoteCid())) {
            noteInfo.setPraise_users(praiseUsers);
            noteInfo.setPraise_count(praiseCount);
            if (detailAdapter != null) {
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
            }
        }
    }



    @Override
    public void showDialog(String actionString, String jsToRun) {
        // The request is skipped when the activity is invalid, the fragment is not resumed, or
        // there is no network.
        if (ImageLoader2.isActivityDestroyed(activity)) return;
        if (!isResumed()) return;
        if (!CommonUtils2.isNetworkAvailable(activity)) return;
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // A failed request is only logged. The JavaScript still runs in onComplete.
                try {
                    HttpHelper.getText(actionString);
                } catch (Exception e2) {
                    e2.printStackTrace();

                }
                return null;
            }
        }).observe(ShowNoteFragmentNew.this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // The JavaScript is run only if both the editor host and the web view still exist
                // after the background work.
                if (getEditorHost(ShowNoteFragmentNew.this) != null
                        && getWebView(ShowNoteFragmentNew.this) != null) {
                    getEditorHost(ShowNoteFragmentNew.this).executeJs(jsToRun);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onKeyboardShown() {
        super.onKeyboardShown();
        if (replyEditorFragment != null) {
            replyEditorFragment.resetEditor();
        }
    }

    public final void openFriendValidation(String puid, boolean remove) {
        ValidateFriendActivity.startByPuid(activity, 65446, puid, remove);
    }

    /**
     * The bundle is read only when the editor fragment is first created. Later calls reuse the
     * existing fragment, and the new arguments are not applied to it.
     */
    public final void showReplyEditor(int inputType, int position, boolean isPartComment, String sid2, String posInfo, String notePartContent) {
        if (!AppConfig.replyEnabled)
            return;
        Bundle data = new Bundle();
        // Part comments and whole-note replies use different argument keys. The editor tells them
        // apart by "isPartComment".
        if (isPartComment) {
            data.putParcelable("parentCooperateReply", cooperateReply);
            data.putParcelable("editCooperateReply", currentReply);
            data.putString("posInfo", posInfo);
            data.putBoolean("isPartComment", true);
            data.putString("sid2", sid2);
            data.putString("notePartContent", notePartContent);
        } else {
            data.putParcelable("parentReply", topicReply);
            data.putParcelable("editReply", editingReply);
            data.putBoolean("isPartComment", false);
        }
        data.putString("noteCid", getNoteCid());
        data.putBoolean("isCooperate", true);
        data.putInt("resultImageWidth", 720);
        data.putInt("inputType", inputType);
        data.putInt("canChooseOriginalImg", 1);
        if (replyEditorFragment == null) {
            replyEditorFragment = NoteReplyEditorFragment.newInstance(data);
        }
        editorContainer.setVisibility(View.VISIBLE);
        if (AppLifecycleManager.getInstance().hasCustomTheme()) {
            StatusBarUtils.tintStatusBar(activity.getWindow(), AppLifecycleManager.getInstance().getThemeColor(), Color.WHITE, true);
        } else {
            // Without a custom theme the status bar colour is set to Integer.MIN_VALUE with light
            // icons.
            StatusBarUtils.setStatusBarColor(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setOnReplyListener(this);
        editorFrame.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets the editor open even after the state has been saved. The
        // transaction may then be lost if the activity is recreated.
        getChildFragmentManager().beginTransaction()
                .replace(com.elnoren.mobile.R.id.fl_reply, replyEditorFragment, replyFragmentTag)
                .commitAllowingStateLoss();
        replyContainer.setVisibility(View.GONE);

        if (isPartComment) {
            if (position >= 0) {
                // Wait 300 ms so the editor has been laid out before scrolling to the target item.
                // A negative position means no scroll.
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        getRecyclerView2(ShowNoteFragmentNew.this).smoothScrollToPosition(position);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 300);
            }

        } else {
            if (position >= 0) {
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // On first load the list position is shifted by one before scrolling.
                        if (isFirstLoad(ShowNoteFragmentNew.this)) {
                            getRecyclerView(ShowNoteFragmentNew.this).smoothScrollToPosition(position + 1);
                        } else {
                            getRecyclerView(ShowNoteFragmentNew.this).smoothScrollToPosition(position);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 300);
            }
        }
    }


    public final void openNoteWebPage() {
        WebViewerParams params = new WebViewerParams();
        if (StringUtils3.isEmpty(classId)) {
            params.setUrl(ApiUrls.scannerCoursePageUrl(courseId));
        } else {
            params.setUrl(ApiUrls.scannerClassPageUrl(classId));
        }

        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final synchronized void toggleReplyOrder() {
        detailAdapter.setItemsEnabled(false);
        orderActionView.setEnabled(false);
        // The order flips between 2 and 3. Any other value becomes 2.
        replyOrder.setOrders(replyOrder.getOrders() == 2 ? 3 : 2);
        detailAdapter.setReplyOrder(replyOrder.getOrders());
        // When every reply is already loaded (the loaded count plus the page start equals
        // replyCount), or only page 1 exists, the list is re-sorted locally. Otherwise paging
        // state is reset and replies are fetched again from the server. Items are disabled while
        // switching and re-enabled in both branches.
        if (topicReplies != null && !topicReplies.isEmpty() && (topicReplies.size() + getPageStart() == replyCount || replyPage == 1)) {
            detailAdapter.setItemsEnabled(true);
            orderActionView.setEnabled(true);
            removeReplyItems2();
            detailAdapter.notifyDataSetChanged();
        } else {
            topicReplies.clear();
            replyCount = 0;
            courseTitle = "";
            replyPage = 0;
            hasMoreReplies = true;
            commentCount = 0;
            detailAdapter.setItemsEnabled(true);
            orderActionView.setEnabled(true);
            loadCooperateReplies();
        }
    }

    @Override
    public void refreshEditor() {
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public void onKeyboardStateChanged(boolean state) {
    }


    public final void collectReplyAttachments(List<CooperateNoteReply> replies) {
        if (replies != null) {
            for (CooperateNoteReply reply : replies) {
                mAttachmentManager.addAttachment(reply.getAttachment());
            }
        }
    }

    public final void showSimpleReplyEditor(int position, boolean isPartComment) {
        startCommentInput(0, position, isPartComment);
    }

    public final void shareNoteToNotebook(String noteBookCid, String noteBookTitle) {
        // The user counts as the note's creator if either the uid or the puid matches.
        if (noteInfo != null
                && (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {
            NoteBook noteBook = noteDao2.getNoteBook(noteBookCid);
            // The local notebook result page opens when the notebook is stored locally or no cid
            // is given. In the latter case the bundle carries a null notebook.
            if (noteBook != null || StringUtils3.isEmpty(noteBookCid)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", noteBook);
                FragmentLauncher.startFragment(activity, NoteListResultFragment.class, bundle);
            } else {
                if (StringUtils3.isEmpty(noteBookCid)) {
                    return;
                }
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", noteBookCid);
                intent.putExtra("noteBookName", noteInfo != null ? noteBookTitle + "(" + noteInfo.getCreaterName() + ")" : noteBookTitle);
                startActivity(intent);
            }
        } else {
            if (StringUtils3.isEmpty(noteBookCid)) {
                return;
            }
            // Non-creators cannot open the notebook list when the note's opened state is 0.
            if (noteInfo != null
                    && noteInfo.getOpenedState() == 0) {
                return;
            }
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBookCid);
            intent.putExtra("noteBookName", noteInfo != null ? noteBookTitle + "(" + noteInfo.getCreaterName() + ")" : noteBookTitle);
            startActivity(intent);
        }
    }

    public final void captureImageForReply() {
        if (topicReply == null) {
            // A comment on the note allows up to 9 images. A reply to a comment allows up to 3.
            if (albumItems.size() >= 9) {
                CxToast.makeText(activity, "评论最多只能添加9张图片").show();
                return;
            }
        } else {
            if (albumItems.size() >= 3) {
                CxToast.makeText(activity, "回复评论最多只能添加3张图片").show();
                return;
            }
        }
        // The file is named by the current time in milliseconds, and its parent directory is
        // created on demand. The camera app writes the photo into this file.
        String filePath = ImageCropHelper.getImageCacheDir() + System.currentTimeMillis() + ".jpg";
        File file2 = new File(filePath);
        if (!file2.getParentFile().exists()) {
            file2.getParentFile().mkdirs();
        }
        // The authority must equal the application id plus ".appFileProvider", as declared for the
        // FileProvider. Otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getContext(), AppInfo2.getApplicationId() + ".appFileProvider", file2);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 65283);
    }

    @Override
    public void onUploadCanceled(UploadAttachment uploadAttachment) {
        if (noteInfo == null) {
            return;
        }
        if (noteInfo.getEditorData() == null) {
            return;
        }
        // Only a cancel for the attachment currently in the note editor resets progress.
        if (StringUtils3.isEqual(uploadAttachment.getId(), noteInfo.getEditorData().getId())) {
            long total;
            if (uploadAttachment.getAttachment().getAtt_video() != null) {
                total = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            } else if (uploadAttachment.getAttachment().getAtt_voice() != null) {
                total = uploadAttachment.getAttachment().getAtt_voice().getFileLength();
            } else {
                total = 0L;
            }
            // Progress is reset to 0. A zero total is passed as 1 so the progress ratio never
            // divides by zero.
            onUploadProgress(uploadAttachment, 0, (int) (total == 0 ? 1 : total));
        }

    }

    @Override
    public void setSelection2(int cursorPos, int windowHeight) {
    }

    /**
     * 刷新详情列表的各个item
     */
    public final void refreshDetailItems() {
        // Once the detail header has been added, the list is not rebuilt here.
        if (isDetailHeaderAdded)
            return;
        if (parcelableList != null && !parcelableList.isEmpty()) {
            //清除旧数据
            for (int i = parcelableList.size() - 1; i >= 0; i--) {
                Parcelable item = parcelableList.get(i);
                if (item instanceof TopicReply) {
                    parcelableList.remove(i);
                } else if (item instanceof RecommendNote) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteReplyMoreBean) {
                    parcelableList.remove(i);
                } else if (item instanceof Banner) {
                    parcelableList.remove(i);
                } else if (item instanceof NoteDetailHeader && ((NoteDetailHeader) item).getNumber() == 1) {
                    parcelableList.remove(i);
                }
            }
        }

        if (recommendData != null) {
            List<RecommendNote> recommendList = recommendData.getData();
            if (recommendData != null && recommendList != null && !recommendList.isEmpty()) {
                Banner banner = recommendData.getBanner();
                // A missing banner is replaced by an empty one, so the recommendation block always
                // starts with a banner item.
                if (banner == null)
                    banner = new Banner();
                parcelableList.add(banner);
                // The last recommendation is flagged as the end of the block.
                recommendList.get(recommendList.size() - 1).setEnd(true);
                parcelableList.addAll(recommendList);
            }

        }

        // This header uses number 1, the same one removed above, so repeated refreshes keep
        // exactly one such header.
        NoteDetailHeader header = new NoteDetailHeader(1);
        header.setmNote(noteInfo);
        parcelableList.add(header);

        expandSecondReplies();
        if (detailAdapter != null)
            detailAdapter.notifyDataSetChanged();
    }

    public final void selectNoteBookToSave() {
        if (noteInfo == null) return;
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("isSave", true);
        // Nothing opens if the note cannot be turned into an attachment.
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        if (attachment == null)
            return;
        // A copy of the note is kept alive in the DataHolder, and only its holder id travels in
        // the intent. The activity must be a LifecycleOwner.
        String noteId2 = DataHolder.create((LifecycleOwner) activity, NoteInfo.class).setValue(
                (NoteInfo) ObjectSerializer.deepCopy(noteInfo)).setKeepAlive(true).getHolderId();

        args.putString("_data_holder_id_sel_person", noteId2);

        args.putParcelable("attachment", attachment);
        args.putInt(CommonConstants.KEY_SOURCE_TYPE, CommonConstants.SOURCE_TYPE_NOTE);
        intent.putExtra("args", args);
        startActivityForResult(intent, 65289);
    }

    public final void openRewardUsers(int rewardUserCount) {
        // noteId is sent as the id, with category "9" and the creator id taken from the loaded
        // note.
        if (noteInfo == null) return;
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("id", noteId);
        intent.putExtra("rewardCount", rewardUserCount);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }

}

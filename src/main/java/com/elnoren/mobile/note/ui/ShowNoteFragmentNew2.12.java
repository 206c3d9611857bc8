package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.os.LifecycleAwareHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.LiveStatusCache;
import com.elnoren.libhtmleditor.ui.EditorActionCallback;
import com.elnoren.libhtmleditor.ui.EditorJsBridge;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.GroupTopicReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteReplyOrder;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteScrollManager;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NoteDetailRefreshLayout;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.layer.video.VideoViewHolder;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.net2.Resource2;
import config.AppConfig;
import app.event2.NoteFetchResult;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import permission.FloatWindowPermission;

@NBSInstrumented
public class ShowNoteFragmentNew2 extends BaseFragment2 implements
        BackPressHandler,
        NoteDetailAdapter.TopicReplyListener,
        EditorActionCallback,
        LiveStatusCache.LiveStatusListener,
        attachment2.UploadCallback,
        BaseQuickAdapter.m_2,
        NoteDetailRefreshLayout.RefreshDelegate,
        BaseReplyEditorFragment.ReplyCompletedListener,
        NoteDetailWebView.OperationCallback
{

    public static final int REQUEST_CODE_SHARE = 886;
    public static final int REQUEST_CODE_IMAGE = 0xff10;

    public static ArrayList<RecommendNote> recommendNotes = new ArrayList<>();

    public Activity activity;
    public LoaderManager loaderManager;
    public Handler handler;
    public boolean shouldRefresh;
    public InputMethodManager inputMethodManager;
    public LiveStatusCache editorManager;
    public com.elnoren.mobile.chat.manager.LiveStatusManager chatManager;

    //数据库操作
    public SqliteNoteDao noteDao;
    public NoteBookDao noteDao2;
    public GroupTopicReplyDao groupDao;

    public int lastValue;
    public String cid = "";
    public String classId2;
    public boolean hasLoaded = false;

    public String classId;

    // UI元素
    public View emptyView;
    public View loadingView;
    public TextView titleView;
    public TextView replyHintView;

    public View footerView;

    public int currentPage2;
    public int replyCount2, replyCount;

    public List<Parcelable> parcelableList;
    public List<TopicReply> replies;
    public NoteReplyOrder replyOrder;
    public EditorJsBridge htmlEditor;
    public NoteScrollManager noteManager;
    public LiveStatusManager2 attachmentHelper;
    public AdapterRefreshListener refreshListener = new AdapterRefreshListener();

    @Override
    public void previewOpenImages(ArrayList<OpenImage> imageList, int selectPosition) {
    }

    public final void openReplyEditorAt(int position) {
        openReplyEditor(0, position);
    }

    public View bottomToolbarView;

    public String msgId;
    public String createrPuId;
    public String creatorUid;
    public String noteId;
    public NoteReplyEditorFragment replyEditorFragment;
    public FrameLayout replyContainer;
    public String replyFragmentTag = "note_reply";
    // 当前回复内容
    public TopicReply editingReply;
    public TopicReply selectedReply;
    // 是否已修改
    public boolean isPending;
    public NoteDragHelper2 dataReporter;
    public boolean hasPendingSave = false;
    public View bottomBar;

    public com.elnoren.mobile.note.widget.NoteDetailHelper bottomBar2;

    public final void openReplyEditor(int cType, final int position) {
        if (!AppConfig.ENABLE_REPLY) {
            return;
        }
        if (noteInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("parentReply", selectedReply);//parentReply 回复给某人
        args.putParcelable("editReply", editingReply);//editedReply 编辑之前的内容
        args.putString("", noteInfo.getCid());
        args.putString("noteTitle", noteInfo.getNoteTitle(activity));
        args.putInt("resultImageWidth", 480 + 240);
        args.putInt("inputType", cType);
        args.putInt("canChooseOriginalImg", 1);
        if (replyEditorFragment == null) {
            replyEditorFragment = NoteReplyEditorFragment.newInstance(args);
        }
        footerView.setVisibility(View.VISIBLE);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(activity.getWindow(), AppLifecycleManager.getInstance().getProtectionLevel(), Color.WHITE, true);
        } else {
            StatusBarUtils.applyStatusBarStyle(activity.getWindow(), Integer.MIN_VALUE, true);
        }
        replyEditorFragment.setReplyCompletedListener(this);
        replyContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_reply, replyEditorFragment, replyFragmentTag).commitAllowingStateLoss();
        bottomBar.setVisibility(View.GONE);
        if (position >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFavorite(ShowNoteFragmentNew2.this)) {
                        getRecyclerView(ShowNoteFragmentNew2.this).smoothScrollToPosition(position + 1);
                    } else {
                        getRecyclerView(ShowNoteFragmentNew2.this).smoothScrollToPosition(position);
                    }
                }
            }, 300);
        }
    }

    public final void openDalneTiaFile(DalneTiaFile1 file1) {
        if (!ImageLoader2.isActivityDestroyed(activity)) {
            CloudParams params = new CloudParams();
            params.setDalneTiaFile(file1);
            IDalneTiaService dalneTiaService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IDalneTiaService.class);
            dalneTiaService.openCloudFile(activity, params);
        }
    }

    public final void displayNote(NoteInfo note, boolean isLocal) {
        loadingView.setVisibility(View.GONE);
        bindAttachments(note.getAttachment(), note);
        setNoteBody2(note, isLocal, false);
    }

    public NoteInfo noteInfo;

    // 列表展示功能，包含回复列表
    public NoteDetailAdapter detailAdapter;

    public Bundle arguments;
    public boolean canLeave = true; //是否可以离开

    @Override
    public void dismissKeyboard() {
    }

    @Override
    public void setLoadingVisibility(int visible) {
        bottomToolbarView.setVisibility(visible);
    }

    public final void openNoteInWebViewer() {
        WebViewerParams params = new WebViewerParams();
        if (StringUtils3.isEmpty(classId2)) {
            params.setUrl(ApiUrls.scannerCoursePageUrl(classId));
        } else {
            params.setUrl(ApiUrls.scannerClassPageUrl(classId2));
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public void addAlbumImage(AlbumItem item) {
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    public void dialNumber(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + phoneNum));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public final void openNoteBook(String cid, String pathName) {
        if (noteInfo != null && (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                || TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid()))) {

            NoteBook noteBook = null;
            noteBook = noteDao2.findByCid(cid);

            if (noteBook != null || StringUtils3.isEmpty(cid)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("noteBook", noteBook);
                FragmentLauncher.startFragment(activity, NoteListResultFragment.class, bundle);
            } else {
                // 从在线笔记列表进入
                if (StringUtils3.isEmpty(cid)) {
                    return;
                }
                Intent intent = new Intent(activity, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", cid);
                intent.putExtra("noteBookName", noteInfo != null ? pathName + "(" + noteInfo.getCreaterName() + ")" : pathName);
                startActivity(intent);
            }
        } else {
            if (StringUtils3.isEmpty(cid)) {
                return;
            }
            if (noteInfo != null && noteInfo.getOpenedState() == 0) {
                return;
            }
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", cid);
            intent.putExtra("noteBookName", noteInfo != null ? pathName + "(" + noteInfo.getCreaterName() + ")" : pathName);
            startActivity(intent);
        }
    }

    public final void enableLoadMore() {
        detailAdapter.setEnable(true);
    }

    /**
     * 报告推荐统计
     */
    public final void reportRecommendStat(RecommendNote recommendNote) {
        if (noteInfo != null && recommendNote != null) {
            if (AccountManager.getInstance().isLoginDisabled()) {
                NoteApiCalls.getSignedResult(noteInfo.getCid(),
                        recommendNote.getStatId(), new Observer<Resource2<TData<String>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                            }
                        });
            }
        }
    }

    /**
     * 保存笔记到笔记本
     */
    public final void saveNoteToBook() {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, NoteBookSelectorActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSave", true);

        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        if (attachment == null)
            return;
        String dataHolderId = DataHolder.create((LifecycleOwner) activity, NoteInfo.class)
                .setValue((NoteInfo) ObjectSerializer.deepCopy(noteInfo))
                .setAutoClear(true)
                .getHolderId();
        bundle.putString("_data_holder_id_sel_person", dataHolderId);
        bundle.putParcelable("attachment", attachment);
        bundle.putInt(CommonConstants.ARG_KEY, CommonConstants.ARG_VALUE);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65289);
    }

    /**
     * 跳到打赏列表
     *
     * @param count
     */
    public final void openRewardList(int count) {
        if (noteInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, RewardUserListActivity.class);
        intent.putExtra("", noteId);
        intent.putExtra("rewardCount", count);
        intent.putExtra("category", "9");
        intent.putExtra("createid", noteInfo.getCreaterId());
        startActivity(intent);
    }

    /*
     * 批量报告推荐笔记统计
     */
    public final void reportRecommendNotes() {
        if (noteInfo == null) {
            return;
        }
        if (recommendNotes.isEmpty()) {
            return;
        }
        if (!AccountManager.getInstance().isLoginDisabled()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < recommendNotes.size(); i++) {
            RecommendNote recommendNote = recommendNotes.get(i);
            // 避免发送重复数据
            if (builder.toString().contains(recommendNote.getStatId())) {
                continue;
            }
            if (i != 0) {
                builder.append(",");
            }
            builder.append(recommendNote.getStatId());
        }
        recommendNotes.clear();
        NoteApiCalls.getSignedResults(noteInfo.getCid(),
                builder.toString(), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65281) {
            return;
        }
        if (requestCode == 65298) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                noteInfo = data.getParcelableExtra("noteInfo");
                detailAdapter.setNoteInfo(noteInfo);
                detailAdapter.notifyDataSetChanged();
                isPending = true;
            }
        } else if (requestCode == 65285) {
            if (resultCode == Activity.RESULT_OK) {
                if (noteInfo == null)
                    return;
                TopicReply reply = data.getParcelableExtra("reply");
                if (reply == null) {
                    selectedReply = null;
                    return;
                }
                boolean findParent = false;
                if (editingReply == null) {
                    if (selectedReply != null) {
                        findParent = false;
                        for (TopicReply parent : replies) {
                            List<TopicReply> subReplies = parent.getSecond_data();
                            TopicReply target = parent;
                            findParent = parent.getId() == selectedReply.getId();
                            if (subReplies != null && !findParent) {
                                for (TopicReply subReply : subReplies) {
                                    findParent = subReply.getId() == selectedReply.getId();
                                    if (findParent) {
                                        target = subReply;
                                        break;
                                    }
                                }
                            }
                            if (findParent) {
                                if (!target.equals(parent)) {
                                    TopicReply replyTo = new TopicReply();
                                    replyTo.setReplyToUid(selectedReply.getCreater_id());
                                    replyTo.setReplyToPuid(selectedReply.getCreaterPuid());
                                    replyTo.setReplyToName(selectedReply.getCreater_name());
                                    reply.setReplyTo(replyTo);
                                }
                                // 作为子回复
                                if (parent.getSecond_data() == null) {
                                    parent.setSecond_data(new ArrayList<TopicReply>());
                                }
                                parent.getSecond_data().add(reply);
                                break;
                            }
                        }
                    } else {
                        // 作为主回复
                        reply.setParent_id(-1);
                        if (replyOrder.getOrders() == 2) {
                            replies.add(reply);
                        } else {
                            replies.add(0, reply);
                        }
                    }
                    if (selectedReply == null) {
                        replyCount2++;
                        noteInfo.setReply_count(noteInfo.getReply_count() + 1);
                    }
                    buildDisplayItems(false);
                    selectedReply = null;
                    if (!StringUtils3.isEmpty(creatorUid)) {
                        replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                    } else {
                        replyHintView.setHint(getString(R.string.reply_note_hint));
                    }
                    if (lastValue == 1) {
                        if (replies.size() == 0) {
                            detailAdapter.setShow(false);
                            if (noteInfo.getPraise_users() == null || noteInfo.getPraise_users().isEmpty()) {
                                detailAdapter.setBodyVisibility(View.GONE);
                            }
                            bottomBar2.setText("");
                            bottomBar2.setVisible(false);
                            detailAdapter.setSubReplyVisible(false);
                        } else {
                            bottomBar2.setText(getString(R.string.topiclist_code_thatall));
                            // 处理当列表小于一页时，显示全部回复
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(1)
                                            && !getRecyclerView(ShowNoteFragmentNew2.this).canScrollVertically(-1)) {
                                        getDetailAdapter(ShowNoteFragmentNew2.this).setSubReplyVisible(true);
                                    } else {
                                        getBottomBar(ShowNoteFragmentNew2.this).setVisible(false);
                                        getDetailAdapter(ShowNoteFragmentNew2.this).setSubReplyVisible(false);
                                    }
                                }
                            }, 200);

                            if (replies.size() == 1) {
                                detailAdapter.setShow(false);
                            } else {
                                detailAdapter.setShow(true);
                            }
                        }
                    }
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
                    }

                } else {
                    editingReply.setContent(reply.getContent());
                    editingReply.setImg_data(reply.getImg_data());
                    editingReply.setUpdateText(reply.getUpdateText());
                    editingReply.setAtTo(reply.getAtTo());
                    if (reply.getAttachment() != null && reply.getAttachment().size() > 0) {
                        editingReply.setAttachment(reply.getAttachment());
                    }
                    if (detailAdapter != null) {
                        detailAdapter.notifyDataSetChanged();
                    }
                    if (!StringUtils3.isEmpty(creatorUid)) {
                        replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                    } else {
                        replyHintView.setHint(getString(R.string.reply_note_hint));
                    }
                    editingReply = null;
                    selectedReply = null;
                }
                initFlowerEffect();
                EventBus.getDefault().post(new NoteFetchResult(noteInfo, true));
            } else {
                if (!StringUtils3.isEmpty(creatorUid)) {
                    replyHintView.setHint(getString(R.string.pcenter_letter_reply));
                } else {
                    replyHintView.setHint(getString(R.string.reply_note_hint));
                }
                editingReply = null;
                selectedReply = null;
            }
        } else if (requestCode == 65446 && resultCode == Activity.RESULT_OK) {
            if (detailAdapter != null) {
                detailAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 65284) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        } else if (requestCode == 65288) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (requestCode == 65315) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List editImageList = (List) data.getSerializableExtra("editImageList");
                if (editImageList != null && !editImageList.isEmpty()) {
                    insertImages(editImageList);
                }
            }
        } else if (requestCode == 65286) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        } else if (requestCode == REQUEST_CODE_SHARE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long playTime = data.getLongExtra("playTime", 0);
                String elementId = data.getStringExtra("");
                playTime = playTime / 1000;
                if (playTime > 0 && !StringUtils3.isEmpty(elementId)) {
                    if (htmlEditor != null) {
                        htmlEditor.exitFullscreen(elementId, (int) playTime);
                    }
                }
            }
        } else if (requestCode == 65289) {
            if (resultCode == Activity.RESULT_OK) {
                CxToast.makeText(activity, "").show();
            }
        } else if (requestCode == 65298 && FloatWindowPermission.hasPermission(getActivity())) {
            showVoicePlayWindow();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        editorManager = new LiveStatusCache(activity);
        editorManager.setListener(this);
        chatManager = com.elnoren.mobile.chat.manager.LiveStatusManager.getInstance(activity);
        noteDao = SqliteNoteDao.getInstance(activity);
        noteDao2 = NoteBookDao.getInstance(activity);
        loaderManager = getLoaderManager();
        handler = new LifecycleAwareHandler(this);
        arguments = getArguments();
        inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NoteStateNotifier.getInstance().registerObserver(praiseListener);
        groupDao = GroupTopicReplyDao.getInstance(activity, AccountManager.getInstance().getAccount().getUid());
        attachmentHelper = new LiveStatusManager2(activity, refreshListener);
        dataReporter = new NoteDragHelper2();
    }

    @Override
    public boolean onBackPressed() {
        if (VideoViewHolder.pauseCurrent()) {
            return false;
        }
        if (noteManager != null && !noteManager.canScroll()) {
            return false;
        }
        if (replyCount == CommonConstants.MODE_PRIMARY) {
            if (!canLeave && hasPendingSave) {
                showExitDialog();
            }
            return canLeave;
        } else if (replyEditorFragment != null && replyEditorFragment.isAdded()) {
            return replyEditorFragment.onBackPressed();
        } else {
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        waitForLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }
}

package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.ui.ShareTopicOpenEvent;
import com.elnoren.mobile.main.MainUnreadManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteGroupDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.placeholder.GoToTopEvent;
import app.event2.CidHolder;
import app.event2.CountIdType;
import app.event2.NewNoteInfo;
import app.event2.NoteHolder;
import app.event2.NotesAndBooks;
import event.RefreshNoteListEvent;
import event.ShareNoteOpenEvent;
import app.event2.TopicHolder;
import event.UploadNoteEvent;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment
        implements
        View.OnClickListener,
        NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener,
        SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.g_2 {
	
    public static final int REQUEST_CODE_DYNAMIC = 65320;
	public static final int REQUEST_CODE_FRIEND = 62241;
    public Activity activity;
    public LiveStatusManager chatManager;
    public NoteGroupDao noteGroupDao;
    public DynamicListTitleBar titleBar;
    public Button backButton;
    public View searchView;
    public Button newTopicButton;
    public View reloadView;
    
    public CustomerDialog loadingDialog;
    public ImageView backToTopButton;

    public PersonGroupDataManager contactsManager;
    public LoaderManager loaderManager;

    public View headerView;
    public View emptyTipView;

    public ShareDynamicListAdapterNew adapter;
    public NoteBookDao notebookDao;
    public SqliteNoteDao noteDao;
    public int screenHeight;
    public int listType = 1;
    public long lastRefreshTime = 0L;
    public DynamicSwipeRecyclerView recyclerView;
    public List<Parcelable> dataList;
    public SearchResultListener dynamicListener;
    public ArrayList<DynamicDataInfo> dynamicList;

    public View container;

    /**
     * Both a successful login and a cancelled login reload the list. A skipped login leaves it as
     * is.
     */
    public LoginCallback accountListener = new AccountChangeAdapter() {

        @Override
        public void onSuccess() {
            refreshList();
        }

        @Override
        public void onSkip() {

        }

        @Override
        public void onCancel() {
            refreshList();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        chatManager = LiveStatusManager.getInstance(activity);
        // The chat manager is started and cleared on each attach, so items from an earlier session
        // are not shown.
        chatManager.onStart();
        chatManager.clearItems();
        notebookDao = NoteBookDao.getInstance(this.activity);
        noteDao = SqliteNoteDao.getInstance(this.activity);
        noteGroupDao = NoteGroupDao.getInstance(this.activity);
        contactsManager = PersonGroupDataManager.getInstance(this.activity);
        // dynamicList is created here, but dataList is not. The handlers that walk dataList depend
        // on it being set before any event arrives.
        dynamicList = new ArrayList<>();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Subscribe
    public void onBackTop(GoToTopEvent event) {
        if (event.getType() != 1){
            return;
        }
        if (recyclerView != null){
            recyclerView.scrollToPosition(0);
            backToTopButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backButton) {
            // Back closes the whole host activity.
            activity.finish();
        } else if (v == titleBar.closeView) {
            // the close view needs no handling here
        } else if (v == newTopicButton) {
            createNote("");
        } else if (v == reloadView) {
            logMessage("--------mViewReload-----------");
            // Reloads after a failed load when the reload view is tapped.
            reload();
        } else if (v == searchView) {
            openCamera();
        } else if (v == emptyTipView) {
            // The empty-state tip starts a new note in "voice" mode, while the new-topic button
            // starts a plain one.
            createNote("voice");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive while no view
        // exists. Handlers that touch adapter or dataList rely on both being set by then.
        EventBus.getDefault().register(this);
        // 获取屏幕高度
        screenHeight = ScreenUtil.getScreenSize(requireActivity()).getHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.AttentionDynamicListFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root layout parameters of the layout are not applied.
        View v = inflater.inflate(getLayoutResId(), null);
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_textview, null);
        initViews(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.AttentionDynamicListFragment");
        return v;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before teardown so it does not outlive its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        AccountManager.getInstance().removeAccountListener(accountListener);
        super.onDestroy();
    }

    // 在分享移动至文件夹时 收到EventBus消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NotesAndBooks result) {
        ArrayList<Note> notes = result.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable o = dataList.get(i);
                    if (o instanceof DynamicDataInfo
                            && ((DynamicDataInfo) o).getType() == 2
                            && StringUtils3.isEqual(((DynamicDataInfo) o).getNote().getCid(), note.getCid())) {
                        NoteInfo mNote = ((DynamicDataInfo) o).getNote();
                        mNote.setNotebookCid(note.getNotebookCid());
                        NoteBook targetNotebook = notebookDao.findByCid(note.getNotebookCid());
                        if (targetNotebook != null) {
                            mNote.setNotebookName(targetNotebook.getName());
                            mNote.setOpenedState(targetNotebook.getOpenedState());
                        } else {
                            mNote.setNotebookName(getString(R.string.comment_root_folder));
                            mNote.setOpenedState(0);
                        }
                        break;
                    }
                }
            }
            // An empty or null note list skips the refresh.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a new or edited note. The list is touched only when canShow is set, listType is not
     * 12 and no search listener is set. The NoteInfo may be null, and then nothing changes.
     */
    @Subscribe
    public void onNewNote(NewNoteInfo event) {
        NoteInfo noteInfo = event.getNoteInfo();
        boolean uploaded = event.isUploaded();
        boolean canShow;
        // listType 3 is the note-group view, where membership decides visibility. Integer.parseInt
        // throws if the selected group id is not numeric.
        if (listType == 3) {
            NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
            // in a note group the note only shows when the current user belongs to that group
            canShow = selNoteGroup != null && PersonGroupDataManager.getInstance(activity)
                    .getPersonGroup(AccountManager.getInstance().getAccount().getPuid(),
                            Integer.parseInt(selNoteGroup.getGroupId())) != null;
        } else {
            canShow = true;
        }
        if (canShow && listType != 12 && dynamicListener == null) {
            if (noteInfo == null) {
                return;
            }
            // If the note is not uploaded, a row with the same cid is edited in place. If no row
            // has that cid, a new type-2 row is added at the top with a read count of 1, so a note
            // the user just created counts its author as one reader.
            if (!uploaded) {
                boolean found = false;
                for (Parcelable parcelable : dataList) {
                    if (!(parcelable instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                    NoteInfo note = dynamicInfo.getNote();
                    if (note == null || !StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                        continue;
                    }
                    note.setContent(noteInfo.getContent());
                    note.setImgs(noteInfo.getImgs());
                    note.setAttachment(noteInfo.getAttachment());
                    note.setTitle(noteInfo.getTitle());
                    note.setNotebookCid(noteInfo.getNotebookCid());
                    note.setNotebookName(noteInfo.getNotebookName());
                    note.setOpenedState(noteInfo.getOpenedState());
                    note.setEditStatus(noteInfo.getEditStatus());
                    dynamicInfo.setNote(note);
                    found = true;
                    break;
                }
                if (!found) {
                    DynamicDataInfo dynamicInfo = new DynamicDataInfo();
                    dynamicInfo.setType(2);
                    noteInfo.setReadPersonCount(1);
                    dynamicInfo.setNote(noteInfo);
                    dataList.add(0, dynamicInfo);
                }
            } else if (containsNote(noteInfo)) {
                return;
            }
            dataList.isEmpty();
            adapter.notifyDataSetChanged();
            updateEmptyState();
            return;
        }
        // Only reached when the list branch did not run. In the listType 12 view, an uploaded note
        // clears the main unread badge.
        if (uploaded && listType == 12 && MainUnreadManager.getInstance().hasUnread()) {
            MainUnreadManager.getInstance().setUnreadCount(0);
        }
    }

    @Subscribe
    public void onNoteDel(NoteHolder event) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        Note note = event.getNote();
        if (note != null && note.getEditStatus() != 5) {
            if (dataList != null && !dataList.isEmpty()) {
                for (Parcelable parcelable : dataList) {
                    if (!(parcelable instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                    if (dynamicInfo.getType() != 2) {
                        continue;
                    }
                    Note dynamicNote = dynamicInfo.getNote();
                    if (dynamicNote != null && StringUtils3.isEqual(note.getCid(), dynamicNote.getCid())) {
                        dataList.remove(dynamicInfo);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        }
    }

    @Subscribe
    public void onNoteOpend(ShareNoteOpenEvent shareNoteOpenEvent) {
        // noteInfo is dereferenced right away, so the event must carry a non-null NoteInfo.
        NoteInfo noteInfo = shareNoteOpenEvent.getNoteInfo();
        boolean needReload = shareNoteOpenEvent.isNeedReload();
        String cid = noteInfo.getCid();
        if (needReload) {
            loadNoteDetail(noteInfo);
        } else {
            for (Parcelable parcelable : dataList) {
                if (parcelable instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                    if (dynamicInfo.getType() == 2) {
                        NoteInfo note = dynamicInfo.getNote();
                        // Unlike onNoteDel, there is no break here, so every row with this cid is
                        // updated, not just the first.
                        if (StringUtils3.isEqual(note.getCid(), cid)) {
                            note.setPraise_count(noteInfo.getPraise_count());
                            note.setReadPersonCount(noteInfo.getReadPersonCount());
                            note.setReply_count(noteInfo.getReply_count());
                            // A reply count of 0 clears the cached last reply, so a deleted final
                            // reply no longer shows under the item.
                            if (noteInfo.getReply_count() == 0) {
                                note.setLastReply(null);
                            }
                            // An empty notebook name in the event keeps the name the row already
                            // had.
                            if (!StringUtils3.isEmpty(noteInfo.getNotebookName())) {
                                note.setNotebookName(noteInfo.getNotebookName());
                            }
                            note.setIsPraise(noteInfo.getIsPraise());
                            dynamicInfo.setNote(note);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // onStart is called again on pause, matching the call made in onAttach.
        chatManager.onStart();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.AttentionDynamicListFragment");
        super.onResume();
        chatManager.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.AttentionDynamicListFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                        "com.elnoren.mobile.note.ui.AttentionDynamicListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.AttentionDynamicListFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onTopicDel(TopicHolder event) {
        Topic topic = event.getTopic();
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Parcelable parcelable = dataList.get(i);
            if (parcelable instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                if (dynamicInfo.getType() == 1) {
                    Topic dynamicTopic = dynamicInfo.getTopic();
                    if (dynamicTopic != null && topic.getId() == dynamicTopic.getId()) {
                        dataList.remove(parcelable);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Subscribe
    public void onTopicOpend(ShareTopicOpenEvent shareTopicOpenEvent) {
        boolean needReload = shareTopicOpenEvent.isNeedReload();
        Topic topic = shareTopicOpenEvent.getTopic();
        if (needReload) {
            loadTopicDetail("" + topic.getId(), "" + topic.getUuid());
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable parcelable = dataList.get(i);
                if (parcelable instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                    if (dynamicInfo.getType() == 1) {
                        Topic4Newest dynamicTopic = dynamicInfo.getTopic();
                        if (dynamicTopic.getId() == topic.getId()) {
                            dynamicTopic.setPraise_count(topic.getPraise_count());
                            dynamicTopic.setReadPersonCount(topic.getReadPersonCount());
                            dynamicTopic.setReply_count(topic.getReply_count());
                            dynamicTopic.setIsPraise(topic.getIsPraise());
                            dynamicInfo.setTopic(dynamicTopic);
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onLoadMore() {}

    /**
     * Only types 1 (circle/topic) and 2 (note) get a dialog. The message depends on whether the
     * circle is attended or its creator is followed. On confirm the same check is made again at
     * click time, so the action follows the current state rather than the state when the dialog
     * opened.
     */
    public final void showCancelAttentionDialog(final DynamicDataInfo info) {
        CustomerDialog dialog = new CustomerDialog(activity);
        final int type = info.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            Group4Newest circle = info.getCircle();
            if (circle != null && circle.getAttention() == 1) {
                dialog.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.setMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (contactsManager.isFollowing(info.getCreateId())) {
                dialog.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.setMessage(getString(R.string.Timeline_Donotshow));
            }
        }
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (type == 1) {
                    Group4Newest circle = info.getCircle();
                    if (circle != null && circle.getAttention() == 1) {
                        AttentionDynamicListFragment.applyDynamicUpdate(AttentionDynamicListFragment.this, info, false);
                    } else {
                        AttentionDynamicListFragment.removeDynamicInfo(AttentionDynamicListFragment.this, info);
                    }
                } else if (AttentionDynamicListFragment.getContactsManager(AttentionDynamicListFragment.this).isFollowing(info.getCreateId())) {
                    AttentionDynamicListFragment.this.updatePersonTop(info.getCreateId(), false);
                } else {
                    AttentionDynamicListFragment.handleDynamicInfo(AttentionDynamicListFragment.this, info);
                }
            }
        });
        dialog.show();
    }

    /**
     * Type 1 loads circle info before opening, and type 2 opens the note directly. Other types are
     * ignored.
     */
    public final void openDynamic(final DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            loadCircleInfo(dynamicDataInfo);
        } else if (type == 2) {
            openNote(dynamicDataInfo);
        }
    }

    public void editDynamic(DynamicDataInfo mNoteInfo) {}

    @Subscribe
    public void refreshDynamicReadCount(CountIdType event) {
        String id = event.getId();
        int readCount = event.getReadCount();
        int type = event.getType();
        if (!StringUtils3.isEmpty(id) && readCount > 0) {
            for (Parcelable parcelable : dataList) {
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                if (type == 2) {
                    if (dynamicInfo.getType() != 2) {
                        continue;
                    }
                    NoteInfo note = dynamicInfo.getNote();
                    if (!StringUtils3.isEqual(note.getCid(), id)) {
                        continue;
                    }
                    note.setReadPersonCount(readCount);
                } else {
                    if (type != 1 || dynamicInfo.getType() != 1) {
                        continue;
                    }
                    Topic topic = dynamicInfo.getTopic();
                    if (!StringUtils3.isEqual("" + topic.getId(), id)) {
                        continue;
                    }
                    topic.setReadPersonCount(readCount);
                }
                break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void refreshFakeDynamic(CidHolder noteListRefreshEvent) {
        String cid = noteListRefreshEvent.getCid();
        Note note = SqliteNoteDao.getInstance(activity).getNoteByCid(cid);
        if (note == null) {
            return;
        }
        for (Parcelable parcelable : dataList) {
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
            if (dynamicInfo.getType() != 2) {
                continue;
            }
            Note dynamicNote = dynamicInfo.getNote();
            if (StringUtils3.isEqual(dynamicNote.getCid(), cid)) {
                dynamicNote.setEditorData(note.getEditorData());
                dynamicNote.setAttachment(note.getAttachment());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void refreshNoteList(RefreshNoteListEvent event) {
        // Refresh requests within 7000 ms of lastRefreshTime are dropped. For example, with
        // lastRefreshTime at 10000, a request at 16000 is ignored and one at 17001 refreshes.
        if (System.currentTimeMillis() - lastRefreshTime > 7000L) {
            refreshList();
        }
    }

    /**
     * Wraps the note as a forward attachment, serialises it with Gson and hands the JSON to the
     * schedule creator with kind 1. A null note does nothing.
     */
    public final void shareNoteToSchedule(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(activity, noteInfo);
        String attachmentJson = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(activity, 1, attachmentJson);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(UploadNoteEvent uploadNoteEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoteGroupSelected(NoteGroup noteGroup) {}

    /**
     * Types 1 and 2 get their own confirmation before deletion. Other types show nothing.
     */
    public final void showDeleteDialog(final DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) {
            new CustomerDialog(activity)
                    .setMessage("\u8bdd\u9898\u5220\u9664\u540e\u5c06\u65e0\u6cd5\u6062\u590d\uff01\n\u786e\u8ba4\u5220\u9664\uff1f")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AttentionDynamicListFragment.deleteTopic(AttentionDynamicListFragment.this, info);
                        }
                    }).show();
        } else if (type == 2) {
            new CustomerDialog(activity).setMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AttentionDynamicListFragment.deleteNote(AttentionDynamicListFragment.this, info);
                        }
                    }).show();
        }
    }
}

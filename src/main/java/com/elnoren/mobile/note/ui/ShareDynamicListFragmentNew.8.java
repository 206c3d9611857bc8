package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseActivity;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.ui.TopicItem;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.placeholder.GoToTopEvent;
import app.event2.NewNoteInfo;
import app.event2.NoteBookHolder;
import app.event2.NoteFetchResult;
import app.event2.NoteHolder;
import app.event2.NotesAndBooks;
import app.event2.TopicHolder;
import app.event2.YearHolder;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.event4.ContextHolder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享动态碎片列表页
 */
@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment implements View.OnClickListener, NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener, SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.g_2, NoteFinishListener, DynamicListTitleBar.NoteTypeListener
        , ShareNotePageIndicator.OnIndicatorCallback {
    public static final int PAGE_SIZE = 20;
    public static final int REQUEST_CODE_SEARCH = 88;
    public static String LATEST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    public String FRIEND_GROUP_KEY = "shareDynamicFriendGroup";

    public int listType = 1;
    public String groupId;
    public String indexId = "";
    public String keyword;
    public int pageNumber;
    public ArrayList<DynamicDataInfo> dynamicList;
    public List<Parcelable> dataList;
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    public View loadingView, emptyView;
    public Button retryButton;
    public Button addButton;
    public View rlShare, actionView, cameraView, voiceView;
    public View footerView, deleteView;
    public DynamicListTitleBar titleBar;
    public View headerView, bottomView;
    public AppBarLayout appBarLayout;
    public SearchBar searchBar;
    public ShareDynamicListAdapterNew adapter;

    public LoaderManager loaderManager;
    public SearchResultListener presenter;
    public CustomerDialog loadingDialog;
    public NoteBookDao noteDao;
    public SqliteNoteDao noteDao2;
    public PersonGroupDataManager contactManager;

    public Activity activity;
    public LiveStatusManager chatManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        chatManager = LiveStatusManager.getInstance(activity);
        chatManager.onStart();
        chatManager.clearItems();
        noteDao = NoteBookDao.getInstance(this.activity);
        noteDao2 = SqliteNoteDao.getInstance(this.activity);
        contactManager = PersonGroupDataManager.getInstance(this.activity);
        dynamicList = new ArrayList<>();

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Subscribe
    public void onBackTop(GoToTopEvent goToTopEvent) {
        // Only go-to-top events of type 1 reload the list.
        if (goToTopEvent.getType() == 1) {
            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The retry button closes the host activity instead of retrying. A tap on emptyView is
        // what reloads.
        if (v == retryButton) {
            activity.finish();
        } else if (v != titleBar.btnLeft) {
            if (v == searchBar) {
                Intent intent = new Intent(activity, ShareDynamicSearchActivity.class);
                Bundle args = getArguments();
                // Fragment arguments, when present, are forwarded to search unchanged. The list
                // type and group are only added when no arguments exist.
                if (args == null) {
                    args = new Bundle();
                    args.putInt("shareDynamicType", listType);
                    args.putString(FRIEND_GROUP_KEY, groupId);
                }
                intent.putExtras(args);
                startActivity(intent);
            } else if (v == addButton) {
                createNoteIfLoggedIn("");
            } else if (v == emptyView) {
                logDebug("--------mViewReload-----------");
                loadPageData();
            } else if (v == cameraView) {
                openCameraCapture();
            } else if (v == voiceView) {
                createNoteIfLoggedIn("voice");
            } else if (v == footerView) {
                moveSelectedToFolder();
            } else if (v == deleteView) {
                // Selected items are deleted only after the user confirms in the dialog.
                new CustomerDialog(activity)
                        .addMessage(getString(R.string.note_deletenoteinfo))
                        .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                        .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ShareDynamicListFragmentNew.deleteSelectedItems(ShareDynamicListFragmentNew.this);
                            }
                        }).show();
            } else if (v == rlShare) {
                forwardSelectedAttachments();
            } else if (v == actionView) {
                shareSelectedNotes();
            } else if (v.getId() == R.id.ivRec) {
                startActivity(new Intent(activity, VoiceInput4LessonCourseActivity.class));
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew", container);
        super.onCreateView(inflater, container, savedInstanceState);
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_textview, null);
        bottomView = LayoutInflater.from(activity).inflate(R.layout.header_dynamic_note_top_divide, null);
        View view = inflater.inflate(getLayoutId(), null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
        return view;
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeNightModeListener(this);
        // The latest-inserted-notes list only lives as long as this fragment.
        SharedPrefsUtils.remove(activity, LATEST_INSERT_NOTE_KEY);
        AccountManager.getInstance().removeAccountListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NotesAndBooks event) {
        ArrayList<Note> notes = event.getNotes();
        if (notes != null && !notes.isEmpty()) {
            for (Note note : notes) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable noteDataInfo = dataList.get(i);
                    if (noteDataInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo = (DynamicDataInfo) noteDataInfo;
                        // Only type-2 entries hold notes, and each note cid is matched at most
                        // once (break). The note on a type-2 entry is assumed to be non-null.
                        if (dataInfo.getType() == 2 && StringUtils3.isEqual(dataInfo.getNote().getCid(), note.getCid())) {
                            NoteInfo noteInfo = dataInfo.getNote();
                            noteInfo.setNotebookCid(note.getNotebookCid());
                            NoteBook noteBook = noteDao.getNoteBookByCid(note.getNotebookCid());
                            if (noteBook != null) {
                                noteInfo.setNotebookName(noteBook.getName());
                                noteInfo.setOpenedState(noteBook.getOpenedState());
                            } else {
                                noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                                noteInfo.setOpenedState(0);
                            }
                            break;
                        }
                    }
                }
            }
        }
        ArrayList<NoteBookInfo> noteBooks = event.getNoteBooks();
        if (noteBooks != null && !noteBooks.isEmpty()) {
            for (NoteBookInfo notebook : noteBooks) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable noteDataInfo = dataList.get(i);
                    if (noteDataInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo dataInfo = (DynamicDataInfo) noteDataInfo;
                        // Type-5 entries hold notebooks. Moved notebooks get their new parent,
                        // pcid and open state.
                        if (dataInfo.getType() == 5 && dataInfo.getNotebook() != null && StringUtils3.isEqual(dataInfo.getNotebook().getCid(), notebook.getCid())) {
                            NoteBookInfo noteInfo = dataInfo.getNotebook();
                            noteInfo.setParent(notebook.getParent());
                            noteInfo.setPcid(notebook.getPcid());
                            noteInfo.setOpenedState(notebook.getOpenedState());
                            break;
                        }
                    }
                }
            }
        }

        selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles notes created or edited elsewhere. A new note's cid is prepended to the
     * comma-separated list under LATEST_INSERT_NOTE_KEY, so the newest id comes first, e.g.
     * "c3,c2,c1,". The contains check skips cids already stored. It is a substring test, so a cid
     * that is part of a longer stored one is also skipped.
     */
    @Subscribe
    public void onNewNote(NewNoteInfo event) {
        NoteInfo noteInfo = event.getNote();
        boolean newNote = event.isNew();
        if (newNote && !containsNote(noteInfo)) {
            //存储最新笔记id
            String latestInsertNote = SharedPrefsUtils.getString(activity, LATEST_INSERT_NOTE_KEY, "");
            String cid = noteInfo.getCid();
            if (!StringUtils3.isEmpty(cid)
                    && !latestInsertNote.contains(cid)) {
                // Prepending with a trailing comma means the first insert stores "cid," and later
                // ones grow to the left.
                latestInsertNote = cid + "," + latestInsertNote;
                SharedPrefsUtils.putString(activity, LATEST_INSERT_NOTE_KEY, latestInsertNote);
            }
        }
        // When listType is 3, the list only counts as the user's own if a group is selected in the
        // title bar and the current account has a grouped contact for that group. Otherwise the
        // in-memory list is left unchanged.
        boolean isPersonal = true;
        if (listType == 3) {
            NoteGroup activeGroup = titleBar.getSelNoteGroup();
            if (activeGroup == null) {
                isPersonal = false;
            } else {
                if (PersonGroupDataManager.getInstance(activity)
                        .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(activeGroup.getGroupId())) == null) {
                    isPersonal = false;
                }
            }
        }
        // The list is only patched in place outside search mode (presenter == null) and never for
        // listType 12. In every other case the event is ignored, or, for listType 12, only
        // triggers the new-note cover guide.
        if (isPersonal && listType != 12 && presenter == null) {
            // The cid bookkeeping above dereferences noteInfo before this null check. A null note
            // with isNew true would already have failed at getCid.
            if (noteInfo == null) return;
            boolean existed = false;
            // An edited note updates the matching entry's fields in place, matched by cid. If no
            // entry matches, the note is inserted at the top the same way a new note would be.
            if (!newNote) {
                //已存在的笔记只做更新
                for (Parcelable dataInfo : dataList) {
                    if (dataInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo dyDataInfo = (DynamicDataInfo) dataInfo;
                        NoteInfo note = dyDataInfo.getNote();
                        if (note != null) {
                            if (StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                                existed = true;
                                note.setContent(noteInfo.getContent());
                                note.setImgs(noteInfo.getImgs());
                                note.setAttachment(noteInfo.getAttachment());
                                note.setTitle(noteInfo.getTitle());
                                note.setNotebookCid(noteInfo.getNotebookCid());
                                note.setNotebookName(noteInfo.getNotebookName());
                                note.setOpenedState(noteInfo.getOpenedState());
                                note.setEditStatus(noteInfo.getEditStatus());
                                dyDataInfo.setNote(note);
                                break;
                            }
                        }
                    }
                }
                if (!existed) {
                    DynamicDataInfo dataInfo = new DynamicDataInfo();
                    dataInfo.setType(2);

                    // Locally inserted notes start with a read count of 1.
                    noteInfo.setReadPersonCount(1);
                    dataInfo.setNote(noteInfo);
                    dataList.add(0, dataInfo);
                }
            } else {
                // Guards against duplicates when the same new-note event arrives more than once.
                if (containsNote(noteInfo)) return;
                DynamicDataInfo dataInfo = new DynamicDataInfo();
                dataInfo.setType(2);

                noteInfo.setReadPersonCount(1);
                dataInfo.setNote(noteInfo);
                dataList.add(0, dataInfo);
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else if (newNote && listType == 12){
            if (CoverGuideManager.getInstance().shouldShowNewNoteCover()){
                CoverGuideManager.getInstance().notifyNewNoteCover(0);
            }
        }
    }

    /**
     * 本子的监听，新建/编辑
     *
     * @param event
     */
    @Subscribe
    public void onNewNoteHeJi(NoteBookHolder event) {
        NoteBookInfo noteBookInfo = event.getNoteBook();
        boolean isPersonal = true;
        if (listType == 3) {
            NoteGroup activeGroup = titleBar.getSelNoteGroup();
            if (activeGroup == null) {
                isPersonal = false;
            } else {
                if (PersonGroupDataManager.getInstance(activity)
                        .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(activeGroup.getGroupId())) == null) {
                    isPersonal = false;
                }
            }
        }
        if (isPersonal && listType != 12 && presenter == null) {
            if (noteBookInfo == null) return;
            boolean existed = false;
            for (Parcelable dataInfo : dataList) {
                if (dataInfo instanceof DynamicDataInfo) {
                    DynamicDataInfo dyDataInfo = (DynamicDataInfo) dataInfo;
                    NoteBookInfo notebook = dyDataInfo.getNotebook();
                    if (notebook != null) {
                        if (StringUtils3.isEqual(notebook.getCid(), noteBookInfo.getCid())) {
                            existed = true;
                            notebook.setLogo(noteBookInfo.getLogo());
                            notebook.setParent(noteBookInfo.getParent());
                            notebook.setAuthorName(noteBookInfo.getAuthorName());
                            notebook.setCategory(noteBookInfo.getCategory());
                            notebook.setCreaterName(noteBookInfo.getCreaterName());
                            notebook.setCreaterPuid(noteBookInfo.getCreaterPuid());
                            notebook.setOpenedState(noteBookInfo.getOpenedState());
                            notebook.setEditStatus(noteBookInfo.getEditStatus());
                            dyDataInfo.setNotebook(notebook);
                            break;
                        }
                    }
                }

            }
            if (!existed) {
                DynamicDataInfo dataInfo = new DynamicDataInfo();
                dataInfo.setType(5);
                dataInfo.setNotebook(noteBookInfo);
                dataList.add(0, dataInfo);
            }

            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Removes the first type-2 entry whose note cid matches. Events whose note has edit status 5
     * are ignored. Removing and then breaking right away avoids a ConcurrentModificationException
     * from the for-each loop.
     */
    @Subscribe
    public void onNoteDel(NoteHolder event) {
        if (ImageLoader2.isActivityDestroyed(activity)) return;
        Note note = event.getNote();
        if (note == null || note.getEditStatus() == 5) return;
        if (dataList == null || dataList.isEmpty()) return;
        for (Parcelable info : dataList) {
            if (!(info instanceof DynamicDataInfo)) continue;
            DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
            if (dyDataInfo.getType() != 2) continue;
            Note targetNote = dyDataInfo.getNote();
            if (targetNote != null) {
                if (StringUtils3.isEqual(note.getCid(), targetNote.getCid())) {
                    dataList.remove(dyDataInfo);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    //----------------------------event-bus------------------------------
    @Subscribe
    public void onNoteOpend(NoteFetchResult shareNoteOpenEvent) {
        if (presenter != null) return;
        NoteInfo openNote = shareNoteOpenEvent.getNoteInfo();
        if (openNote == null) return;
        boolean isNew = shareNoteOpenEvent.isGetNew();
        String noteId = openNote.getCid();
        if (isNew) {
            loadNoteDetail(openNote);
        } else {
            for (Parcelable info : dataList) {
                if (info instanceof DynamicDataInfo) {
                    DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
                    if (dyDataInfo.getType() == 2) {
                        NoteInfo note = dyDataInfo.getNote();
                        if (StringUtils3.isEqual(note.getCid(), noteId)) {
                            note.setPraise_count(openNote.getPraise_count());
                            note.setReadPersonCount(openNote.getReadPersonCount());
                            note.setReply_count(openNote.getReply_count());
                            // With no replies left, the cached last reply is cleared so the item
                            // stops showing it.
                            if (openNote.getReply_count() == 0) {
                                note.setLastReply(null);
                            }
                            // An empty notebook name in the event keeps the name already shown.
                            if (!StringUtils3.isEmpty(openNote.getNotebookName())) {
                                note.setNotebookName(openNote.getNotebookName());
                            }
                            note.setIsPraise(openNote.getIsPraise());
                            dyDataInfo.setNote(note);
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

        // chatManager.onStart is called on pause and onStop on resume. Both calls follow that
        // reversed pairing.
        chatManager.onStart();

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
        super.onResume();
        chatManager.onStop();

        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.ShareDynamicListFragmentNew");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Year filter changes. The same year is ignored, and the list only reloads when a keyword is
     * set.
     */
    @Subscribe
    public void onTimeChange(YearHolder holder) {
        int year = holder.getYear();
        if (year == pageNumber) return;
        pageNumber = year;
        if (!StringUtils3.isEmpty(this.keyword)) {
            refreshList2();
        }
    }

    /**
     * Walks backwards and stops at the first type-1 entry with a matching topic id, so removing
     * from the list is safe.
     */
    @Subscribe
    public void onTopicDel(TopicHolder event) {
        Topic topic = event.getTopic();
        for (int index = dataList.size() - 1; index >= 0; index--) {
            Parcelable info = dataList.get(index);
            if (info instanceof DynamicDataInfo) {
                DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
                if (dyDataInfo.getType() == 1) {
                    Topic4Newest deletedTopic = dyDataInfo.getTopic();
                    if (deletedTopic != null) {
                        // The topic from the event is dereferenced without a null check.
                        if (topic.getId() == deletedTopic.getId()) {
                            dataList.remove(info);
                            break;
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Outside search mode, a "fetch new" event loads fresh topic details by id and uuid. Otherwise
     * the counters and praise state are copied onto every type-1 entry with the same id.
     */
    @Subscribe
    public void onTopicOpend(TopicItem shareTopicOpenEvent) {
        if (presenter != null) return;
        boolean isNew = shareTopicOpenEvent.getFetchNew();
        Topic topic = shareTopicOpenEvent.getTopic();
        if (isNew) {
            loadTopicDetail(topic.getId() + "", topic.getUuid() + "");
        } else {
            for (int index = 0; index < dataList.size(); index++) {
                Parcelable info = dataList.get(index);
                if (info instanceof DynamicDataInfo) {
                    DynamicDataInfo dyDataInfo = (DynamicDataInfo) info;
                    if (dyDataInfo.getType() == 1) {
                        Topic4Newest oldTopic = dyDataInfo.getTopic();
                        // oldTopic is dereferenced without a null check, so every type-1 entry
                        // must carry a topic.
                        if (oldTopic.getId() == topic.getId()) {
                            oldTopic.setPraise_count(topic.getPraise_count());
                            oldTopic.setReadPersonCount(topic.getReadPersonCount());
                            oldTopic.setReply_count(topic.getReply_count());
                            oldTopic.setIsPraise(topic.getIsPraise());
                            dyDataInfo.setTopic(oldTopic);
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
    public void onPageIndicatorChanged() {

    }

    // 通过加载器请求删除话题
    public final void deleteTopic(DynamicDataInfo dynamicDataInfo) {
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);
            Topic4Newest topic = dynamicDataInfo.getTopic();
            String url = ApiUrls.getDeleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(topic.getCircleId()),
                    topic.getBbsid(), topic.getUuid(), String.valueOf(topic.getId()));
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(5, bundle, new DeleteTopicLoaderCallback(dynamicDataInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires item click and long click on the adapter.
     */
    public final void setAdapterListeners() {
        adapter.J1(new BaseQuickAdapter.k_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Taps within 1000 ms of the previous one are dropped to avoid opening an item
                // twice. Long presses use a 500 ms window.
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))) {
                    return;
                }
                Parcelable data = (Parcelable) adapter.getItem(position);
                if (data == null) return;
                if (data instanceof DynamicDataInfo) {
                    DynamicDataInfo dataInfo = (DynamicDataInfo) data;
                    ShareDynamicListFragmentNew.openDynamicItem(ShareDynamicListFragmentNew.this, dataInfo, 1);
                } else if (data instanceof DynamicRecommend) {
                    DynamicRecommend info = (DynamicRecommend) data;
                    ShareDynamicListFragmentNew.openRecommendItem(ShareDynamicListFragmentNew.this, info);
                } else if (data instanceof DynamicRecommendList) {
                    return;
                }
                // With a keyword active, the host activity is posted as a ContextHolder on the
                // event bus after an item opens.
                if (!StringUtils3.isEmpty(keyword)) {
                    EventBus.getDefault().post(new ContextHolder(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this)));
                }
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) != null) {
                    ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this).onClosed();
                }
            }
        });
        adapter.L1(new BaseQuickAdapter.l_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick(500L)) {
                    return false;
                }
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))) {
                    return false;
                }
                Parcelable data = (Parcelable) adapter.getItem(position);
                if (data != null && data instanceof DynamicDataInfo) {
                    DynamicDataInfo dataInfo = (DynamicDataInfo) data;
                    int type = dataInfo.getType();
                    // The long-press menu is only shown for types 1, 2 and 5. The press is still
                    // consumed (true) for every other row, so no normal click follows.
                    if (type == 1 || type == 2 || type == 5) {
                        ShareDynamicListFragmentNew.showLongClickMenu(ShareDynamicListFragmentNew.this, dataInfo, view, type);
                    }
                }
                return true;
            }
        });

    }
}

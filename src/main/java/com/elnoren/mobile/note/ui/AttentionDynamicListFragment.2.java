package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.loader.app.LoaderManager;

import com.android.common.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.event4.ContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import task.TaskCallback;

/*
 * 动态
 */
@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener, SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener, ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.LoadMoreListener {

    public static final int REQUEST_CODE_DYNAMIC = 65320;

    public static final int LOADER_ID_NOTE = 18;
    public static String LATEST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    public DynamicListTitleBar titleBar;
    public TextView countText;
    public Activity activity;
    public DynamicSwipeRecyclerView recyclerView;
    public View loadingView;
    public LoadMoreFooter loadMoreFooter;

    public ShareDynamicListAdapterNew adapter;

    public List<Parcelable> dataList;

    public SqliteNoteDao noteDao;
    public NoteBookDao notebookDao;
    public LiveStatusManager chatManager;
    public PersonGroupDataManager contactsManager;

    public String keyword;
    public Boolean pendingRefresh = false;
    public int pageIndex2 = 1;
    public int loadState = 0;

    public Handler handler48 = new Handler();

    public int listType = 1;

    public String indexUpdateTime = "";
    public String indexId = "";

    public SearchResultListener dynamicListener;

    public LoaderManager loaderManager;
    public ArrayList<DynamicDataInfo> dynamicList;

    /**
     * Static relays like this one let the adapter and inner callbacks reach instance members
     * through an explicit fragment reference.
     */
    public static void relayShareNoteToSchedule(AttentionDynamicListFragment attentionDynamicListFragment, NoteInfo noteInfo) {
        attentionDynamicListFragment.shareNoteToSchedule(noteInfo);
    }

    public static LoadMoreFooter getLoadMoreFooter(AttentionDynamicListFragment attentionDynamicListFragment) {
        return attentionDynamicListFragment.loadMoreFooter;
    }

    public static void relayLoadTopic(AttentionDynamicListFragment attentionDynamicListFragment, DynamicDataInfo dynamicDataInfo) {
        attentionDynamicListFragment.loadTopic(dynamicDataInfo);
    }

    public static void relaySetEmptyTip(AttentionDynamicListFragment attentionDynamicListFragment, String s) {
        attentionDynamicListFragment.setEmptyTip(s);
    }

    public static void relayOpenDynamicItem(AttentionDynamicListFragment attentionDynamicListFragment, DynamicDataInfo dynamicDataInfo) {
        attentionDynamicListFragment.openDynamicItem(dynamicDataInfo);
    }

    public static void relayShareDynamicContent(AttentionDynamicListFragment attentionDynamicListFragment, DynamicDataInfo dynamicDataInfo) {
        attentionDynamicListFragment.shareDynamicContent(dynamicDataInfo);
    }

    public static void relayRemoveNote(AttentionDynamicListFragment attentionDynamicListFragment, DynamicDataInfo dynamicDataInfo) {
        attentionDynamicListFragment.removeNote(dynamicDataInfo);
    }

    public static void relaySkipDuplicateDynamics(AttentionDynamicListFragment attentionDynamicListFragment, List list) {
        attentionDynamicListFragment.skipDuplicateDynamics(list);
    }

    /**
     * Updates the state and count on screen before the request returns. The isPraiseing flag
     * blocks a second toggle while a request for this note is in flight, and onComplete clears it
     * again. The flag is cleared whatever the result is. The local count stays as it was
     * optimistically set even when the result is not 1.
     */
    public final void togglePraiseNote(final NoteInfo note) {
        if (note.isPraiseing()) {
            return;
        }
        String praiseUrl;
        // The URL is chosen from the state before the flip below, so an unpraised note (0) sends
        // an add and a praised one sends a cancel.
        if (note.getIsPraise() == 0) {
            praiseUrl = ApiUrls.addNotePraiseUrl(activity, note.getCid());
        } else {
            praiseUrl = ApiUrls.cancelNotePraiseUrl(activity, note.getCid());
        }
        if (note.getIsPraise() == 0) {
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            note.setIsPraise(0);
            note.setPraise_count(note.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader praiseLoader = new TopicPraiseLoader(activity);
        note.setPraiseing(true);
        NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        praiseLoader.praise(this, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                // Only a result of 1 drops the group cache and broadcasts the new praise state to
                // other screens.
                if (pPraiseResultTData.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyPraiseChanged(note, NotifyFrom.TOPICBODY);
                }
                note.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });

    }

    @Override
    public void onPersonItemClick(DynamicPersonInfo dynamicPersonInfo) {
        startActivity(ProfileIntents.createIntent(getContext(), dynamicPersonInfo.getPuid() + ""));
    }

    /**
     * Same optimistic flow as togglePraiseNote, but it has no per-topic in-flight guard. The
     * praising state is kept in the shared pendingRefresh field, so overlapping toggles on
     * different topics share one flag.
     */
    public final void togglePraiseTopic(final Topic4Newest topic) {
        String praiseUrl;
        if (topic.getIsPraise() == 0) {
            praiseUrl = ApiUrls.getAddPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        } else {
            praiseUrl = ApiUrls.getCancelPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        }
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        TopicPraiseLoader praiseLoader = new TopicPraiseLoader(activity);
        pendingRefresh = true;
        GroupRefreshNotifier.getInstance().notifyPraising(pendingRefresh, NotifyFrom.TOPICBODY, topic);
        praiseLoader.praise((LifecycleOwner) activity, praiseUrl,
                new TaskCallback<TData<PraiseResult>>() {
                    @Override
                    public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                        if (pPraiseResultTData.getResult() == 1) {
                            GroupCacheManager.getInstance().clearCache();
                            GroupRefreshNotifier.getInstance().notifyTopicChanged(topic, NotifyFrom.TOPICBODY);
                        }
                        setPendingRefresh(AttentionDynamicListFragment.this, Boolean.FALSE);
                        GroupRefreshNotifier.getInstance().notifyPraising(
                                getPendingRefresh(AttentionDynamicListFragment.this), NotifyFrom.TOPICBODY, topic);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * A full pull-to-refresh. It resets every paging cursor, then flips the recommendation source
     * so that successive refreshes alternate between people and class groups.
     */
    public void refreshData() {
        pageIndex2 = 1;
        indexUpdateTime = "";
        indexId = "";
        loadState = 0;
        pageIndex = 1;
        adapter.setHasMoreData(true);
        //在人和班群推荐之间切换
        if (recommendSourceId == 200000001) {
            recommendSourceId = 5;
        } else {
            recommendSourceId = 200000001;
        }
        // Loader 88 and any pending recommendation batch are discarded, so results from the old
        // source or page are not merged into the fresh list.
        loaderManager.destroyLoader(88);
        pendingRecommendList = null;
        logMessage("--------refreshData-----------");
        ReloadInfo();
    }

    /**
     * The adapter is pointed at an empty list before the view check, so the data is cleared even
     * when the view is not created yet. Unlike refreshData, the recommendation source is not
     * flipped.
     */
    public void refreshList() {
        dataList = new ArrayList<>();
        adapter.E1(dataList);
        if (recyclerView == null) {
            return;
        }
        loadMoreFooter.hideFootView();
        loadingView.setVisibility(View.VISIBLE);
        pageIndex2 = 1;
        indexUpdateTime = "";
        indexId = "";
        loadState = 0;
        pageIndex = 1;
        loaderManager.destroyLoader(88);
        pendingRecommendList = null;
        adapter.setHasMoreData(true);
        logMessage("--------refreshList-----------");
        ReloadInfo();
    }

    /**
     * Prunes recommendations in place, so the caller's list changes. For source 200000001
     * (people), entries without person info and people already related by puid or uid are dropped.
     * For source 5 (class groups), entries without group info and groups already joined are
     * dropped, and the rest are kept with join set to false. Any other source id leaves the list
     * untouched.
     */
    public final void filterRecommends(List<DynamicRecommend> lis_third, int sourceId) {

        if (lis_third != null && !lis_third.isEmpty()) {
            if (sourceId == 200000001) {//人
                for (int i = 0; i < lis_third.size(); i++) {
                    DynamicRecommend dynamicRecommend = lis_third.get(i);
                    DynamicPersonInfo dynamicPersonInfo = dynamicRecommend.getDynamicPersonInfo();
                    if (null == dynamicPersonInfo) {
                        // Removing shifts the next element into slot i, and the i-- makes the loop
                        // re-read that slot instead of skipping it. The same pattern is used for
                        // every removal below.
                        lis_third.remove(i);
                        i--;
                        continue;
                    }

                    String puid = dynamicPersonInfo.getPuid() + "";
                    if (!StringUtils3.isEmpty(puid)) {
                        // A relation of 1 or more means the person is already connected, so there
                        // is no point recommending them.
                        if (contactsManager.getRelationByPuid(puid) >= 1) {
                            lis_third.remove(i);
                            i--;
                            continue;
                        }
                    }

                    String uid = dynamicPersonInfo.getUid() + "";
                    if (!StringUtils3.isEmpty(uid)) {
                        if (contactsManager.getRelationByUid(uid) >= 1) {
                            lis_third.remove(i);
                            i--;
                            continue;
                        }
                    }

                }
            } else if (sourceId == 5) {//班群
                for (int i = 0; i < lis_third.size(); i++) {
                    DynamicRecommend dynamicRecommend = lis_third.get(i);
                    DynamicGroup dynamicGroup = dynamicRecommend.getDynamicGroup();
                    if (null == dynamicGroup) {
                        lis_third.remove(i);
                        i--;
                        continue;
                    }
                    String gid = dynamicGroup.getId() + "";
                    boolean joined = GroupManager.getInstance(activity).isGroupJoined(gid);
                    // Groups the user has not joined stay in the list, flagged as not joined so
                    // the item can offer to join.
                    if (!joined) { //根本没有加入的

                        dynamicGroup.setJoin(false);
                        continue;
                    }
                    // Joined groups fall through to here and are removed, with i-- keeping the
                    // index on the shifted element.
                    lis_third.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Merges a new page so that the newer copy wins. Each incoming item removes at most one older
     * entry of the same type and identity from dataList, and every incoming item is then appended
     * at the end. Identity is the topic id for type 1, the note cid for type 2, and the resource
     * URL for types 3 and 4. Other types are never matched, so they can appear twice.
     */
    public final void replaceDuplicateDynamics(List<DynamicDataInfo> tempList) {
        if (tempList == null) {
            return;
        }
        for (int i = 0; i < tempList.size(); i++) {
            DynamicDataInfo dynamicDataInfo = tempList.get(i);
            int currentType = dynamicDataInfo.getType();
            // Entries in dataList that are not DynamicDataInfo, such as recommendation rows, are
            // never compared or removed.
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable parcelable = dataList.get(j);
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                int type = dynamicInfo.getType();
                if (currentType != type) {
                    continue;
                }
                if (currentType == 1) {
                    Topic topic = dynamicDataInfo.getTopic();
                    Topic topic1 = dynamicInfo.getTopic();
                    if (topic.getId() == topic1.getId()) {
                        dataList.remove(dynamicInfo);
                        // The break stops at the first match, so one incoming item replaces only
                        // one existing entry.
                        break;
                    }
                } else if (currentType == 2) {
                    NoteInfo noteInfo = dynamicDataInfo.getNote();
                    NoteInfo note = dynamicInfo.getNote();
                    if (StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                        dataList.remove(dynamicInfo);
                        break;
                    }
                } else if (currentType == 3 || currentType == 4) {
                    if (StringUtils3.isEqual(dynamicDataInfo.getData().getResUrl(), dynamicInfo.getData().getResUrl())) {
                        dataList.remove(dynamicInfo);
                        break;
                    }
                }
            }
        }
        if (!tempList.isEmpty()) {
            dataList.addAll(tempList);
        }
    }

    /**
     * The opposite policy to replaceDuplicateDynamics: entries already shown are kept in place,
     * and matching incoming items are dropped from tempList, which mutates the caller's list. Only
     * the survivors are appended.
     */
    public final void skipDuplicateDynamics(List<DynamicDataInfo> tempList) {
        if (tempList == null) {
            return;
        }
        for (int i = 0; i < tempList.size(); i++) {
            DynamicDataInfo dynamicDataInfo = tempList.get(i);
            int currentType = dynamicDataInfo.getType();
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable parcelable = dataList.get(j);
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                int type = dynamicInfo.getType();
                if (currentType != type) {
                    continue;
                }
                if (type == 1) {
                    Topic topic = dynamicDataInfo.getTopic();
                    Topic topic1 = dynamicInfo.getTopic();
                    if (topic.getId() == topic1.getId()) {
                        tempList.remove(dynamicDataInfo);
                        // tempList just shrank under index i, and the i-- makes the outer loop
                        // re-read the element that moved into slot i.
                        i--;
                        break;
                    }
                } else if (type == 2) {
                    NoteInfo noteInfo = dynamicDataInfo.getNote();
                    NoteInfo note = dynamicInfo.getNote();
                    if (StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                        tempList.remove(dynamicDataInfo);
                        i--;
                        break;
                    }
                } else if (type == 3 || type == 4) {
                    if (StringUtils3.isEqual(dynamicDataInfo.getData().getResUrl(), dynamicInfo.getData().getResUrl())) {
                        tempList.remove(dynamicDataInfo);
                        i--;
                        break;
                    }
                }
            }
        }
        if (!tempList.isEmpty()) {
            dataList.addAll(tempList);
        }
    }

    /**
     * Type 1 pins a circle dynamic, and type 2 pins by the creator's id. Other types are ignored.
     */
    public void handleDynamicAction(DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        if (type == 1) { //圈子动态
            updateCircleTop(dynamicDataInfo, true);
        } else if (type == 2) {
            updatePersonTop(dynamicDataInfo.getCreateId(), true);
        }
    }

    /**
     * Records which locally created notes appear near the top, so loadCachedNotes can show them
     * before the server returns. Only the first 20 positions are scanned, and non-dynamic rows
     * still count toward those 20. A cid is kept only when its local note has version 0 and an
     * edit status other than 5 or 2. The output is comma-terminated, for example "a1,b2,".
     */
    public final void saveCachedNoteCids() {
        StringBuilder builder = new StringBuilder();
        if (!dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                if (i >= 20) {
                    break;
                }
                Parcelable parcelable = dataList.get(i);
                if (!(parcelable instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) parcelable;
                if (dynamicDataInfo.getType() == 2) {
                    NoteInfo noteInfo = dynamicDataInfo.getNote();
                    String cid = noteInfo.getCid();
                    if (StringUtils3.isEmpty(cid)) {
                        continue;
                    }
                    Note note = noteDao.getNote(cid);
                    if (note == null) {
                        continue;
                    }
                    if (note.getVersion() != 0 || note.getEditStatus() == 5 || note.getEditStatus() == 2) {
                        continue;
                    }
                    builder.append(cid);
                    builder.append(",");
                }
            }
        }
        String noteCids = builder.toString();
        // When nothing qualifies, the previously stored value is left as it is rather than
        // cleared.
        if (!StringUtils3.isEmpty(noteCids)) {
            SharedPrefsUtils.putString2(activity, LATEST_INSERT_NOTE_KEY, noteCids);
        }
    }

    /**
     * The footer is added to the list and also registered as the load-more view. It starts hidden
     * and only shows once paging begins.
     */
    public final void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.b(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setCallback(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.hideFootView();
    }

    public void logMessage(String msg) {
        LogFacade.createConfig().log(msg);
    }

    /**
     * A new search restarts from page 1 with an empty list. Loader 88 and pendingRecommendList are
     * not reset here.
     */
    @Override
    public void onQueryChanged(String s) {
        keyword = s;
        dataList = new ArrayList<>();
        adapter.E1(dataList);
        adapter.setHasMoreData(true);
        pageIndex2 = 1;
        loadState = 0;
        indexId = "";
        indexUpdateTime = "";
        logMessage("--------updateKeyword-----------");
        ReloadInfo();
    }

    /**
     * Prepends locally stored notes to the first page. This runs only for list types 1, 21, 10 and
     * 3, only when there is no search listener, and only when pageIndex2 is 1. For type 3, the
     * selected note group must resolve to a grouped contact, and its group id must parse as an
     * int.
     */
    public final void loadCachedNotes() {
        if (((listType == 1 || listType == 21 || listType == 10 || listType == 3) && dynamicListener == null) && pageIndex2 == 1) {
            if (listType == 3) {
                NoteGroup noteGroup = titleBar.getSelNoteGroup();
                Object groupedContact = null;
                if (null != noteGroup) {
                    groupedContact = PersonGroupDataManager.getInstance(activity).findGroupedContact(
                            AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(noteGroup.getGroupId()));
                }
                if (null == groupedContact) {
                    return;
                }
            }

            String noteids = SharedPrefsUtils.getString6(activity, LATEST_INSERT_NOTE_KEY, "");
            StringBuilder builder = new StringBuilder();
            // dynamicList is reused between calls, so it is cleared first to avoid prepending
            // entries from an earlier run.
            dynamicList.clear();
            if (!StringUtils3.isEmpty(noteids)) {
                String[] cids = noteids.split(",");
                for (int i = 0; i < cids.length; i++) {
                    String cid = cids[i];
                    if (StringUtils3.isEmpty(cid)) {
                        continue;
                    }
                    Note note = noteDao.getNote(cid);
                    if (note == null) {
                        continue;
                    }
                    NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                    // Notes that dataList already holds are skipped so they do not appear twice.
                    if (containsNote(noteInfo)) {
                        continue;
                    }
                    ContentItems items = new ContentItems(activity);
                    items.setContentText(note.getContent());
                    noteInfo.setImgs(items.getNoteImages());
                    noteInfo.setContent(items.getTxtContentText());
                    // These notes only exist locally, so author, school, avatar and permissions
                    // are filled in from the current account. Topic delete is off, and reply add,
                    // delete and top are on, with reply update off.
                    noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                    noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                    noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                    NoteBook noteBook = notebookDao.getNoteBook(noteInfo.getNotebookCid());
                    // If the notebook is not found locally, the note is shown as closed (0) under
                    // the root folder name.
                    if (noteBook == null) {
                        noteInfo.setOpenedState(0);
                        noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                    } else {
                        noteInfo.setOpenedState(noteBook.getOpenedState());
                        noteInfo.setNotebookName(noteBook.getName());
                    }
                    noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
                    noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                    UserAuth userAuth = new UserAuth();
                    OperationAuth operationAuth = new OperationAuth();
                    operationAuth.setDelete(0);
                    userAuth.setOperationAuth(operationAuth);
                    ReplyAuth replyAuth = new ReplyAuth();
                    replyAuth.setDelete(1);
                    replyAuth.setAdd(1);
                    replyAuth.setTopSet(1);
                    replyAuth.setUpdate(0);
                    userAuth.setReplyAuth(replyAuth);
                    noteInfo.setUserAuth(userAuth);
                    noteInfo.setReadPersonCount(1);
                    DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                    dynamicDataInfo.setType(2);
                    dynamicDataInfo.setNote(noteInfo);
                    dynamicList.add(dynamicDataInfo);
                    // Every note found locally is displayed, but only the ones that still pass the
                    // version and edit-status test are written back. This way the stored list
                    // shrinks as notes change state.
                    if (note.getVersion() == 0 && note.getEditStatus() != 5 && note.getEditStatus() != 2) {
                        builder.append(cid);
                        builder.append(",");
                    }
                }
            }
            String noteCids = builder.toString();
            // An empty result removes the key entirely, so the next load skips the parsing work.
            if (StringUtils3.isEmpty(noteCids)) {
                SharedPrefsUtils.remove(activity, LATEST_INSERT_NOTE_KEY);
            } else {
                SharedPrefsUtils.putString2(activity, LATEST_INSERT_NOTE_KEY, noteCids);
            }
            if (dynamicList != null && !dynamicList.isEmpty()) {
                // The notes are inserted at index 0 so they sit above the server results.
                dataList.addAll(0, dynamicList);
            }
        }
    }

    public final void setItemListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps within 1000 ms of the previous one are ignored, which stops double-opening.
                // Long presses use a 500 ms window.
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                if (ImageLoader2.isActivityDestroyed(getHostActivity(AttentionDynamicListFragment.this))) {
                    return;
                }
                Parcelable itemobj = (Parcelable) adapter.getItem(position);
                if (null == itemobj) {
                    return;
                }
                if (itemobj instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) itemobj;
                    relayOpenDynamicWithType(AttentionDynamicListFragment.this, dynamicDataInfo, 1);
                } else if (itemobj instanceof DynamicRecommend) {
                    DynamicRecommend dynamicRecommend = (DynamicRecommend) itemobj;
                    relayRecommendAction(AttentionDynamicListFragment.this, dynamicRecommend);
                } else if (itemobj instanceof DynamicRecommendList) {
                    return;
                }

                // These notifications only fire after a real item was handled: the event is posted
                // in search mode, and the listener is notified when one is set.
                if (!StringUtils3.isEmpty(keyword)) {
                    EventBus.getDefault().post(new ContextHolder(getHostActivity(AttentionDynamicListFragment.this)));
                }
                if (getDynamicListener(AttentionDynamicListFragment.this) != null) {
                    getDynamicListener(AttentionDynamicListFragment.this).onResultItemClick();
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick(500L)) {
                    return false;
                }
                if (ImageLoader2.isActivityDestroyed(getHostActivity(AttentionDynamicListFragment.this))) {
                    return false;
                }
                Parcelable itemobj = (Parcelable) adapter.getItem(position);
                if (null != itemobj && (itemobj instanceof DynamicDataInfo)) {
                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) itemobj;
                    int type = dynamicDataInfo.getType();
                    if (type == 1 || type == 2) {
                        relayDynamicTypeClick(AttentionDynamicListFragment.this, dynamicDataInfo, view, type);
                    }
                }

                // Returning true consumes the long press even when no action ran, so no click
                // follows it.
                return true;
            }
        });
    }

    /**
     * Opens friend validation for the author of a topic (type 1) or a note (type 2). For topics
     * the uid is tried before the puid, and notes only have a puid. The request code is 65059. The
     * last argument is the negation of isfriend.
     */
    public void requestValidateFriend(DynamicDataInfo dynamicDataInfo, boolean isfriend) {
        if (null == dynamicDataInfo) {
            return;
        }
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            Topic topic = dynamicDataInfo.getTopic();
            if (null == topic) {
                return;
            }
            String uid = topic.getCreaterId() + "";
            String puid = topic.getCreate_puid();
            if (!StringUtils3.isEmpty(uid)) {
                ValidateFriendActivity.startByUid(activity, 65059, uid, !isfriend);
            } else if (!StringUtils3.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(activity, 65059, puid, !isfriend);
            }
        } else if (type == 2) {
            NoteInfo noteInfo = dynamicDataInfo.getNote();
            if (null == noteInfo) {
                return;
            }
            String puid = noteInfo.getCreaterPuid();
            if (StringUtils3.isEmpty(puid)) {
                return;
            }
            ValidateFriendActivity.startByPuid(activity, 65059, puid, !isfriend);
        }
    }

    /**
     * An empty or null tip falls back to the default "no dynamics" text.
     */
    public final void setEmptyTip(String tip) {
        if (StringUtils3.isEmpty(tip)) {
            countText.setText("暂无动态");
        } else {
            countText.setText(tip);
        }
    }

    public boolean hasRecommend = false;
    public boolean dataLoaded2 = false;
    public TDynamicRecommendList<DynamicRecommend> pendingRecommendList = null;
    public int recommendSourceId = 200000001;
    public int pageIndex = 1;

    /**
     * A recommendation batch can arrive before the list data. It is held in pendingRecommendList
     * and merged only once both hasRecommend and dataLoaded2 are true. It is then cleared so it
     * merges just once.
     */
    public final void flushPendingRecommend() {
        if (hasRecommend && dataLoaded2) {
            if (null != pendingRecommendList) {
                mergeRecommendList(pendingRecommendList);
                adapter.notifyDataSetChanged();
                pendingRecommendList = null;
            }
        }
    }

}

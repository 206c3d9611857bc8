/*
 * Shows a paged feed of topics (type 1), notes (type 2) and web subjects (types 3 and 4) with an
 * optional recommendation block, and routes item taps to open, forward, hide, praise and delete
 * actions. reload asks DynamicListManager for a cached page and loadData for a network page;
 * replies whose tag matches requestId reach loadDynamicList, which appends non-duplicates to
 * dataList, the list the adapter shows. Paging state in pageIndex2, indexUpdateTime and indexId
 * advances with each page and is reset together before a new first page. Server actions run on
 * fixed loader ids whose inner callbacks edit dataList, and EventBus subscribers patch items
 * changed elsewhere.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import app.error.ErrorMessages;
import app.util4.CommonUtils2;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteGroupDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.widget.LinearLayoutManagerCompat;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import home.callback.RefreshListener;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import androidx.lifecycle.LifecycleOwner;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicPraiseLoader;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import app.event4.ContextHolder;
import org.greenrobot.eventbus.EventBus;
import task.TaskCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import selection.ContactSelectionCache;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import app.callback2.CallBackHub;
import app.database.NoteImageDao;
import app.event2.NoteHolder;
import app.event2.UserPair;
import app.json.JsonUtils;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.manager.DynamicListManager;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import java.util.UUID;
import task.BackgroundWork;
import task.JobFactory;
import org.greenrobot.eventbus.Subscribe;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.util.VideoAttachmentHelper;
import event.ToTopFlag;
import java.io.File;
import android.view.LayoutInflater;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.group.ui.ShareTopicOpenEvent;
import com.elnoren.mobile.main.MainUnreadManager;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.placeholder.GoToTopEvent;
import app.event2.CidHolder;
import app.event2.CountIdType;
import app.event2.NewNoteInfo;
import app.event2.NotesAndBooks;
import event.RefreshNoteListEvent;
import event.ShareNoteOpenEvent;
import app.event2.TopicHolder;
import event.UploadNoteEvent;
import org.greenrobot.eventbus.ThreadMode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import androidx.loader.content.Loader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TMsg;



/**
 * One instance owns the feed state. dataList is handed to ShareDynamicListAdapterNew in initViews,
 * so edits made in place appear after notifyDataSetChanged. refreshList, onQueryChanged and the
 * loader callbacks instead build a new list and pass it to setNewData. onAttach must run before
 * onCreateView because initViews reads activity. setListener2 has to be called before lazyLoad if
 * the first load is to run in search mode.
 */
@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment
        implements View.OnClickListener, NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener, SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener, ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.LoadMoreListener {

    /**
     * Request codes. Several are also written as bare literals: ValidateFriendActivity gets 65059
     * (the value of REQUEST_CODE_SELECT_IMAGE) and onActivityResult matches 65059;
     * openGroupMemberPicker uses 1004; openCamera uses 62241 (the value of REQUEST_CODE_FRIEND);
     * moveNoteToFolder uses 662; openNoteList uses 0x43D. Changing a constant here does not change
     * those call sites, so a new value has to be applied in both places.
     */
    public static final int REQUEST_CODE_NOTE_EDIT = 1085;
    public static final int REQUEST_CODE_SHARE = 1004;
    public static final int REQUEST_CODE_NOTEBOOK = 662;
    public static final int REQUEST_CODE_LOGIN = 62227;
    public static final int REQUEST_CODE_TOPIC_DETAIL = 62228;
    public static final int REQUEST_CODE_COMPOSE = 66;
    public static final int REQUEST_CODE_SELECT_IMAGE = 65059;
    public static final int REQUEST_CODE_SCAN = 99;
    public static final int REQUEST_CODE_SHARE_DYNAMIC = 88;
    public static final int REQUEST_CODE_FRIEND = 62241;
    public static final int REQUEST_CODE_DYNAMIC = 65320;
    public static final int REQUEST_CODE_LOGIN2 = 68;

    public static final int LOAD_MODE_INIT = 1;
    public static final int LOAD_MODE_MORE = 2;
    public static final int LOAD_MODE_REFRESH = 3;

    public static final int VIEW_TYPE_FOOTER = 19;
    public static final int VIEW_TYPE_EMPTY = 6;

    public static final int MAX_SHARE_COUNT = 5;
    /**
     * Preference key for a comma-separated list of note cids. saveCachedNoteCids writes it.
     * loadCachedNotes reads it, rebuilds feed entries for those local notes and then rewrites the
     * key or removes it. The field is static but not final, so assigning it changes the key for
     * every instance.
     */
    public static String LATEST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    /**
     * Loader ids used here: 2 removes a creator's notes, 5 deletes a topic, 6 removes a circle's
     * topics, 18 refreshes a note, 19 refreshes a topic, 33 sets a person's top sign and 34 sets
     * circle attention. GroupJoinHelper gets 99, and 88 is destroyed on refresh. A destroyLoader
     * followed by initLoader on one id drops any request still running on it, so two actions
     * sharing an id would lose one result.
     */
    public static final int LOADER_ID_NOTE = 18;
    public static final String LOG_TAG = "AttentionDynamicListFragment";

    public static final int MSG_REFRESH = 0x21;
    public static final int MSG_LOAD_MORE = 34;
    public static final int PAGE_SIZE = 20;
    /**
     * Non-final statics that loadRecommend uses as the list type and the group key when it caches
     * the first recommendation page through DynamicListManager. Caching is skipped when the code
     * is -1 or the key is empty.
     */
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";
    public static int RECOMMEND_REQUEST_CODE = 88;

    /**
     * Scratch list that loadCachedNotes clears, fills with feed entries built from local notes and
     * then prepends to dataList. It is created in onAttach, so loadCachedNotes cannot run before
     * attach.
     */
    public ArrayList<DynamicDataInfo> dynamicList;
    public ShareDynamicListAdapterNew adapter;
    public DynamicSwipeRecyclerView recyclerView;
    public DynamicListTitleBar titleBar;
    public TextView countText;
    public ImageView backToTopButton;
    public View reloadView;
    public View emptyTipView;
    public View loadingView;
    /**
     * A new UUID is set by every loadData call. loadCallback compares the tag that each response
     * carries with this value and drops replies from older requests. As a result, a slow page from
     * before a refresh or a new search cannot overwrite the current results.
     */
    public String requestId;
    public NoteBookDao notebookDao;
    public NoteGroupDao noteGroupDao;
    public SqliteNoteDao noteDao;
    public int currentPosition;
    public int pendingCount;
    public LoadMoreFooter loadMoreFooter;
    public String groupId;
    public View searchView;
    /**
     * Holds the tag of the latest loadRecommend call, a fresh UUID each time. Its callbacks return
     * early when the reply tag differs, so only the newest recommendation request is applied.
     */
    public String lastNotebookName;
    public String recommendGroupId;
    /**
     * Word segmentation list taken from the last applied network page in loadDynamicList and
     * returned by getStringList. Each applied page replaces it, and it is null until the first
     * page.
     */
    public List<String> selectedIds;

    public Button publishButton;

    /**
     * Shared by all instances. onActivityResult builds video attachments on it and then posts the
     * result back through handler.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public PersonGroupDataManager contactsManager;
    public SearchResultListener searchResultListener;
    public LoaderManager loaderManager;

    /**
     * Set to true while a topic praise request from togglePraiseTopic is in flight and reset to
     * false when the request completes. The value is passed to GroupRefreshNotifier.notifyPraising
     * at both points.
     */
    public Boolean pendingRefresh = false;

    /**
     * Outside listener installed by setRefreshFinishListener. Every network or cached reply calls
     * onLoadingChanged(true) on it, and refreshAll hands the refresh to its onRefresh. Each use
     * checks it for null first.
     */
    public RefreshListener loadMoreHelper;
    /**
     * Feed page number, starting at 1. requestDynamicList adds one after a cached page,
     * loadDynamicList sets it to the applied page plus one, and every reset path sets it back to
     * 1. Page 1 alone clears dataList, allows loadCachedNotes and starts recommendations.
     * requestDynamicList does nothing once it passes 25.
     */
    public int pageIndex2 = 1;
    /**
     * Set to the dataList size once page 3 is applied, from either the cache or the network, and
     * reset to 0 by every refresh. For example, three pages of 20 new items with nothing else in
     * the list leave it at 60.
     */
    public int loadState = 0;
    /**
     * Bound to the looper of the thread that creates the fragment. onActivityResult posts the
     * finished video attachment through it, so createNoteWithContent runs on that thread and not
     * on the executor.
     */
    public Handler handler = new Handler();
    public View headerTvLayout;
    public CustomerDialog loadingDialog;
    public String shareFriendGroup = "shareDynamicFriendGroup";


    public int pageSize = 21;
    /**
     * List type taken from the NoteGroup argument, or 1 when there is none; readArguments resets
     * it on every reload. loadData picks the endpoint from it (21, 10, 1, 13, 12, anything else).
     * It also decides whether recommendations load, which end-of-list rule applies, and the extra
     * flags used when list type 3 opens notes.
     */
    public int listType = 1;//默认列表
    /**
     * Time in milliseconds of the last successful removeNote. refreshNoteList ignores refresh
     * events that arrive within 7000 ms of it.
     */
    public long lastRefreshTime = 0L;
    /**
     * Cursor from the last applied page, stored as text and sent with the next request together
     * with indexId. For list types other than 12, the value "-1" marks the last page and turns
     * load-more off.
     */
    public String indexUpdateTime = "";
    public String indexId = "";
    /**
     * Set to true by loadDynamicList once a network page is applied. While it is true and the
     * network is reachable, requestDynamicList stops serving cached pages. loadCallback also shows
     * error toasts while it is true, even when the list has items.
     */
    public boolean isLoading = false;
    public boolean refreshing = false;
    public String lastKeyword = "";
    public boolean enableRefresh = true;

    /**
     * Latest recommendation result that has not yet been merged. loadRecommend stores it.
     * flushPendingRecommend merges it and sets it back to null once hasRecommend and dataLoaded2
     * are both true. Every refresh path drops it.
     */
    public TDynamicRecommendList<DynamicRecommend> pendingRecommendList = null;
    /**
     * Set to true by any loadRecommend reply that passes the tag and activity checks, whatever its
     * result code, and to false by onEmpty. It is one of the two gates in flushPendingRecommend.
     */
    public boolean hasRecommend = false;
    /**
     * Items shown by the adapter. Entries may be DynamicDataInfo, DynamicRecommend or
     * DynamicRecommendList blocks, so every scan checks instanceof before casting. Several paths
     * replace the whole list, so code must read this field again instead of holding on to an
     * earlier reference.
     */
    public List<Parcelable> dataList;
    /**
     * Cleared before each loadData call and by loadCallback.onEmpty, and set by loadDynamicList
     * after a page is applied. flushPendingRecommend waits for it, so recommendations from
     * loadRecommend are held until a page is shown.
     */
    public boolean dataLoaded2 = false;
    public Button backButton;
    public TextView titleView;
    public Button newTopicButton;
    public View footerView;
    /**
     * refreshData flips this between 200000001 and 5 on every call. These are the same two values
     * filterRecommends handles as person entries and group entries.
     */
    public int recommendSourceId = 200000001;
    /**
     * Recommendation page that loadRecommend sends. It is also the field behind setPageIndex and
     * incrementPageIndex. refreshData and refreshList reset it to 1, and loadRecommend resets it
     * to 1 when it finds it above recommendPage.
     */
    public int pageIndex = 1;
    public Activity activity;
    public TextView emptyText;
    /**
     * loadRecommend sets this to the reply's page count and then raises it by one through
     * nextPageIndex. The wrap-around test compares pageIndex against it.
     */
    public int recommendPage = 1;
    public View headerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Routes the adapter's item callbacks to fragment methods. The callback names do not predict
     * the action: onNoteLike opens the item with open type 3, onNoteDelete reaches togglePraise
     * through deleteDynamic, onNoteTop shows showCancelAttentionDialog, onNoteReport shows the
     * delete dialog and onNoteEdit toggles a note's praise.
     */
    public DynamicNoteListener dynamicActionListener = new DynamicNoteListener() {
        @Override
        public void onNoteComment(DynamicDataInfo mNoteInfo) {
            openDynamicSource(mNoteInfo);
        }

        @Override
        public void onNoteLike(DynamicDataInfo mNoteInfo) {
            // Taps repeated within one second are ignored, so one tap opens at most one screen.
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                return;
            }
            forwardDynamic(mNoteInfo);
        }

        @Override
        public void onNoteCollect(DynamicDataInfo datasBean) {
            requestValidateFriend(datasBean, true);
        }

        @Override
        public void onNoteMove(DynamicDataInfo dynamicBean) {
            moveNoteToFolder(dynamicBean);
        }

        @Override
        public void onNoteMenu(DynamicDataInfo mNoteInfo, View anchorView) {
            // Taps within 500 ms of the previous one, or after the host activity is gone, are
            // ignored. The popup is offered only for topics and notes, and showOperationPopup
            // further limits topics to list type 21.
            if (CommonUtils.isFastClick(500L) || ImageLoader2.isActivityDestroyed(activity)) {
                return;
            }
            int type = mNoteInfo.getType();
            if (type == 1 || type == 2) {
                showOperationPopup(mNoteInfo, anchorView, type);
            }
        }

        @Override
        public void onNoteTop(DynamicDataInfo mNoteInfo) {
            showCancelAttentionDialog(mNoteInfo);
        }

        @Override
        public void onNoteMoreMenu(DynamicDataInfo mNoteInfo, View anchorView) {
            showShieldPopup(mNoteInfo, anchorView);
        }

        @Override
        public void onNoteDelete(DynamicDataInfo mNoteInfo) {
            deleteDynamic(AttentionDynamicListFragment.this, mNoteInfo);
        }

        @Override
        public void onNoteOpen(DynamicDataInfo mNoteInfo) {
            handleDynamicAction(mNoteInfo);
        }

        @Override
        public void onNoteHide(DynamicDataInfo mNoteInfo) {
            String notebookCid = mNoteInfo.getNote().getNotebookCid();
            // A note with no notebook cid opens the note list picker. A notebook known locally
            // opens by id. Otherwise the shared list of the creator's notebook opens through
            // openDynamicSource.
            if (StringUtils3.isEmpty(notebookCid)) {
                openNoteList();
            } else if (NoteBookDao.getInstance(activity).getByLocalId(notebookCid) != null) {
                NoteListResultFragment.openNoteBookById(activity, notebookCid);
            } else {
                openDynamicSource(mNoteInfo);
            }
        }

        @Override
        public void onNoteReport(DynamicDataInfo mNoteInfo) {
            showDeleteDialog(mNoteInfo);
        }

        @Override
        public void onNoteUnshare(DynamicDataInfo mNoteInfo) {
            unshareDynamic(AttentionDynamicListFragment.this, mNoteInfo);
        }

        @Override
        public void onNoteRemind(DynamicDataInfo mNoteInfo) {
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                return;
            }
            openDynamicDetail(mNoteInfo);
        }

        @Override
        public void onNotebookSelected(String notebookCid, String notebookName) {
            openShareNoteList(notebookCid, notebookName);
        }

        @Override
        public void onFocusChanged(DynamicDataInfo mNoteInfo, boolean isAttention) {
            requestValidateFriend(mNoteInfo, isAttention);
        }

        @Override
        public void onNoteEdit(NoteInfo noteInfo) {
            togglePraiseNote(noteInfo);
        }
    };

    /**
     * Builds a ParameterizedType that reports rawType with the given type arguments and no owner,
     * the form generic targets take for JSON libraries such as Gson. For example, (TData.class,
     * String.class) describes TData<String>. The argument array is returned as passed, so later
     * changes to that array show through.
     */
    public static ParameterizedType createParameterizedType(final Class rawType, final Type... typeArgument) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArgument;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    /**
     * Refreshes the list when a login succeeds or is cancelled; a skipped login does nothing.
     * onDestroy removes this listener from AccountManager.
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
    public LinearLayoutManagerCompat layoutManager;
    public View container;
    public LiveStatusManager chatManager;

    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
            refreshData();
        }
    };
    public int screenHeight;

    /**
     * Stores the NoteGroup and the pull-to-refresh switch as arguments. readArguments reads
     * note_group on every reload. initViews reads enable_refresh and treats a missing entry as
     * enabled.
     */
    public static AttentionDynamicListFragment newInstance(NoteGroup noteGroup, boolean enableRefresh) {
        AttentionDynamicListFragment fragment = new AttentionDynamicListFragment();
        Bundle args = new Bundle();
        args.putParcelable("note_group", noteGroup);
        args.putBoolean("enable_refresh", enableRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the network pages that loadData starts, and each method first drops replies whose
     * tag is not the current requestId. A result code of 1 with data goes to loadDynamicList. Code
     * -2 only resets the loading views. Any other code, or a null result, resets the views and may
     * show a toast. onError does the same, with a message built from the throwable.
     */
    public NoteApiCalls.DynamicListCallback<TDataDynamicList<DynamicDataInfo>> loadCallback = new NoteApiCalls.DynamicListCallback<TDataDynamicList<DynamicDataInfo>>() {
        @Override
        public void onSuccess(@Nullable TDataDynamicList<DynamicDataInfo> result, String tag, int mLoadMode) {
            // Example: a refresh while page 1 is loading sets a new requestId, so the first reply
            // arrives here with the old tag and returns without touching the views.
            if (!StringUtils3.isEqual(requestId, tag)) {
                return;
            }
            String metaMessage = "";
            if (result != null) {
                // The refresh spinner stops and the outside listener is told that loading ended
                // before the code branches, so every non-null result ends the pull-to-refresh.
                refreshLayout.finishRefresh();
                if (loadMoreHelper != null) {
                    loadMoreHelper.onLoadingChanged(true);
                }
                countText.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                int code = result.getResult();
                if (code == 1 && result.getData() != null) {
                    //数据解析并刷新界面
                    logMessage("-----onChanged---------loadType==" + listType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
                    loadDynamicList(result, mLoadMode);
                } else if (code == -2) {
                    updateLoadMoreState();
                    loadingView.setVisibility(View.GONE);
                    if (dataList.size() == 0) {
                        reloadView.setVisibility(View.VISIBLE);
                    }

                } else {
                    updateLoadMoreState();
                    loadingView.setVisibility(View.GONE);
                    if (dataList.size() == 0) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    // The server message replaces the empty default only when it has text. The
                    // toast shows after a network page has been applied once, or when the list is
                    // empty, so a failure that follows a cached page stays silent.
                    String errorMsg = result.getErrorMsg();
                    if (!StringUtils3.isBlank(errorMsg)) {
                        metaMessage = errorMsg;
                    }
                    //错误信息
                    if (isLoading || dataList.isEmpty()) {
                        CxToast.makeText(activity, metaMessage).show();
                    }
                }
            } else {
                updateLoadMoreState();
                loadingView.setVisibility(View.GONE);
                if (dataList.size() == 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                //错误信息
                if (isLoading || dataList.isEmpty()) {
                    CxToast.makeText(activity, metaMessage).show();
                }
            }
        }

        @Override
        public void onEmpty(String tag) {
            if (!StringUtils3.isEqual(requestId, tag)) {
                return;
            }
            // Leaves pending recommendations waiting, because flushPendingRecommend needs
            // dataLoaded2.
            dataLoaded2 = false;
        }

        @Override
        public void onError(Throwable t, String tag) {
            if (!StringUtils3.isEqual(requestId, tag)) {
                return;
            }
            refreshLayout.finishRefresh();
            if (loadMoreHelper != null) {
                loadMoreHelper.onLoadingChanged(true);
            }
            countText.setVisibility(View.GONE);
            updateLoadMoreState();
            // Every error toasts a message derived from the throwable. The reload view appears
            // only when the adapter reports no items.
            String message = ErrorMessages.getMessage(t);
            CxToast.makeText(activity, message).show();
            loadingView.setVisibility(View.GONE);
            if (adapter != null && adapter.getItemCount() == 0) {
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    };
    public NBSTraceUnit _nbs_trace;

    // Static accessors for the fragment's state and helpers.

    public static void callUpdateFriendState(AttentionDynamicListFragment fragment, DynamicDataInfo info, boolean add) {
        fragment.requestValidateFriend(info, add);
    }

    public static void callShowRecommendList(AttentionDynamicListFragment fragment, TDynamicRecommendList list) {
        fragment.mergeRecommendList(list);
    }

    /**
     * Forwards to removeNote, which marks the note locally, drops it from the list and starts the
     * upload.
     */
    public static void callHandleDynamicRemoved(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.removeNote(info);
    }

    public static Boolean getPendingRefresh(AttentionDynamicListFragment fragment) {
        return fragment.pendingRefresh;
    }

    public static PersonGroupDataManager getContactsManager(AttentionDynamicListFragment fragment) {
        return fragment.contactsManager;
    }

    public static Boolean setPendingRefresh(AttentionDynamicListFragment fragment, Boolean value) {
        fragment.pendingRefresh = value;
        return value;
    }

    public static void callProcessDynamic(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.handleDynamicAction(info);
    }

    public static NoteBookDao getNotebookDao(AttentionDynamicListFragment fragment) {
        return fragment.notebookDao;
    }

    public static ShareDynamicListAdapterNew getAdapter(AttentionDynamicListFragment fragment) {
        return fragment.adapter;
    }

    /**
     * Forwards to moveNoteToFolder.
     */
    public static void callOnDynamicItemChanged(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.moveNoteToFolder(info);
    }

    public static LoaderManager getLoaderManagerOf(AttentionDynamicListFragment fragment) {
        return fragment.loaderManager;
    }

    public static void callShowShieldPopup(AttentionDynamicListFragment fragment, DynamicDataInfo info, View view) {
        fragment.showShieldPopup(info, view);
    }

    public static List getDataList(AttentionDynamicListFragment fragment) {
        return fragment.dataList;
    }

    public static void callOpenNoteList(AttentionDynamicListFragment fragment) {
        fragment.openNoteList();
    }

    public static List setDataList(AttentionDynamicListFragment fragment, List list) {
        fragment.dataList = list;
        return list;
    }

    public static int getPageIndex(AttentionDynamicListFragment fragment) {
        return fragment.pageIndex;
    }

    public static int setPageIndex(AttentionDynamicListFragment fragment, int value) {
        fragment.pageIndex = value;
        return value;
    }

    /**
     * Post-increment: with pageIndex at 2 it returns 2 and leaves pageIndex at 3.
     */
    public static int incrementPageIndex(AttentionDynamicListFragment fragment) {
        return fragment.pageIndex++;
    }

    public static int setLoadState(AttentionDynamicListFragment fragment, int value) {
        fragment.loadState = value;
        return value;
    }

    public static void callOpenDynamicSource(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.openDynamicSource(info);
    }

    public static String getIndexId(AttentionDynamicListFragment fragment) {
        return fragment.indexId;
    }

    public static String setIndexId(AttentionDynamicListFragment fragment, String value) {
        fragment.indexId = value;
        return value;
    }

    public static String getIndexUpdateTime(AttentionDynamicListFragment fragment) {
        return fragment.indexUpdateTime;
    }

    public static String setIndexUpdateTime(AttentionDynamicListFragment fragment, String value) {
        fragment.indexUpdateTime = value;
        return value;
    }

    public static void callReloadData(AttentionDynamicListFragment fragment) {
        fragment.reload();
    }

    /**
     * Forwards to updateEmptyState.
     */
    public static void callRefreshHeaderView(AttentionDynamicListFragment fragment) {
        fragment.updateEmptyState();
    }

    public static Handler getHandler(AttentionDynamicListFragment fragment) {
        return fragment.handler;
    }

    public static void callUpdateLoadMoreState(AttentionDynamicListFragment fragment) {
        fragment.updateLoadMoreState();
    }

    public static int getPendingCount(AttentionDynamicListFragment fragment) {
        return fragment.pendingCount;
    }

    public static LinearLayoutManagerCompat getLayoutManager(AttentionDynamicListFragment fragment) {
        return fragment.layoutManager;
    }

    public static int getScreenHeight(AttentionDynamicListFragment fragment) {
        return fragment.screenHeight;
    }

    public static int setScreenHeight(AttentionDynamicListFragment fragment, int value) {
        fragment.screenHeight = value;
        return value;
    }

    public static void callShowDeleteDialog(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.showDeleteDialog(info);
    }

    public static String getRecommendGroupId(AttentionDynamicListFragment fragment) {
        return fragment.recommendGroupId;
    }

    public static boolean setHasRecommend(AttentionDynamicListFragment fragment, boolean value) {
        fragment.hasRecommend = value;
        return value;
    }

    public static TDynamicRecommendList getPendingRecommendList(AttentionDynamicListFragment fragment) {
        return fragment.pendingRecommendList;
    }

    public static TDynamicRecommendList setPendingRecommendList(AttentionDynamicListFragment fragment, TDynamicRecommendList list) {
        fragment.pendingRecommendList = list;
        return list;
    }

    public static int getRecommendPage(AttentionDynamicListFragment fragment) {
        return fragment.recommendPage;
    }

    public static int setRecommendPage(AttentionDynamicListFragment fragment, int value) {
        fragment.recommendPage = value;
        return value;
    }

    public static void callLoadRecommendData(AttentionDynamicListFragment fragment) {
        fragment.loadRecommend();
    }

    public static String getRequestId(AttentionDynamicListFragment fragment) {
        return fragment.requestId;
    }

    public static SmartRefreshLayout getRefreshLayout(AttentionDynamicListFragment fragment) {
        return fragment.refreshLayout;
    }

    public static RefreshListener getLoadMoreHelper(AttentionDynamicListFragment fragment) {
        return fragment.loadMoreHelper;
    }

    public static TextView getCountText(AttentionDynamicListFragment fragment) {
        return fragment.countText;
    }

    public static View getReloadView(AttentionDynamicListFragment fragment) {
        return fragment.reloadView;
    }

    public static void callTogglePraiseNote(AttentionDynamicListFragment fragment, NoteInfo info) {
        fragment.togglePraiseNote(info);
    }

    public static void callOpenDynamicDetail(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.openDynamicDetail(info);
    }

    public static void callOpenShareNoteList(AttentionDynamicListFragment fragment, String notebookCid, String notebookName) {
        fragment.openShareNoteList(notebookCid, notebookName);
    }

    public static void callLoadDynamicList(AttentionDynamicListFragment fragment, TDataDynamicList list, int page) {
        fragment.loadDynamicList(list, page);
    }

    public static Activity getHostActivity(AttentionDynamicListFragment fragment) {
        return fragment.activity;
    }

    public static boolean isFragmentLoading(AttentionDynamicListFragment fragment) {
        return fragment.isLoading;
    }

    public static void callShowOperationPopup(AttentionDynamicListFragment fragment, DynamicDataInfo info, View view, int type) {
        fragment.showOperationPopup(info, view, type);
    }

    public static boolean setLoading(AttentionDynamicListFragment fragment, boolean value) {
        fragment.isLoading = value;
        return value;
    }


    public static boolean setDataLoaded(AttentionDynamicListFragment fragment, boolean value) {
        fragment.dataLoaded2 = value;
        return value;
    }


    public static TextView getEmptyText(AttentionDynamicListFragment fragment) {
        return fragment.emptyText;
    }

    public static void callHandleDynamicShare(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.shareDynamicContent(info);
    }

    public static View getEmptyTipView(AttentionDynamicListFragment fragment) {
        return fragment.emptyTipView;
    }

    public static void callOpenDynamic(AttentionDynamicListFragment fragment, DynamicDataInfo info, int openType) {
        fragment.openDynamic(info, openType);
    }

    public static List setSelectedIds(AttentionDynamicListFragment fragment, List list) {
        fragment.selectedIds = list;
        return list;
    }

    public static void callOpenRecommend(AttentionDynamicListFragment fragment, DynamicRecommend recommend) {
        fragment.openRecommend(recommend);
    }

    /**
     * Forwards to skipDuplicateDynamics, so incoming items already in dataList are dropped and the
     * items already shown are kept.
     */
    public static void callAddDynamicList(AttentionDynamicListFragment fragment, List list) {
        fragment.skipDuplicateDynamics(list);
    }

    public static SearchResultListener getSearchResultListener(AttentionDynamicListFragment fragment) {
        return fragment.searchResultListener;
    }

    public static DynamicSwipeRecyclerView getRecyclerView(AttentionDynamicListFragment fragment) {
        return fragment.recyclerView;
    }

    /**
     * Current search text from onQueryChanged, null until the first query. loadData passes it to
     * every feed endpoint. In search mode, reload does nothing while it is empty.
     */
    public String keyword;

    public Handler handler48 = new Handler();

    /**
     * A non-null value puts the fragment in search mode. reload skips the cache and
     * recommendations, lazyLoad hides the title bar, loadCachedNotes and onNewNote leave the list
     * alone, and item taps are reported through onItemSelected. getShareHelper, getDynamicListener
     * and accessDynamicListener all return this field.
     */
    public SearchResultListener dynamicListener;

    public static void relayShareNoteToSchedule(AttentionDynamicListFragment attentionDynamicListFragment, NoteInfo noteInfo) {
        attentionDynamicListFragment.shareNoteToSchedule(noteInfo);
    }

    public static LoadMoreFooter getLoadMoreFooter(AttentionDynamicListFragment attentionDynamicListFragment) {
        return attentionDynamicListFragment.loadMoreFooter;
    }

    public static void relayLoadTopic(AttentionDynamicListFragment attentionDynamicListFragment, DynamicDataInfo dynamicDataInfo) {
        attentionDynamicListFragment.loadTopic(dynamicDataInfo);
    }

    public static void relaySetEmptyTip(AttentionDynamicListFragment fragment, String tip) {
        fragment.setEmptyTip(tip);
    }

    /**
     * Calls openDynamicInfo directly with open type 1. This skips openDynamic's check that sends
     * types 3 and 4 to the web viewer, and openDynamicInfo opens nothing for those types.
     */
    public static void relayOpenDynamicItem(AttentionDynamicListFragment attentionDynamicListFragment, DynamicDataInfo dynamicDataInfo) {
        attentionDynamicListFragment.openDynamicInfo(dynamicDataInfo, 1);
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
     * Optimistic praise toggle: the note's state and count change and the list redraws before the
     * request, and onError undoes the change. Example: isPraise 0 with count 4 becomes 1 with
     * count 5 at once. A reply whose result is not 1 calls onError, which sees 1 and restores 0
     * and 4. The praising flag blocks a second toggle until either outcome clears it.
     */
    public final void togglePraiseNote(final NoteInfo note) {
        // A tap while a request for this note is still running is ignored, so the count cannot
        // change twice before the server answers.
        if (note.isPraiseing()) {
            return;
        }
        // The URL is chosen from the state before the flip below. Putting the flip first would
        // send the opposite request.
        String praiseUrl;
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
        // The praising flag is set and announced through NoteStateNotifier before the request, and
        // announced again after it ends.
        note.setPraiseing(true);
        NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        praiseLoader.fetchPraiseData(this, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> pPraiseResultTData) {
                if (pPraiseResultTData.getResult() == 1) {
                    GroupCacheManager.getInstance().clearCache();
                    NoteStateNotifier.getInstance().notifyNoteChanged(note, NotifyFrom.TOPICBODY);
                } else {
                    // A result other than 1 is handled as a failure. onError clears the flag and
                    // notifies, so the return skips the second reset below.
                    onError(null);
                    return;
                }
                note.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
            }

            @Override
            public void onError(Throwable throwable) {
                if (note.getIsPraise() == 1) {
                    note.setIsPraise(0);
                    note.setPraise_count(note.getPraise_count() - 1);
                } else {
                    note.setIsPraise(1);
                    note.setPraise_count(note.getPraise_count() + 1);
                }
                note.setPraiseing(false);
                NoteStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onPersonItemClick(DynamicPersonInfo dynamicPersonInfo) {
        // Opens the profile screen for the recommended person, passing the puid as text.
        startActivity(ProfileIntents.createIntent(getContext(), dynamicPersonInfo.getPuid() + ""));
    }

    /**
     * Same optimistic flip for a topic, with the URL built from the topic uuid and the account
     * puid. pendingRefresh is set to true and announced before the request, then set to false and
     * announced again once the request completes, whatever the result. The group cache is cleared
     * and the topic change announced only on result 1.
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
        praiseLoader.fetchPraiseData((LifecycleOwner) activity, praiseUrl,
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
     * Pull-to-refresh: resets both page counters, the cursor and loadState, re-enables load-more,
     * flips recommendSourceId, destroys loader 88, drops pending recommendations and reloads.
     * Unlike refreshList, it keeps the current items on screen; they are cleared when the new page
     * 1 is applied.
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
        loaderManager.destroyLoader(88);
        pendingRecommendList = null;
        logMessage("--------refreshData-----------");
        reload();
    }

    /**
     * Full reset that empties the screen at once. A new empty dataList goes to the adapter before
     * the loading view shows, and then the same paging state as in refreshData is reset, without
     * flipping recommendSourceId. Account changes, the contact picker result, the throttled
     * refresh event and the loader callbacks all lead here.
     */
    public void refreshList() {
        dataList = new ArrayList<>();
        adapter.setNewData(dataList);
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
        reload();
    }

    /**
     * Removes recommendations in place. For source 200000001 it drops entries with no person, and
     * people the contacts manager already relates to by puid or uid. For source 5 it drops entries
     * with no group and groups already joined, and sets the join flag to false on the groups it
     * keeps. Other source ids, and null or empty lists, are left untouched.
     */
    public final void filterRecommends(List<DynamicRecommend> lis_third, int sourceId) {

        if (lis_third != null && !lis_third.isEmpty()) {
            if (sourceId == 200000001) {//人
                for (int i = 0; i < lis_third.size(); i++) {
                    DynamicRecommend dynamicRecommend = lis_third.get(i);
                    DynamicPersonInfo dynamicPersonInfo = dynamicRecommend.getDynamicPersonInfo();
                    if (null == dynamicPersonInfo) {
                        // After removing index i the loop steps back one, so the element that slid
                        // into i is checked next. Example: with [A, B] and A removed, i becomes
                        // -1, the loop raises it to 0 and reads B.
                        lis_third.remove(i);
                        i--;
                        continue;
                    }

                    String puid = dynamicPersonInfo.getPuid() + "";
                    if (!StringUtils3.isEmpty(puid)) {
                        // A relation value of 1 or more removes the person. The uid check below
                        // runs only when the puid check kept the entry.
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
                    boolean joined = GroupManager.getInstance(activity).containsGroup(gid);
                    // A group the user has not joined is kept, with its join flag set to false. A
                    // joined group falls through to the removal below.
                    if (!joined) { //根本没有加入的

                        dynamicGroup.setJoin(false);
                        continue;
                    }
                    lis_third.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Merges a page so that incoming items win. For each incoming item, the first shown item with
     * the same type and key is removed, and then all incoming items are appended. The key is the
     * topic id for type 1, the note cid for type 2 and the resource URL for types 3 and 4.
     * Example: shown [x, y] and incoming [y'] with y's key give [x, y'].
     */
    public final void replaceDuplicateDynamics(List<DynamicDataInfo> tempList) {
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
                if (currentType == 1) {
                    Topic topic = dynamicDataInfo.getTopic();
                    Topic topic1 = dynamicInfo.getTopic();
                    if (topic.getId() == topic1.getId()) {
                        dataList.remove(dynamicInfo);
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
        // An empty incoming list leaves dataList as it is.
        if (!tempList.isEmpty()) {
            dataList.addAll(tempList);
        }
    }

    /**
     * The opposite merge policy: incoming items that are already shown are dropped, the shown
     * copies stay in place, and the rest are appended. The caller's list is changed in place.
     * Example: with note cid "a" shown and incoming [a, b], the incoming list becomes [b] and
     * dataList gains b at the end.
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
                        // Removing the incoming item and stepping i back keeps the outer loop on
                        // the element that moved into position i.
                        tempList.remove(dynamicDataInfo);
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
     * Applies the top or attention action. Type 1 sets circle attention through updateCircleTop,
     * type 2 sets the creator's top sign through updatePersonTop, and other types do nothing.
     * onNoteOpen in the action listener leads here.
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
     * Scans at most the first 20 list positions; non-dynamic entries also use up positions. It
     * stores the cids of notes whose local copy is at version 0 with an edit status other than 5
     * and 2, joined by commas with a trailing comma, for example "a,b,". When nothing qualifies,
     * the stored value is left unchanged.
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
        if (!StringUtils3.isEmpty(noteCids)) {
            SharedPrefsUtils.putString2(activity, LATEST_INSERT_NOTE_KEY, noteCids);
        }
    }

    /**
     * One LoadMoreFooter serves as both the footer view and the load-more view, and the fragment
     * listens to both. It starts hidden. initViews calls this before building the adapter, and
     * updateLoadMoreState needs the footer to exist.
     */
    public final void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.hideFootView();
    }

    public void logMessage(String msg) {
        LogFacade.createConfig().logText(msg);
    }

    /**
     * Search entry point. Each new query empties the screen with a new list, resets the page,
     * cursor and loadState, and reloads, so the first page for the query replaces earlier results.
     */
    @Override
    public void onQueryChanged(String query) {
        keyword = query;
        dataList = new ArrayList<>();
        adapter.setNewData(dataList);
        adapter.setHasMoreData(true);
        pageIndex2 = 1;
        loadState = 0;
        indexId = "";
        indexUpdateTime = "";
        logMessage("--------updateKeyword-----------");
        reload();
    }

    /**
     * Rebuilds feed entries for the notes listed under LATEST_INSERT_NOTE_KEY and puts them at the
     * top of dataList. It runs only on page 1 of list types 1, 21, 10 or 3 outside search mode.
     * For type 3 it also requires the current user to be found in the selected note group. Notes
     * already shown, matched by cid, are skipped.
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
                // With no selected group, or no membership in it, nothing is added and the stored
                // cids stay as they are.
                if (null == groupedContact) {
                    return;
                }
            }

            String noteids = SharedPrefsUtils.getString6(activity, LATEST_INSERT_NOTE_KEY, "");
            StringBuilder builder = new StringBuilder();
            dynamicList.clear();
            if (!StringUtils3.isEmpty(noteids)) {
                // String.split drops trailing empty strings, and any empty piece that remains is
                // skipped below, so "a,b," yields a and b.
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
                    // Avoids a second entry for a note that the server page already returned.
                    if (containsNote(noteInfo)) {
                        continue;
                    }
                    // Parses the stored note content into image entries and plain text for the
                    // NoteInfo.
                    ContentItems items = new ContentItems(activity);
                    items.setContentText(note.getContent());
                    noteInfo.setImgs(items.getNoteImages());
                    noteInfo.setContent(items.getTxtContentText());
                    noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                    noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                    noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                    NoteBook noteBook = notebookDao.getByLocalId(noteInfo.getNotebookCid());
                    // A notebook that is not stored locally is shown as the root folder with
                    // opened state 0.
                    if (noteBook == null) {
                        noteInfo.setOpenedState(0);
                        noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                    } else {
                        noteInfo.setOpenedState(noteBook.getOpenedState());
                        noteInfo.setNotebookName(noteBook.getName());
                    }
                    noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
                    noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                    // Fixed permissions for the user's own entry: operation delete 0; reply
                    // delete, add and top set 1; reply update 0. The read count starts at 1.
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
                    // Only cids still at version 0 with an edit status other than 5 and 2 are kept
                    // for next time. A note that fails the check is shown this once and then
                    // dropped from the key.
                    if (note.getVersion() == 0 && note.getEditStatus() != 5 && note.getEditStatus() != 2) {
                        builder.append(cid);
                        builder.append(",");
                    }
                }
            }
            String noteCids = builder.toString();
            // When no cid is left, the key is removed instead of being stored empty.
            if (StringUtils3.isEmpty(noteCids)) {
                SharedPrefsUtils.remove(activity, LATEST_INSERT_NOTE_KEY);
            } else {
                SharedPrefsUtils.putString2(activity, LATEST_INSERT_NOTE_KEY, noteCids);
            }
            if (dynamicList != null && !dynamicList.isEmpty()) {
                // The entries are inserted at index 0 in their stored order, ahead of the server
                // items.
                dataList.addAll(0, dynamicList);
            }
        }
    }

    /**
     * Installs the tap and long-press handlers on the adapter. Both ignore rapid repeats and
     * touches after the host activity is destroyed, and then dispatch on the item's class.
     */
    public final void setItemListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick(1000L)) {
                    return;
                }
                if (ImageLoader2.isActivityDestroyed(getHostActivity(AttentionDynamicListFragment.this))) {
                    return;
                }
                // The position comes straight from the adapter, and a null item ends the tap.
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

                // After the item opens, a non-empty query posts a ContextHolder with the host
                // activity. A search listener, if one is set, receives the tapped position.
                if (!StringUtils3.isEmpty(keyword)) {
                    EventBus.getDefault().post(new ContextHolder(getHostActivity(AttentionDynamicListFragment.this)));
                }
                if (getDynamicListener(AttentionDynamicListFragment.this) != null) {
                    getDynamicListener(AttentionDynamicListFragment.this).onItemSelected(position);
                }
            }
        });

        // A long press shows the operation popup for topics and notes. It returns false only when
        // throttled or when the activity is gone; otherwise it consumes the press even if no popup
        // appears.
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

                return true;
            }
        });
    }

    /**
     * Opens ValidateFriendActivity for the item's creator with request code 65059, passing the
     * inverse of isfriend. Topics use the creator uid, or the puid when the uid text is empty.
     * Notes use the creator puid and do nothing when it is empty. On RESULT_OK, onActivityResult
     * redraws the list.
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
     * An empty tip falls back to the default no-data text; callers pass "" to get it.
     */
    public final void setEmptyTip(String tip) {
        if (StringUtils3.isEmpty(tip)) {
            countText.setText("暂无动态");
        } else {
            countText.setText(tip);
        }
    }

    /**
     * Called both after a feed page is applied and after recommendations arrive, so whichever
     * finishes second does the merge. Setting the pending list to null afterwards stops the same
     * data from being merged twice.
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

    /**
     * 合并推荐列表数据
     */
    public final void mergeRecommendList(TDynamicRecommendList<DynamicRecommend> recommendList) {
        // Inserts or extends the recommendation block. The block type comes from the first entry.
        // An empty list gives type 0, and then the method does nothing, not even for the tagged
        // items. Entries are filtered through filterRecommends before use.
        List<DynamicDataInfo> listTag = recommendList.getListTag();
        List<DynamicRecommend> list = recommendList.getList();
        int type = 0;
        if (list != null && !list.isEmpty()) {
            type = list.get(0).getType();
        }
        if (type != 0) {
            filterRecommends(list, type);
            // When pageIndex2 is not 1, the new entries are appended to the first block already in
            // dataList. If there is no block, or either list is empty, nothing changes. The block
            // object is removed and added back at the same index.
            if (pageIndex2 != 1) {
                // later pages append to the recommend block already in the list
                int index = 0;
                DynamicRecommendList recommendList1 = null;
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable data = dataList.get(i);
                    if (data instanceof DynamicRecommendList) {
                        recommendList1 = (DynamicRecommendList) data;
                        index = i;
                        break;
                    }
                }
                if (recommendList1 == null) {
                    return;
                }
                List<DynamicRecommend> recommendList2 = recommendList1.getList();
                if (recommendList2.isEmpty() || list.isEmpty()) {
                    return;
                }
                recommendList2.addAll(list);
                recommendList1.setList(recommendList2);
                dataList.remove(index);
                dataList.add(index, recommendList1);
                adapter.notifyDataSetChanged();
            } else {
                // Page 1: a new block goes in as the tenth item when dataList has at least 10
                // entries, otherwise at the end. Example: with 15 entries it goes to index 9, and
                // with 6 entries to index 6. Nothing is inserted into an empty dataList.
                if (!list.isEmpty() && !dataList.isEmpty()) {
                    DynamicRecommendList list1 = new DynamicRecommendList();
                    list1.setType(type);
                    list1.setList(list);
                    if (dataList.size() >= 10) {
                        dataList.add(9, list1);
                    } else {
                        dataList.add(list1);
                    }
                }
                // Tagged items get isActivity 1 and go to the top after the block is placed, which
                // shifts the block down by their count.
                if(listTag != null && !listTag.isEmpty()&&!dataList.isEmpty()) {

                    for(DynamicDataInfo dynamicDataInfo:listTag){
                        dynamicDataInfo.setIsActivity(1);
                    }
                    dataList.addAll(0, listTag);
                }
            }
        }
    }

    /**
     * Opens the contact picker in group-member mode for the given group, with no preselection. The
     * shared selection cache is cleared first so an earlier pick does not carry over. RESULT_OK
     * under 1004 triggers refreshList.
     */
    public void openGroupMemberPicker(PersonGroup person) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.KEY_CHOOSE_MODE, CommonConstants.CHOOSE_MODE_GROUP_MEMBER);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", "addGroupMember");
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_ADD_GROUP_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putParcelable("personGroup", person);
        bundle.putInt("falg", 101);
        ContactSelectionCache.setSelectedItems(new ArrayList<>());
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, bundle,
                1004);

    }

    public void setRefreshFinishListener(RefreshListener listener) {
        this.loadMoreHelper = listener;
    }

    /**
     * Sends a URL from showCircleActivityUrl with flag 0 on loader 6. On success,
     * GroupVisibleCancelCallback removes every topic of that circle from the list. The loader is
     * destroyed first so that the new URL takes effect. Exceptions while building the request are
     * printed and dropped.
     */
    public final void loadCircleInfo(DynamicDataInfo dataInfo) {
        try {
            loaderManager.destroyLoader(6);
            loadingView.setVisibility(View.VISIBLE);
            String urlCircle = ApiUrls.showCircleActivityUrl(dataInfo.getTopic().getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle bundle = new Bundle();
            bundle.putString("url", urlCircle);
            loaderManager.initLoader(6, bundle, new GroupVisibleCancelCallback(dataInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends updateShieldingUserUrl for the given puid and flag on loader 2. On success,
     * ShieldNoteCallback removes every note whose creator puid matches the one on dataInfo. The
     * callers in this class pass flag 1.
     */
    public final void setFollowStatus(DynamicDataInfo dataInfo, String puid, int followsign) {
        loaderManager.destroyLoader(2);
        loadingView.setVisibility(View.VISIBLE);
        String urlCircle = ApiUrls.updateShieldingUserUrl(AccountManager.getInstance().getAccount().getPuid(), puid, followsign);
        Bundle bundle = new Bundle();
        bundle.putString("url", urlCircle);
        loaderManager.initLoader(2, bundle, new ShieldNoteCallback(dataInfo));
    }

    @Override
    public void onGroupItemClick(DynamicGroup group) {
        // Group ids of 0 or below are ignored.
        if (group.getId() <= 0) {
            return;
        }
        GroupUtils.openGroupById(getActivity(), group.getId() + "", null, group.getName());
    }

    @Override
    public void onCreateGroupRequested() {
    }

    /**
     * Opens the item with open type 3, the last-reply view. A null item is ignored.
     */
    public void forwardDynamic(DynamicDataInfo dataInfo) {
        if (dataInfo == null) {
            return;
        }
        openDynamic(dataInfo, 3);
    }

    /**
     * Forwards an item to a chat. For type 1 the topic gets a Group copied from its circle so the
     * attachment carries it, and a circle with isCheck 1 asks for confirmation first. Every other
     * type is handled as a note: a local copy with edit status 5 or 3 is refused with a sync
     * message, and otherwise shareNote decides.
     */
    public final void shareDynamicContent(DynamicDataInfo dataInfo) {
        if (dataInfo == null) {
            return;
        }
        if (dataInfo.getType() == 1) {
            Topic4Newest topic = dataInfo.getTopic();
            Group4Newest circle = dataInfo.getCircle();
            Group group = new Group();
            group.setId(circle.getId());
            group.setLogo(circle.getLogo());
            group.setName(circle.getName());
            group.setIsCheck(circle.getIsCheck());
            topic.setGroup(group);
            if (circle.getIsCheck() == 1) {
                showTopicShareDialog(topic);
            } else {
                forwardTopic(topic);
            }
        } else {
            NoteInfo note = dataInfo.getNote();
            Note localNote = noteDao.getNote(note.getCid());
            if (localNote != null && (localNote.getEditStatus() == 5
                    || localNote.getEditStatus() == 3)) {
                CxToast.makeText(activity, getString(R.string.forward_note_sync_message)).show();
                return;
            }
            shareNote(note);
        }
    }

    /**
     * Opens the place an item came from. For type 1 that is its circle, and circle ids of 0 or
     * below are ignored. For type 2 it is the shared list of the note's notebook, titled with the
     * notebook and creator names; for example, "Work" and "owner" give "Work(owner)".
     */
    public final void openDynamicSource(DynamicDataInfo dataInfo) {
        int type = dataInfo.getType();
        if (type == 1) {
            int circleId = dataInfo.getTopic().getCircleId();
            if (circleId <= 0) {
                return;
            }
            GroupUtils.openGroupById(getActivity(), circleId + "", null, dataInfo.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo note = dataInfo.getNote();
            openShareNoteList(note.getNotebookCid(), note.getNotebookName() + "(" + note.getCreaterName() + ")");
        }
    }

    public final void shareNote(NoteInfo note) {
        if (note == null) {
            return;
        }
        // another user's private or limited note needs a confirmation first
        if (!StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())
                && (note.getOpenedState() == 0
                || note.getOpenedState() == 2)) {
            showNoteShareDialog(note);
            return;
        }
        // The user's own notes, and other users' notes in any opened state besides 0 and 2, are
        // forwarded without a dialog.
        forwardNoteDirectly(note);
    }

    /**
     * Opens the shared note list for a notebook. The title is shown exactly as passed.
     */
    public final void openShareNoteList(String notebookCid, String notebookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", notebookCid);
        intent.putExtra("noteBookName", notebookName);
        startActivity(intent);
    }

    /**
     * Source type 9 with an attachment built from the topic, sent to the single-forward screen.
     */
    public final void forwardTopic(Topic topic) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createTopicAttachment(topic));
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }

    /**
     * Same as forwardTopic, but the attachment is built from the note info.
     */
    public final void forwardNoteDirectly(NoteInfo noteInfo) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo));
        ForwardAttachmentFactory.startForwardSingle(activity, sourceData);
    }

    /**
     * Open type 2: topics open with source 9, and notes open scrolled to their replies.
     */
    public final void openDynamicDetail(DynamicDataInfo dataInfo) {
        if (dataInfo == null) {
            return;
        }
        openDynamic(dataInfo, 2);
    }

    /**
     * Reads colors and drawables again through NightModeHelper. initViews calls it once the views
     * exist, and onNightModeChanged calls it on every switch, so any new themed view has to be set
     * here too.
     */
    public final void applyThemeColors() {
        container.setBackgroundResource(
                NightModeHelper.getSkinResId(activity, R.color.background));
        recyclerView.setBackgroundResource(
                NightModeHelper.getSkinResId(activity, R.color.background));
        titleView.setTextColor(
                NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.titleView.setTextColor(
                NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResId(activity, R.drawable.top_toolbar_bg));
    }

    /**
     * Sets or clears attention on the item's circle by sending 1 or 0 on loader 34. The loader is
     * destroyed first because initLoader with an existing id reuses that loader and ignores the
     * new arguments. AttentionToggleCallback then updates every topic of the circle.
     */
    public final void updateCircleTop(DynamicDataInfo dataInfo, boolean isTop) {
        loaderManager.destroyLoader(34);
        String url = ApiUrls.attentionCircleUrl(dataInfo.getCircle().getId(), AccountManager
                .getInstance().getAccount().getUid(), isTop ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(34, bundle, new AttentionToggleCallback(dataInfo, isTop));
    }

    /**
     * Only notes that exist locally can be moved. The local copy's editor data is cleared before
     * it goes into the intent, and MoveFolderActivity starts under request code 662.
     */
    public void moveNoteToFolder(DynamicDataInfo dataInfo) {
        if (dataInfo.getNote() == null) {
            return;
        }
        Note localNote = noteDao.getNote(dataInfo.getNote().getCid());
        if (localNote != null) {
            Intent intent = new Intent(activity, MoveFolderActivity.class);
            localNote.setEditorData(null);
            intent.putExtra("selNote", localNote);
            startActivityForResult(intent, 662);
        }

    }

    /**
     * Sets or clears a user's top sign: the URL carries 1 or 0 on loader 33. A ContactPersonInfo
     * holding the uid and the sign goes to ContactTopCallback, which applies it to the contacts
     * manager after a successful reply.
     */
    public void updatePersonTop(String uid, boolean isTop) {
        loaderManager.destroyLoader(33);
        String url = ApiUrls.getUpdateFollowTopSignUrl(AccountManager
                .getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), "", uid, isTop ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setUid(uid);
        contactPersonInfo.setTopsign(isTop ? 1 : 0);
        loaderManager.initLoader(33, bundle, new ContactTopCallback(contactPersonInfo));
    }

    /**
     * The message matches opened state 0 or 2. Any other state shows the dialog with no message.
     */
    public final void showNoteShareDialog(final NoteInfo note) {
        CustomerDialog mDialog = new CustomerDialog(activity);
        if (note.getOpenedState() == 0) {
            mDialog.addMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (note.getOpenedState() == 2) {
            mDialog.addMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttentionDynamicListFragment.onNoteSelected(AttentionDynamicListFragment.this, note);
            }
        });
        mDialog.show();
    }

    /**
     * Asks for confirmation before forwarding a topic from a circle with isCheck 1. OK forwards it
     * through onTopicSelected.
     */
    public final void showTopicShareDialog(final Topic4Newest topic) {
        CustomerDialog mDialog = new CustomerDialog(activity);
        mDialog.addMessage(getString(R.string.forward_topic_share_message));
        mDialog.setNegativeButton(R.string.cancel, null);
        mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttentionDynamicListFragment.onTopicSelected(AttentionDynamicListFragment.this, topic);
            }
        });
        mDialog.show();
    }

    /**
     * When the user-name check fails, nothing opens. Otherwise the editor opens with no
     * attachments.
     */
    public void createNote(String action) {
        if (!UserNameChecker.ensureUserName(getContext(), false)) {
            return;
        }
        createNoteWithContent(action, null, null);
    }

    /**
     * Opens the note editor once NoteFloatManager reports the dismissal, and the intent is built
     * inside that callback. Taps within one second are ignored.
     */
    public void createNoteWithContent(final String action, final ArrayList<Attachment> attachmentList,
                                      final ArrayList<ForwardPictureInfo> pictureList) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }

        NoteFloatManager.getInstance(activity).notifyDismiss(activity, new NoteFloatManager.OnDismissCallback() {
            @Override
            public void onDone() {

                Intent intent = new Intent(activityOf(AttentionDynamicListFragment.this), CreateNoteActivity.class);
                // Notebook choice: a recorded cid of "-1" gives a placeholder notebook with that
                // cid; any other recorded cid is looked up locally and may come back null; with no
                // record, the notebook is found by a fixed name.
                String recordBookCid = NoteRecordHelper.resolveNoteBookCid(activityOf(AttentionDynamicListFragment.this), 1);
                NoteBook notebook;
                if (!TextUtils.isEmpty(recordBookCid)) {

                    if ("-1".equals(recordBookCid)) {
                        notebook = new NoteBook();
                        notebook.setCid("-1");
                    } else {
                        notebook = NoteBookDao.getInstance(activityOf(AttentionDynamicListFragment.this)).getByLocalId(recordBookCid);
                    }
                } else {
                    NoteBookDao notebookDao = getNotebookDao(AttentionDynamicListFragment.this);
                    notebook = notebookDao.findByName(null, "个人笔记");
                }

                intent.putExtra("noteBook", notebook);
                intent.putExtra("action", action);
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                if (attachmentList != null) {
                    intent.putExtra("listAttachment", attachmentList);
                }
                if (pictureList != null) {
                    intent.putExtra("pictureList", pictureList);
                }
                intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CREATE_NOTE);
                // In list type 3 the editor opens without a result and asks for the detail view.
                // Elsewhere it starts for result 62226.
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, 62226);
                }
            }
        });
    }
    public ArrayList<DynamicDataInfo> mNoteList;
    public DynamicSwipeRecyclerView mRecyclerView;
    public Button notebookButton;
    public ImageView ivBackToTop;
    public ShareDynamicListAdapterNew shareDynamicListAdapter;
    public DynamicListTitleBar dlTitleBar;
    public Handler mHandler = new Handler();
    /**
     * Sent as text in loadRecommend's source parameter.
     */
    public int sourceId = 200000001;

    // 账号登录或切换后刷新列表
    public LoginCallback accountCallback = new AccountChangeAdapter() {
        // This is the callback that lazyLoad registers. A successful or skipped login calls
        // refreshAll, and a cancelled one does nothing.
        @Override
        public void onSuccess() {
            AttentionDynamicListFragment.this.refreshAll();
        }

        @Override
        public void onCancel() {}

        @Override
        public void onSkip() {
            AttentionDynamicListFragment.this.refreshAll();
        }
    };

    /**
     * Applies one network page. Off the main thread it caches the page and fills local image paths
     * on the user's own notes. On the main thread it clears the list for page 1, stores the
     * cursor, appends the items, sets the end-of-list state, shows the empty text and merges
     * pending recommendations. pageId is the number the API callback passes in, and pageIndex2
     * ends at pageId + 1.
     */
    public final void loadDynamicList(TDataDynamicList<DynamicDataInfo> result, int pageId) {
        final TDataDynamicList<DynamicDataInfo> finalDynamicList = result;

        JobFactory.createBatchJob().submit(new BackgroundWork<List<DynamicDataInfo>>() {
            @Override
            public List<DynamicDataInfo> doInBackground() {
                List<DynamicDataInfo> dynamicList = new ArrayList<>();
                try {
                    // Serialized before any checks, so the cached copy is the whole reply.
                    String cacheData = JsonUtils.toJson(finalDynamicList);
                    if (pageId != -1 && listType != -1 && finalDynamicList.getData().getList() != null
                            && !finalDynamicList.getData().getList().isEmpty()) {
                        // Only pages below 25 in normal mode are cached, keyed by list type,
                        // group, page and account puid. Empty pages, page -1 and list type -1 are
                        // not cached here.
                        if (pageId < 25 && AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                            if (!StringUtils3.isEmpty(cacheData)) {
                                //缓存前25页以内的数据
                                DynamicListManager.getInstance(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this))
                                        .cacheDynamicList(listType, groupId, pageId, AccountManager.getInstance().getAccount().getPuid(), cacheData);
                            }
                        }
                    }
                    dynamicList = finalDynamicList.getData().getList();

                    // In normal mode, images on the user's own notes that have no local path get
                    // the path that NoteImageDao stores under the image code.
                    if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                        if (dynamicList != null && !dynamicList.isEmpty()) {
                            for (DynamicDataInfo dynamicInfo : dynamicList) {
                                if (dynamicInfo.getType() == 2) {
                                    NoteInfo note = dynamicInfo.getNote();
                                    if (note != null && StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                        ArrayList<NoteImage> imageList = note.getImgs();
                                        if (imageList != null && !imageList.isEmpty()) {
                                            // 自己的笔记图片补上本地路径
                                            for (NoteImage img : imageList) {
                                                if (StringUtils3.isEmpty(img.getLocalPath())) {
                                                    TopicImage entity = NoteImageDao.getInstance(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this)).getById(img.getCode());
                                                    if (entity != null) {
                                                        img.setLocalPath(entity.getLocalPath());
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Any exception above is swallowed, and the list returned is whatever was assigned
                // so far: empty before the page list was read, and the page list after.
                return dynamicList;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<List<DynamicDataInfo>>() {
            @Override
            public void onComplete(List<DynamicDataInfo> dynamicList) {
                // The page is dropped when the host activity is gone.
                if (ImageLoader2.isActivityDestroyed(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this)))
                    return;
                if (pageId == 1) {
                    logMessage("-----onChanged----------------mNoteList.clear2();--------------");
                    AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).clear();
                    // On page 1 of list type 1 in normal mode, a reply with judgeAttention 1 and a
                    // message shows that message in the header and switches the adapter to its
                    // focus display. Otherwise the header is hidden.
                    if (listType == 1 && finalDynamicList.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(finalDynamicList.getData().getMsg())
                            && AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                        AttentionDynamicListFragment.getEmptyText(AttentionDynamicListFragment.this).setText(finalDynamicList.getData().getMsg());
                        AttentionDynamicListFragment.getNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                        AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).setShowFocus(true);
                    } else {
                        AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).setShowFocus(false);
                        AttentionDynamicListFragment.getNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                    }
                }

                loadingView.setVisibility(View.GONE);

                // Sets isLoading to true. From then on, requestDynamicList stops serving cached
                // pages while the network is reachable.
                AttentionDynamicListFragment.setLoadingMore(AttentionDynamicListFragment.this, true);
                AttentionDynamicListFragment.setIndexUpdateTime(AttentionDynamicListFragment.this, finalDynamicList.getData().getIndex_updateTime() + "");
                AttentionDynamicListFragment.setSelectedIds(AttentionDynamicListFragment.this, finalDynamicList.getData().getWordSegmentation());
                AttentionDynamicListFragment.setIndexId(AttentionDynamicListFragment.this, finalDynamicList.getData().getIndex_Id() + "");

                // Normal mode drops duplicates, while search mode appends everything, duplicates
                // included.
                if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                    AttentionDynamicListFragment.applyDynamicList(AttentionDynamicListFragment.this, dynamicList);
                } else {
                    if (dynamicList != null && !dynamicList.isEmpty())
                        AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).addAll(dynamicList);
                }

                // Must be set before updateRecommendView below so that pending recommendations can
                // merge.
                AttentionDynamicListFragment.setDataLoaded(AttentionDynamicListFragment.this, true);

                if (pageId == 3) {
                    AttentionDynamicListFragment.setLoadState(AttentionDynamicListFragment.this,
                            AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).size());
                }

                AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                // End-of-list rule. Type 12 in normal mode stops when the list holds allCount
                // entries, for example 45 of 45. In search mode it stops when page reaches
                // pageCount. Other types stop when the cursor text is "-1". loadMoreFinish(false,
                // true) keeps loading available.
                if (AttentionDynamicListFragment.this.listType == 12) {
                    if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                        if (AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).size() >= finalDynamicList.getData().getAllCount()) {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, false);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                        } else {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, true);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);
                        }
                    } else {
                        if (finalDynamicList.getData().getPage() >= finalDynamicList.getData().getPageCount()) {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, false);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                        } else {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, true);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);
                        }
                    }
                } else {
                    if (AttentionDynamicListFragment.getIndexUpdateTime(AttentionDynamicListFragment.this).equals("-1")) {
                        AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, false);
                        AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                    } else {
                        AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, true);
                        AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);
                    }
                }

                AttentionDynamicListFragment.refreshLoadMoreState(AttentionDynamicListFragment.this);

                // An empty list shows the reply's message, or the no-data text when the reply has
                // none.
                if (AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).isEmpty()) {
                    AttentionDynamicListFragment.getCountText(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(finalDynamicList.getMsg())) {
                        AttentionDynamicListFragment.getCountText(AttentionDynamicListFragment.this).setText(R.string.has_no_data);
                    } else {
                        AttentionDynamicListFragment.showEmptyMessage(AttentionDynamicListFragment.this, finalDynamicList.getMsg());
                    }
                } else {
                    AttentionDynamicListFragment.getCountText(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                }

                // Runs before pageIndex2 moves on, so mergeRecommendList still sees page 1 and
                // inserts a new block instead of appending to one.
                if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null)
                    AttentionDynamicListFragment.updateRecommendView(AttentionDynamicListFragment.this);

                // Next page to request. The cache path moves the same counter by one.
                pageIndex2 = pageId + 1;
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Types 3 and 4 open their subject in the web viewer. All other types go to openDynamicInfo
     * with the given open type.
     */
    public final void openDynamic(final DynamicDataInfo dynamicInfo, final int type) {
        int dynamicType = dynamicInfo.getType();
        if (dynamicType == 3 || dynamicType == 4) {
            openWebSubject(dynamicInfo.getData());
        } else {
            openDynamicInfo(dynamicInfo, type);
        }
    }

    /**
     * Removes a note only after the local DAO accepts the status change. The item then leaves
     * dataList, a NoteHolder event is posted, lastRefreshTime holds off refresh events for 7
     * seconds, the empty state updates and the note is queued for upload by cid. If the DAO
     * refuses, a toast shows and the list stays as it is.
     */
    public final void removeNote(DynamicDataInfo dynamicInfo) {
        if (noteDao.updateNoteStatus(dynamicInfo.getNote())) {
            dataList.remove(dynamicInfo);
            shareDynamicListAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new NoteHolder(dynamicInfo.getNote()));
            lastRefreshTime = System.currentTimeMillis();
            updateEmptyState();
            NoteDataManager.getInstance(activity).uploadNoteByCid(dynamicInfo.getNote().getCid(), null);
        } else {
            CxToast.makeText(activity, "").show();
        }
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            ivBackToTop.setVisibility(View.GONE);
        }
    }

    /**
     * Joins a recommended group through GroupJoinHelper on loader 99. Success marks the group
     * joined, redraws and reloads the user's groups from the server. An error toasts its message,
     * and one exact server message, for a group already joined, also marks the group joined.
     */
    @Override
    public void onJoinGroupClick(final DynamicGroup dynamicGroup) {
        Group group = new Group();
        group.setId("" + dynamicGroup.getId());
        group.setName(dynamicGroup.getName());
        GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(activity, group, loaderManager, 99);
        joinHelper.setJoinGroupListener(new GroupJoinHelper.JoinGroupListener() {
            @Override
            public void onJoinResult(TData<String> data) {}

            @Override
            public void onError(String failedMessage) {
                if (!StringUtils3.isEmpty(failedMessage)) {
                    CxToast.makeText(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this),
                            failedMessage).show();
                }
                // 已经加入过的小组也标记为已加入
                if ("已加入过该小组".equals(failedMessage) && !dynamicGroup.isJoin()) {
                    // The check on isJoin avoids a redraw when the flag is already set.
                    dynamicGroup.setJoin(true);
                    AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccess() {
                dynamicGroup.setJoin(true);
                AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                GroupManager.getInstance(AttentionDynamicListFragment.this.getActivity())
                        .loadGroupsFromServer(AttentionDynamicListFragment.this.getActivity(), GroupManager.LoadMode.REFRESH);
            }
        });
        joinHelper.startLoading();
    }

    /**
     * Sends deleteTopicUrl for the item's topic on loader 5, and TopicDeleteCallback removes the
     * item on success. It is reached after the delete dialog is confirmed for a topic. Exceptions
     * while building the request are printed and dropped.
     */
    public final void loadTopic(DynamicDataInfo dynamicInfo) {
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);

            Topic4Newest topic4Newest = dynamicInfo.getTopic();
            String url = ApiUrls.deleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(topic4Newest.getCircleId()),
                    topic4Newest.getBbsid(), topic4Newest.getUuid(), String.valueOf(topic4Newest.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(5, args, new TopicDeleteCallback(dynamicInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the refresh to loadMoreHelper when one is set, then scrolls to the top. Without a
     * helper it only scrolls.
     */
    public void refreshAll() {
        if (loadMoreHelper != null) {
            loadMoreHelper.onRefresh();
        }
        scrollToTop();
    }

    public int getLayoutResId() {
        return R.layout.fragment_share_dynamic_list2;
    }

    /**
     * Estimates a scroll offset as child height times position, assuming all rows have equal
     * height: a 200 px child at position 3 gives 600. position indexes attached children, not
     * adapter positions, and -1 is returned when no child is attached there.
     */
    public final int computeItemOffset(int position) {
        View view = mRecyclerView.getChildAt(position);
        if (view == null)
            return -1;
        return view.getHeight() * position;
    }

    /**
     * The footer state is refreshed in both branches, and an empty list also shows the default
     * tip.
     */
    public final void updateEmptyState() {
        if (dataList.isEmpty()) {
            countText.setVisibility(View.VISIBLE);
            updateLoadMoreState();
            setEmptyTip("");
        } else {
            countText.setVisibility(View.GONE);
            updateLoadMoreState();
        }
    }

    /**
     * Clearing search results reloads with the current state.
     */
    @Override
    public void clearResults() {
        reload();
    }

    /**
     * Fetches a recommendation batch tagged with a fresh UUID. A reply with a matching tag sets
     * hasRecommend, caches data with result code 1, stores it as pending and tries to merge it.
     * Every reply that passes the checks ends by turning off the adapter's more-data flag.
     */
    public final void loadRecommend() {
        lastNotebookName = UUID.randomUUID().toString();
        NoteApiCalls.loadRecommendFeed(activity, "", "", 100, pageIndex, "", 320, sourceId + "", "",
                "", lastNotebookName, new NoteApiCalls.DynamicListCallback<TDynamicRecommendData<DynamicRecommend>>() {

                    @Override
                    public void onEmpty(String tag) {
                        if (!StringUtils3.isEqual(AttentionDynamicListFragment.getLastNotebookName(AttentionDynamicListFragment.this), tag))
                            return;
                        AttentionDynamicListFragment.setHasRecommend(AttentionDynamicListFragment.this, false);
                    }

                    @Override
                    public void onError(Throwable error, String tag) {
                    }

                    @Override
                    public void onSuccess(@Nullable TDynamicRecommendData<DynamicRecommend> result, String tag, int taskId) {
                        if (!StringUtils3.isEqual(AttentionDynamicListFragment.getLastNotebookName(AttentionDynamicListFragment.this), tag))
                            return;
                        if (result == null || ImageLoader2.isActivityDestroyed(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this)))
                            return;
                        // Set before the result code is checked, so a failed reply still opens the
                        // hasRecommend gate.
                        AttentionDynamicListFragment.setHasRecommend(AttentionDynamicListFragment.this, true);


                        if (result.getResult() == 1 && result.getData() != null) {
                            String data = JsonUtils.toJson(result);
                            if (RECOMMEND_REQUEST_CODE != -1 && result.getData().getList() != null && !result.getData().getList().isEmpty()
                                    && !StringUtils3.isEmpty(RECOMMEND_GROUP_ID_KEY)) {
                                if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()) && !StringUtils3.isEmpty(data)) {
                                    DynamicListManager.getInstance(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this))
                                            .cacheDynamicList(RECOMMEND_REQUEST_CODE, RECOMMEND_GROUP_ID_KEY, 1,
                                            AccountManager.getInstance().getAccount().getPuid(), data);

                                }
                            }

                            AttentionDynamicListFragment.setRecommendList(AttentionDynamicListFragment.this, result.getData());
                            AttentionDynamicListFragment fragment = AttentionDynamicListFragment.this;
                            // Page arithmetic, for example: a reply with pageCount 3 sets
                            // recommendPage to 3, nextPageIndex raises it to 4, and pageIndex is
                            // reset to 1 only when it is above 4.
                            AttentionDynamicListFragment.setRecommendPage(fragment,
                                    AttentionDynamicListFragment.getRecommendList(fragment).getPageCount());
                            AttentionDynamicListFragment.updateRecommendView(AttentionDynamicListFragment.this);
                            AttentionDynamicListFragment.nextPageIndex(AttentionDynamicListFragment.this);

                            // 超过总页数后从第一页重新开始
                            if (AttentionDynamicListFragment.getPageIndex(AttentionDynamicListFragment.this)
                                    > AttentionDynamicListFragment.getRecommendPage(AttentionDynamicListFragment.this)) {
                                AttentionDynamicListFragment.setPageIndex(AttentionDynamicListFragment.this, 1);
                            }
                        }
                        // Runs for every reply that passed the tag and activity checks, including
                        // replies with failed result codes.
                        AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).setHasMoreData(false);
                    }
                });
    }

    /**
     * Opens the capture screen for up to 9 images or a compressed video, with capture type 2.
     * During a voice call it also passes status 257 and a message. The result arrives in
     * onActivityResult under 62241.
     */
    public final void openCamera() {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        JCameraConfig.JCameraConfigBuilder configBuilder = new JCameraConfig.JCameraConfigBuilder();
        configBuilder.withMaxImage(9);
        configBuilder.withVideoNeedCompress(true);
        if (CallBackHub.getChatCallBack().isInVoiceCall()) {
            configBuilder.withStatus(257);
            configBuilder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        configBuilder.withCaptureType(2);
        JCameraActivity.startFromFragment(this, configBuilder.build(), 62241);

    }

    /**
     * Fetches one note again on loader 18, and NoteRefreshCallback swaps in the fresh copy. A null
     * note is ignored.
     */
    public final void loadNoteDetail(NoteInfo mNote) {
        if (mNote == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_ID_NOTE);
        String url = ApiUrls.getUpdateNoteUrl(activity, mNote.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID_NOTE, args, new NoteRefreshCallback());
    }

    /**
     * Fetches one topic again by id and uuid on loader 19. An empty id is ignored.
     */
    public final void loadTopicDetail(String topicId, String uuid) {
        if (StringUtils3.isEmpty(topicId)) {
            return;
        }
        loaderManager.destroyLoader(19);
        String url = ApiUrls.getUpdateTopicUrl(uuid, topicId, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(19, args, new TopicRefreshCallback(topicId));
    }

    /**
     * Enters search mode. Call it before lazyLoad so that the first load already runs in search
     * mode.
     */
    @Override
    public void setListener2(SearchResultListener listener) {
        dynamicListener = listener;
    }

    public List<String> getStringList() {
        return selectedIds;
    }

    /**
     * Opens the subject URL and title in the web viewer with client tools and the close button
     * enabled. It starts from the activity, so no result comes back here.
     */
    public final void openWebSubject(DynamicSubject subject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getResUrl());
        params.setTitle(subject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    @Override
    public void onRefreshData() {
        loadRecommend();
    }

    /**
     * First visible load. It registers accountCallback and sets up the title area: hidden in
     * search mode, otherwise with the new-topic button and a title that is clickable when
     * getNoNoteOptions is 0. It then installs the item listeners, reloads and clears
     * enableRefresh.
     */
    @Override
    public void lazyLoad() {
        AccountManager.getInstance().addAccountListener(this, accountCallback);
        if (dynamicListener != null) {
            dlTitleBar.setVisibility(View.GONE);
        } else {
            newTopicButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResId(activity, R.drawable.ic_new_topic), 0,
                    0, 0);
            newTopicButton.setVisibility(View.VISIBLE);
            backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dynamic_notebook, 0, 0, 0);
            backButton.setVisibility(View.GONE);
            titleView.setText("");
            titleView.setVisibility(View.GONE);
            if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
                titleView.setClickable(true);
            } else {
                titleView.setClickable(false);
            }
        }
        setItemListeners();
        logMessage("-----onActivityCreated---------------------");
        reload();
        enableRefresh = false;
    }

    /**
     * Sends the shield request for the note creator's puid with flag 1. Items without a note are
     * ignored.
     */
    public final void openNote(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo.getNote() == null)
            return;
        setFollowStatus(dynamicInfo, dynamicInfo.getNote().getCreaterPuid(), 1);

    }

    /**
     * Resets listType to 1 before reading the arguments, so arguments without a NoteGroup always
     * mean type 1. reload calls this every time.
     */
    public void readArguments() {
        listType = 1;

        Bundle args = getArguments();
        if (args != null) {
            NoteGroup noteGroup = (NoteGroup) args.getParcelable("note_group");
            if (noteGroup != null) {
                listType = noteGroup.getId();
                groupId = noteGroup.getGroupId();
            }
        }
    }

    /**
     * Removes every note by a user matched on uid or puid. The loop runs backwards so that
     * removals do not shift entries still waiting to be checked.
     */
    @Subscribe
    public void hideOtherNoteList(UserPair pair) {
        String uid = pair.getUid();
        String puid = pair.getPuid();
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Parcelable temp = dataList.get(i);
            if (temp instanceof DynamicDataInfo) {
                DynamicDataInfo info = (DynamicDataInfo) temp;
                if (info.getType() == 2) {
                    NoteInfo note = info.getNote();
                    if (StringUtils3.isEqual(note.getCreaterId(), uid) || StringUtils3.isEqual(note.getCreaterPuid(), puid))
                        dataList.remove(temp);
                }
            }
        }

        shareDynamicListAdapter.notifyDataSetChanged();
        updateEmptyState();

    }
    public LiveStatusManager liveStatusManager;

    /**
     * Binds views and builds the adapter. headerView must already be inflated because its children
     * are read first, which onCreateView takes care of. The spacer header is added before
     * headerView, which fixes their order.
     */
    public final void initViews(View view) {
        titleBar = (DynamicListTitleBar) view.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll();
            }
        });
        titleBar.setVisibility(View.GONE);

        headerTvLayout = headerView.findViewById(R.id.ll_tv);
        emptyText = (TextView) headerView.findViewById(R.id.tv_header);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        // No arguments, or no enable_refresh entry, leaves pull-to-refresh enabled.
        refreshLayout.setEnableRefresh(getArguments() == null || getArguments().getBoolean("enable_refresh", true));

        recyclerView = (DynamicSwipeRecyclerView) view.findViewById(R.id.listView);
        layoutManager = new LinearLayoutManagerCompat(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPreLoadCount(5);

        // Zero durations and no change animations mean the frequent notifyDataSetChanged calls
        // redraw items in place with no animation.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        initLoadMoreFooter();
        dataList = new ArrayList<Parcelable>();
        // The adapter keeps this list, so later in-place edits to dataList are what it shows.
        adapter = new ShareDynamicListAdapterNew(dataList);
        View spacer = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 8.0F);
        spacer.setBackgroundColor(Color.parseColor("#f5f6f8"));
        spacer.setLayoutParams(layoutParams);
        adapter.addHeaderView(spacer);
        adapter.setHasStableIds(true);
        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        footerView = view.findViewById(R.id.viewReload2);
        footerView.setClickable(false);
        countText = (TextView) view.findViewById(R.id.tvNoDataTip);
        countText.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The footer state is checked on every scroll state change. Dragging shows the
                // music window, and in search mode any scroll hides the keyboard.
                accessUpdateLoadMoreState(AttentionDynamicListFragment.this);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                if (accessDynamicListener(AttentionDynamicListFragment.this) != null && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Posts ToTopFlag only when the threshold is crossed. Passing the screen-height
                // offset for the first time (toTopState 0 to 1) posts true, and going back under
                // it posts false. Scrolling on the same side posts nothing.
                if (accessLayoutManager(AttentionDynamicListFragment.this).isOffsetReached(accessTotalCount(AttentionDynamicListFragment.this))) {
                    if (accessToTopState(AttentionDynamicListFragment.this) == 0) {
                        accessSetToTopState(AttentionDynamicListFragment.this, 1);
                        EventBus.getDefault().post(new ToTopFlag(true));
                    }
                } else {
                    if (accessToTopState(AttentionDynamicListFragment.this) == 1) {
                        accessSetToTopState(AttentionDynamicListFragment.this, 0);
                        EventBus.getDefault().post(new ToTopFlag(false));
                    }
                }
            }
        });
        // Second header after the spacer; the text layout inside it starts hidden.
        adapter.addHeaderView(headerView);
        headerTvLayout.setVisibility(View.GONE);
        // The adapter reports item actions to dynamicActionListener, and group joins and load-more
        // requests to this fragment.
        adapter.setContentItemListener(dynamicActionListener);

        adapter.setJoinGroupListener(this);
        recyclerView.setPreLoadCount(5);
        adapter.setOnLoadMoreDataListener(this);
        adapter.setHasMoreData(true);
        recyclerView.setAdapter(adapter);


        backButton = (Button) view.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        backButton.setText("");
        backButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        newTopicButton = (Button) view.findViewById(R.id.btnRight);
        newTopicButton.setOnClickListener(this);
        publishButton = (Button) view.findViewById(R.id.btnRight2);
        publishButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        backToTopButton = (ImageView) view.findViewById(R.id.ivBackTop);
        container = view.findViewById(R.id.container);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll();
            }
        });
        // Registered here and removed in onDestroy.
        NightModeHelper.addListener(this);
        applyThemeColors();
    }

    /**
     * Returns true when any list item holds a note with the same cid, whatever the item's type.
     */
    public final boolean containsNote(NoteInfo noteInfo) {
        for (Parcelable parcelable : dataList) {
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            Note note = ((DynamicDataInfo) parcelable).getNote();
            if (note != null && StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Starts a network page with a new requestId, and the endpoint follows listType. All endpoints
     * get page size 20 and the keyword, and most get the cursor. Type 12 outside search mode uses
     * a fixed type list and ignores both the keyword and the cursor. Types not listed use the
     * friends group endpoint with groupId.
     */
    public final void loadData(int pageIndex) {
        requestId = UUID.randomUUID().toString();//每次加载生成新的编号
        logMessage("-----loadData---------loadType==" + listType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        if (listType == 21) {
            NoteApiCalls.loadSubscribedDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, loadCallback);
        } else if (listType == 10) {
            NoteApiCalls.loadGroupDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, loadCallback);
        } else if (listType == 1) {
            NoteApiCalls.loadPrivateGroupDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, 0, AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate(), loadCallback);
        } else if (listType == 13) {
            NoteApiCalls.loadFolderDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, loadCallback);
        } else if (listType == 12) {
            if (dynamicListener == null) {
                NoteApiCalls.loadTaggedDynamics(activity,
                        "1,4,100000001,100000006", "0", "20", "",
                        "1", 1, 720, requestId, pageIndex, loadCallback);
            } else {
                NoteApiCalls.loadRecommendDynamics(activity, "", "", 20, pageIndex, keyword, 720, "1,4,100000001,100000006", "", "", requestId, loadCallback);
            }
        } else {
            NoteApiCalls.loadFriendsGroupDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), this.groupId,
                    20, keyword,
                    720,
                    indexUpdateTime, indexId, requestId, pageIndex, loadCallback);
        }
    }

    public final void requestDynamicList(final int loadType, String groupId) {
        // Pages past 25 are not read from the cache.
        if (pageIndex2 > 25) {
            return;
        }
        // Once a network page has been applied, the cache is used only while offline.
        if (isLoading) {
            if (CommonUtils2.isNetworkAvailable(activity)) {
                return;
            }
        }
        // Cached page for this list type, group, account puid and the current pageIndex2.
        DynamicListManager.getInstance(activity).loadDynamicList((LifecycleOwner) activity, loadType, groupId, AccountManager.getInstance().getAccount().getPuid(), pageIndex2, new TaskCallback<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public void onComplete(TDataDynamicList<DynamicDataInfo> tDataDynamicList) {
                if (ImageLoader2.isActivityDestroyed(accessActivity(AttentionDynamicListFragment.this))) {
                    return;
                }
                accessRefreshLayout(AttentionDynamicListFragment.this).finishRefresh();
                if (accessLoadMoreHelper(AttentionDynamicListFragment.this) != null) {
                    accessLoadMoreHelper(AttentionDynamicListFragment.this).onLoadingChanged(true);
                }
                // Checked again because the network page may have arrived in the meantime. &&
                // binds tighter than ||, so this reads as (isLoading && online) || pageIndex2 >
                // 25.
                if (accessIsLoading(AttentionDynamicListFragment.this) && CommonUtils2.isNetworkAvailable(accessActivity(AttentionDynamicListFragment.this)) || pageIndex2 > 25) {
                    return;
                }
                // With no cached page the footer shows the end, and an empty list with no network
                // shows the reload view.
                if (tDataDynamicList == null) {
                    accessRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, false);
                    accessLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                    accessUpdateLoadMoreState(AttentionDynamicListFragment.this);
                    if (accessDataList(AttentionDynamicListFragment.this).isEmpty() && !CommonUtils2.isNetworkAvailable(accessActivity(AttentionDynamicListFragment.this))) {
                        loadingView.setVisibility(View.GONE);
                        accessEmptyStateView(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (tDataDynamicList.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    accessEmptyStateView(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                    // A cached page 1 clears the list and sets the header message the same way
                    // loadDynamicList does.
                    if (pageIndex2 == 1) {
                        accessDataList(AttentionDynamicListFragment.this).clear();
                        if (listType == 1 && tDataDynamicList.getData().getJudgeAttention() == 1
                                && !StringUtils3.isEmpty(tDataDynamicList.getData().getMsg()) && accessDynamicListener(AttentionDynamicListFragment.this) == null) {
                            accessEmptyText(AttentionDynamicListFragment.this).setText(tDataDynamicList.getData().getMsg());
                            accessNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                            accessAdapter(AttentionDynamicListFragment.this).setShowFocus(true);
                        } else {
                            accessNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                            accessAdapter(AttentionDynamicListFragment.this).setShowFocus(false);
                        }
                    }
                    List<DynamicDataInfo> tempList = tDataDynamicList.getData().getList();
                    accessAppendList(AttentionDynamicListFragment.this, tempList);
                    logMessage("-----loadLocalCache---------tempList==" + (tempList == null ? 0 : tempList.size()));

                    if (pageIndex2 == 3) {
                        accessSetLoadState(AttentionDynamicListFragment.this, accessDataList(AttentionDynamicListFragment.this).size());
                    }
                    // Recommendations that come with the cached page are merged at once, without
                    // the pending gate, and only for list type 1 on page 1.
                    TDynamicRecommendData<DynamicRecommend> obj = tDataDynamicList.gettDynamicRecommendData();
                    if (obj != null && loadType == 1 && pageIndex2 == 1) {
                        if (obj.getData() != null) {
                            accessApplyRecommendList(AttentionDynamicListFragment.this, obj.getData());
                        }
                    }
                    accessAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();

                    accessSetIndexUpdateTime(AttentionDynamicListFragment.this, tDataDynamicList.getData().getIndex_updateTime() + "");
                    accessSetIndexId(AttentionDynamicListFragment.this, tDataDynamicList.getData().getIndex_Id() + "");

                    logMessage("-----loadLocalCache---------loadType==" + listType + "----index_updateTime---" + accessIndexUpdateTime(AttentionDynamicListFragment.this) + "-------index_Id----" + accessIndexId(AttentionDynamicListFragment.this));
                    // Same end-of-list rule as in loadDynamicList.
                    if (listType == 12) {
                        if (accessDynamicListener(AttentionDynamicListFragment.this) == null) {
                            int count = tDataDynamicList.getData().getAllCount();
                            if (accessDataList(AttentionDynamicListFragment.this).size() >= count) {
                                accessRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, false);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                            } else {
                                accessRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, true);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);
                            }
                        } else {
                            if (tDataDynamicList.getData().getPage() >= tDataDynamicList.getData().getPageCount()) {
                                accessRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, false);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                            } else {
                                accessRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, true);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);

                            }
                        }
                    } else {
                        if (!accessIndexUpdateTime(AttentionDynamicListFragment.this).equals("-1")) {
                            accessRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, true);
                            accessLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);

                        } else {//是最后一页。
                            accessRecyclerView(AttentionDynamicListFragment.this).loadMoreFinish(false, false);
                            accessLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                        }
                    }
                    accessUpdateLoadMoreState(AttentionDynamicListFragment.this);
                    // Advanced here; a network page that arrives later sets pageIndex2 from its
                    // own page number.
                    pageIndex2++;
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Loads the current page from the cache and the network. In search mode an empty keyword does
     * nothing, and guests stop after the list type is passed to the adapter. Outside search mode
     * the cached page is requested first, and when offline the method stops there.
     */
    public final void reload() {
        if (StringUtils3.isEmpty(keyword) && dynamicListener != null) {
            return;
        }
        readArguments();
        adapter.setTitleType("" + listType);
        if (AccountManager.getInstance().isGuest())
            return;
        // The loading indicator shows only when nothing is on screen yet; a filled list stays
        // visible while it reloads.
        if (dataList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        if (dynamicListener == null) {
            if (pageIndex2 <= 25) {
                requestDynamicList(listType, groupId);
            }
            if (!CommonUtils2.isNetworkAvailable(activity)) {
                return;
            }
        }
        // Recommendations start only on page 1 of list types 1 and 12, outside search mode and
        // with no keyword.
        if (pageIndex2 == 1 && StringUtils3.isEmpty(keyword) && dynamicListener == null) {
            if (listType == 1 || listType == 12) {
                loadRecommend();
            }
        }
        // Cleared before the request so that recommendations wait for this page.
        dataLoaded2 = false;
        loadData(pageIndex2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles returned screens. 65059 (friend validation) redraws and, for list type 12, may show
     * a cover guide. 1004 refreshes the list. REQUEST_CODE_DYNAMIC with attachments starts a live
     * note. 62241 turns captured images or a video into a new note. Other codes do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65059) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
                if (listType == 12) {
                    if (CoverGuideManager.getInstance().shouldShowNewNoteCover322()) {
                        CoverGuideManager.getInstance().notifyNewNoteCover(1);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_TOPIC_DETAIL) {
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        } else if (requestCode == REQUEST_CODE_DYNAMIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    createNoteWithContent("live", attachmentList, null);
                }
            }
        } else if (requestCode == 62241) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult cameraResult = data.getParcelableExtra("data");
                ArrayList<ForwardPictureInfo> pictureList = new ArrayList<ForwardPictureInfo>();
                if (cameraResult != null) {
                    int mode = cameraResult.getOptMode();
                    // Mode 1 carries image URIs and mode 2 a single video URI.
                    if (mode == 1) {
                        List<Uri> uriList = cameraResult.getImageUris();
                        if (uriList == null || uriList.isEmpty()) return;
                        String path = null;
                        for (Uri uri : uriList) {
                            // The scheme-specific part of each image URI is used as the local
                            // path. An empty URI list ends the handling.
                            path = uri.getSchemeSpecificPart();
                            ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
                            pictureInfo.setLocalPath(path);
                            pictureList.add(pictureInfo);
                        }
                        new File(uriList.get(uriList.size() - 1).getSchemeSpecificPart());
                        createNoteWithContent("camera", null, pictureList);
                    } else if (mode == 2) {
                        final Uri videoUri = cameraResult.getVideoUri();
                        // The video attachment is built on the executor and handed back through
                        // handler. A null attachment opens nothing.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Attachment attachment = VideoAttachmentHelper.createVideoAttachment(getContext(), videoUri);
                                accessHandler(AttentionDynamicListFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (attachment != null) {
                                            ArrayList<Attachment> attachmentList = new ArrayList<>();
                                            attachmentList.add(attachment);
                                            createNoteWithContent("camera", attachmentList, null);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } else if (requestCode == 1085) {

        }
    }

    @Override
    public void onPickerCancelled() {
    }

    /**
     * Runs only when the footer reports no more data. It shows the end footer when the item count,
     * minus headers and footers, exceeds the visible span and the last visible position is above
     * 1; otherwise it hides the footer. Example: 30 items with positions 0 to 7 visible show it,
     * while 5 items with 0 to 6 visible hide it.
     */
    public final void updateLoadMoreState() {
        if (!loadMoreFooter.hasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();// 获取最后一个可见view的位置
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();// 获取第一个可见view的位置
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();
            int total = recyclerView.getAdapter().getItemCount() - headerCount - footerCount;
            if (total > lastPosition - firstVisibleItem && lastPosition > 1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Runs before onCreateView. It stores the activity, the loader manager and the data singletons
     * that later methods use without null checks, and creates dynamicList.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        chatManager = LiveStatusManager.getInstance(activity);
        chatManager.onStart();
        chatManager.clearItems();
        notebookDao = NoteBookDao.getInstance(this.activity);
        noteDao = SqliteNoteDao.getInstance(this.activity);
        noteGroupDao = NoteGroupDao.getInstance(this.activity);
        contactsManager = PersonGroupDataManager.getInstance(this.activity);
        dynamicList = new ArrayList<>();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Subscribe
    public void onBackTop(GoToTopEvent event) {
        // Only events of type 1 scroll this list.
        if (event.getType() != 1){
            return;
        }
        if (recyclerView != null){
            recyclerView.scrollToPosition(0);
            backToTopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view identity: back closes the host activity, the new-topic button opens the
     * editor, the reload view reloads, searchView opens the camera and emptyTipView opens a voice
     * note.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backButton) {
            activity.finish();
        } else if (v == titleBar.leftButton) {
            // the close view needs no handling here
        } else if (v == newTopicButton) {
            createNote("");
        } else if (v == reloadView) {
            logMessage("--------mViewReload-----------");
            reload();
        } else if (v == searchView) {
            openCamera();
        } else if (v == emptyTipView) {
            createNote("voice");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // 获取屏幕高度
        screenHeight = ScreenUtil.getScreenSize(requireActivity()).getHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.AttentionDynamicListFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(getLayoutResId(), null);
        // Inflated before initViews, which reads its children.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_textview, null);
        initViews(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.AttentionDynamicListFragment");
        return v;
    }

    /**
     * Dismisses a dialog that is still showing, and removes the event bus, night mode and account
     * registrations.
     */
    @Override
    public void onDestroy() {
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
        // For each moved note, the first matching note item takes the new notebook cid. Its name
        // and opened state come from the local notebook, or fall back to the root folder with
        // state 0. Runs on the main thread.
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
                        NoteBook targetNotebook = notebookDao.getByLocalId(note.getNotebookCid());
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
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a note created or edited elsewhere, but only outside list type 12 and search mode,
     * and for type 3 only when the user is in the selected group. With isNew false, a shown copy
     * takes the new content and notebook data, or the note is inserted at the top. With isNew
     * true, nothing is added.
     */
    @Subscribe
    public void onNewNote(NewNoteInfo event) {
        NoteInfo noteInfo = event.getNote();
        boolean uploaded = event.isNew();
        boolean canShow;
        if (listType == 3) {
            NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
            // in a note group the note only shows when the current user belongs to that group
            canShow = selNoteGroup != null && PersonGroupDataManager.getInstance(activity)
                    .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(),
                            Integer.parseInt(selNoteGroup.getGroupId())) != null;
        } else {
            canShow = true;
        }
        if (canShow && listType != 12 && dynamicListener == null) {
            if (noteInfo == null) {
                return;
            }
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
        // Reached when the branch above did not run. List type 12 with isNew clears the unread
        // count.
        if (uploaded && listType == 12 && MainUnreadManager.getInstance().hasUnread()) {
            MainUnreadManager.getInstance().setUnreadCount(0);
        }
    }

    /**
     * Removes the first note item with the deleted note's cid. Notes with edit status 5, and an
     * empty list, are ignored.
     */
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
        NoteInfo noteInfo = shareNoteOpenEvent.getNoteInfo();
        boolean needReload = shareNoteOpenEvent.isNeedReload();
        String cid = noteInfo.getCid();
        // needReload fetches the note from the server. Otherwise every matching item takes the
        // counters, the praise state and a non-empty notebook name, and a reply count of 0 clears
        // the last reply.
        if (needReload) {
            loadNoteDetail(noteInfo);
        } else {
            for (Parcelable parcelable : dataList) {
                if (parcelable instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) parcelable;
                    if (dynamicInfo.getType() == 2) {
                        NoteInfo note = dynamicInfo.getNote();
                        if (StringUtils3.isEqual(note.getCid(), cid)) {
                            note.setPraise_count(noteInfo.getPraise_count());
                            note.setReadPersonCount(noteInfo.getReadPersonCount());
                            note.setReply_count(noteInfo.getReply_count());
                            if (noteInfo.getReply_count() == 0) {
                                note.setLastReply(null);
                            }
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
        chatManager.onStart();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.AttentionDynamicListFragment");
        super.onResume();
        chatManager.onStart();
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

    /**
     * Removes the first topic item with the deleted topic's id, scanning from the end.
     */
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
        boolean needReload = shareTopicOpenEvent.getFetchNew();
        Topic topic = shareTopicOpenEvent.getTopic();
        // When needReload is set, the topic is fetched again; otherwise every matching item takes
        // the counts and praise state. A redraw follows in both cases.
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
     * Confirmation for hiding or unpinning. The message depends on circle attention for topics and
     * on the creator's top sign for notes. On OK: an attended circle loses attention; another
     * circle's topics are removed through loadCircleInfo; a top-signed creator loses the sign;
     * otherwise setFollowStatus runs with the creator id as the puid and flag 1. Other types
     * return before the dialog shows.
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
                dialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.addMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (contactsManager.isTopByUid(info.getCreateId())) {
                dialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.addMessage(getString(R.string.Timeline_Donotshow));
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
                } else if (AttentionDynamicListFragment.getContactsManager(AttentionDynamicListFragment.this).isTopByUid(info.getCreateId())) {
                    AttentionDynamicListFragment.this.updatePersonTop(info.getCreateId(), false);
                } else {
                    AttentionDynamicListFragment.handleDynamicInfo(AttentionDynamicListFragment.this, info);
                }
            }
        });
        dialog.show();
    }

    /**
     * Type 1 goes to loadCircleInfo and type 2 to openNote. Other types are ignored.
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

    /**
     * Updates the read count of the first item that matches the event: type 2 by note cid, type 1
     * by topic id text. Empty ids and counts of 0 or less are ignored completely.
     */
    @Subscribe
    public void refreshDynamicReadCount(CountIdType event) {
        String id = event.getId();
        int readCount = event.getCount();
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

    /**
     * Copies editor data and attachments from the local note into the first matching note item.
     * Nothing happens when the note is not stored locally.
     */
    @Subscribe
    public void refreshFakeDynamic(CidHolder noteListRefreshEvent) {
        String cid = noteListRefreshEvent.getCid();
        Note note = SqliteNoteDao.getInstance(activity).getNote(cid);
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
        // Example: a removeNote at time t suppresses events until t + 7 s, and one at t + 8 s
        // refreshes. With lastRefreshTime still 0, every event passes.
        if (System.currentTimeMillis() - lastRefreshTime > 7000L) {
            refreshList();
        }
    }

    /**
     * Builds a forward attachment from the note, serializes it with Gson and opens schedule
     * creation with it.
     */
    public final void shareNoteToSchedule(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
        String attachmentJson = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(activity, 1, attachmentJson);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Any upload event simply redraws, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(UploadNoteEvent uploadNoteEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoteGroupSelected(NoteGroup noteGroup) {}

    /**
     * Type 1 asks before deleting a topic through deleteTopic, and type 2 before removeNote
     * through deleteNote. Other types show nothing.
     */
    public final void showDeleteDialog(final DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) {
            new CustomerDialog(activity)
                    .addMessage("\u8bdd\u9898\u5220\u9664\u540e\u5c06\u65e0\u6cd5\u6062\u590d\uff01\n\u786e\u8ba4\u5220\u9664\uff1f")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AttentionDynamicListFragment.deleteTopic(AttentionDynamicListFragment.this, info);
                        }
                    }).show();
        } else if (type == 2) {
            new CustomerDialog(activity).addMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AttentionDynamicListFragment.deleteNote(AttentionDynamicListFragment.this, info);
                        }
                    }).show();
        }
    }

    @Override
    public void onNightModeChanged() {
        applyThemeColors();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFollowPersonClick(DynamicPersonInfo dynamicPersonInfo) {
        // Opens friend validation for the person's puid, with false as the last flag.
        ValidateFriendActivity.startByPuid(activity, 65059, "" + dynamicPersonInfo.getPuid(), false);
    }

    /**
     * Full-screen sheet at the bottom with one action: the shield row opens
     * showCancelAttentionDialog, while cancel and the background dismiss it. Its label differs for
     * type 1. The window is registered with PopupManager.
     */
    public final void showShieldPopup(final DynamicDataInfo dataInfo, View v) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = (TextView) popupView.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) popupView.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) popupView.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) popupView.findViewById(R.id.tvCancel);
        popupView.findViewById(R.id.llReport);
        View rlPop = popupView.findViewById(R.id.rlpop);
        View llShield = popupView.findViewById(R.id.llShield);
        tvAddAttention.setVisibility(View.GONE);
        if (dataInfo.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }
        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                AttentionDynamicListFragment.onDynamicLikeAction(AttentionDynamicListFragment.this, dataInfo);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopupWindow(popupWindow);
    }

    /**
     * Opens an item. openType 1 opens it; 2 opens topics with source 9 and notes scrolled to their
     * replies; 3 opens the last reply and does nothing when there is none. Topics get both a
     * TopicArgsBean for TopicManager and an args Bundle for TopicBodyActivity, and the topic is
     * left in TempObjectCache under "topic". isRecom 1 marks the source as recommended. Types
     * other than 1 and 2 open nothing.
     */
    public final void openDynamicInfo(DynamicDataInfo noteInfo, int openType) {
        int type = noteInfo.getType();
        if (openType == 1) {
            if (type == 2) { //随手记
                TimeLogger.logStep("openNote", "点击笔记，开始初始化页面");
                NoteInfo note = noteInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", note.getCid());
                intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                if (noteInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("notebookCid", note.getNotebookCid());
                // The empty notebook name is replaced on the item itself, so the list keeps the
                // root folder name afterwards. Only open type 1 does this.
                if (TextUtils.isEmpty(note.getNotebookName())) {
                    note.setNotebookName(getString(R.string.comment_root_folder));
                }
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("notebookName", note.getNotebookName());
                startActivity(intent);
            } else if (type == 1) { //话题
                Topic4Newest topic = noteInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (noteInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 5);
                if (noteInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", noteInfo.getTopic());
                args.putLong("topicId", noteInfo.getTopic().getId());
                args.putString("groupId", noteInfo.getTopic().getCircleId() + "");
                args.putString("groupName", noteInfo.getTopic().getCircleName());
                if (noteInfo.getCircle() != null) {
                    args.putString("groupBBSId", noteInfo.getCircle().getBbsid());
                }
                args.putInt("from", 5);
                if (noteInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                // Only this path, and the type 1 path in openRecommend, start the topic for a
                // result with REQUEST_CODE_TOPIC_DETAIL. The other paths start it through the activity
                // with no result.
                startActivityForResult(intent, REQUEST_CODE_TOPIC_DETAIL);
            }
        } else if (openType == 2) {
            if (type == 1) { //话题
                Topic4Newest topic = noteInfo.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (noteInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 9);
                if (noteInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", noteInfo.getTopic());
                args.putLong("topicId", noteInfo.getTopic().getId());
                args.putString("groupId", noteInfo.getTopic().getCircleId() + "");
                args.putString("groupName", noteInfo.getTopic().getCircleName());
                if (noteInfo.getCircle() != null) {
                    args.putString("groupBBSId", noteInfo.getCircle().getBbsid());
                }
                args.putInt("from", 9);
                if (noteInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                activity.startActivity(intent);
            } else if (type == 2) { //随手记
                NoteInfo note = noteInfo.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", note.getCid());
                intent.putExtra("isCooperateNoteNew", note.isCooperateNote());
                if (noteInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                intent.putExtra("isScrollToReply", true);
                activity.startActivity(intent);
            }
        } else if (openType == 3) {
            if (type == 1) { //话题
                LogFacade.getInstance().t().i("AttentionDynamicListFragment", "openDynamicInfo...openType " + 31);
                Topic4Newest topic = noteInfo.getTopic();
                LastReply lastReply = topic.getLastReply();
                if (lastReply == null) {
                    return;
                }
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (noteInfo.getCircle() != null) {
                    group.setBbsid(topic.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 3);
                topicArgsBean.setReplyId(lastReply.getReplyId());
                if (noteInfo.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                }
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                // The last reply is read again from the item before the args are built.
                Topic4Newest topicNew = noteInfo.getTopic();
                lastReply = topicNew.getLastReply();
                if (lastReply == null) {
                    return;
                }
                Bundle args = new Bundle();
                TempObjectCache.getInstance().putObject("topic", noteInfo.getTopic());
                args.putLong("topicId", topicNew.getId());
                args.putString("groupId", topicNew.getCircleId() + "");
                args.putString("groupName", topicNew.getCircleName());
                if (noteInfo.getCircle() != null) {
                    args.putString("groupBBSId", noteInfo.getCircle().getBbsid());
                }
                args.putInt("from", 3);
                args.putLong("replyId", lastReply.getReplyId());
                if (noteInfo.getIsRecom() == 1) {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                activity.startActivity(intent);
            } else if (type == 2) { //随手记
                NoteInfo noteInfo1 = noteInfo.getNote();
                LastReply lastReply = noteInfo1.getLastReply();
                if (lastReply == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", noteInfo1.getCid());
                intent.putExtra("isCooperateNoteNew", noteInfo1.isCooperateNote());
                intent.putExtra("from", CommonConstants.FROM_REPLY);
                intent.putExtra("replyId", lastReply.getReplyId());
                if (noteInfo.getIsRecom() == 1) {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_RECOMMEND);
                } else {
                    intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                }
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                    intent.putExtra("loadType", 3);
                }
                intent.putExtra("createrPuId", noteInfo1.getCreaterPuid());
                intent.putExtra("createrId", noteInfo1.getCreaterId());
                intent.putExtra("notebookCid", noteInfo1.getNotebookCid());
                intent.putExtra("notebookName", noteInfo1.getNotebookName());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 0x43D equals 1085, the value of REQUEST_CODE_NOTE_EDIT.
     */
    public final void openNoteList() {
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, new Bundle(), 0x43D);
    }

    /**
     * Opens a recommendation. Its type numbers differ from DynamicDataInfo types: 1 is a topic, 4
     * a note, 5 a group, 100000001 and 100000006 web subjects, and 200000001 a person. The topic,
     * note, group and subject branches check their payload first, and a group also needs an id
     * above 0.
     */
    public final void openRecommend(DynamicRecommend dynamicRecommend) {
        int type = dynamicRecommend.getType();
        if (type == 1) { //话题
            DynamicTopic dynamicTopic = dynamicRecommend.getDynamicTopic();
            if (dynamicTopic != null) {
                // The Topic built here carries only the id.
                Topic topic = new Topic();
                topic.setId(dynamicTopic.getId());
                Group group = new Group();
                group.setId(dynamicTopic.getCircleId() + "");
                group.setName(dynamicTopic.getCircleName());
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, topic, 5);
                topicArgsBean.setExtraFrom(CommonConstants.FROM_ATTENTION);
                TopicManager.getInstance().buildTopicIntent(getActivity(), topicArgsBean);
                Bundle args = new Bundle();
                args.putLong("topicId", dynamicTopic.getId());
                args.putString("groupId", dynamicTopic.getCircleId() + "");
                args.putString("groupName", dynamicTopic.getCircleName());
                args.putInt("from", 5);
                args.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", args);
                startActivityForResult(intent, REQUEST_CODE_TOPIC_DETAIL);
            }
        } else if (type == 4) { //随手记
            DynamicNote dynamicNote = dynamicRecommend.getDynamicNote();
            if (dynamicNote != null) {
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("enterMarkType", 3);
                intent.putExtra("noteId", dynamicNote.getCid() + "");
                intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_ATTENTION);
                intent.putExtra("createrPuId", dynamicRecommend.getPuid());
                intent.putExtra("notebookCid", dynamicNote.getNotebookCid());
                if (TextUtils.isEmpty(dynamicNote.getNotebookName())) {
                    dynamicNote.setNotebookName(getString(R.string.comment_root_folder));
                }
                if (listType == 3) {
                    intent.putExtra("showNoteDetail", true);
                }
                intent.putExtra("notebookName", dynamicNote.getNotebookName());
                startActivity(intent);
            }
        } else if (type == 5) { //分组
            DynamicGroup dynamicGroup = dynamicRecommend.getDynamicGroup();
            if (dynamicGroup != null) {
                int groupId = dynamicGroup.getId();
                if (groupId > 0) {
                    GroupUtils.openGroupById(getActivity(), groupId + "", null, dynamicGroup.getName());
                } else {
                    return;
                }
            }
        } else if (type == 100000001) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openWebSubject(dynamicSubject);
        } else if (type == 100000006) {
            DynamicSubject dynamicSubject = dynamicRecommend.getDynamicSubject();
            if (dynamicSubject == null) {
                return;
            }
            openWebSubject(dynamicSubject);
        } else if (type == 200000001) {
            DynamicPersonInfo dynamicPersonInfo = dynamicRecommend.getDynamicPersonInfo();
            startActivity(ProfileIntents.createIntent(getContext(), "" + dynamicPersonInfo.getPuid()));
        }
    }

    /**
     * Shows the action popup above the item. Topics are allowed only in list type 21. The item's
     * cover view shows while the popup is up and hides when it is dismissed.
     */
    public final void showOperationPopup(final DynamicDataInfo dataInfo, View view, int type) {
        if (dataInfo == null) {
            return;
        }
        if (type == 1 && listType != 21) {
            return;
        }

        final View coverView = view.findViewById(R.id.cover);
        coverView.setVisibility(View.VISIBLE);

        // 加载布局
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.pw_toolbar_3, null);
        // 创建PopupWindow对象
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
                android.R.color.transparent)));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverView.setVisibility(View.GONE);
            }
        });

        Button btn0 = (Button) layout.findViewById(R.id.btn0);
        btn0.setText(getString(R.string.common_move));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AttentionDynamicListFragment.this.moveNoteToFolder(dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        View line0 = layout.findViewById(R.id.line0);
        View line1 = layout.findViewById(R.id.line1);

        Button btn1 = (Button) layout.findViewById(R.id.btn1);
        btn1.setText(getString(com.gartetor.R.string.common_delete));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AttentionDynamicListFragment.onTaAction(AttentionDynamicListFragment.this, dataInfo);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btn2 = (Button) layout.findViewById(R.id.btn2);
        btn2.setText(getString(R.string.pcenter_notice_daiban));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AttentionDynamicListFragment.relayNoteInfoToSa(AttentionDynamicListFragment.this, dataInfo.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 这里要检查笔记的权限, 只有创建者可以移动或删除
        if (type == 2) {
            // Notes show move, delete and schedule. A note by someone else, where neither puid nor
            // uid matches, hides move and delete. Topics show only delete.
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);

            NoteInfo noteInfo = dataInfo.getNote();
            if (noteInfo != null && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    && !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            btn0.setVisibility(View.GONE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // Measured without constraints so the popup's size is known before it is positioned.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // 获取控件的实际长度
        final int measuredWidth = layout.getMeasuredWidth();
        final int measuredHeight = layout.getMeasuredHeight();
        // A touch-down outside the measured bounds, or an outside event, dismisses the popup and
        // consumes the touch.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }

                return false;
            }
        });
        // 计算xoff, yoff   x:表示X轴上的偏移量，y:表示Y轴上的偏移量
        Rect rect = new Rect();
        if (view.getVisibility() == View.VISIBLE) {
            view.getGlobalVisibleRect(rect);
        }

        // Puts the popup's bottom at the anchor's top, but never closer than 30 dp to the window
        // top. Example: an anchor top of 400 px and a popup height of 150 give 250, while an
        // anchor top of 100 gives -50, raised to 30 dp. An anchor that is not visible leaves rect
        // at zero.
        int yPoint = -measuredHeight + rect.top;
        int popupShowMinTop = (int) DimensionUtils.dpToPx(getContext(), 30);
        if (yPoint < popupShowMinTop) {
            // 如果popup的top到窗口顶部小于30dp，就用30dp
            yPoint = popupShowMinTop;
        }

        // 显示popupWindow
        popupWindow.showAtLocation(view, Gravity.TOP, 0, yPoint);

        PopupManager.getInstance().addPopupWindow(popupWindow);

    }

    @Override
    public void onNoteGroupsUpdated(List<NoteGroup> noteGroups) {

    }
    /**
     * Set to 1 by the loader callbacks before they rebuild the list.
     */
    public int pageNumber = 1;

    // Type 1 is a topic, type 2 a note.
    public final void togglePraise(DynamicDataInfo dynamicDataInfo) {
        // Other types are ignored. deleteDynamic routes here.
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            togglePraiseTopic(dynamicDataInfo.getTopic());
        } else if (type == 2) {
            togglePraiseNote(dynamicDataInfo.getNote());
        }
    }

    /**
     * Handles loader 18. It builds a MsgLoader that yields a DynamicDataInfo, and on finish swaps
     * the fresh note into the first matching note item while keeping that item's flower data and
     * opened state.
     */
    public final class NoteRefreshCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public NoteRefreshCallback() {
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_NOTE) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            // Destroyed first so that the next loadNoteDetail creates a new loader with its own
            // arguments.
            lm.destroyLoader(LOADER_ID_NOTE);
            if (msg != null && msg.getResult() == 1) {
                DynamicDataInfo result = msg.getMsg();
                if (result == null)
                    return;

                int code = result.getType();
                List<Parcelable> dynamicDataInfoList = getDynamicList(AttentionDynamicListFragment.this);
                for (Parcelable o : dynamicDataInfoList) {
                    if (o instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) o;
                        if (code == 2 && info.getType() == 2) {
                            Note note1 = info.getNote();
                            if (note1 != null && result.getNote() != null) {
                                if (StringUtils3.isEqual(note1.getCid(), result.getNote().getCid())) {
                                    result.getNote().setFlowerData(info.getNote().getFlowerData());
                                    result.getNote().setOpenedState(info.getNote().getOpenedState());
                                    info.setNote(result.getNote());
                                    if (getAdapter(AttentionDynamicListFragment.this) != null) {
                                        getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    /**
     * Handles loader 19. A result with both a topic and a circle replaces the matching topic item
     * at the same index, matched on the id text passed in.
     */
    public final class TopicRefreshCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        public String topicId;

        public TopicRefreshCallback(String id) {
            this.topicId = id;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == 19) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, DynamicDataInfo.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(19);
            if (msg.getResult() == 1) {
                DynamicDataInfo result = msg.getMsg();
                if (result != null && result.getTopic() != null && result.getCircle() != null) {
                    int code = result.getType();
                    for (int i = 0; i < getDynamicList(AttentionDynamicListFragment.this).size(); i++) {
                        Object dynamic = getDynamicList(AttentionDynamicListFragment.this).get(i);
                        if (dynamic instanceof DynamicDataInfo) {
                            DynamicDataInfo info = (DynamicDataInfo) dynamic;
                            if (code == 1 && info.getType() == 1) {
                                Topic topic = info.getTopic();
                                if (topic != null && StringUtils3.isEqual(topicId, "" + topic.getId())) {
                                    getDynamicList(AttentionDynamicListFragment.this).remove(dynamic);
                                    getDynamicList(AttentionDynamicListFragment.this).add(i, result);
                                    if (getAdapter(AttentionDynamicListFragment.this) != null) {
                                        getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    /**
     * Handles loader 34. On success every topic of the same circle gets the new attention value,
     * then list types 6 and 7 reload from scratch and other types redraw. A failure toasts the
     * server message or a fallback.
     */
    public class AttentionToggleCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public Boolean attention;

        public DynamicDataInfo dynamicInfo;

        public AttentionToggleCallback(DynamicDataInfo info, Boolean flag) {
            this.dynamicInfo = info;
            this.attention = flag;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == 34) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(34);
            loadingView.setVisibility(View.GONE);
            if (msg.getResult() == 1) {

                int focus = 0;
                if (attention) {
                    focus = 1;
                }
                List<Parcelable> dynamicDataInfoList = getDynamicList(AttentionDynamicListFragment.this);
                for (Parcelable cInfo : dynamicDataInfoList) {
                    if (cInfo instanceof DynamicDataInfo) {
                        DynamicDataInfo info = (DynamicDataInfo) cInfo;
                        if (info.getType() == 1) {
                            if (info.getCircle().getId().equals(dynamicInfo.getCircle().getId())) {
                                info.getCircle().setAttention(focus);
                            }
                        }
                    }
                }

                if (!(listType == 6 || listType == 7)) {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                } else {
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setNewData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);

                    setLoadState(AttentionDynamicListFragment.this, 0);
                    setIndexId(AttentionDynamicListFragment.this, "");
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    logMessage("--------SetSpecialFocusGroupCallBack-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                }
            } else {
                String msgContent = msg.getErrorMsg();
                if (StringUtils3.isBlank(msgContent))
                    msgContent = "加载失败了，稍候再试吧";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msgContent).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    /**
     * Handles loader 33. On success it marks or clears the uid's top sign in the contacts manager,
     * then redraws or, for list types 6 and 7, reloads.
     */
    public class ContactTopCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        public ContactPersonInfo contactInfo;

        public ContactTopCallback(ContactPersonInfo info) {
            this.contactInfo = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == 33) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(33);
            loadingView.setVisibility(View.GONE);
            if (msg.getResult() == 1) {
                if (contactInfo.getTopsign() == 1) {
                    getContactsManager(AttentionDynamicListFragment.this).markTop(contactInfo.getUid());
                } else {
                    getContactsManager(AttentionDynamicListFragment.this).clearTopSign(contactInfo.getUid());
                }

                if (!(listType == 6 || listType == 7)) {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                } else {
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setNewData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);

                    setLoadState(AttentionDynamicListFragment.this, 0);
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    setIndexId(AttentionDynamicListFragment.this, "");
                    logMessage("--------SetSpecialFocusCallBack-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                }
            } else {
                String msgContent = msg.getErrorMsg();
                if (StringUtils3.isBlank(msgContent))
                    msgContent = "加载失败了，稍候再试吧";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msgContent).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    /**
     * Handles loader 5. On success it clears the group cache, shows the server message, removes
     * the item and updates the empty state. On failure it toasts the error or a fallback.
     */
    public class TopicDeleteCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public DynamicDataInfo dynamicInfo;

        public TopicDeleteCallback(DynamicDataInfo info) {
            this.dynamicInfo = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 5) {
                return new DepDataLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(5);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), data.getMsg()).show();
                getDynamicList(AttentionDynamicListFragment.this).remove(dynamicInfo);
                getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                onTopicDeleted(AttentionDynamicListFragment.this);

            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg))
                    msg = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Handles loader 6. On success it removes every topic of the item's circle. A list left empty
     * resets all paging and reloads; otherwise the list redraws.
     */
    public class GroupVisibleCancelCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        public DynamicDataInfo dynamicInfo;

        public GroupVisibleCancelCallback(DynamicDataInfo info) {
            this.dynamicInfo = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == 6) {
                return new DepDataLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(6);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), data.getMsg()).show();
                for (int i = 0; i < getDynamicList(AttentionDynamicListFragment.this).size(); i++) {
                    Object dynamic = getDynamicList(AttentionDynamicListFragment.this).get(i);
                    if (dynamic instanceof DynamicDataInfo) {
                        DynamicDataInfo info1 = (DynamicDataInfo) dynamic;
                        if (info1.getType() == 1) {
                            if (StringUtils3.isEqual(info1.getCircle().getId(), dynamicInfo.getCircle().getId())) {
                                getDynamicList(AttentionDynamicListFragment.this).remove(info1);
                                // Stepping back keeps the loop on the entry that moved into index
                                // i.
                                i--;
                            }
                        }
                    }
                }
                if (getDynamicList(AttentionDynamicListFragment.this).isEmpty()) {
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setNewData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    setLoadState(AttentionDynamicListFragment.this, 0);
                    setPageIndex(AttentionDynamicListFragment.this, 1);
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);
                    setIndexId(AttentionDynamicListFragment.this, "");
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    logMessage("--------CancelGroupVisibleCallback-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                } else {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                }
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils3.isBlank(msg))
                    msg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * Handles loader 2. On success it removes every note by the same creator puid, and a list left
     * empty is reset the same way.
     */
    public class ShieldNoteCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {
        public DynamicDataInfo dynamicInfo;

        public ShieldNoteCallback(DynamicDataInfo info) {
            this.dynamicInfo = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == 2) {
                return new MsgLoader<>(getHostActivity(AttentionDynamicListFragment.this), args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> msg) {
            LoaderManager lm = getFragmentLoaderManager(AttentionDynamicListFragment.this);
            lm.destroyLoader(2);
            loadingView.setVisibility(View.GONE);
            if (msg.getResult() == 1) {
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), msg.getMsg()).show();
                for (int i = 0; i < getDynamicList(AttentionDynamicListFragment.this).size(); i++) {
                    Object dynamic = getDynamicList(AttentionDynamicListFragment.this).get(i);
                    if (dynamic instanceof DynamicDataInfo) {
                        DynamicDataInfo info1 = (DynamicDataInfo) dynamic;
                        if (info1.getType() == 2) {
                            if (StringUtils3.isEqual(info1.getNote().getCreaterPuid(), dynamicInfo.getNote().getCreaterPuid())) {
                                getDynamicList(AttentionDynamicListFragment.this).remove(info1);
                                i--;
                            }
                        }
                    }
                }
                if (getDynamicList(AttentionDynamicListFragment.this).isEmpty()) {
                    setDynamicList(AttentionDynamicListFragment.this, new ArrayList<>());
                    getAdapter(AttentionDynamicListFragment.this).setNewData(getDynamicList(AttentionDynamicListFragment.this));
                    pageNumber = 1;
                    setPageIndex(AttentionDynamicListFragment.this, 1);
                    getAdapter(AttentionDynamicListFragment.this).setHasMoreData(true);
                    setLoadState(AttentionDynamicListFragment.this, 0);
                    setIndexId(AttentionDynamicListFragment.this, "");
                    setIndexUpdateTime(AttentionDynamicListFragment.this, "");
                    logMessage("--------ShieldHisNoteCallBack-----------");
                    reloadDynamicList(AttentionDynamicListFragment.this);
                } else {
                    getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                }
            } else {
                String errorMsg = msg.getErrorMsg();
                if (StringUtils3.isBlank(errorMsg)) errorMsg = "关闭失败了,请重试";
                CxToast.makeText(getHostActivity(AttentionDynamicListFragment.this), errorMsg).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }
    }

    /**
     * 1 after ToTopFlag(true) was posted and 0 after false; it starts at 0.
     */
    public int toTopState;

    /**
     * Routes to togglePraise; onNoteDelete in the action listener calls it.
     */
    public static void deleteDynamic(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.togglePraise(info);
    }

    /**
     * Routes to shareDynamicContent; onNoteUnshare in the action listener calls it.
     */
    public static void unshareDynamic(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.shareDynamicContent(info);
    }

    public static void relayOpenDynamicWithType(AttentionDynamicListFragment fragment, DynamicDataInfo info, int type) {
        fragment.openDynamic(info, type);
    }

    public static void relayRecommendAction(AttentionDynamicListFragment fragment, DynamicRecommend recommend) {
        fragment.openRecommend(recommend);
    }

    public static SearchResultListener getDynamicListener(AttentionDynamicListFragment fragment) {
        return fragment.dynamicListener;
    }

    public static SearchResultListener accessDynamicListener(AttentionDynamicListFragment fragment) {
        return fragment.dynamicListener;
    }

    /**
     * Returns dynamicListener; null means the normal feed.
     */
    public static SearchResultListener getShareHelper(AttentionDynamicListFragment fragment) {
        return fragment.dynamicListener;
    }

    public static void relayDynamicTypeClick(AttentionDynamicListFragment fragment, DynamicDataInfo info, View view, int type) {
        fragment.showOperationPopup(info, view, type);
    }

    public static void onNoteSelected(AttentionDynamicListFragment fragment, NoteInfo note) {
        fragment.shareNote(note);
    }

    public static void onTopicSelected(AttentionDynamicListFragment fragment, Topic4Newest topic) {
        fragment.forwardTopic(topic);
    }

    public static Activity activityOf(AttentionDynamicListFragment fragment) {
        return fragment.activity;
    }

    public static Activity accessActivity(AttentionDynamicListFragment fragment) {
        return fragment.activity;
    }

    public static List<Parcelable> getDynamicList(AttentionDynamicListFragment fragment) {
        return fragment.dataList;
    }

    public static List<Parcelable> accessDataList(AttentionDynamicListFragment fragment) {
        return fragment.dataList;
    }

    public static List setDynamicList(AttentionDynamicListFragment fragment, List list) {
        fragment.dataList = list;
        return list;
    }

    /**
     * Returns headerView, the header that holds emptyText.
     */
    public static View getNetworkErrorView(AttentionDynamicListFragment fragment) {
        return fragment.headerView;
    }

    public static View accessNetworkErrorView(AttentionDynamicListFragment fragment) {
        return fragment.headerView;
    }

    /**
     * Sets isLoading.
     */
    public static boolean setLoadingMore(AttentionDynamicListFragment fragment, boolean loading) {
        fragment.isLoading = loading;
        return loading;
    }

    public static boolean accessIsLoading(AttentionDynamicListFragment fragment) {
        return fragment.isLoading;
    }

    /**
     * Both applyDynamicList and accessAppendList use skipDuplicateDynamics.
     */
    public static void applyDynamicList(AttentionDynamicListFragment fragment, List<DynamicDataInfo> list) {
        fragment.skipDuplicateDynamics(list);
    }

    public static void accessAppendList(AttentionDynamicListFragment fragment, List<DynamicDataInfo> list) {
        fragment.skipDuplicateDynamics(list);
    }

    public static void refreshLoadMoreState(AttentionDynamicListFragment fragment) {
        fragment.updateLoadMoreState();
    }

    public static void accessUpdateLoadMoreState(AttentionDynamicListFragment fragment) {
        fragment.updateLoadMoreState();
    }

    public static void showEmptyMessage(AttentionDynamicListFragment fragment, String msg) {
        fragment.setEmptyTip(msg);
    }

    public static void updateRecommendView(AttentionDynamicListFragment fragment) {
        fragment.flushPendingRecommend();
    }

    public static String getLastNotebookName(AttentionDynamicListFragment fragment) {
        return fragment.lastNotebookName;
    }

    public static TDynamicRecommendList<DynamicRecommend> setRecommendList(AttentionDynamicListFragment fragment, TDynamicRecommendList<DynamicRecommend> list) {
        fragment.pendingRecommendList = list;
        return list;
    }

    public static TDynamicRecommendList<DynamicRecommend> getRecommendList(AttentionDynamicListFragment fragment) {
        return fragment.pendingRecommendList;
    }

    /**
     * Pre-increment of recommendPage: 3 becomes 4, and 4 is returned.
     */
    public static int nextPageIndex(AttentionDynamicListFragment fragment) {
        return ++fragment.recommendPage;
    }

    public static LinearLayoutManagerCompat accessLayoutManager(AttentionDynamicListFragment fragment) {
        return fragment.layoutManager;
    }

    /**
     * Returns screenHeight, which the scroll listener uses as its offset threshold.
     */
    public static int accessTotalCount(AttentionDynamicListFragment fragment) {
        return fragment.screenHeight;
    }

    public static int accessToTopState(AttentionDynamicListFragment fragment) {
        return fragment.toTopState;
    }

    public static int accessSetToTopState(AttentionDynamicListFragment fragment, int state) {
        fragment.toTopState = state;
        return state;
    }

    public static SmartRefreshLayout accessRefreshLayout(AttentionDynamicListFragment fragment) {
        return fragment.refreshLayout;
    }

    public static RefreshListener accessLoadMoreHelper(AttentionDynamicListFragment fragment) {
        return fragment.loadMoreHelper;
    }

    public static DynamicSwipeRecyclerView accessRecyclerView(AttentionDynamicListFragment fragment) {
        return fragment.recyclerView;
    }

    public static LoadMoreFooter accessLoadMoreFooter(AttentionDynamicListFragment fragment) {
        return fragment.loadMoreFooter;
    }

    /**
     * Returns reloadView.
     */
    public static View accessEmptyStateView(AttentionDynamicListFragment fragment) {
        return fragment.reloadView;
    }

    public static TextView accessEmptyText(AttentionDynamicListFragment fragment) {
        return fragment.emptyText;
    }

    public static ShareDynamicListAdapterNew accessAdapter(AttentionDynamicListFragment fragment) {
        return fragment.adapter;
    }

    public static int accessSetLoadState(AttentionDynamicListFragment fragment, int state) {
        fragment.loadState = state;
        return state;
    }

    public static void accessApplyRecommendList(AttentionDynamicListFragment fragment, TDynamicRecommendList<DynamicRecommend> list) {
        fragment.mergeRecommendList(list);
    }

    public static String accessSetIndexUpdateTime(AttentionDynamicListFragment fragment, String time) {
        fragment.indexUpdateTime = time;
        return time;
    }

    public static String accessSetIndexId(AttentionDynamicListFragment fragment, String id) {
        fragment.indexId = id;
        return id;
    }

    public static String accessIndexId(AttentionDynamicListFragment fragment) {
        return fragment.indexId;
    }

    public static String accessIndexUpdateTime(AttentionDynamicListFragment fragment) {
        return fragment.indexUpdateTime;
    }

    public static Handler accessHandler(AttentionDynamicListFragment fragment) {
        return fragment.handler;
    }

    /**
     * Routes to updateCircleTop.
     */
    public static void applyDynamicUpdate(AttentionDynamicListFragment fragment, DynamicDataInfo info, boolean isTop) {
        fragment.updateCircleTop(info, isTop);
    }

    /**
     * Routes to loadCircleInfo, which removes the circle's topics on success.
     */
    public static void removeDynamicInfo(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.loadCircleInfo(info);
    }

    /**
     * Passes the creator id as the puid argument of setFollowStatus, with flag 1.
     */
    public static void handleDynamicInfo(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.setFollowStatus(info, info.getCreateId(), 1);
    }

    /**
     * Routes to loadTopic, which sends the topic delete request.
     */
    public static void deleteTopic(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.loadTopic(info);
    }

    public static void deleteNote(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.removeNote(info);
    }

    /**
     * Routes to showCancelAttentionDialog.
     */
    public static void onDynamicLikeAction(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.showCancelAttentionDialog(info);
    }

    /**
     * Routes to showDeleteDialog.
     */
    public static void onTaAction(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.showDeleteDialog(info);
    }

    /**
     * Routes to shareNoteToSchedule.
     */
    public static void relayNoteInfoToSa(AttentionDynamicListFragment fragment, NoteInfo note) {
        fragment.shareNoteToSchedule(note);
    }

    public static LoaderManager getFragmentLoaderManager(AttentionDynamicListFragment fragment) {
        return fragment.loaderManager;
    }

    /**
     * Routes to refreshList, which replaces dataList itself.
     */
    public static void reloadDynamicList(AttentionDynamicListFragment fragment) {
        fragment.refreshList();
    }

    /**
     * Routes to updateEmptyState.
     */
    public static void onTopicDeleted(AttentionDynamicListFragment fragment) {
        fragment.updateEmptyState();
    }
}

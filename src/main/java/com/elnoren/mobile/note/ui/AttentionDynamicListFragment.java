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

@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment
        implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener,
        SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.g_2 {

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
    public static String LATEST_INSERT_NOTE_KEY = "dynamic_lastest_insert_note";
    public static final int LOADER_ID_NOTE = 18;
    public static final String LOG_TAG = "AttentionDynamicListFragment";
    public static final int MSG_REFRESH = 33;
    public static final int MSG_LOAD_MORE = 34;
    public static final int PAGE_SIZE = 20;
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";
    public static int RECOMMEND_REQUEST_CODE = 88;

    public ArrayList<DynamicDataInfo> dynamicList;
    public ShareDynamicListAdapterNew adapter;
    public DynamicSwipeRecyclerView recyclerView;
    public DynamicListTitleBar titleBar;
    public TextView countText;
    public ImageView backToTopButton;
    public View reloadView;
    public View emptyTipView;
    public View loadingView;
    public String requestId;
    public NoteBookDao notebookDao;
    public NoteGroupDao noteGroupDao;
    public SqliteNoteDao noteDao;
    public int currentPosition;
    public int pendingCount;
    public LoadMoreFooter loadMoreFooter;
    public String groupId;
    public View searchView;
    public String lastNotebookName;
    public String recommendGroupId;
    public List<String> selectedIds;

    public Button publishButton;

    public static Executor executor = ThreadPools.getExecutor();
    public PersonGroupDataManager contactsManager;
    public SearchResultListener searchResultListener;
    public LoaderManager loaderManager;

    public Boolean pendingRefresh = false;

    public RefreshListener loadMoreHelper;
    public int pageIndex2 = 1;
    public int loadState = 0;
    public Handler handler = new Handler();
    public View headerTvLayout;
    public CustomerDialog loadingDialog;
    public String shareFriendGroup = "shareDynamicFriendGroup";


    public int pageSize = 21;
    public int listType = 1;
    public long lastRefreshTime = 0;
    public String indexUpdateTime = "";
    public String indexId = "";
    public boolean isLoading = false;
    public boolean refreshing = false;
    public String lastKeyword = "";
    public boolean enableRefresh = true;

    public TDynamicRecommendList<DynamicRecommend> pendingRecommendList = null;
    public boolean hasRecommend = false;
    public List<Parcelable> dataList;
    public boolean dataLoaded2 = false;
    public Button backButton;
    public TextView titleView;
    public Button newTopicButton;
    public View footerView;
    public int recommendSourceId = 200000001;
    public int pageIndex = 1;
    public Activity activity;
    public TextView emptyText;
    public int recommendPage = 1;
    public View headerView;
    public SmartRefreshLayout refreshLayout;
    public DynamicNoteListener dynamicActionListener = new DynamicNoteListener() {
        @Override
        public void onNoteComment(DynamicDataInfo mNoteInfo) {
            openDynamicSource(mNoteInfo);
        }

        @Override
        public void onNoteLike(DynamicDataInfo mNoteInfo) {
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
            onDynamicItemChanged(dynamicBean);
        }

        @Override
        public void onNoteMenu(DynamicDataInfo mNoteInfo, View anchorView) {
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
            if (StringUtils3.isEmpty(notebookCid)) {
                openNoteList();
            } else if (NoteBookDao.getInstance(activity).findByCid(notebookCid) != null) {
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

    public static AttentionDynamicListFragment newInstance(NoteGroup noteGroup, boolean enableRefresh) {
        AttentionDynamicListFragment fragment = new AttentionDynamicListFragment();
        Bundle args = new Bundle();
        args.putParcelable("note_group", noteGroup);
        args.putBoolean("enable_refresh", enableRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    public NoteApiCalls.DynamicListCallback<TDataDynamicList<DynamicDataInfo>> loadCallback = new NoteApiCalls.DynamicListCallback<TDataDynamicList<DynamicDataInfo>>() {
        @Override
        public void onSuccess(@Nullable TDataDynamicList<DynamicDataInfo> result, String tag, int mLoadMode) {
            if (!StringUtils3.isEqual(requestId, tag)) {
                return;
            }
            String metaMessage = "";
            if (result != null) {
                refreshLayout.T();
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
            dataLoaded2 = false;
        }

        @Override
        public void onError(Throwable t, String tag) {
            if (!StringUtils3.isEqual(requestId, tag)) {
                return;
            }
            refreshLayout.T();
            if (loadMoreHelper != null) {
                loadMoreHelper.onLoadingChanged(true);
            }
            countText.setVisibility(View.GONE);
            updateLoadMoreState();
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
        fragment.updateFriendState(info, add);
    }

    public static void callShowRecommendList(AttentionDynamicListFragment fragment, TDynamicRecommendList list) {
        fragment.showRecommendList(list);
    }

    public static void callHandleDynamicRemoved(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.handleDynamicRemoved(info);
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
        fragment.processDynamic(info);
    }

    public static NoteBookDao getNotebookDao(AttentionDynamicListFragment fragment) {
        return fragment.notebookDao;
    }

    public static ShareDynamicListAdapterNew getAdapter(AttentionDynamicListFragment fragment) {
        return fragment.adapter;
    }

    public static void callOnDynamicItemChanged(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.onDynamicItemChanged(info);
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
        fragment.reloadData();
    }

    public static void callRefreshHeaderView(AttentionDynamicListFragment fragment) {
        fragment.refreshHeaderView();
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
        fragment.loadRecommendData();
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

    public static void callOpenTopic(AttentionDynamicListFragment fragment, Topic topic) {
        fragment.openTopic(topic);
    }

    public static boolean setDataLoaded(AttentionDynamicListFragment fragment, boolean value) {
        fragment.dataLoaded2 = value;
        return value;
    }

    public static void callOpenNote(AttentionDynamicListFragment fragment, NoteInfo info) {
        fragment.openNote(info);
    }

    public static TextView getEmptyText(AttentionDynamicListFragment fragment) {
        return fragment.emptyText;
    }

    public static void callHandleDynamicShare(AttentionDynamicListFragment fragment, DynamicDataInfo info) {
        fragment.handleDynamicShare(info);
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

    public static void callAddDynamicList(AttentionDynamicListFragment fragment, List list) {
        fragment.addDynamicList(list);
    }

    public static SearchResultListener getSearchResultListener(AttentionDynamicListFragment fragment) {
        return fragment.searchResultListener;
    }

    public static DynamicSwipeRecyclerView getRecyclerView(AttentionDynamicListFragment fragment) {
        return fragment.recyclerView;
    }

}

/*
 * Shows the notices in the local recycle list and lets the user open, mark read, restore or
 * permanently delete them. It also hands off to search, batch editing and a new-notice editor.
 * Data flows from the local notice store through loadData, which decodes each notice's JSON string
 * fields and appends the notices to listData. listData is the one list shared by the adapter, the
 * row callbacks and the batch-edit handoff. Delete and restore first confirm in a dialog, then ask
 * the server, and only on success change the local store and the list. The fragment registers with
 * EventBus in onCreate and unregisters in onDetach, so refresh events reload the list while it is
 * attached.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.notify.IssuingArray;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeSyncApi;
import com.elnoren.mobile.notify.NoticeSyncManager;
import com.elnoren.mobile.notify.bean.ExtendParam;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.persistence.NoticeRepository;
import com.elnoren.mobile.notify.widget.FloatingNoticeManager;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.json.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import notice.db.NoticeDao2;
import notice.db.NoticeOperDao;

import noticeevent.NoticeCollectRefreshEvent;
import events.NoticeDeleteEvent;


/**
 * Acts as both the button click handler and the row action listener for the adapter's items, so
 * every swipe-row action ends up in one of the callbacks below.
 */
@NBSInstrumented
public class NoticeTrashListFragment extends BaseSearchFragment implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {
    public static final String TAG = "NoticeTrashListFragment";
    /**
     * Request code for the search screen; onActivityResult does not check it, so a search result
     * does not trigger a reload here.
     */
    public static final int REQUEST_SEARCH = 18;
    /**
     * Request code for batch editing; onActivityResult reloads the list only for this code.
     */
    public static final int REQUEST_BATCH_EDIT = 24;
    /**
     * Source marker passed to the adapter, to the search query and to batch editing, so each of
     * them treats the data as coming from this list.
     */
    public static final int FROM_TYPE = 4001;

    /**
     * Static pool shared by every instance of this fragment; only checkNoticeStatus uses it, to
     * run its blocking network call off the main thread.
     */
    public static Executor EXECUTOR = ThreadPools.newExecutor(3, 3, 6);

    /**
     * Local notice store, set in onCreate; every list, search, save, delete and count in this
     * fragment goes through it.
     */
    public NoticeDao2 dataManager;
    public View titleBar;
    public TextView titleText;
    public Button addButton;
    public Button menuButton;
    public Button backButton;

    public View searchHeaderView;

    public SwipeListView listView;
    public NoDataTipView emptyTipView;
    public View loadingView;

    public NoticeListAdapter adapter;
    /**
     * Id of the last notice loaded, as a string; reset to null on a fresh load and passed to batch
     * editing as "lastGetId".
     */
    public String lastNoticeId;
    public List<Parcelable> listData = new ArrayList<>();

    /**
     * Number of rows loaded so far, used as the offset for search queries only. For example, it
     * goes 0 → 15 after a first page of 15 and back to 0 on a fresh load.
     */
    public int loadOffset;

    /**
     * When non-empty, loadData searches with this text instead of listing the whole recycle list.
     * It is set from the arguments and from onQueryChanged.
     */
    public String searchKeyword;

    public static NoticeTrashListFragment newInstance(Bundle args) {
        NoticeTrashListFragment fragment = new NoticeTrashListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * Reads the search keyword argument before any view exists, so onViewCreated can decide
     * between hiding the title bar and adding a search header.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        dataManager = NoticeDao2.getInstance(getContext());
        Bundle args = getArguments();
        if (args != null) {
            searchKeyword = args.getString("");
        }
        // Registration must stay paired with the unregister in onDetach; a second register of the
        // same subscriber without unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeTrashListFragment", container);
        // Inflated without a parent because the view is then wrapped in a SwipeBackLayout, and the
        // wrapper is what the fragment returns as its root.
        View view = inflater.inflate(R.layout.fragment_notice_collect_list, null);
        bindViews(view);

        SwipeBackLayout mSwipeBackLayout = new SwipeBackLayout(getContext());
        mSwipeBackLayout.setEnableGesture(true);
        // A swipe-back gesture has the same effect as the back button in onClick.
        mSwipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View mRootView = mSwipeBackLayout.wrapInLayout(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeTrashListFragment");
        return mRootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a touch scroll the music window is shown and the keyboard hidden. The
        // destroyed-activity check guards the getActivity().getCurrentFocus() call that follows.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    // 隐藏软键盘
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        emptyTipView.hideArrow();
        emptyTipView.setTipText(getString(R.string.has_no_data));
        listView.attachHeader();
        // The adapter must exist before the first loadData call below, which calls
        // notifyDataSetChanged on it.
        initAdapter();
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                // Scrolling to the end appends with the current offset, but loadData marks the
                // list as having no more data after every load.
                loadData(false);
            }
        });

        // When this config flag equals 1 the add button is made invisible, but it keeps its place
        // in the title bar.
        if (ServiceAppConfig.getCurConfig().getNoSendXxtMail() == 1) {
            addButton.setVisibility(View.INVISIBLE);
        }

        addButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_topic, 0);
        addButton.setOnClickListener(this);
        addButton.setContentDescription("");

        menuButton.setVisibility(View.VISIBLE);
        menuButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.toolbar_menu, 0);
        menuButton.setOnClickListener(this);

        // The first load runs synchronously on the main thread, straight from the local store.
        loadData(false);

        backButton.setOnClickListener(this);

        loadingView.setVisibility(View.GONE);

        // With a keyword argument the fragment serves as a result list, so the title bar is hidden
        // and no search header is created; searchHeaderView then stays null.
        if (!StringUtils3.isEmpty(searchKeyword)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchHeader();
        }
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // A second tap within 500 ms is dropped, so one notice is not opened twice. Each
                // exit path also ends the tracing bracket opened on entry.
                if (CommonUtils.isFastClick(500)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                NoticeInfo notice = (NoticeInfo) adapterView.getItemAtPosition(position);
                if (notice != null) {
                    openNotice(notice);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Null when a keyword was passed, because addSearchHeader was never called.
        if (searchHeaderView != null) {
            searchHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (CommonUtils.isFastClick(500)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    Intent intent = new Intent(getContext(), NoticeTrashSearchActivity.class);
                    startActivityForResult(intent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Pull-to-refresh always reloads from offset zero.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
    }

    /**
     * The header view is always inflated. It is only added to the list when the inherited listener
     * field is null; otherwise the title bar is hidden and the header stays detached. It still
     * gets its click handler in onViewCreated.
     */
    public final void addSearchHeader() {
        searchHeaderView = LayoutInflater.from(getContext()).inflate(com.gartetor.R.layout.search_bar_normal, null);
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchHeaderView);
        }
    }

    /**
     * Caches the title bar buttons, list, loading view and empty tip, and fixes the title to the
     * trash label. Every later method relies on these fields being set here.
     */
    public final void bindViews(View view) {
        titleBar = AndroidUtil.findChildView(view, R.id.viewTitleBar);
        titleText = (TextView) AndroidUtil.findChildView(view, R.id.tvTitle);
        addButton = (Button) AndroidUtil.findChildView(view, R.id.btnRight2);
        menuButton = (Button) AndroidUtil.findChildView(view, R.id.btnRight);
        backButton = (Button) AndroidUtil.findChildView(view, R.id.btnLeft);

        listView = (SwipeListView) AndroidUtil.findChildView(view, R.id.listView);
        loadingView = AndroidUtil.findChildView(view, R.id.viewLoading);
        emptyTipView = (NoDataTipView) AndroidUtil.findChildView(view, R.id.vg_no_list_tip);

        titleText.setText(R.string.common_trash);
    }

    /**
     * Dispatches by view identity against the cached buttons; other views do nothing beyond the
     * tracing calls.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == addButton) {
            openCreateEditor();
        } else if (view == backButton) {
            getActivity().onBackPressed();
        } else if (view == menuButton) {
            openBatchEditing();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The adapter wraps listData itself, so changes to that list show after notifyDataSetChanged.
     * Long press returns true to consume the event, so the item click does not also open the
     * notice.
     */
    public final void initAdapter() {
        adapter = new NoticeListAdapter(getContext(), listData);
        adapter.setFrom(FROM_TYPE);
        adapter.setDeleteItemListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                openBatchEditing();
                return true;
            }
        });
    }

    /**
     * The extra tells the editor it was opened from the trash list.
     */
    public final void openCreateEditor() {
        Intent intent = new Intent(getContext(), CreateNoticeEditorActivity.class);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTICE_TRASH);
        startActivity(intent);
    }

    // 查询服务器上的通知状态，查询失败或结果不为1时记录操作
    public void checkNoticeStatus(NoticeInfo notice) {
        // Builds and executes a Retrofit call synchronously on the shared pool. Any
        // recordOperation it triggers also runs on that pool thread. An IOException is only
        // printed, so in that case no operation is recorded.
        EXECUTOR.execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    Response<TData<String>> response = RetrofitProvider.createTokenRetrofit("https://notice.elnoren.com/")
                            .create(NoticeSyncApi.class).checkNotice(
                                    AccountManager.getInstance().getAccount().getPuid(),
                                    notice.getIdCode()).execute();
                    if (response.isSuccessful()) {
                        TData<String> data = response.body();
                        // A null body or any result other than 1 counts as unconfirmed, and the
                        // read operation is stored with flag 1 for later sync.
                        if (data == null || data.getResult() != 1) {
                            recordOperation(notice, 1);
                        }
                    } else {
                        recordOperation(notice, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * The keyword is stored before the base class sees the query, and the list is then reloaded
     * from the start.
     */
    @Override
    public void onQueryChanged(String query) {
        searchKeyword = query;
        super.onQueryChanged(query);
        loadData(true);
    }

    /**
     * Loads from the local store on the caller's thread. It returns early when the inherited
     * hasListener flag is set and the inherited keyword is empty. When isFirst is true, the list,
     * last id and offset are cleared first.
     */
    public final void loadData(boolean isFirst) {
        if (hasListener && StringUtils3.isEmpty(keyword)) {
            return;
        }
        if (isFirst) {
            listData.clear();
            adapter.setListData(listData);

            lastNoticeId = null;
            loadOffset = 0;
        }
        List<NoticeInfo> dataList;
        if (StringUtils3.isEmpty(searchKeyword)) {
            // The recycle listing takes no offset and returns the whole list in one call. Only the
            // search query pages by loadOffset.
            dataList = dataManager.listRecycledNotices();
        } else {
            dataList = dataManager.searchNotices(searchKeyword, FROM_TYPE, 0, null, loadOffset);
        }
        if (dataList != null && dataList.size() > 0) {
            // Each notice stores its recipient names, extend params, issuing list and receiver
            // list as JSON strings. These are decoded into typed fields here so the adapter can
            // use them. Null entries are skipped.
            for (NoticeInfo notice : dataList) {
                if (notice != null) {
                    List<String> notizeNames = JsonUtils.fromJsonType(notice.getToNameStr(), new TypeToken<ArrayList<String>>() {
                    }.getType());
                    notice.setToNames(notizeNames);

                    ExtendParam extendParam = JsonUtils.fromJsonType(notice.getExtendParamStr(), new TypeToken<ExtendParam>() {
                    }.getType());
                    notice.setExtendParam(extendParam);

                    List<IssuingArray> issuingArray = (List<IssuingArray>) JsonUtils.fromJsonType(notice.getIssuingArrayStr(), new TypeToken<ArrayList<IssuingArray>>() {
                    }.getType());
                    notice.setIssuingArray(issuingArray);

                    List<NoticePersonnelInfo> receivers = (List<NoticePersonnelInfo>) JsonUtils.fromJsonType(notice.getReceiverArrayStr(), new TypeToken<ArrayList<NoticePersonnelInfo>>() {
                    }.getType());
                    notice.setReceiverArray((ArrayList<NoticePersonnelInfo>) receivers);
                }
            }
            // Taken from the last element of this batch. For example, a batch ending with id 812
            // sets "812", and a batch of 15 moves the offset from 0 to 15.
            lastNoticeId = "" + dataList.get(dataList.size() - 1).getId();
            loadOffset += dataList.size();
            listData.addAll(dataList);
        }
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // Paging is turned off after every load, whatever the batch size.
        listView.setHasMoreData(false);
        // An empty list shows the no-content tip when browsing and the no-result tip when
        // searching, and the footer is switched off.
        if (listData.isEmpty()) {
            if (StringUtils3.isEmpty(searchKeyword)) {
                emptyTipView.setTipText(getString(R.string.no_cotent));
            } else {
                emptyTipView.setTipText(getString(com.gartetor.R.string.common_no_search_result));
            }
            emptyTipView.setVisibility(View.VISIBLE);
            listView.setFooterMode(false);
        } else {
            // The footer tip is posted 10 ms later through the handler rather than set at once.
            getHandler().postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    listView.updateFooterTip(true, null);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 10);
        }
    }

    // 打开应用通知
    public final void openNotice(NoticeInfo notice) {
        //打开后关闭悬浮窗
        String noticeId = SharedPrefsUtils.getString6(getActivity(),
                "floatingWindowViewNoticeId_" + AccountManager.getInstance().getAccount().getPuid(),
                "");
        // The floating window's notice id is stored per account, under a key suffixed with the
        // account puid. If it matches this notice, the window is removed.
        if (!StringUtils3.isEmpty(noticeId) && Integer.parseInt(noticeId) == notice.getId()) {
            FloatingNoticeManager.getInstance(getActivity()).removeView();
        }

        // Notices with a source URL open in the web viewer; before that, an unread notice becomes
        // read with red dot 1 and its read count goes up by one, and otherwise a read status of 1
        // is reset to 0. Either change is saved before the viewer starts.
        if (!StringUtils3.isEmpty(notice.getSourceUrl())) {
            if (notice.getIsread() == 0 || (notice.getIsread() == 0 && notice.getRedDot() == 1)) {
                notice.setIsread(1);
                notice.setRedDot(1);
                notice.setCount_read(notice.getCount_read() + 1);
                dataManager.saveNotice(notice);
            } else if (notice.getReadStatus() == 1) {
                notice.setReadStatus(0);
                dataManager.saveNotice(notice);
            }
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setTitle("");
            params.setUseClientTool(1);
            params.setUrl(notice.getSourceUrl());
            intent.putExtra("webViewerParams", params);
            getActivity().startActivity(intent);
        } else {
            // Notices without a source URL open in the notice body screen, which receives send
            // tag, notice id, folder id and source type as ints.
            Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("sendTag", notice.getSendTag());
            bundle.putInt("noticeId", notice.getId());
            bundle.putInt("folderId", notice.getFolderId());
            bundle.putInt("sourceType", notice.getSourceType());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
        // In both paths the in-memory copy is marked read and redrawn, without a further save.
        notice.setIsread(1);
        adapter.notifyDataSetChanged();
    }

    // 批量管理
    public final void openBatchEditing() {
        LogFacade.createWriter().getLogger().i("NoticeTrashListFragment",
                "batchEditingNoticeFolder = " + (listData == null ? 0 : listData.size()));
        Intent intent = new Intent(getActivity(), NoticeFolderBatchEditingActivity.class);
        intent.putExtra("lastGetId", lastNoticeId);
        intent.putExtra("from", FROM_TYPE);
        // A new ArrayList is cached, so later changes to listData do not change the list handed to
        // batch editing; the notices inside are the same objects.
        TempObjectCache.getInstance().putObject("mListData", new ArrayList<>(listData));
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Any posted refresh event reloads this list from the start.
     */
    @Subscribe
    public void onRefreshNoticeCollectList(NoticeCollectRefreshEvent event) {
        LogFacade.createWriter().getLogger().i("NoticeTrashListFragment", "onRefreshNoticeCollectList");
        loadData(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when batch editing returned OK and set "isRefreshed" to true.
        if (requestCode == REQUEST_BATCH_EDIT && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra("isRefreshed", false)) {
                loadData(true);
            }
        }
    }

    /**
     * Toggles state on a background job. An unread notice keeps isread 0 and only loses its red
     * dot. A read notice becomes unread with no red dot. After saving, the fold's total count and
     * the unread count are recomputed.
     */
    @Override
    public void onMarkRead(final NoticeInfo notice) {
        LogFacade.createWriter().getLogger().i("NoticeTrashListFragment", "onReadNotice");
        listView.closeItem();
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {

                if (notice.getIsread() == 0) {
                    if (notice.getRedDot() == 1) {
                        notice.setRedDot(0);
                    }
                } else {
                    notice.setIsread(0);
                    notice.setRedDot(0);
                }
                dataManager.saveNotice(notice);

                // For a notice inside a fold, allCount is the number of notices in the same fold,
                // narrowed to its folder when the folder id is positive. An empty query result
                // leaves it at 0.
                if (notice.getFoldId() > 0) {
                    int allCount = 0;
                    List<NoticeInfo> noticeInfos;

                    if (notice.getFolderId() > 0) {
                        noticeInfos
                                = dataManager.listByFoldAndFolder(notice.getFoldId(), notice.getFolderId());
                    } else {
                        noticeInfos = dataManager.listByFoldId(notice.getFoldId());
                    }
                    if (!CommonUtils2.anyCollectionEmpty(noticeInfos)) {
                        allCount = noticeInfos.size();
                    }
                    notice.setAllCount(allCount);
                }
                // The unread count is taken per folder when the folder id is positive and per fold
                // otherwise. This happens even when the fold id is not positive.
                int unreadCount;
                if (notice.getFolderId() > 0) {
                    unreadCount
                            = dataManager.countUnreadInFolder(notice.getFoldId(), notice.getFolderId());
                } else {
                    unreadCount = dataManager.countUnreadInFold(notice.getFoldId());
                }
                notice.setUnReadCount(unreadCount);
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object result) {
                // Replaces the list entry with the same id by the updated notice, and stops at the
                // first match.
                for (int i = 0; i < listData.size(); i++) {
                    Object item = listData.get(i);
                    if (item instanceof NoticeInfo) {
                        NoticeInfo noticeInfo = (NoticeInfo) item;
                        if (notice.getId() == noticeInfo.getId()) {
                            listData.remove(i);
                            listData.add(i, notice);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

                LogFacade.createWriter().getLogger().i("NoticeTrashListFragment", "===onReadNotice===" + notice.getId() + "---" + notice.getIsread());

                // 调整应用通知未读消息数
                MessageManager.getInstance(getContext()).adjustNoticeUnread(1, notice.getIsread() == 0);
                // Offline, the operation is recorded at once with flag 1. Online,
                // checkNoticeStatus records it only if the server does not confirm.
                if (!CommonUtils2.isNetworkAvailable(getContext())) {
                    // 网络不可用
                    recordOperation(notice, 1);
                } else {
                    checkNoticeStatus(notice);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Permanent delete needs confirmation; the positive button calls deleteNotice with type 0.
     */
    @Override
    public void onDelete(final NoticeInfo notice) {
        new CustomerDialog(getContext())
                .addMessage(getString(R.string.common_trash_sure_to_delete))
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotice(notice, 0);
                    }
                }).show();
    }

    @Override
    public void onRecover(final NoticeInfo notice) {
        if (notice == null) {
            LogFacade.createWriter().getLogger().i("NoticeTrashListFragment", "onRecycleNotice null");
            return;
        }
        String noticeString = getResources().getString(R.string.message_notice);
        // The prompt is a notice label followed by "?". When the source type is 1000 the label is
        // left out, leaving only the question mark.
        String title = "" + (notice.getSourceType() == 1000 ? "" : noticeString) + "?";
        new CustomerDialog(getContext())
                .addMessage(title)
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.clazz_option_recover), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restore uses the same request path as delete, with type 1.
                        deleteNotice(notice, 1);
                    }
                }).show();
    }

    /**
     * Recall, unpin, pin and move are accepted from the row but do nothing in this list.
     */
    @Override
    public void onRecall(NoticeInfo notice) {

    }

    @Override
    public void onUnpin(NoticeInfo notice) {

    }

    @Override
    public void onPin(NoticeInfo notice) {

    }

    @Override
    public void onMove(NoticeInfo notice) {

    }

    /**
     * Closes the swiped row first. Guests are sent to login instead of sending any request.
     */
    public final void deleteNotice(final NoticeInfo notice, int type) {
        if (notice == null) {
            return;
        }
        listView.closeItem();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
        } else {
            requestDeleteOrRecover(notice, type);
        }
    }

    // 彻底删除或恢复
    public final void requestDeleteOrRecover(final NoticeInfo notice, final int type) {
        // Both delete (type 0) and restore (type 1) need the network; offline, a toast is shown
        // and nothing changes locally.
        if (notice == null) return;
        if (!CommonUtils2.isNetworkAvailable(getContext())) {
            CxToast.makeText(getContext(), getString(com.elnoren.android.res.R.string.cx_exception_unknown_host_exception_network_unavailable)).show();
            return;
        }
        // Sends a one-element array holding noticeId and sendTag. A JSONException is only logged,
        // and the possibly empty array is still sent.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("noticeId", notice.getId());
            jsonObject.put("sendTag", notice.getSendTag());
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            LogFacade.createWriter().getLogger().e("NoticeTrashListFragment", "addNoticeToArray e = " + e);
        }
        // Observed with this fragment as lifecycle owner. The loading state shows the loading
        // view, and error and success states hide it.
        NoticeRepository.getInstance().submitParams(jsonArray, type).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (response.isError()) {

                    ViewHelper.setVisible(loadingView, false);
                } else if (response.isSuccess()) {
                    ViewHelper.setVisible(loadingView, false);
                    TData<String> data = response.data;
                    // A success with no body hides the loading view and does nothing else.
                    if (data == null) {
                        return;
                    }
                    // Only result 1 changes local data. Delete removes the notice from the store,
                    // and restore sets its recycle status to 0. For a notice that is unread or has
                    // read status 1, each path adjusts the unread count in opposite directions.
                    if (data.getResult() == 1) {
                        if (type == 0) {
                            LogFacade.createWriter().getLogger().i("NoticeTrashListFragment", "" + notice.getSendTag() + " = DELETE_TYPE_DELETE = " + notice.getId());
                            // 真实删除
                            dataManager.deleteNotice(notice);
                            // 调整应用通知未读消息数
                            if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                                MessageManager.getInstance(getContext()).adjustNoticeUnread(1, false);
                            }
                        } else if (type == 1) {
                            LogFacade.createWriter().getLogger().i("NoticeTrashListFragment", "" + notice.getSendTag() + " = updateToRecycle 恢复 = " + notice.getId());
                            // 恢复
                            dataManager.setRecycleStatus(notice, 0);
                            // 调整应用通知未读消息数
                            if (notice.getIsread() == 0 || notice.getReadStatus() == 1) {
                                MessageManager.getInstance(getContext()).adjustNoticeUnread(1, true);
                            }
                        }
                        // Notices in a fold also refresh that fold's tag, using the folder and
                        // fold ids.
                        if (notice.getFoldId() > 0) {
                            dataManager.updateFoldTag(notice.getFolderId(), notice.getFoldId());
                        }

                        // Removal relies on NoticeInfo equality with the object held in listData.
                        // NoticeDeleteEvent then carries the type, so other subscribers can tell
                        // delete from restore.
                        listData.remove(notice);
                        adapter.notifyDataSetChanged();

                        EventBus.getDefault().post(new NoticeDeleteEvent(type));

                        CxToast.makeText(getContext(), "").show();
                    } else {
                        // Any result other than 1 shows the server's error message as a toast.
                        String errorMsg = data.getErrorMsg();
                        CxToast.makeText(getContext(), errorMsg).show();
                    }

                } else if (response.isLoading()) {

                    ViewHelper.setVisible(loadingView, true);
                }
            }
        });
    }

    /**
     * Builds an operation with flag 2 on a background job and saves it when the builder returns
     * one.
     */
    public final void insertUnreadRecord(final NoticeInfo notice) {
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                NoticeOperInfo noticeOperInfo = NoticeSyncManager.getInstance(getContext()).buildNoticeOperInfo(notice, 2);
                if (noticeOperInfo != null) {
                    NoticeOperDao.getInstance(getContext()).save(noticeOperInfo);
                    LogFacade.createWriter().getLogger().i("NoticeTrashListFragment", "===insertUnreadRecord===" + noticeOperInfo.getId() + "---" + noticeOperInfo.getIsread());
                }
                return null;
            }
        }).execute();
    }

    /**
     * Runs on the caller's thread: the pool thread from checkNoticeStatus, or the job callback in
     * onMarkRead. A null operation from the builder is skipped.
     */
    public final void recordOperation(NoticeInfo notice, int operFlag) {
        NoticeOperInfo noticeOperInfo = NoticeSyncManager.getInstance(getContext()).buildNoticeOperInfo(notice, operFlag);
        if (noticeOperInfo != null) {
            NoticeOperDao.getInstance(getContext()).save(noticeOperInfo);
            LogFacade.createWriter().getLogger().i(TAG, "===insertUnreadRecord===" + noticeOperInfo.getId() + "---" + noticeOperInfo.getIsread());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Tracing calls from the NBS agent surround each lifecycle method; keep them in the same
        // order around the super calls.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeTrashListFragment");
        super.onResume();
        // On resume, any open swiped row is closed and the rows are redrawn, so changes made on
        // other screens show. The null checks cover fields that may not be set.
        if (listView != null) {
            listView.closeItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeTrashListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeTrashListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeTrashListFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the register in onCreate, so events stop reaching this fragment once it is
        // detached.
        EventBus.getDefault().unregister(this);
    }
}

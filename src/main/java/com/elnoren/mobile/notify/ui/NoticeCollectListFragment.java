/*
 * Shows the collected notices stored in the local notice database as a swipeable, paged list, or
 * the stored notices matching a keyword when one arrives through the arguments or onQueryChanged.
 * loadNotices is the single loader: a fresh load clears the shared items list and the paging
 * cursors lastNoticeId and offset, and later pages append to that same list, which the adapter
 * renders. Row swipe actions come back through the item action listener. Mark-read and delete
 * first change the database on a background job, then update items in the completion callback and
 * send the change to the server, saving a pending operation record when there is no network or the
 * server reports failure. A refresh event posted on the event bus reloads the list from the first
 * page.
 */
package com.elnoren.mobile.notify.ui;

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
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeSyncApi;
import com.elnoren.mobile.notify.NoticeSyncManager;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeOperInfo;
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

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import notice.db.NoticeDao2;
import notice.db.NoticeOperDao;
import noticeevent.NoticeCollectRefreshEvent;
import noticeutil.NoticeUtils;

/**
 * Handles its own title-bar buttons as the click listener and receives each row's swipe actions as
 * the adapter's action listener.
 */
@NBSInstrumented
public class NoticeCollectListFragment extends BaseSearchFragment implements View.OnClickListener, ViewNoticeItem.NoticeActionListener {


    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "NoticeCollectListFragment";
    /**
     * Request code sent with the search screen launch from the search bar.
     */
    public static final int REQUEST_CODE_SEARCH = 18;
    /**
     * Handed to the adapter as its maximum count and used as the result limit of keyword searches.
     */
    public static final int MAX_COUNT = 4000;


    /**
     * Static, so one executor is shared by every instance; it runs the read-status network call in
     * syncReadStatus off the caller's thread.
     */
    public static Executor EXECUTOR = ThreadPools.newExecutor(3, 3, 6);
    /**
     * Search keyword; when empty the collected list is shown instead. It is first read from the
     * arguments in onCreate and replaced by onQueryChanged.
     */
    private String searchKeyword;
    /**
     * Category id from the arguments, 0 when absent; it is only forwarded to the search screen.
     */
    private int category;
    private View titleBar;
    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    /**
     * 搜索布局
     */
    private View searchBar;
    private SwipeListView listView;
    private View loadingView;
    private NoDataTipView noDataTip;
    /**
     * Set in onCreate; it is queried directly on the calling thread in loadNotices and
     * openNoticeDetail, and on background jobs in onMarkRead and deleteNotice.
     */
    private NoticeDao2 noticeDao;
    private NoticeListAdapter adapter;
    /**
     * Paging cursor for the collected list: the id of the last loaded row as a string, null for
     * the first page.
     */
    private String lastNoticeId;
    /**
     * Paging cursor for search mode: the number of search rows loaded so far, passed as the query
     * offset.
     */
    private int offset;
    public NBSTraceUnit traceUnit;
    /**
     * The same list object is given to the adapter, so every change here only needs
     * notifyDataSetChanged to show.
     */
    private List<Parcelable> items = new ArrayList<>();


    /**
     * onCreate later reads the keyword and the KEY_ID category from the bundle set here.
     */
    public static NoticeCollectListFragment newInstance(Bundle bundle) {
        NoticeCollectListFragment result = new NoticeCollectListFragment();
        result.setArguments(bundle);
        return result;
    }

    /**
     * The keyword is stored before the reload so loadNotices queries with the new value; the
     * reload starts again from the first page.
     */
    @Override
    public void onQueryChanged(String key) {
        searchKeyword = key;
        super.onQueryChanged(key);
        loadNotices(true);
    }

    /**
     * Closes the swiped row, updates the notice's flags and counts on a batch job, and on
     * completion replaces the row in items and reports the change.
     */
    @Override
    public void onMarkRead(final NoticeInfo item) {
        LogFacade.createWriter().logger().i(TAG, "onReadNotice");
        listView.closeItem();
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                int isread = item.getIsread();
                // When isread is 0 only a red dot of 1 is cleared; otherwise isread is set to 0 as
                // well. In both cases the red dot ends at 0.
                if (isread == 0) {
                    if (item.getRedDot() == 1) {
                        item.setRedDot(0);
                    }
                } else {
                    item.setIsread(0);
                    item.setRedDot(0);
                }
                // Saved before counting so the unread counts queried below already include this
                // change.
                noticeDao.saveNotice(item);
                /**
                 * 更新所在目录或全部
                 */
                if (item.getFoldId() > 0) {
                    List<NoticeInfo> tempList;
                    if (item.getFolderId() > 0) {
                        tempList = noticeDao.listByFoldAndFolder(item.getFoldId(), item.getFolderId());
                    } else {
                        tempList = noticeDao.listByFoldId(item.getFoldId());
                    }
                    int tempCount = CommonUtils2.anyCollectionEmpty(tempList) ? 0 : tempList.size();
                    item.setAllCount(tempCount);
                }

                // The unread count is taken at folder level when folderId is positive and at fold
                // level otherwise, even for notices with no fold.
                int count = item.getFolderId() > 0 ? noticeDao.countUnreadInFolder(item.getFoldId(), item.getFolderId()) : noticeDao.countUnreadInFold(item.getFoldId());
                item.setUnReadCount(count);
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                /**
                 * 遍历全部 进行更新操作
                 */
                for (int i = 0; i < items.size(); i++) {
                    Parcelable temp = items.get(i);
                    if (temp instanceof NoticeInfo) {
                        NoticeInfo info = (NoticeInfo) temp;
                        if (item.getId() == info.getId()) {
                            items.remove(i);
                            items.add(i, item);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                LogFacade.createWriter().logger().i(TAG, "===onReadNotice===" + item.getId() + "---" + item.getIsread());
                // Moves the unread badge by one; the flag is true when the notice now has isread
                // 0.
                MessageManager.getInstance(getContext()).adjustNoticeUnread(1, item.getIsread() == 0);
                //1.未联网→点击已读时记录数据库
                if (!CommonUtils2.isNetworkAvailable(getContext())) {
                    saveUnreadRecord(item, 1);
                }
                //2. 联网时向后台同步已读状态
                else {
                    syncReadStatus(item);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }


    /**
     * The tracing enter and exit hooks wrap the dispatch: the right button opens the new-notice
     * editor and the left one acts as a back press.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == rightButton) {
            openCreateEditor();
        } else if (view == leftButton) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * The DAO must exist before any load. Registering on the event bus lets refresh events reach
     * onRefreshNoticeCollectList.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        noticeDao = NoticeDao2.getInstance(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKeyword = bundle.getString("");
            category = bundle.getInt(CommonConstants.KEY_ID, 0);
        }
        EventBus.getDefault().register(this);
    }


    /**
     * The layout is inflated without a parent and its views are bound before it is wrapped,
     * because the SwipeBackLayout becomes the returned root; swiping back acts as a back press.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeCollectListFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_notice_collect_list, null);
        bindViews(rootView);

        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        rootView = swipeBackLayout.wrapInLayout(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeCollectListFragment");
        return rootView;
    }


    /**
     * Unregisters from the event bus, pairing with the registration in onCreate.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();


    }

    /**
     * 刷新列表
     *
     * @param refreshEvent
     */
    @Subscribe
    public void onRefreshNoticeCollectList(NoticeCollectRefreshEvent refreshEvent) {
        LogFacade.createWriter().logger().i(TAG, "onRefreshNoticeCollectList");
        loadNotices(true);
    }


    /**
     * Closes any row left swiped open and redraws, so flags changed in memory, such as isread set
     * when a notice was opened, are shown on return.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeCollectListFragment");
        super.onResume();

        if (listView != null) {
            listView.closeItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeCollectListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeCollectListFragment", this);
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.NoticeCollectListFragment");
    }

    /**
     * initAdapter must run before the first loadNotices, since loading calls into the adapter and
     * list view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int newState) {
                // When the user starts dragging the list, the music window is shown and the
                // keyboard is hidden, unless the activity is already destroyed.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }
        });
        noDataTip.hideArrow();
        noDataTip.setTipText(getString(R.string.has_no_data));
        listView.attachHeader();
        initAdapter();
        // Reaching the bottom loads the next page without clearing the rows.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotices(false);
            }
        });
        // When the config flag is 1 the new-notice button becomes invisible but still takes up its
        // space.
        if (ServiceAppConfig.getCurConfig().getNoSendXxtMail() == 1) {
            rightButton.setVisibility(View.INVISIBLE);
        }
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_topic, 0);
        rightButton.setOnClickListener(this);
        rightButton.setContentDescription("");
        // items is still empty and the cursors are still at their start values, so a non-fresh
        // load here fetches the first page.
        loadNotices(false);
        leftButton.setOnClickListener(this);
        loadingView.setVisibility(View.GONE);
        // With a keyword the fragment is in search mode: it hides the title bar and adds no search
        // header.
        if (!StringUtils3.isEmpty(searchKeyword)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchHeader();
        }
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Clicks within 500 ms of the previous one are ignored; the exit hook is still
                // called so the enter and exit calls stay paired.
                if (CommonUtils.isFastClick(500)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // Rows with no notice behind them return null and are ignored.
                NoticeInfo item = (NoticeInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    openNoticeDetail(item);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        if (searchBar != null) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    if (CommonUtils.isFastClick(500)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // The fragment's own arguments, when present, are reused with the category put
                    // into them, so the search screen starts with the same extras.
                    Intent intent = new Intent(getContext(), NoticeCollectSearchActivity.class);
                    Bundle bundle = NoticeCollectListFragment.this.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt(CommonConstants.KEY_ID, category);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Pull-to-refresh reloads from the first page.
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadNotices(true);
            }
        });
    }

    /**
     * 打开编辑界面
     */
    private void openCreateEditor() {
        Intent intent = new Intent(getContext(), CreateNoticeEditorActivity.class);
        intent.putExtra(CommonConstants.KEY_ID, CommonConstants.TYPE_CREATE);
        startActivity(intent);
    }


    /**
     * 移动
     *
     * @param item
     */
    @Override
    public void onMove(NoticeInfo item) {

    }

    /**
     * 删除
     *
     * @param item
     */
    @Override
    public void onDelete(final NoticeInfo item) {
        new CustomerDialog(getContext())
                .addMessage(getString(R.string.notice_trash_delete_tip))
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteNotice(item);
                    }
                })
                .show();

    }

    /**
     * 同步向后台同步 已读状态
     * 同步失败时记录到数据库
     */
    public void syncReadStatus(NoticeInfo item) {

        EXECUTOR.execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                Response<TData<String>> response;
                try {
                    response = RetrofitProvider.createTokenRetrofit("https://notice.example/").create(NoticeSyncApi.class)
                            .setNoticeUnread(AccountManager.getInstance().getAccount().getPuid(),
                                    item.getIdCode()).execute();
                    if (response.isSuccessful()) {
                        TData<String> body = response.body();
                        //同步成功 1 否则 失败
                        if (body == null || body.getResult() != 1) {
                            saveUnreadRecord(item, 1);
                        }
                    } else {
                        saveUnreadRecord(item, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }


    /**
     * 插入操作未同步的数据
     *
     * @param item
     */
    private void insertUnreadRecordInBackground(final NoticeInfo item) {
        JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                NoticeOperInfo noticeOperInfo = NoticeSyncManager.getInstance(getContext()).buildNoticeOperInfo(item, 2);
                if (noticeOperInfo != null) {
                    NoticeOperDao.getInstance(getContext()).save(noticeOperInfo);
                    LogFacade.createWriter().logger().i(TAG, "===insertUnreadRecord===" + noticeOperInfo.getId() + "---" + noticeOperInfo.getIsread());
                }
                return null;
            }
        }).execute();
    }

    /**
     * 保存
     *
     * @param item
     */
    private void saveUnreadRecord(NoticeInfo item, int readStatus) {
        final NoticeOperInfo noticeOperInfo = NoticeSyncManager.getInstance(getContext()).buildNoticeOperInfo(item, readStatus);
        if (noticeOperInfo != null) {
            NoticeOperDao.getInstance(getContext()).save(noticeOperInfo);
            NoticeUtils.openDebugTextToast(getContext().getApplicationContext(), "===insertUnreadRecord===" + noticeOperInfo.getId() + "---" + noticeOperInfo.getIsread());
        }
    }

    /**
     * 撤回
     *
     * @param item
     */
    @Override
    public void onRecall(NoticeInfo item) {

    }

    /**
     * 固定
     *
     * @param item
     */
    @Override
    public void onPin(NoticeInfo item) {

    }

    /**
     * 取消固定
     *
     * @param item
     */
    @Override
    public void onUnpin(NoticeInfo item) {

    }

    /**
     * 恢复
     *
     * @param info
     */
    @Override
    public void onRecover(NoticeInfo info) {

    }

    /**
     * Views are looked up in the inflated layout before it is wrapped; searchBar is not part of it
     * and is created in addSearchHeader.
     */
    private void bindViews(View rootView) {
        titleBar = AndroidUtil.findChildView(rootView, R.id.viewTitleBar);
        titleView = (TextView) AndroidUtil.findChildView(rootView, R.id.tvTitle);
        rightButton = (Button) AndroidUtil.findChildView(rootView, R.id.btnRight2);
        leftButton = (Button) AndroidUtil.findChildView(rootView, R.id.btnLeft);
        listView = (SwipeListView) AndroidUtil.findChildView(rootView, R.id.listView);
        loadingView = AndroidUtil.findChildView(rootView, R.id.viewLoading);
        noDataTip = (NoDataTipView) AndroidUtil.findChildView(rootView, R.id.vg_no_list_tip);
    }

    /**
     * 逻辑删除↓
     *
     * @param item
     */
    private void deleteNotice(final NoticeInfo item) {
        if (item == null) {
            return;
        }
        listView.closeItem();
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<JSONArray>() {
            @Override
            public JSONArray doInBackground() {
                final JSONArray delete = new JSONArray();
                // Example: a notice with isread 0, or with readStatus 1, lowers the unread badge
                // by one before it is flagged.
                if (item.getIsread() == 0 || item.getReadStatus() == 1) {
                    MessageManager.getInstance(getContext()).adjustNoticeUnread(1, false);
                }
                appendNoticeToArray(delete, item);
                // Marks the notice as recycled with status 1, a logical delete, rather than
                // removing it from the database.
                noticeDao.setRecycleStatus(item, 1);

                //逻辑删除后 更新所在目录 通知列表
                if (item.getFoldId() > 0) {
                    // The fold tag is refreshed only for notices inside a fold.
                    noticeDao.updateFoldTag(item.getFolderId(), item.getFoldId());
                }
                return delete;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<JSONArray>() {
            @Override
            public void onComplete(JSONArray jsonArray) {
                // Removes the row by object, then redraws.
                items.remove(item);
                adapter.notifyDataSetChanged();
                /**
                 *插入删除的记录
                 */
                uploadFolderNotices(item, jsonArray);
                CxToast.makeText(getContext(), "").show();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * 批量移动
     *
     * @param item
     * @param noticeArray
     */
    private void uploadFolderNotices(final NoticeInfo item, JSONArray noticeArray) {
        if (item == null) {
            return;
        }
        if (noticeArray == null) {
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(getContext())) {
            insertUnreadRecordInBackground(item);
            return;
        }
        org.json.JSONArray accuv = null;
        NoticeRepository.getInstance().moveNoticesToFolders(this, accuv, noticeArray, new Observer<Resource2<TData<Folders>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<Folders>> dataResource2) {
                if (dataResource2.isError()) {
                    insertUnreadRecordInBackground(item);
                } else if (dataResource2.isSuccess()) {
                    TData<Folders> result = dataResource2.data;
                    if (result == null || result.getResult() != 1) {
                        insertUnreadRecordInBackground(item);
                    }
                }
            }
        });
    }

    /**
     * 添加成员到集合
     *
     * @param data
     * @param item
     */
    private void appendNoticeToArray(JSONArray data, NoticeInfo item) {
        if (data != null && item != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("noticeId", item.getId());
                jsonObject.put("sendTag", item.getSendTag());
                data.put(jsonObject);
            } catch (JSONException e) {
                LogFacade.createWriter().logger().e(TAG, "addNoticeToArray e = " + e);
            }
        }
    }

    /**
     * 初始化增加搜索栏
     */
    private void addSearchHeader() {
        // The bar is inflated even when it is not added, so searchBar is non-null and
        // onViewCreated still attaches its click handler.
        searchBar = LayoutInflater.from(getContext()).inflate(com.gartetor.R.layout.search_bar_normal, null);
        // 有搜索监听时不添加搜索栏，只隐藏标题栏
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBar);
        }

    }

    /**
     * 初始化 适配器
     */
    private void initAdapter() {
        adapter = new NoticeListAdapter(getContext(), items);
        adapter.setMaxCount(MAX_COUNT);
        adapter.setDeleteItemListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 加载列表数据
     *
     * @param fresh
     */
    private void loadNotices(boolean fresh) {
        // When the inherited listener state is set and its keyword is empty, nothing is loaded and
        // the current rows stay.
        if (hasListener && StringUtils3.isEmpty(keyword)) {
            return;
        }
        if (fresh) {
            items.clear();
            adapter.setListData(items);
            lastNoticeId = null;
            offset = 0;
        }
        List<NoticeInfo> result;
        // 未设置keyword 代表不进入搜索模式
        if (StringUtils3.isEmpty(searchKeyword)) {
            result = noticeDao.listCollectedNotices(lastNoticeId);
        }
        // 搜索模式
        else {
            // 根据搜索关键字搜索数据
            result = noticeDao.searchNotices(searchKeyword, MAX_COUNT, 0, null, offset);
        }
        // Both cursors advance whatever the mode. Example: a first page of 20 rows ending at id
        // 105 gives lastNoticeId "105" and offset 20, and the next call continues from there.
        if (result != null && result.size() > 0) {
            lastNoticeId = result.get(result.size() - 1).getId() + "";
            offset += result.size();
            items.addAll(result);
        }
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        noDataTip.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // More data is assumed only when the page held 20 or more rows; a page of 19 stops further
        // paging.
        if (result != null && result.size() >= 20) {
            listView.setHasMoreData(true);
        } else {
            listView.setHasMoreData(false);
        }
        // With no rows the tip text depends on the mode and paging is turned off; otherwise the
        // footer is updated 10 ms later through the handler.
        if (items.isEmpty()) {
            // keyword为空，说明是没有要收藏的邮件
            if (StringUtils3.isEmpty(searchKeyword)) {
                noDataTip.setTipText(getString(R.string.no_cotent));
            }
            // 说明是找不到搜索的内容
            else {
                noDataTip.setTipText(getString(com.gartetor.R.string.common_no_search_result));
            }
            noDataTip.setVisibility(View.VISIBLE);
            listView.setHasMoreData(false);
        } else {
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


    /**
     * 打开
     */
    private void openNoticeDetail(NoticeInfo info) {
        String viewNoticeId = SharedPrefsUtils.getString6(getActivity(), "floatingWindowViewNoticeId_" + AccountManager.getInstance().getAccount().getPuid(), "");
        // 如果显示浮窗的邮件，被点击打开了，则关闭其浮窗
        if (!StringUtils3.isEmpty(viewNoticeId) && Integer.parseInt(viewNoticeId) == info.getId()) {
            FloatingNoticeManager.getInstance(getActivity()).removeView();
        }
        if (StringUtils3.isEmpty(info.getSourceUrl())) {
            Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("sendTag", info.getSendTag());
            bundle.putInt("noticeId", info.getId());
            bundle.putInt("folderId", info.getFolderId());
            bundle.putInt("sourceType", info.getSourceType());

            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            // In the web branch a notice with isread 0 gets isread 1 and red dot 1, its read count
            // rises by one, and it is saved. A read notice with readStatus 1 has readStatus
            // cleared and is saved.
            if (info.getIsread() == 0 || (info.getIsread() == 0 && info.getRedDot() == 1)) {
                info.setIsread(1);
                info.setRedDot(1);
                info.setCount_read(info.getCount_read() + 1);
                noticeDao.saveNotice(info);
            } else {
                if (info.getReadStatus() == 1) {
                    info.setReadStatus(0);
                    noticeDao.saveNotice(info);
                }
            }
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setTitle("");
            params.setUseClientTool(1);
            params.setUrl(info.getSourceUrl());
            intent.putExtra("webViewerParams", params);
            getActivity().startActivity(intent);
        }
        // isread is set in memory for both branches and the row is redrawn; only the web branch
        // saves to the database here.
        info.setIsread(1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}

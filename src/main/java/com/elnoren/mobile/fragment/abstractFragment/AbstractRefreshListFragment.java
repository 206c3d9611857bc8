/*
 * Runs a paged, pull-to-refresh list for subclasses that supply requestData, addItem and an
 * adapter. requestData starts an async task whose TaskListener callbacks come back here.
 * onPreExecute opens a fresh pendingItems buffer, onUpdateProgress collects each item and hands it
 * to addItem on the UI thread, and onPostExecute merges the buffer into items and updates paging
 * from the returned PageInfo2. For a plain first-page load, onPostExecute also posts a success or
 * failure code to MessageHandler, which drives the load state view. Pull-to-refresh, retry and
 * reaching the list bottom all adjust pageIndex, refreshing and appending before calling
 * requestData, and lifecycle overrides wrap the framework calls with tracing hooks.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.gartetor.task.TaskListener;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import page.PageInfo2;

/**
 * 带刷新的ListView的Fragment基类，适用范围:<br>
 * 1.带分页加载<br>
 * 2.下拉刷新<br>
 * 3.滚动到列表底部自动加载<br>
 * 4.列表为空时显示指定的提示信息 {@link #getEmptyMessage()} <br>
 * <p>
 * <p>
 * 本类实现的接口:<br>
 * 1.OnItemClickListener,OnScrollListener,RefreshListener; (
 * com.gartetor.widget.PullToRefreshListView的刷新监听器)<br>
 * 2.TaskListener(异步任务的监听器)<br>
 * 3.TextView.OnEditorActionListener (搜索时回车的监听器)<br>
 * 4.LoadStateFragment.LoadRetryListener (本地Fragment的重新请求数据监听器)<br>
 * <p>
 * <p>
 * 类名: AbstractRefreshListFragment<br>
 */
@NBSInstrumented
public abstract class AbstractRefreshListFragment<T extends Parcelable> extends Fragment
        implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        LoadStateFragment.LoadRetryListener,
        TaskListener,
        PullToRefreshListView.RefreshListener {

    public static final String TAG = AbstractRefreshListFragment.class.getSimpleName();
    /**
     * Set in onCreateView, where the scroll, refresh and item-click listeners are registered on
     * it.
     */
    public PullToRefreshListView listView = null;
    /**
     * Load-more row, inflated hidden in onCreateView; it is in the list only during a next-page
     * load and is removed by hideFooter or when the last page arrives.
     */
    public View footerView;
    /**
     * Host captured in onAttach; used for network checks, toasts and runOnUiThread, so it must be
     * set before any request result arrives.
     */
    public Activity activity = null;
    /**
     * 暂存请求到的列表数据
     */
    public ArrayList<T> pendingItems;
    public NBSTraceUnit traceUnit;
    /**
     * One-based page number for the next request: reset to 1 by refresh and retry, incremented by
     * loadNextPage before it requests.
     */
    public int pageIndex = 1;
    /**
     * Holds the page count reported by PageInfo2, not an item count; it is compared with pageIndex
     * to decide hasMore.
     */
    public int totalCount = 0;
    /**
     * Restored from saved state or set in onPostExecute; loadNextPage requests only while it is
     * true.
     */
    public boolean hasMore = false;
    /**
     * True from onPreExecute to onPostExecute; loadNextPage returns early while it is set, so
     * repeated scroll events cannot stack requests.
     */
    public boolean requesting = false;
    /**
     * Gates initLoadStateFragment so the load state child is attached once; MessageHandler sets it
     * back to true after a successful first load.
     */
    public boolean needsInitialLoad = true;
    /**
     * True only during a pull-to-refresh request; it keeps onPostExecute from posting the
     * first-page state message and lets a non-null result replace the old items.
     */
    public AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Set when the list bottom triggers a next-page load; makes onPreExecute show the footer and
     * is cleared by hideFooter.
     */
    public boolean appending = false;
    /**
     * Backing list for RefreshAdapter; it grows only in onPostExecute or from saved state and is
     * cleared on a refresh that returns a result.
     */
    public ArrayList<T> items = new ArrayList<>();
    public BaseAdapter adapter;
    /**
     * Used only as the threshold in onScrollStateChanged: a list with fewer than 20 items never
     * triggers a next-page load.
     */
    public static final int PAGE_SIZE = 20;
    public LoadSateCallback loadStateCallback;
    /**
     * Message codes sent by onPostExecute and read back by MessageHandler to choose the success or
     * failure load state.
     */
    public final int failMessageWhat = 1;
    public final int successMessageWhat = 2;
    /**
     * 接受异步任务的相关信息的Handler
     */
    public Handler handler = new MessageHandler(this);

    /**
     * Static accessors through which MessageHandler reaches the fragment's state;
     * setNeedsInitialLoad returns the value it stored.
     */
    public static LoadSateCallback getLoadStateCallback(AbstractRefreshListFragment fragment) {
        return fragment.loadStateCallback;
    }

    public static boolean setNeedsInitialLoad(AbstractRefreshListFragment fragment, boolean needsInitialLoad) {
        fragment.needsInitialLoad = needsInitialLoad;
        return needsInitialLoad;
    }

    public static Activity getHostActivity(AbstractRefreshListFragment fragment) {
        return fragment.activity;
    }

    /**
     * 创建请求和渲染的Adapter
     */
    public abstract RefreshAdapter createAdapter();

    /**
     * Inner class, so getCount and getItem read the enclosing fragment's items directly;
     * subclasses still supply getItemId and getView.
     */
    public abstract class RefreshAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * 得到列表为空是要显示的文本
     */
    public String getEmptyMessage() {
        // Null by default; the value rides as the message object for an empty first page, and
        // MessageHandler falls back to the retry text when it is null.
        return null;
    }

    /**
     * 得到列表布局ID
     */
    public abstract int getLayoutId();

    /**
     * 通过点击重新加载数据传递的loadingtype
     */
    public abstract int getLoadingType();

    /**
     * 请求数据
     */
    public abstract void requestData();

    /**
     * 每收到一项数据时在UI线程回调
     */
    public abstract void addItem(T item);

    /**
     * 加载完成后的回调函数
     */
    public void onLoadFinished() {
    }

    /**
     * 列表被清除是的回调函数
     */
    public void onListCleared() {
    }

    /**
     * Attaches the load state child and keeps its callback; repeat calls do nothing until
     * MessageHandler re-arms the flag. onRetry and the failure paths use loadStateCallback, so
     * this must have run first.
     */
    public final void initLoadStateFragment() {
        if (needsInitialLoad) {
            loadStateCallback = (LoadSateCallback) LoadStateFragment.attach(
                    this, getChildFragmentManager(), R.id.loadStateContainer);
            needsInitialLoad = false;
        }
    }

    /**
     * 加载失败后点击重新加载回调函数
     */
    @Override
    public void onRetry() {
        // Resets paging so a retry behaves like a first load; with refreshing and appending false,
        // onPostExecute posts the load state message.
        totalCount = 0; // reset
        pageIndex = 1;
        appending = false;
        refreshing.set(false);
        loadStateCallback.loading(null, getLoadingType());
        requestData();
    }

    /**
     * 加载下一页的数据
     */
    public final void loadNextPage() {
        // While a request is in flight its page is kept; without this check a second scroll event
        // would increment pageIndex again.
        if (requesting) {
            return;
        }
        if (CommonUtils2.isNetworkAvailable(activity)) {
            if (hasMore) {
                // Incremented before the request so requestData reads the page to fetch; with page
                // 1 shown and hasMore true, page 2 is requested.
                ++pageIndex;
                requestData();
            } else {
                // No further pages, so the footer that onScrollStateChanged just added is taken
                // off again.
                hideFooter();
            }
        } else {
            CxToast.makeText(activity, com.gartetor.R.string.message_no_network).show();
        }
    }

    public final void ensureFooterView() {
        // Prevents adding the footer twice when scroll events repeat; the check counts any footer
        // view on the list.
        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the list only when items were saved; onSaveInstanceState writes nothing for an
        // empty list, so that case takes the fresh-load branch.
        if (savedInstanceState != null && savedInstanceState.getParcelableArrayList("data") != null) {
            ArrayList<T> ret = savedInstanceState.getParcelableArrayList("data");
            items.addAll(ret);
            pageIndex = savedInstanceState.getInt("pageIndex", 1);
            hasMore = savedInstanceState.getBoolean("hasMore", false);
        } else {
            // Fresh start: attach the load state view, then either request page 1 or report that
            // there is no network.
            initLoadStateFragment();
            if (CommonUtils2.isNetworkAvailable(activity)) {
                requestData();
            } else {
                // Posted to the list's message queue so the failure is shown on a later UI pass
                // rather than inside this lifecycle call.
                listView.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadStateCallback.loadFailed(getString(com.gartetor.R.string.message_no_network) + "\n"
                                + getString(R.string.retry_load), 0);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater,
                             android.view.ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment", container);
        // The layout from getLayoutId must contain a PullToRefreshListView with id
        // pull_refresh_list; the cast below depends on it.
        View v = inflater.inflate(getLayoutId(), container, false);
        listView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
        footerView = inflater.inflate(com.gartetor.R.layout.listview_footer_more, listView, false);

        // The footer starts hidden and detached; only ensureFooterView adds it.
        footerView.setVisibility(View.GONE);
        listView.attachHeader();

        // Created after listView exists, so it can be set on the list and later notified by
        // onPostExecute.
        adapter = createAdapter();
        listView.setAdapter((RefreshAdapter) adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
        return v;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH
                && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_NEXT
                && event != null && event.getAction() == KeyEvent.ACTION_UP) {
            event.getKeyCode();
        }
        // Returns true for every action, so the editor's default handling of the action does not
        // run.
        return true;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(Object ret) {
        // The request is over, so loadNextPage may start another one.
        requesting = false;
        // Hides the load-more footer and clears appending if this was a next-page load.
        hideFooter();
        // Only a first-page load that is not a refresh reports to the load state view; success
        // needs a non-null result and at least one item, and anything else is sent as a failure.
        if (pageIndex == 1 && !refreshing.get() && !appending) {
            int what = failMessageWhat;
            if (ret != null && pendingItems != null && pendingItems.size() > 0) {
                what = successMessageWhat;
            }
            Message msg = handler.obtainMessage();
            msg.what = what;
            // A non-null result with zero items carries the empty message, so an empty first page
            // sends the failure code with getEmptyMessage as its text.
            if (ret != null && pendingItems != null && pendingItems.size() == 0) {
                msg.obj = getEmptyMessage();
            }
            msg.sendToTarget();
        }
        if (ret != null) {
            // A non-null result must be a PageInfo2.
            PageInfo2 pageInfo = (PageInfo2) ret;
            totalCount = pageInfo.getPageCount();
            // With a page count of 3, pages 1 and 2 leave hasMore true; at page 3 the footer is
            // removed and hasMore turns false.
            if (totalCount > pageIndex) {
                hasMore = true;
            } else {
                listView.removeFooterView(footerView);
                hasMore = false;
            }
        }
        // Without a connection, a toast is shown. A refresh result still replaces the old items.
        if (!(CommonUtils2.isWifiConnected(activity) || CommonUtils2.isNetworkAvailable(activity))) {
            CxToast.makeText(activity, getString(com.gartetor.R.string.message_no_network))
                    .show();
        }
        // Clears only when the refresh returned a result, so a failed refresh keeps the old items;
        // clearing before the append lets page 1 replace them.
        if (refreshing.get() && ret != null) {
            items.clear();
            onListCleared();
        }
        // Buffered items reach the adapter's list only here, in one batch per request.
        if (pendingItems != null && pendingItems.size() > 0) {
            items.addAll(pendingItems);
            adapter.notifyDataSetChanged();
        }
        // Null until the next onPreExecute, so items that arrive in between are dropped by
        // onUpdateProgress.
        pendingItems = null;
        // Reset only after the checks above, which read refreshing for this result.
        if (refreshing.get()) {
            listView.onRefreshComplete(); // stop refresh
            refreshing.set(false);
        }

        onLoadFinished();
    }

    @Override
    public void onPreExecute() {
        // A fresh buffer per request. onPostExecute tells a missing result (ret null) from an
        // empty one.
        pendingItems = new ArrayList<T>();
        // Blocks loadNextPage until onPostExecute clears it.
        requesting = true;
        // Next-page loads show the footer as a progress row while the request runs.
        if (appending) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉刷新回调函数
     */
    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1; refreshing true makes onPostExecute replace the
        // list and end the pull-to-refresh state.
        appending = false;
        totalCount = 0; // reset
        refreshing.set(true);
        pageIndex = 1;
        requestData();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing for an empty list, so recreation then takes the network path in
        // onActivityCreated.
        if (items.size() > 0) {
            LogFacade.createWriter().i(TAG, "onSaveInstanceState");
            outState.putParcelableArrayList("data", items);
            outState.putInt("pageIndex", pageIndex);
            outState.putBoolean("hasMore", hasMore);
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * 滚动事件状态的回调函数，用户到达listview底部请求下一页的数据
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A list shorter than one page has no next page to fetch, so nothing is loaded.
        boolean has_full_page = items.size() >= PAGE_SIZE;
        // getCount here includes header and footer rows, which are subtracted. For example, 20
        // items with one header and one footer give a count of 22, so the check fires once the
        // last visible position reaches 20.
        boolean last_item = view.getLastVisiblePosition() >= view.getCount()
                - listView.getFooterViewsCount()
                - listView.getHeaderViewsCount();
        if (last_item && has_full_page) {
            // appending is set before loadNextPage so that onPreExecute shows the footer and
            // onPostExecute keeps this load out of the first-page state message.
            appending = true;
            ensureFooterView();
            loadNextPage();
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment",
                this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshListFragment");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onUpdateProgress(Object item) {
        // Items that arrive outside a request, while pendingItems is null, are dropped.
        if (item != null && pendingItems != null) {
            final T typedItem = (T) item;
            // Buffered on the calling thread; items changes only in onPostExecute, while addItem
            // receives each item right away on the UI thread.
            pendingItems.add(typedItem);
            activity.runOnUiThread(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    addItem(typedItem);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }

    /**
     * Acts only during a next-page load, so first-page and refresh results leave the footer alone.
     */
    public final void hideFooter() {
        if (appending) {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            appending = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}

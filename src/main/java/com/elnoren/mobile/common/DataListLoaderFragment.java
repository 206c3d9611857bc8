/*
 * Base fragment that shows a paged list fetched through an AndroidX loader, with pull-to-refresh,
 * next-page loading, refresh on a new search, a loading view, a retry view and an empty-state tip.
 * Subclasses supply the adapter, the item class and the URL for a page. onActivityCreated wires
 * the list callbacks and calls loadPage, whose loader callback appends each page into dataList and
 * updates the list footer. The size of dataList picks the next page, and an empty dataList marks a
 * result as the first page. Views must be bound in onCreateView and loaderManager set in onAttach
 * before loadPage runs.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.gartetor.R;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public abstract class DataListLoaderFragment<T> extends BaseSearchFragment {

    /**
     * One loader id is reused for every page, so at most one page request runs through this
     * fragment's LoaderManager at a time.
     */
    public static final int LOADER_ID = 88;
    /**
     * Items requested per page; loadPage also divides the loaded item count by this to get the
     * page number.
     */
    public static final int PAGE_SIZE = 20;

    public TitleBarView titleBar;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public View searchBarView;
    public NoDataTipView noDataTip;

    public BaseAdapter adapter;
    /**
     * Text toasted when a successful load leaves the list empty; bindViews sets it from a string
     * resource, so setEmptyTip only sticks when called after onCreateView.
     */
    public String emptyTip;
    /**
     * Items loaded since the last refresh, in arrival order; refresh swaps in a new list rather
     * than clearing this one.
     */
    public List<T> dataList = new ArrayList<>();
    /**
     * Total reported with the first page after a refresh; more pages are offered while dataList is
     * shorter than this.
     */
    public int allCount;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    /**
     * Created on the thread that builds the fragment, so posted runnables run on that thread's
     * looper.
     */
    public Handler handler20 = new Handler();
    public NBSTraceUnit traceUnit;

    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        // A new keyword restarts paging from the first page.
        refresh();
    }

    public abstract BaseAdapter createAdapter();

    public abstract Class<T> getItemClass();

    public abstract String buildUrl(int start, int size);

    /**
     * Removes from appendList, in place, each item already in dataList (matched with equals), then
     * adds what remains. The loop runs from the end so removing index i never shifts an index
     * still to be visited. Items repeated within appendList itself are all kept. For dataList [a,
     * b] and appendList [b, c], dataList becomes [a, b, c] and appendList is left as [c].
     */
    public void appendData(List<T> appendList) {
        if (appendList == null) return;
        for (int i = appendList.size() - 1; i >= 0; i--) {
            T element = appendList.get(i);
            if (dataList.contains(element)) {
                appendList.remove(i);
            }
        }
        dataList.addAll(appendList);
    }

    /**
     * Inflates the search bar; when the inherited listener is set the title bar is hidden and the
     * search bar is not attached, otherwise it becomes a list header. Needs activity, titleBar and
     * listView already set.
     */
    public void addSearchBarHeader(){
        searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        if (listener != null){
            titleBar.setVisibility(View.GONE);
        }else {
            listView.addHeaderView(searchBarView);
        }
    }

    /**
     * Called from onCreateView, so these fields are null before then.
     */
    public void bindViews(View parent) {
        titleBar = (TitleBarView) AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.viewTitleBar);
        listView = (SwipeListView) AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.listView);
        loadingView = AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.viewLoading);
        reloadView = AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.viewReload);
        noDataTip = (NoDataTipView) AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.vg_no_list_tip);
        emptyTip = getString(com.elnoren.mobile.R.string.groupinfo_noresult_message);
    }

    public int getLayoutId() {
        return R.layout.fragment_data_list_loader;
    }

    /**
     * Subclasses return false to have the footer tip set at once with false instead of after a
     * short delay with true.
     */
    public boolean isAutoRefreshEnabled() {
        return true;
    }

    public void loadPage() {
        // The full-screen loading view appears only while nothing is listed; later pages rely on
        // the list footer.
        if (adapter.getCount() == 0) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // initLoader reuses a loader that already exists under this id and ignores the new bundle,
        // so the old one is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_ID);
        // Page number from the item count: 0 items gives 0/20+1 = 1, 20 gives 2, 40 gives 3, and
        // 25 gives 25/20+1 = 2 plus one for the remainder, so 3. The result goes to buildUrl as
        // its first argument.
        int pageIndex = dataList.size() / PAGE_SIZE + 1;
        if (dataList.size() % PAGE_SIZE > 0) {
            pageIndex++;
        }
        String url = buildUrl(pageIndex, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID, bundle, new LoaderManager.LoaderCallbacks<TDataList<T>>() {
            @NonNull
            @Override
            public Loader<TDataList<T>> onCreateLoader(int id, @Nullable Bundle args) {
                // Called on every request, since the loader under this id was destroyed just
                // before initLoader.
                return new DataListLoader<>(activity, args, getItemClass(), false);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<TDataList<T>> loader, TDataList<T> data) {
                // Freeing the id means the next initLoader builds a new loader instead of
                // redelivering this result.
                loaderManager.destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                noDataTip.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // A result of 1 means success; any other value goes to the error branch.
                if (data.getResult() == 1) {
                    reloadView.setVisibility(View.GONE);

                    // An empty dataList marks the first page after a refresh: the total is read
                    // and a new adapter is attached.
                    if (dataList.isEmpty()) {
                        allCount = data.getData().getAllCount();
                        adapter = createAdapter();
                        listView.setAdapter(adapter);
                    }
                    appendData(data.getData().getList());

                    // Still empty after appending means the first page brought no items; the
                    // subclass hook, the no-data tip and the empty-tip toast all fire and paging
                    // is switched off.
                    if (dataList.isEmpty()) {
                        onLoadEmpty(data.getMsg());
                        noDataTip.setVisibility(View.VISIBLE);
                        CxToast.makeText(getActivity(), getEmptyTip(DataListLoaderFragment.this)).show();
                        listView.setHasMoreData(false);
                        listView.setFooterMode(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        // With allCount 45 and 40 items held, hasMoreData is true; once 45 are
                        // held it turns false.
                        if (dataList.size() >= allCount){
                            listView.setHasMoreData(false);
                        }else {
                            listView.setHasMoreData(true);
                        }
                        if (isAutoRefreshEnabled()) {
                            // The footer update runs on handler20 10 ms after this callback, not
                            // inline.
                            handler20.postDelayed(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    listView.updateFooterTip(true, null);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            }, 10);
                        } else {
                            listView.updateFooterTip(false, null);
                        }
                    }
                    // Subclass hook, called after every successful load whether or not any items
                    // came back.
                    onDataLoaded();
                } else {
                    // The retry view appears only when nothing is listed yet; a failed later page
                    // only shows the toast.
                    if (dataList.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                // Retries the same page, since a failure leaves dataList
                                // unchanged.
                                loadPage();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    String errorMsg = data.getErrorMsg();
                    // Falls back to a fixed message when the loader gave none.
                    if (StringUtils3.isEmpty(errorMsg)) errorMsg = "加载失败";
                    CxToast.makeText(activity, errorMsg).show();
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<TDataList<T>> loader) {
            }
        });

    }

    public void onDataLoaded() {

    }

    /**
     * With a new empty list, loadPage asks for page 1 and the callback treats the answer as a
     * first page, attaching a new adapter.
     */
    public void refresh() {
        dataList = new ArrayList<>();
        loadPage();
    }

    public void setEmptyTip(String noticeMsg){
        emptyTip = noticeMsg;
    }

    /**
     * Hook given the server message when a successful load leaves the list empty.
     */
    public void onLoadEmpty(String msg) {

    }

    /**
     * Wires pull-to-refresh, next-page loading and the back button, then loads the first page;
     * relies on onAttach having set loaderManager and onCreateView having bound the views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTip.hideArrow();
        noDataTip.setTipText(getString(com.elnoren.mobile.R.string.has_no_data));
        listView.attachHeader();
        // Needed before the first load because loadPage reads the adapter's count.
        adapter = createAdapter();
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadPage();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        loadPage();
    }

    @Override
    public void onAttach(Activity activity) {
        // Caches the host activity and its LoaderManager for loadPage and its callback.
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
    }

    @Override
    public boolean onBackPressed() {
        activity.finish();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment",container);
        // The layout is inflated without a parent; the container is only passed to the tracing
        // call.
        View parent = inflater.inflate(getLayoutId(), null);
        bindViews(parent);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment");
        return parent;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment");
        super.onResume();
        // Closes any swiped-open row and redraws the list on each resume; the null checks cover a
        // resume before the views or adapter exist.
        if (listView != null) {
            listView.closeItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment");
    }

    /**
     * 获取提醒语
     */
    public static String getEmptyTip(DataListLoaderFragment fragment){
        // Returns whatever bindViews or setEmptyTip last stored in the field.
        return fragment.emptyTip;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}

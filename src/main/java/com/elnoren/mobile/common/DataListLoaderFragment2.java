/*
 * Base fragment for a list paged by a cursor rather than a page number: each request sends the
 * last value the server returned, and a refresh clears it to start over. loadPage builds the URL
 * and optional extra fields and runs a generic DataLoader. In the callback, parseResult turns the
 * raw JSON into a typed page, then the items are appended to dataList and the footer, empty tip or
 * retry view is updated. dataList, lastValue and hasMore carry state between calls, and every
 * instance reads the static pageSize. Views are bound in onCreateView and loaderManager set in
 * onAttach before onActivityCreated starts the first load.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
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

import app.content.GsonHolder;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据列表加载Fragment(DataLoader)
 */
@NBSInstrumented
public abstract class DataListLoaderFragment2<T> extends BaseSearchFragment {

    /**
     * One loader id is reused for every request, so one request at a time runs through this
     * fragment's LoaderManager.
     */
    public static final int LOADER_ID = 88;
    /**
     * Static, so setPageSize changes the size for every instance and every later request; it is
     * also the threshold for deciding whether more pages exist.
     */
    public static int pageSize = 20;


    public static int getPageSize() {
        return pageSize;
    }

    public static void setPageSize(int pageSize) {
        DataListLoaderFragment2.pageSize = pageSize;
    }

    public TitleBarView titleBar;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public View searchBarView;
    public NoDataTipView noDataTip;

    public BaseAdapter adapter;
    public List<T> dataList = new ArrayList<>();
    public int allCount;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    public Handler delayHandler = new Handler();
    /**
     * Cursor from the last page received; null before the first page and after refresh, and left
     * as is when a response carries no page data.
     */
    public String lastValue;
    /**
     * Set after each successful load: true only when the page just received was full.
     */
    public boolean hasMore = false;
    public NBSTraceUnit traceUnit;

    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        refresh();
    }

    public abstract BaseAdapter createAdapter();

    public abstract Class<T> getItemClass();

    /**
     * The cursor argument is null for the first page.
     */
    public abstract String buildUrl(String lastId, int pageSize);

    /**
     * A null or empty map adds no extra fields to the request.
     */
    public HashMap<String, String> getExtraParams() {
        return null;
    }

    /**
     * Inflates the search bar; when the inherited listener is set the title bar is hidden and the
     * search bar is not attached, otherwise it becomes a list header.
     */
    public void addSearchBarHeader() {
        searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        if (listener != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            listView.addHeaderView(searchBarView);
        }
    }

    public void bindViews(View parent) {
        titleBar = (TitleBarView) AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.viewTitleBar);
        listView = (SwipeListView) AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.listView);
        loadingView = AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.viewLoading);
        reloadView = AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.viewReload);
        noDataTip = (NoDataTipView) AndroidUtil.findChildView(parent, com.elnoren.mobile.R.id.vg_no_list_tip);
    }

    /**
     * Needs addSearchBarHeader to have run first, because it looks up the search bar inside
     * searchBarView.
     */
    public void focusSearchBar() {
        ((SearchBar) searchBarView.findViewById(com.elnoren.mobile.R.id.searchBar)).hideContainer();
    }

    public int getLayoutId() {
        return R.layout.fragment_data_list_loader;
    }

    public boolean isAutoRefreshEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // At the start of a touch scroll, shows the music window and, unless the activity is
        // already destroyed, hides the soft keyboard for the focused view.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                    if (ImageLoader2.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        noDataTip.hideArrow();
        noDataTip.setTipText(getString(com.elnoren.mobile.R.string.has_no_data));
        listView.attachHeader();
        // Created before the first load because loadPage reads its count.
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
        // First load, with lastValue still null.
        loadPage();
    }

    @Override
    public void onAttach(Activity activity) {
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment2", container);
        View parent = inflater.inflate(getLayoutId(), null);
        bindViews(parent);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment2");
        return parent;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment2");
        super.onResume();
        if (listView != null) {
            listView.closeItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.common.DataListLoaderFragment2");
    }

    public void loadPage() {
        // With the inherited listener set, nothing loads until the keyword is non-blank; a keyword
        // of only spaces returns here without changing any view.
        if (hasListener && StringUtils3.isBlank(keyword)) {
            return;
        }
        if (adapter.getCount() == 0) {
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // initLoader would reuse an existing loader under this id and ignore the new bundle, so it
        // is destroyed first.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        String url = buildUrl(lastValue, pageSize);

        HashMap<String, String> extraParams = getExtraParams();
        if (extraParams != null && !extraParams.isEmpty()) {
            // Added only when there is at least one extra field.
            bundle.putSerializable("fieldsMap", extraParams);
        }
        bundle.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_ID, bundle, new LoaderManager.LoaderCallbacks<Result>() {
            @NonNull
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Result> loader, Result data) {
                // Freed at once so the next initLoader creates a new loader rather than
                // redelivering this result.
                loaderManager.destroyLoader(LOADER_ID);
                loadingView.setVisibility(View.GONE);
                noDataTip.setVisibility(View.GONE);
                listView.onRefreshComplete();

                // Runs before the status check because it replaces the status, data and message
                // with values parsed from the raw response.
                parseResult(data);

                if (data.getStatus() == 1) {
                    reloadView.setVisibility(View.GONE);

                    // An empty dataList marks the first page after a refresh, so a new adapter is
                    // attached.
                    if (dataList.isEmpty()) {
                        adapter = createAdapter();
                        listView.setAdapter(adapter);
                    }
                    List<T> currentList = null;
                    // Page payload set by parseResult; when it is null, allCount and lastValue
                    // keep their previous values and no items are added.
                    TListLastId lastId = ((TDataListLastId) data.getData()).getData();
                    if (lastId != null) {
                        allCount = lastId.getAllCount();
                        lastValue = lastId.getLastValue();
                        currentList = lastId.getList();
                    }

                    // A full page means more may follow: with pageSize 20, a page of 20 sets
                    // hasMore true and a page of 13 sets it false; allCount is stored but not used
                    // for this.
                    if (currentList != null && currentList.size() >= pageSize) {
                        hasMore = true;
                        listView.setHasMoreData(true);
                    } else {
                        hasMore = false;
                        listView.setHasMoreData(false);
                    }

                    if (currentList != null) {
                        // Items are appended as received, with no check against items already
                        // listed.
                        dataList.addAll(currentList);
                    }

                    // Empty after appending means nothing has come back since the refresh; paging
                    // is switched off and the no-data tip shown, with no toast.
                    if (dataList.isEmpty()) {
                        onLoadEmpty(data.getMessage());
                        noDataTip.setVisibility(View.VISIBLE);
                        listView.setHasMoreData(false);
                        listView.setFooterMode(false);
                    } else {
                        adapter.notifyDataSetChanged();
                        if (isAutoRefreshEnabled()) {
                            // The footer tip is updated on delayHandler 10 ms after this callback.
                            delayHandler.postDelayed(new Runnable() {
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
                    // Receives only this page's items, which may be null.
                    onListLoaded(currentList);
                } else {
                    // The retry view appears only when nothing is listed; its click reloads from
                    // the same cursor, which a failure leaves unchanged.
                    if (dataList.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                loadPage();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                    // The message from parseResult, or from the loader if parsing produced
                    // nothing; a fixed fallback replaces an empty one.
                    String errorMsg = data.getMessage();
                    if (StringUtils3.isEmpty(errorMsg)) errorMsg = "加载失败";
                    CxToast.makeText(activity, errorMsg).show();
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Result> loader) {

            }
        });
    }

    public void onPageLoaded() {

    }

    /**
     * Per-page hook; a subclass that overrides it skips onPageLoaded unless it calls super.
     */
    public void onListLoaded(List<T> currentList) {
        onPageLoaded();
    }

    /**
     * Parses the raw response as a TDataListLastId of the subclass's item class and copies its
     * result code, the object and its message into result. If parsing yields null, result stays as
     * the loader returned it; if parsing throws, the status becomes 0 and the message comes from
     * ImageLoader2, so the callback takes the error branch.
     */
    public void parseResult(Result result) {
        // The application context is used to build the error message in the catch block.
        Context context = getContext().getApplicationContext();
        try {
            ParameterizedType type = DataParser.type(TDataListLastId.class, getItemClass());
            TDataListLastId tData = (TDataListLastId) GsonHolder.gson().fromJson(result.getRawData(), type);
            if (tData != null) {
                result.setStatus(tData.getResult());
                result.setData(tData);
                result.setMessage(tData.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(context, e));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Starting over needs a new list and a null cursor together; the empty list also makes the
     * callback attach a new adapter.
     */
    public void refresh() {
        dataList = new ArrayList<>();
        lastValue = null;
        loadPage();
    }

    /**
     * Hook given the server message when a successful load leaves the list empty.
     */
    public void onLoadEmpty(String msg) {

    }
}

/*
 * Shows a paged list of open-course entries, fetched either as search results or as a category
 * listing depending on a mode kept in the fragment arguments. loadData resets paging and attaches
 * a load-state overlay, writes the data and mode into the arguments, and dispatches through
 * loadByMode. Each load cancels any running RequestTask and starts a new one with the page and
 * page size formatted into the URL. Results come back through the TaskListener callbacks: items
 * are appended one at a time, then the footer, totalCount and load state are updated. onScroll
 * requests the next page near the bottom, with the loading and loadingMore flags keeping requests
 * from overlapping.
 */
package com.elnoren.mobile.opencourse.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import app.util4.CommonUtils2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.elnoren.mobile.opencourse.OpenCourseRecommendInfo;
import com.gartetor.task.TaskListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.rss.PageInfo2;
import app.opencourse.RequestTask;

@NBSInstrumented
public class OpenCourseListFragment extends ListFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, TaskListener, LoadStateFragment.LoadRetryListener {

    public static final String TAG = OpenCourseListFragment.class.getSimpleName();

    public static final int MODE_SEARCH = 1;
    public static final int MODE_LIST = 0;

    public static final String KEY_DATA = "data";
    public static final String KEY_MODE = "mode";

    /**
     * At most one request is tracked; every load replaces it after cancelTask, and onResume reads
     * a null task as a load that was interrupted.
     */
    public RequestTask task;

    public LoadSateCallback loadState;
    public OpenCourseRecommendAdapter adapter;
    public View footerView;
    /**
     * Item count reported by the last successful response; onScroll compares it with the rows
     * shown to decide whether more pages exist.
     */
    public int totalCount = 0;

    /**
     * One-based page number sent with each request; reset to 1 by prepareLoading, raised by
     * onScroll and lowered again when a load-more fails.
     */
    public int page = 1;
    public final int pageSize = 20;
    /**
     * Set while a request is in flight and cleared in onPostExecute; it blocks onScroll and, when
     * still set with no task, makes onResume restart the load.
     */
    public boolean loading;
    /**
     * Marks a next-page request, so onPreExecute keeps the existing rows and a failure rolls the
     * page back.
     */
    public boolean loadingMore = false;
    public NBSTraceUnit _nbs_trace;

    /**
     * Reuses existing arguments if any, otherwise creates a Bundle; data and mode live in the
     * arguments so they survive fragment re-creation and can be changed later through setData and
     * setMode.
     */
    public static Fragment newInstance(String data, int mode) {
        OpenCourseListFragment fragment = new OpenCourseListFragment();
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(KEY_DATA, data);
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Detaches this fragment as listener before cancelling so the old task no longer holds it,
     * then drops the reference.
     */
    public final void cancelTask() {
        if (task != null) {
            task.setAsyncTaskListener(null);
            if (!task.isCancelled()) {
                task.cancel(true);
            }
            task = null;
        }
    }

    /**
     * The same argument string serves as the category key in list mode and, through getQueryText,
     * as the search text in search mode.
     */
    public String getDataKey() {
        return getData();
    }

    public String getData() {
        return getArguments().getString(KEY_DATA);
    }

    public int getMode() {
        return getArguments().getInt(KEY_MODE);
    }

    public String getQueryText() {
        return getData();
    }

    public final void loadCategoryList() {
        cancelTask();
        task = new RequestTask();
        task.setAsyncTaskListener(this);
        // With page 2 and pageSize 20 the URL asks for the second block of 20 entries for this
        // key.
        String url = String.format(ApiUrls2.VIDEOS_URL, getDataKey(), page, pageSize);
        LogFacade.createWriter().info(TAG, "loadCataListData " + url);
        task.execute(url);
    }

    @Override
    public void onRetry() {
        // Shows the loading state again, then reloads from page 1 with the current data and mode.
        loadState.loading(null, 0);
        loadData(getData(), getMode());
    }

    public final void loadByMode() {
        // Any mode value other than the two constants starts no request.
        if (getMode() == MODE_SEARCH) {
            loadSearch();
        } else if (getMode() == MODE_LIST) {
            loadCategoryList();
        }
    }

    public final void loadSearch() {
        cancelTask();
        task = new RequestTask();
        task.setAsyncTaskListener(this);
        String query = getQueryText();
        try {
            // Encodes the query as UTF-8 so spaces and non-ASCII text fit in the URL, e.g. "a b"
            // becomes "a+b"; on failure the raw text is used instead.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            query = getQueryText();
        }
        String url = String.format(ApiUrls2.SEARCH_VIDEOS_URL, query, page, pageSize);
        LogFacade.createWriter().info(TAG, "loadSearchData " + url);
        task.execute(url);
        loading = true;
    }

    public void loadData(String data, int mode) {
        // prepareLoading must run first to reset paging; setMode and setData must run before
        // loadByMode because it reads both back from the arguments.
        prepareLoading();
        setMode(mode);
        setData(data);
        loadByMode();
    }

    public final void prepareLoading() {
        page = 1;
        loading = true;
        loadingMore = false;
        // Re-adds the footer if a previous last-page result removed it.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(footerView);
        }
        // Attaches the load-state child fragment into loadStateContainer; onPostExecute and
        // onRetry report through this reference.
        loadState = (LoadSateCallback) LoadStateFragment.attach(this, getChildFragmentManager(), R.id.loadStateContainer);
        loadState.setLoadingText(getString(R.string.loading_opencourse));
    }

    public void setData(String curData) {
        // Writes straight into the arguments Bundle, which newInstance always creates.
        getArguments().putString(KEY_DATA, curData);
    }

    public void setMode(int curMode) {
        getArguments().putInt(KEY_MODE, curMode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the list and footer already exist when the adapter and
        // scroll listener are attached and the first load starts.
        adapter = new OpenCourseRecommendAdapter(getActivity(), getListView());
        getListView().setAdapter(adapter);
        getListView().setOnScrollListener(this);
        loadData(getData(), getMode());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        switch (v.getId()) {
            case R.id.btnBack: {
                getActivity().finish();
            }
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(OpenCourseListFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseListFragment", container);
        View view = inflater.inflate(R.layout.fragment_list_opencourse, container, false);

        // Footer is added here, before onActivityCreated sets the adapter; it stays attached until
        // a response shows the last page.
        footerView = inflater.inflate(com.gartetor.R.layout.listview_footer_more, null);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseListFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), OpenCourseListFragment.this);
        super.onPause();
        // Cancels after super.onPause; loading is left unchanged, so a load cut off here still has
        // loading set with a null task, and onResume starts it again.
        cancelTask();
    }

    @Override
    public void onPostExecute(Object result) {
        PageInfo2 info = (PageInfo2) result;
        // Succeeds only when the response exists and the requested page is within totalPage. With
        // totalPage 3: page 2 leaves more pages and clears loadingMore; page 3 is the last, so the
        // footer is removed; page 4 counts as a failure.
        boolean ret = (info != null && info.getTotalPage() >= page);
        if (ret) {
            LogFacade.createWriter().info(TAG, "onPostExecute success");
            totalCount = info.getCount();
            ret = !(info.getTotalPage() <= page);
            if (ret) {
                loadingMore = false;
            } else {
                getListView().removeFooterView(footerView);
            }
            // An empty result shows a toast and a failed state whose text invites a retry, so the
            // overlay stays up.
            if (info.getCount() == 0) {
                CxToast.makeText(getActivity(), R.string.message_no_data).show();
                loadState.loadFailed("获取数据为空，点击重试", 0);
            } else {
                loadState.loadSuccess(getChildFragmentManager());
            }
        } else {
            // A failed next-page load steps page back, e.g. from 3 to 2, so the next scroll asks
            // for the same page again.
            if (loadingMore) {
                page--;
                loadingMore = false;
            }
            loadState.loadFailed(null, 0);
            LogFacade.createWriter().info(TAG, "onPostExecute failed" + adapter.getCount());
        }
        loading = false;
    }

    @Override
    public void onPreExecute() {
        loading = true;
        // A fresh load empties the adapter; a next-page load keeps the rows so the new page is
        // appended below them.
        if (!loadingMore) {
            adapter.clearItems();
            LogFacade.createWriter().info(TAG, "onPreExecute clear");
        } else {
            LogFacade.createWriter().info(TAG, "onPreExecute is loading more");
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseListFragment");
        super.onResume();
        if (loading && task == null) {
            loadByMode();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseListFragment");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Counts only data rows. With 20 rows plus one footer, totalItemCount is 21; against
        // totalCount 45 this gives 20 < 45, so more can be loaded.
        boolean canLoadMore = totalItemCount - getListView().getFooterViewsCount() - getListView().getHeaderViewsCount() < totalCount;
        boolean isDataFilled = totalItemCount > 1;
        // 判断滚动是否到最后一条了
        boolean goToBottom = firstVisibleItem + visibleItemCount == totalItemCount;
        // 加载了底部加载视图,但是可见的item条数仍等于数据总数
        boolean existFooter = firstVisibleItem > 0;
        // Covers a short list where every adapter row fits on screen, so firstVisibleItem stays 0
        // even though the bottom is reached.
        boolean visibleAll = visibleItemCount - getListView().getFooterViewsCount() - getListView().getHeaderViewsCount() == adapter.getCount();
        existFooter = existFooter || visibleAll;
        // All conditions must hold, e.g. first 12 and visible 9 with total 21 is the bottom; the
        // loading flags keep repeated scroll events from starting a second request.
        if (isDataFilled && goToBottom && !loadingMore && !loading
                && canLoadMore && existFooter) {

            // Without a network only a toast is shown and page stays unchanged, so a later scroll
            // can try again.
            if (CommonUtils2.isNetworkAvailable(getActivity())) {
                footerView.setVisibility(View.VISIBLE);
                loadingMore = true;
                page++;
                LogFacade.createWriter().info(TAG, "onScroll loading more");
                loadByMode();
            } else {
                CxToast.makeText(getActivity(), com.gartetor.R.string.message_no_network).show();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseListFragment", OpenCourseListFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.opencourse.ui.OpenCourseListFragment");
    }

    @Override
    public void onUpdateProgress(Object process) {
        // Each item is added to the adapter as the task publishes it, before onPostExecute runs.
        OpenCourseRecommendInfo info = (OpenCourseRecommendInfo) process;
        adapter.addRecommendInfo(info);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}

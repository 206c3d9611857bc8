/*
 * Runs a pull-to-refresh grid that loads its data page by page through the subclass's loadData and
 * the TaskListener callbacks. onPreExecute opens a fresh batch, onUpdateProgress adds each item to
 * it and hands it to appendItem on the UI thread, and onPostExecute stores the page numbers,
 * merges the batch into items and, for page-1 loads, sends message 1 or 2 to RefreshHandler.
 * Scrolling to the last cell asks for the next page, while pull refresh and retry start again from
 * page 1. The canLoad flag, shared with RefreshHandler, limits when the load state view is
 * attached.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.LoadSateCallback;
import com.elnoren.mobile.fragment.LoadStateFragment;
import com.gartetor.task.TaskListener;
import com.gartetor.widget.PullToRefreshBase;
import com.gartetor.widget.PullToRefreshGridView;
import com.gartetor.widget.PullToRefreshView;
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
 * 抽象出可上拉刷新的GridView的片段
 */
@NBSInstrumented
public abstract class AbstractRefreshGridFragment<T> extends
		Fragment implements TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, LoadStateFragment.LoadRetryListener,
		PullToRefreshView.OnViewRefreshListener, PullToRefreshBase.OnRefreshListener,
		TaskListener {

	/**
	 * One-based number of the page being requested; onPostExecute overwrites it with the page in
	 * the result.
	 */
	public int page = 1;
	/**
	 * Holds the page count of the last result, compared with page to decide hasMore.
	 */
	public int totalCount = 0;
	/**
	 * True from onPreExecute to onPostExecute; blocks next-page requests meanwhile.
	 */
	public boolean loading = false;
	public boolean hasMore = false;
	/**
	 * initLoadState attaches the load state view only while this is true; RefreshHandler sets it
	 * back to true after a successful first page.
	 */
	public boolean canLoad = true;
	/**
	 * Marks a pull refresh in progress, which makes onPostExecute replace the items and end the
	 * refresh animation.
	 */
	public AtomicBoolean refreshing = new AtomicBoolean(false);
	public LoadSateCallback loadStateCallback;
	public GridView gridView = null;
	public PullToRefreshGridView refreshGrid = null;
	public View loadMoreView = null;
	public boolean loadingMore = false;
	public ArrayList<T> items = new ArrayList<T>();
	/**
	 * These values match the cases in RefreshHandler: 1 is failure and 2 is success.
	 */
	public final int failMessage = 1;
	public final int successMessage = 2;
	public abstract int getLayoutId();
	public Activity activity = null;
	public abstract void loadData();
	public abstract void notifyDataSetChanged();
	/**
	 * Buffer for the request in progress; null outside a request, so items reported then are
	 * ignored.
	 */
	public ArrayList<T> batchItems;
	public static final int PAGE_SIZE = 15;
	public NBSTraceUnit traceUnit;
	public Handler messageHandler = new RefreshHandler(this);
	
	public abstract void appendItem(final T item);

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment", container);
		View root = inflater.inflate(getLayoutId(), container, false);
		// The layout must hold rlWaitMore, pull_refresh_grid and the library's gridview id.
		loadMoreView = root.findViewById(R.id.rlWaitMore);

		refreshGrid = (PullToRefreshGridView) root
				.findViewById(R.id.pull_refresh_grid);
		gridView = (GridView) root.findViewById(com.gartetor.R.id.gridview);
		gridView.setOnItemClickListener(this);
		// Scroll events from the refresh grid drive the next-page requests in
		// onScrollStateChanged.
		refreshGrid.setOnScrollListener(this);
		refreshGrid.setOnRefreshListener(this);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		loadingMore = false;
		totalCount = 0;
		refreshing.set(true);
		page = 1;
		loadData();
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		loadingMore = false;
		totalCount = 0;
		refreshing.set(true);
		page = 1;
		loadData();
	}

	public final void initLoadState() {
		if (canLoad) {
			loadStateCallback = (LoadSateCallback) LoadStateFragment.attach(this,
					getChildFragmentManager(), R.id.loadStateContainer);
			canLoad = false;
		}
	}

	/**
	 * Skips while a request is running, when no further page exists or when the network is down;
	 * the page number is raised before loadData, and onPostExecute lowers it again if the load
	 * fails.
	 */
	public final void loadNextPageIfNeeded() {
		if (!this.loading && this.hasMore) {
			if (CommonUtils2.isNetworkAvailable(activity)) {
				this.page += 1;
				this.loadData();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoadState();
		// Without a network no request is made and the failed state is posted to the view's
		// message queue instead of shown at once.
		if (CommonUtils2.isNetworkAvailable(activity)) {
			loadData();
		} else {
			getView().post(new Runnable() {
					public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

					@Override
					public void run() {
						NBSRunnableInstrumentation.preRunMethod(this);
						loadStateCallback.loadFailed(
								getString(com.gartetor.R.string.message_no_network) + "\n"
										+ getString(R.string.retry_load), 0);
						NBSRunnableInstrumentation.sufRunMethod(this);
					}
			});
		}
	}

	@Override
	public void onPostExecute(Object result) {
		loading = false;
		// Hides the footer that onPreExecute showed for a load-more request.
		if (loadingMore) {
			loadMoreView.setVisibility(View.GONE);
			loadingMore = false;
		}
		if (result != null) {
			PageInfo2 info = (PageInfo2)result;

			this.page = info.getPage();
			this.totalCount = info.getPageCount();
			// Example: page 2 of 5 pages leaves hasMore true; page 5 of 5 sets it false.
			if (this.totalCount > this.page) {
				this.hasMore = true;
			} else {
				this.hasMore = false;
			}
		}
		if (batchItems != null && batchItems.size() > 0) {
			// A pull refresh replaces the old items instead of adding to them, so 15 items
			// refreshed with 15 new ones stay 15.
			if (refreshing.get()) {
				items.clear();
			}
			items.addAll(batchItems);
			notifyDataSetChanged();
		} else if (batchItems != null && batchItems.size() == 0) {
			// An empty batch with a null result during a refresh is reported as a missing network.
			if (refreshing.get() && result == null) {
				CxToast.makeText(activity,
						getString(com.gartetor.R.string.message_no_network)).show();
			}
		}
		batchItems = null;
		boolean isSuccess = result != null;
		// Only a load that ends on page 1 outside a pull refresh, such as the first load or a
		// retry, reports its outcome through RefreshHandler.
		if (page == 1 && !loadingMore && !refreshing.get()) {
			initLoadState();
			messageHandler.obtainMessage(isSuccess ? successMessage : failMessage)
					.sendToTarget();
		}
		// A failed next-page load keeps the last loaded page so the same page is requested again.
		if (!isSuccess && page > 1) {
			page -= 1;
		}
		// Ends the pull-to-refresh animation and clears the flag for the next request.
		if (refreshing.get()) {
			refreshGrid.onRefreshComplete();
			refreshing.set(false);
		}
	}

	@Override
	public void onPreExecute() {
		// A new, empty batch marks the start of a request and lets onUpdateProgress collect items
		// again.
		batchItems = new ArrayList<T>();
		loading = true;
		if (loadingMore) {
			loadMoreView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onUpdateProgress(final Object item) {
		// Each item goes into the batch for onPostExecute and is also handed to appendItem on the
		// UI thread straight away.
		if (item != null && batchItems != null) {
			batchItems.add((T)item);
			activity.runOnUiThread(new Runnable() {
				public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

				@Override
				public void run() {
					NBSRunnableInstrumentation.preRunMethod(this);
					appendItem((T)item);
					NBSRunnableInstrumentation.sufRunMethod(this);
				}
			});
		}
	}

	@Override
	public void onRetry() {
		// Resets to the first page with refreshing false, so the result goes through the load
		// state path in onPostExecute.
		totalCount = 0;
		page = 1;
		loadingMore = false;
		refreshing.set(false);
		loadData();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId != EditorInfo.IME_ACTION_SEARCH
				&& actionId != EditorInfo.IME_ACTION_DONE
				&& actionId != EditorInfo.IME_ACTION_NEXT
				&& event != null && event.getAction() == KeyEvent.ACTION_UP) {
			event.getKeyCode();
		}
		// Every editor action is consumed, whatever its id or key event.
		return true;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.elnoren.mobile.fragment.abstractFragment.AbstractRefreshGridFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last cell visible, for example position 29 of 30
		// cells.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// Set before the request so onPreExecute shows the footer and onPostExecute hides it.
			loadingMore = true;
			loadNextPageIfNeeded();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}

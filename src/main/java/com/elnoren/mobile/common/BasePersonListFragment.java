/*
 * A base fragment for a paged, searchable list loaded through a LoaderManager. loadPage asks the
 * subclass's buildUrl for a URL from the cursor (lastValue), PAGE_SIZE and pageIndex, then runs a
 * DataLoader under one fixed id. The loader's completion listener passes the result to
 * DataParser.parseOffsetList with the subclass item class. onLoadFinished then appends rows,
 * stores the new cursor and paging flags, updates the list footer and advances pageIndex. refresh,
 * which pull-to-refresh and search both call, clears the cursor so the next result replaces the
 * list. The lifecycle order matters: onAttach sets activity and loaderManager, onCreateView binds
 * the views, and onActivityCreated creates the adapter, wires the listeners and starts the first
 * load.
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

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.OffsetData;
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

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public abstract class BasePersonListFragment<T> extends BaseSearchFragment {

	/**
	 * One loader id is reused for every page. loadPage destroys it before initLoader, because
	 * initLoader would otherwise reuse the existing loader and ignore the new URL args.
	 */
	public static final int LOADER_ID = 88;

	public static final int PAGE_SIZE = 20;

	public TitleBarView titleBarView;
	public SwipeListView listView;
	public View loadingView;
	public View reloadView;
	public NoDataTipView noDataTipView;
	public BaseAdapter adapter;

	public FragmentActivity activity;
	public LoaderManager loaderManager;

	public int totalCount;

	public View searchBarView;

	/**
	 * Rows gathered across pages. They are cleared only when a result arrives while lastValue is
	 * empty.
	 */
	public List<T> dataList = new ArrayList<T>();

	/**
	 * Taken from each OffsetData. A value of 1 turns off next-page loading.
	 */
	public int lastPage;

	/**
	 * The cursor from the last response, passed to buildUrl. An empty value marks a first-page
	 * request.
	 */
	public String lastValue;

	public String queryParam;

	public NBSTraceUnit traceUnit;

	public Handler handler = new Handler();

	/**
	 * A one-based page number, advanced after each successful response.
	 */
	public int pageIndex = 1;

	public LoaderManager.LoaderCallbacks<Result> loaderCallbacks = new LoaderManager.LoaderCallbacks<Result>() {
		@Override
		public Loader<Result> onCreateLoader(int id, Bundle args) {
			// The args carry only "apiUrl", as put there by loadPage.
			DataLoader loader = new DataLoader(activity, args);
			loader.setOnCompleteListener(onCompleteListener);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Result> loader, Result result) {
			// An empty cursor means this result answers a first-page request (the initial load or
			// a refresh), so the old rows are dropped before the new ones are appended.
			if (StringUtils3.isEmpty(lastValue)) {
				dataList.clear();
			}
			loaderManager.destroyLoader(loader.getId());
			loadingView.setVisibility(View.GONE);
			noDataTipView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// Status 1 is the success path, and its data is cast to OffsetData. Every other status
			// goes to the failure branch below.
			if (result.getStatus() == 1) {
				OffsetData data = (OffsetData) result.getData();
				reloadView.setVisibility(View.GONE);
				totalCount = data.getAllCount();
				lastValue = data.getLastValue();
				lastPage = data.getLastPage();
				dataList.addAll(data.getList());
				// Example: a first page that returns zero items shows the no-data tip and a toast,
				// and turns off both further paging and footer mode.
				if (dataList.isEmpty()) {
					showEmptyMessage(result.getMessage());
					noDataTipView.setVisibility(View.VISIBLE);
					CxToast.makeText(getActivity(), getString(R.string.groupinfo_noresult_message)).show();
					listView.setHasMoreData(false);
					listView.setFooterMode(false);
				}
				else {
					adapter.notifyDataSetChanged();
					// A lastPage of 1 turns off next-page loading. Any other value allows another
					// loadPage from the list's next-page listener.
					if (lastPage == 1) {
						listView.setHasMoreData(false);
					}
					else {
						listView.setHasMoreData(true);
					}
					// By default the footer tip is updated in a posted runnable 10 ms later
					// instead of at once.
					if (isDelayedRefresh()) {
						handler.postDelayed(new Runnable() {
							public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

							@Override
							public void run() {
								NBSRunnableInstrumentation.preRunMethod(this);
								listView.updateFooterTip(true, null);
								NBSRunnableInstrumentation.sufRunMethod(this);
							}
						}, 10);
					}
					else {
						listView.updateFooterTip(false, null);
					}
				}
				// Example: after the first page succeeds, pageIndex goes from 1 to 2 and lastValue
				// holds the new cursor, so the next loadPage builds the URL for page 2. This also
				// happens when the list came back empty.
				pageIndex++;

				onCountLoaded(totalCount);
			}
			else {
				// On failure the reload view appears only if nothing is shown yet. Otherwise the
				// existing rows stay and only the toast appears. A retry reuses the same lastValue
				// and pageIndex, since neither was advanced.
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
				// Status -1 also stops paging, on top of the failure toast.
				if (result.getStatus() == -1) {
					listView.setHasMoreData(false);
					if (isDelayedRefresh()) {
						handler.postDelayed(new Runnable() {
							public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

							@Override
							public void run() {
								NBSRunnableInstrumentation.preRunMethod(this);
								listView.updateFooterTip(true, null);
								NBSRunnableInstrumentation.sufRunMethod(this);
							}
						}, 10);
					}
					else {
						listView.updateFooterTip(false, null);
					}
				}
				String msg = result.getMessage();
				if (StringUtils3.isBlank(msg)) {
					msg = "加载失败";
				}
				CxToast.makeText(activity, msg).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<Result> loader) {
		}
	};

	public DataLoader.OnCompleteListener onCompleteListener = new DataLoader.OnCompleteListener() {
		@Override
		public void onCompleteInBackground(Context context, int id, Result result) {
			// Gives the raw result to DataParser.parseOffsetList with the subclass item class.
			// onLoadFinished then reads result.getData() as the OffsetData.
			DataParser.parseOffsetList(context, result, getItemClass());
		}
	};

	/**
	 * Subclasses can return false so that the footer tip is updated at once instead of 10 ms
	 * later.
	 */
	public boolean isDelayedRefresh() {
		return true;
	}

	/**
	 * Receives the cursor (empty for the first page), PAGE_SIZE (20) and the one-based page
	 * number.
	 */
	public abstract String buildUrl(String lastValue, int size, int page);

	public abstract BaseAdapter createAdapter();

	public abstract Class<T> getItemClass();

	@Override
	public void onSearch(String query) {
		super.onSearch(query);
		refresh();
	}

	/**
	 * Resets both the cursor and the page number, so the result replaces the list instead of
	 * adding to it.
	 */
	public void refresh() {
		lastValue = "";
		pageIndex = 1;
		loadPage();
	}

	public void loadPage() {
		loaderManager.destroyLoader(LOADER_ID);
		reloadView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		String apiUrl = buildUrl(lastValue, PAGE_SIZE, pageIndex);
		Bundle args = new Bundle();
		args.putString("apiUrl", apiUrl);
		loaderManager.initLoader(LOADER_ID, args, loaderCallbacks);
	}

	public void onCountLoaded(int count) {
	}

	/**
	 * With a searchListener the title bar is hidden. Without one, the inflated search bar becomes
	 * a list header.
	 */
	public void initSearchBar() {
		searchBarView = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal, null);
		if (searchListener != null) {
			titleBarView.setVisibility(View.GONE);
		}
		else {
			listView.addHeaderView(searchBarView);
		}
	}

	public void bindViews(View contentView) {
		titleBarView = (TitleBarView) AndroidUtil.findChildView(contentView, R.id.viewTitleBar);
		listView = (SwipeListView) AndroidUtil.findChildView(contentView, R.id.listView);
		loadingView = AndroidUtil.findChildView(contentView, R.id.viewLoading);
		reloadView = AndroidUtil.findChildView(contentView, R.id.viewReload);
		noDataTipView = (NoDataTipView) AndroidUtil.findChildView(contentView, R.id.vg_no_list_tip);
	}

	public int getLayoutId() {
		return com.gartetor.R.layout.fragment_data_list_loader;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the views from bindViews, which onCreateView calls first, and loaderManager from
		// onAttach.
		noDataTipView.hideArrow();
		noDataTipView.setTipText(getString(R.string.has_no_data));
		listView.setHasMoreData(true);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a touch-driven scroll shows the music window and hides the soft keyboard.
				// The keyboard step is skipped once the activity is destroyed.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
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

		titleBarView.leftButton.setVisibility(View.VISIBLE);
		titleBarView.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view);
				onBackPressed();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// Starts the first load with the initial state: an unset cursor and page 1.
		loadPage();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores getActivity() rather than the parameter, and takes the loader manager that
		// loadPage and onLoadFinished use.
		this.activity = getActivity();
		loaderManager = getLoaderManager();
	}

	/**
	 * Always finishes the host activity and reports the back press as handled. The title bar's
	 * left button calls this too.
	 */
	@Override
	public boolean onBackPressed() {
		activity.finish();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.common.BasePersonListFragment", container);
		// Inflated without a parent, and then bindViews looks up every child view used later.
		View contentView = inflater.inflate(getLayoutId(), null);
		bindViews(contentView);
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.common.BasePersonListFragment");
		return contentView;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.common.BasePersonListFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.common.BasePersonListFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.common.BasePersonListFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.common.BasePersonListFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	public void showEmptyMessage(String msg) {
	}

	/**
	 * Removes from the given list, which changes the caller's list, every item dataList already
	 * contains by equals. It then appends the rest. It walks backward so removals don't shift
	 * indexes not yet checked. Duplicates within the given list itself are kept. Example: dataList
	 * [a, b] and list [b, c] give list [c] and dataList [a, b, c].
	 */
	public void addUniqueItems(List<T> list) {
		if (list == null) {
			return;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			T item = list.get(i);
			if (dataList.contains(item)) {
				list.remove(i);
			}
		}
		dataList.addAll(list);
	}
}

/*
 * Base screen for list pages. It inflates a layout holding a pull-to-refresh list, loading, reload
 * and no-list views and a title bar, wires up paging and refresh, and then starts the first load.
 * Subclasses fill in the hooks initSubViews, initExtra and loadData. First display,
 * pull-to-refresh, the reload view and the footer's load-more all end in loadData. The public
 * fields are the state that subclasses read and update. The lifecycle overrides report to the NBS
 * instrumentation agent around the superclass calls.
 */
package com.elnoren.mobile.attention.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AttentionBaseFragment extends BaseFragment implements View.OnClickListener{
	public PullToRefreshAndLoadListView listView;
	public View loadingView;
	public View reloadView;
	public TextView titleView;
	public Button leftButton;
	public LoaderManager loaderManager;
	/**
	 * Set to true when a pull-to-refresh starts, just before loadData, so an implementation can
	 * tell a refresh from a page load. This class never resets it.
	 */
	public boolean refreshing = false;
	public ListFooter footer;
	public Activity activity;
	public View titleBarView;
	public View noListTipView;
	public NBSTraceUnit traceUnit;
	
	/**
	 * Builds the footer and the listeners that paging depends on, so it must run before loadData.
	 * The footer starts disabled and hasMoreData starts false; onCreateView enables the footer
	 * later.
	 */
	private void initView(View view){
		listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.lvSharedData);
		listView.attachHeader();

		loadingView = view.findViewById(R.id.viewLoading);
		reloadView = view.findViewById(R.id.viewReload);
		noListTipView = view.findViewById(R.id.rl_no_list_tip);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		view.findViewById(R.id.llRight).setVisibility(View.GONE);
		leftButton = (Button) view.findViewById(R.id.btnLeft);
		titleBarView = view.findViewById(R.id.viewTitleBar);
		leftButton.setVisibility(View.VISIBLE);

		listView.setHasMoreData(false);
		listView.setOnRefreshListener(new RefreshListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Acts only while the footer reports status 2. If the items overflow the screen,
				// loading is enabled and the end state is shown; if they all fit, loading stays
				// off. Example: 25 items with 10 visible enables it, and 8 items with 10 visible
				// disables it.
				if(footer.getStatus() == 2){
					if(totalItemCount > visibleItemCount){
						footer.setLoadEnable(true);
						footer.showEndState();
					}
					else
						footer.setLoadEnable(false);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the list's last position visible, the footer is asked
				// to load more. The footer's OnLoadMoreListener, set below, is what calls
				// loadData.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(listView.getLastVisiblePosition() == listView.getCount() - 1)
						footer.loadMore();
				}
			}
		});
		footer = new ListFooter(getActivity());
		footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadData();
			}
		});
		footer.setLoadEnable(false);
		// Added as a list footer, so the list's count includes this row.
		listView.addFooterView(footer);

		reloadView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		initSubViews(view);
	}
	
	/**
	 * Empty hook that runs at the end of initView with the inflated root, so subclasses can look
	 * up extra views.
	 */
	public void initSubViews(View view) {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both are kept for subclasses. The back button also uses activity to close the screen.
		this.activity = activity;
		loaderManager = getLoaderManager();
	}

	@Override
	public void onCreate(Bundle bundle) {
		NBSTraceEngine.startTracingInFragment(getClass().getName());
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
				"com.elnoren.mobile.attention.ui.AttentionBaseFragment", container);
		View view = inflater.inflate(R.layout.fragment_attentionbase_list, null);
		initView(view);
		// The order matters: the views exist before initExtra runs, the footer is enabled only
		// after initExtra, and then the first load starts.
		initExtra();
		footer.setLoadEnable(true);
		loadData();
		NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
				"com.elnoren.mobile.attention.ui.AttentionBaseFragment");
		return view;
	}
	
	public void initExtra(){
		
	}

	public class RefreshListener implements
	PullToRefreshListView.RefreshListener {
		public RefreshListener() {
		}

		@Override
		public void onRefresh() {
			// The flag is set before loadData so that the load it starts can see it.
			refreshing = true;
			loadData();
		}
	}

	/**
	 * Empty here; subclasses do the actual loading. It is called on first display, on
	 * pull-to-refresh, from the reload view and from the footer.
	 */
	public void loadData(){
		
	}

	@Override
	public void onClick(View v) {
		// The reload view retries loading, and the left title-bar button finishes the hosting
		// activity. The instrumentation enter and exit calls bracket the handling.
		NBSActionInstrumentation.onClickEventEnter(v);
		if(v == reloadView){
			loadData();
		}
		else if(v== leftButton){
			activity.finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resume and start report begin and end markers to the agent on either side of the
		// superclass call.
		NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
				"com.elnoren.mobile.attention.ui.AttentionBaseFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
				"com.elnoren.mobile.attention.ui.AttentionBaseFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance()
				.fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.attention.ui.AttentionBaseFragment",
				this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(getClass().getName(),
				"com.elnoren.mobile.attention.ui.AttentionBaseFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

}

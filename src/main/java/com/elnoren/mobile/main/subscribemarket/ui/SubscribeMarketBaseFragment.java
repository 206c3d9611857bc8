/*
 * Holds the shared setup for fragments that list subscribe-market channels with paged loading.
 * onCreateView inflates the list layout and a footer, gets the SubscriptionDb instance and calls
 * initViews. onActivityCreated then binds to ResourceCloudService and runs prepareData and
 * loadData, both empty here for subclasses to fill. onScroll starts loadData again, with the
 * footer shown, once the last row is visible, no load is running and currentPage has reached
 * startPage. The service binder arrives later in onServiceConnected, and the binding is released
 * in onDestroyView.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.gartetor.loader.SSImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import app.rss.PageInfo2;

import app.favorite.SubscriptionDb;

/** 频道列表界面基类 */
@NBSInstrumented
public abstract class SubscribeMarketBaseFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ServiceConnection {
    public NBSTraceUnit _nbs_trace;

    public ListView listView;
    /**
     * Set when a scroll-triggered load starts and never cleared here, so a subclass's loadData
     * must reset it when done or no later page loads start.
     */
    public boolean loadingMore = false;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public View footerView;
    public String title;
    /**
     * onScroll loads more only once currentPage reaches this value: with startPage 1 and
     * currentPage still 0, scrolling starts no load until a subclass records the first page.
     */
    public int startPage = 1;;
    public int currentPage = 0;
    public boolean hasMore = true;
    public PageInfo2 pageInfo;
    public View emptyView;
    public SubscriptionDb collectionsDao;
    /**
     * Null until onServiceConnected runs after the bind in onActivityCreated.
     */
    public ResourceCloudService.ServiceBinder cloudService;
    public Activity activity;
    public View loadingView;

    public void initViews(View v) {
        emptyView = v.findViewById(R.id.empty);
        loadingView = v.findViewById(R.id.llLoading);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Tapping the empty view retries loadData only when the network is available;
                // otherwise a no-network toast is shown.
                if (CommonUtils2.isNetworkAvailable(getActivity())) {
                    loadData();
                } else
                    CxToast.makeText(requireContext(),com.gartetor.R.string.message_no_network).show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView = (ListView) v.findViewById(R.id.lvChannelList);
        listView.setOnItemClickListener(this);
        // footerView must already be inflated, as onCreateView does before calling initViews.
        footerView.setVisibility(View.GONE);
    }

    public void loadData() {
    }

    public void prepareData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Intent cloudServIntent = new Intent(getActivity(), ResourceCloudService.class);
        // Flag 0 binds without auto-creating the service, so cloudService stays null until the
        // service is running.
        activity.bindService(cloudServIntent, SubscribeMarketBaseFragment.this, 0);
        // prepareData runs before the first loadData, so subclass setup is done before the first
        // request.
        prepareData();
        loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole fragment creation is inside the trace.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.SubscribeMarketBaseFragment", container);
        View fragmentView = inflater.inflate(R.layout.fragment_recommend_subscribe_market, null);
        footerView = inflater.inflate(com.gartetor.R.layout.listview_footer_more, null);
        // Fetched before initViews, so the database is ready for any subclass code run from there.
        collectionsDao = SubscriptionDb.getInstance(getActivity().getApplicationContext());
        initViews(fragmentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.SubscribeMarketBaseFragment");
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onActivityCreated, using the activity reference stored there.
        activity.unbindService(SubscribeMarketBaseFragment.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance()
                .fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.SubscribeMarketBaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.SubscribeMarketBaseFragment");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Empty lists are skipped. Example: firstVisibleItem 10 plus visibleItemCount 5 gives
        // lastItem 15; with totalItemCount 15 the last row is on screen, so a load starts if none
        // is running and currentPage is at least startPage.
        if (totalItemCount > 0) {
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount && loadingMore == false && currentPage >= startPage) {
                // The flag is set before loadData, so scroll events arriving during the load do
                // not start a second one.
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                loadData();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires the bound service to return a ResourceCloudService.ServiceBinder.
        cloudService = (ResourceCloudService.ServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(this.getClass().getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.SubscribeMarketBaseFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),
                "com.elnoren.mobile.main.subscribemarket.ui.SubscribeMarketBaseFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported before the base fragment records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}

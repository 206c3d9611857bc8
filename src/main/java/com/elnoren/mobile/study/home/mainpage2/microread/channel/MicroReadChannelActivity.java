/*
 * Channel grid screen: loads channel items through MicroReadChannelViewModel, shows them three per
 * row, and opens either the filter page or the sort page when one is tapped. Views go through
 * three states: the loading view while a request is in flight, the list on a result of 1, and the
 * reload view on any other result, which retries when tapped. The activity stays registered on the
 * default EventBus from initView until onDestroy, so a ChannelList posted by the sort screen after
 * a save is passed to viewModel.updateChannels. The toolbar's left action closes the screen and
 * its right action opens the micro-read history.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.ui.RecommendFilterActivity;
import com.elnoren.mobile.study.home.mainpage.ui.RecommendJumper;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.adapter.MainpageChannelsAdapter;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel.MicroReadChannelViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.channel.ChannelList;

@NBSInstrumented
public class MicroReadChannelActivity extends BaseActivity implements MainpageChannelsAdapter.OnItemClickListener, CToolbar.OnActionClickListener {

    private CToolbar toolbar;
    private RecyclerView recyclerView;
    private View loadingView;
    private View reloadView;
    private MainpageChannelsAdapter adapter;
    private MicroReadChannelViewModel viewModel;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
			NBSGestureInstrument.dispatchTouchEvent(event);
			return super.dispatchTouchEvent(event);
		}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());

		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mainpage_channels);
        // Created before init, because init observes the view model's result and asks it to load.
        viewModel = new ViewModelProvider(this).get(MicroReadChannelViewModel.class);
        initView();
        init();
	NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());

		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();


    }

    @Override
    protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
    }

    @Override
    protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());

		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();

    }

    private void initView() {
        toolbar = findViewById(R.id.tb_top);
        recyclerView = findViewById(R.id.rv_list);
        loadingView = findViewById(R.id.v_loading);
        reloadView = findViewById(R.id.v_reload);
        reloadView.setOnClickListener(reloadClickListener);
        toolbar.setOnActionClickListener(this);
        // Registration is paired with the unregister in onDestroy; without it the subscriber would
        // stay referenced by the bus after the activity is gone.
        EventBus.getDefault().register(this);
    }

    private void init() {
        // setupRecyclerView must run before the observer is attached, because onChanged calls
        // adapter.setChannels, and LiveData may deliver a held value as soon as observe is called.
        setupToolbar();
        setupRecyclerView();
        viewModel.getResult().observe(this, channelObserver);
        requestChannels();
    }

    /**
     * Hides the reload view and shows the loading view before asking for data; the observer hides
     * loading again whatever the outcome.
     */
    private void requestChannels() {
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadChannels();
    }

    private final Observer<TData<List<ChannelItem>>> channelObserver = new Observer<TData<List<ChannelItem>>>() {
        @Override
        public void onChanged(@Nullable TData<List<ChannelItem>> data) {
            // A null value only hides the loading view, leaving neither the list update nor the
            // reload view.
            loadingView.setVisibility(View.GONE);
            if (data != null) {
                // A result of 1 is taken as success; any other value leaves the grid as it was and
                // offers the reload view.
                if (data.getResult() == 1) {
                    adapter.setChannels(data.getData());
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void openSortPage() {
        // Hands over the view model's current channel list; MicroReadChannelSortActivity keeps it
        // in a static field until it is destroyed.
        MicroReadChannelSortActivity.launch(this, viewModel.getChannelList());
    }

    private void openFilter(ChannelItem channelItem, int position) {
        Intent i = new Intent(this, RecommendFilterActivity.class);
        Bundle b = new Bundle();
        // RecommendFilterActivity reads these three extras by key, so the key strings must match
        // on both sides.
        b.putParcelable("channelTypes", viewModel.getChannelTypes());
        b.putInt("selectedPosition", position);
        b.putParcelable("selectedChannel", channelItem);
        i.putExtras(b);
        startActivity(i);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.string_home_channel_list);
        toolbar.getRightAction().setActionText(R.string.string_home_history_label);
        toolbar.getRightAction().setTextSize(15);
        toolbar.getRightAction().setTextColor(Color.parseColor(""));
    }

    private void setupRecyclerView() {
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(spacingDecoration);
        adapter = new MainpageChannelsAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private final RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                // Every cell gets 11dp on the left and on the right, so two neighbouring cells are
                // 22dp apart and the outer edges get 11dp. The conversion runs on every call, once
                // per laid-out item.
                int spacing = (int) DimensionUtils.dpToPx(MicroReadChannelActivity.this, 11);
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        }
    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onReceiveChannelChangeEvent(ChannelList channelList) {
        if (channelList != null && channelList.channels != null) {
            viewModel.updateChannels(channelList.channels);
        }
    }

    @Override
    public void onItemClick(ChannelItem channelItem, int position) {
        // an id of Integer.MAX_VALUE marks the entry that opens the sort page
        if (channelItem.getId() == Integer.MAX_VALUE) {
            openSortPage();
        } else {
            openFilter(channelItem, position);
        }
    }

    /**
     * Reuses requestChannels, so a retry goes through the same loading and reload view states as
     * the first request.
     */
    private final View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            requestChannels();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        // The left action finishes this screen directly, while the right action opens the history
        // page and leaves this screen on the stack.
        if (action == toolbar.getLeftAction()) {
            finish();

        } else if (action == toolbar.getRightAction()) {
            RecommendJumper.openMicroReadHistory(this);
        }
    }
}

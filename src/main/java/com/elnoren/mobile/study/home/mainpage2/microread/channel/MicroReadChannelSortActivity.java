/*
 * Screen for reordering channels by dragging, then saving the new order. launch parks the list in
 * a static field, init hands it to the adapter, and onDestroy clears the field. Dragging is driven
 * by an ItemTouchHelper with CommonSortItemTouchHelperCallback; the adapter asks for drags through
 * sortListener and reports changes, which reveals the hidden save action. Saving sends the
 * adapter's id string through MicroReadChannelSortViewModel; on a result of 1 the reordered items
 * are posted as a ChannelList on the default EventBus for MicroReadChannelActivity, and the screen
 * closes.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.adapter.MicroReadChannelSortAdapter;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel.MicroReadChannelSortViewModel;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortAdapter;
import com.elnoren.mobile.study.home.mainpage2.sort.CommonSortItemTouchHelperCallback;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.channel.ChannelList;

@NBSInstrumented
public class MicroReadChannelSortActivity extends BaseActivity {

    // handed over by launch() and cleared in onDestroy()
    private static List<ChannelItem> pendingChannels;

    private CToolbar toolbar;
    private View loadingView;
    private SwipeRecyclerView recyclerView;
    private MicroReadChannelSortAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private MicroReadChannelSortViewModel viewModel;
    /**
     * Method reference so the toolbar handler can stay a private method rather than the activity
     * implementing the listener interface.
     */
    private final CToolbar.OnActionClickListener toolbarListener = this::onToolbarClick;

    /**
     * The list goes through a static field, not the Intent, so it is not copied or parcelled; a
     * second launch before the first screen is destroyed overwrites it.
     */
    public static void launch(Context context, List<ChannelItem> channels) {
        pendingChannels = channels;
        context.startActivity(new Intent(context, MicroReadChannelSortActivity.class));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
			NBSGestureInstrument.dispatchTouchEvent(event);
			return super.dispatchTouchEvent(event);
		}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_read_sort);
        // Created before init, which attaches saveObserver to its result.
        viewModel = new ViewModelProvider(this).get(MicroReadChannelSortViewModel.class);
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
        toolbar = findViewById(R.id.toolbar);
        // The listener is a field initialised at construction, so it is already non-null here.
        toolbar.setOnActionClickListener(toolbarListener);
        loadingView = findViewById(R.id.view_loading);
        recyclerView = findViewById(R.id.rv_sort);
    }

    private void init() {
        setupToolbar();
        setupRecyclerView();
        viewModel.getResult().observe(this, saveObserver);
        // pendingChannels is read once, here; the adapter works on whatever list launch stored.
        adapter.setItems(pendingChannels);
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        toolbar.getRightAction().setText("");
        // The save action stays hidden until sortListener.onOrderChanged reports a reorder, so an
        // untouched list cannot be saved.
        toolbar.getRightAction().setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The hint sits as a header above the sortable rows.
        recyclerView.addHeaderView(createHintView());
        adapter = new MicroReadChannelSortAdapter();
        adapter.setSortListener(sortListener);
        recyclerView.setAdapter(adapter);
        // The callback gets the adapter so that moves made by the helper are applied to the
        // adapter's items.
        itemTouchHelper = new ItemTouchHelper(new CommonSortItemTouchHelperCallback(adapter, 1));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private View createHintView() {
        TextView hintView = new TextView(this);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setTextColor(Color.parseColor(""));
        hintView.setSingleLine();
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        hintView.setGravity(Gravity.CENTER);
        hintView.setText("点击右侧三横拖动排序");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = (int) DimensionUtils.dpToPx(this, 36);
        hintView.setLayoutParams(params);
        return hintView;
    }

    private final CommonSortAdapter.OnItemSortListener sortListener = new CommonSortAdapter.OnItemSortListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            // The adapter gets this listener before itemTouchHelper is assigned, so the null check
            // covers a drag request that arrives before setup finishes.
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(viewHolder);
            }
        }

        @Override
        public void onOrderChanged() {
            // Any reorder reveals the save action; it is not hidden again if the order is moved
            // back to where it started.
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    };

    private void onToolbarClick(CToolbar toolbar, View action) {
        if (action == toolbar.getLeftAction()) {
            onBackPressed();
        } else if (action == toolbar.getRightAction()) {
            saveChannels();
        }
    }

    private void saveChannels() {
        showLoading();
        // The adapter builds the id string from its current order; the reply arrives in
        // saveObserver, which hides the loading view.
        viewModel.loadSortChannels(adapter.getIdsString());
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Clears the static reference when this screen goes away.
        pendingChannels = null;
        super.onDestroy();
    }

    private final Observer<TData<String>> saveObserver = new Observer<TData<String>>() {
        @Override
        public void onChanged(@Nullable TData<String> data) {
            hideLoading();
            // A null result shows a toast and keeps the screen open with the order unsaved.
            if (data == null) {
                CxToast.makeText(MicroReadChannelSortActivity.this, "").show();
            } else {
                if (data.getResult() == 1) {
                    // adapter.getItems gives the list in its new order; MicroReadChannelActivity
                    // receives this event and passes the channels to its view model.
                    EventBus.getDefault().post(new ChannelList(adapter.getItems()));
                    onBackPressed();
                } else {
                    // Shows the error message from the result and stays on the screen, so the user
                    // can try to save again.
                    CxToast.makeText(MicroReadChannelSortActivity.this, data.getErrorMsg()).show();
                }
            }
        }
    };

}

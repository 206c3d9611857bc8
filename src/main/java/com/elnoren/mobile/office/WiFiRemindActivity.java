/*
 * Lists the stored Wi-Fi reminders and lets the user open, add, edit, switch on or off, or delete
 * them. onResume shows the loading view and asks RemindModel to refresh. The LiveData observer
 * refills the reminders list on a successful response, hides the loading view and posts a refresh
 * that also switches between the list and a tappable empty hint. Row taps and the swipe menu's
 * edit item open WiFiOperationReminderActivity with a "remindId" extra; the add button and the
 * empty hint open it without one. Switch changes and swipe deletes write straight to
 * RemindRepository, and deletes then reload through the view model.
 */
package com.elnoren.mobile.office;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.office.apiresponse.WiFiReminder;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.utils.RemindAlarms;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.viewmodel.RemindModel;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.reader.util.DeviceUtils;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;

import app.attendance.RemindRepository;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class WiFiRemindActivity extends BaseActivity {

    /**
     * Made visible by loadReminders and hidden again only when the observer receives a successful
     * response.
     */
    public View loadingView;

    /**
     * Handed once to the adapter in initRecyclerView, so its contents are replaced in place rather
     * than the field being reassigned; positions reported by the list and the adapter index into
     * it.
     */
    public final List<RemindInfo> reminders = new ArrayList<>();

    public RemindModel viewModel;
    public TextView emptyView;
    public SwipeRecyclerView remindList;

    public Button addButton;

    public RemindListAdapter adapter;

    public final OnItemMenuClickListener menuClickListener = this::onMenuItemClicked;
    public final SwipeMenuCreator menuCreator = this::onCreateSwipeMenu;

    /**
     * Runs as a posted message from refreshList: redraws every row, then shows either the list or
     * the empty hint depending on the adapter's item count.
     */
    private void notifyAndUpdate() {
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void onEmptyViewClicked(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        startAddActivity();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onBackClicked(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        finish();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onAddButtonClicked(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        startAddActivity();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * index is the row's position in reminders and bridge.getPosition() is the tapped menu item: 0
     * is edit and 1 is delete, matching the order onCreateSwipeMenu adds them. Any other position
     * does nothing except close the menu.
     */
    private void onMenuItemClicked(SwipeMenuBridge bridge, int index) {
        RemindInfo remindInfo = reminders.get(index);
        if (bridge.getPosition() == 0) {
            startEditActivity(remindInfo.getRemindId());
        } else if (bridge.getPosition() == 1) {
            // Alarms are cancelled from the in-memory RemindInfo before its repository rows are
            // deleted. The list is then reloaded through the view model rather than edited
            // locally.
            RemindAlarms.cancelAlarms(remindInfo, getActivityContext());
            RemindRepository.getInstance(getActivityContext()).deleteRemindInfo(remindInfo.getRemindId());
            RemindRepository.getInstance(getActivityContext()).deleteBindRemind(remindInfo.getRemindId());
            loadReminders();
        }
        // Reached in every branch, so the swiped row always returns to its closed state after a
        // menu tap.
        bridge.closeMenu();
    }

    /**
     * Only the right-side menu gets items, and edit must be added before delete because
     * onMenuItemClicked treats menu position 0 as edit and 1 as delete.
     */
    private void onCreateSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        addEditMenuItem(rightMenu);
        addDeleteMenuItem(rightMenu);
    }

    /**
     * Ignores null, failed or data-less responses, which leaves the list and the loading view as
     * they were. On success the list is cleared first, so a null or empty reminder list yields an
     * empty screen rather than stale rows.
     */
    public final Observer<Resource2<WiFiReminder>> remindObserver = new Observer<Resource2<WiFiReminder>>() {
        @Override
        public void onChanged(@Nullable Resource2<WiFiReminder> apiResponse) {
            if (NullCheckUtils.isNotNull(apiResponse) && apiResponse.isSuccess() && apiResponse.data != null) {
                List<RemindInfo> remindInfos = apiResponse.data.getRemindInfoList();
                reminders.clear();
                if (!CollectionUtils.isEmpty(remindInfos)) {
                    reminders.addAll(remindInfos);
                }
                refreshList();
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev); return super.dispatchTouchEvent(ev);
    }

    /**
     * 删除
     *
     * @param menu 菜单
     */
    public void addDeleteMenuItem(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(getActivityContext());
        item.setBackgroundColor(Color.parseColor("#fb362d"));
        // 60dp is converted to pixels for the current screen density; the edit item uses the same
        // width, so both swipe items match.
        int itemWidth = DeviceUtils.dpToPx(getActivityContext(), 60);
        item.setWidth(itemWidth);
        item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        item.setTextSize(16);
        item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        item.setTextColor(Color.WHITE);
        item.setText(getResources().getString(R.string.common_delete));
        menu.addMenuItem(item);
    }

    public void addEditMenuItem(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(getActivityContext());
        item.setBackgroundColor(Color.parseColor("#f7a923"));
        int itemWidth = DeviceUtils.dpToPx(getActivityContext(), 60);
        item.setWidth(itemWidth);
        item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        item.setTextSize(16);
        item.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        item.setTextColor(Color.WHITE);
        item.setText(getResources().getString(com.elnoren.mobile.R.string.common_edit));
        menu.addMenuItem(item);
    }

    public final Context getActivityContext() {
        return WiFiRemindActivity.this;
    }

    /**
     * The "remindId" extra is the only difference from startAddActivity, which opens the same
     * screen with no extras.
     */
    public final void startEditActivity(long remindId) {
        Intent intent = new Intent(getActivityContext(), WiFiOperationReminderActivity.class);
        intent.putExtra("remindId", remindId);
        startActivity(intent);
    }

    public final void startAddActivity() {
        startActivity(new Intent(getActivityContext(), WiFiOperationReminderActivity.class));
    }

    /**
     * Defers notifyAndUpdate to a message on the base activity's handler instead of running it
     * inline; both the observer and the switch callback go through here.
     */
    public final void refreshList() {
        getWeakHandler().post(this::notifyAndUpdate);
    }

    /**
     * Needs viewModel, emptyView, addButton and adapter, so it must run after initViews. Observing
     * with the activity as owner ties the observer to the activity's lifecycle.
     */
    public final void bindListeners() {
        viewModel.getReminders().observe(this, remindObserver);

        emptyView.setOnClickListener(this::onEmptyViewClicked);
        findViewById(com.elnoren.mobile.R.id.btnLeft).setOnClickListener(this::onBackClicked);
        addButton.setOnClickListener(this::onAddButtonClicked);

        adapter.setOnItemClickListener(new RemindListAdapter.OnRemindItemListener() {
            @Override
            public void onItemClick(int position) {
                // Returns early when the list is empty; otherwise the position indexes reminders
                // directly.
                if (CollectionUtils.isEmpty(reminders)) return;
                startEditActivity(reminders.get(position).getRemindId());
            }

            @Override
            public void onRemindSwitchChanged(int position, boolean isChecked) {
                if (CollectionUtils.isEmpty(reminders)) return;
                // The new state is stored as 1 for on and 0 for off and written to the repository
                // immediately. The row is redrawn without reloading from the view model.
                RemindInfo remindInfo = reminders.get(position);
                remindInfo.setOpen(isChecked ? 1 : 0);
                reminders.set(position, remindInfo);
                RemindRepository.getInstance(getActivityContext()).updateRemindInfo(remindInfo);
                refreshList();
            }
        });
    }

    public final void initRecyclerView() {
        // The swipe menu creator and the menu click listener are attached before the adapter is
        // set, and the adapter is built over the reminders list itself.
        remindList = findViewById(com.elnoren.mobile.R.id.remindRecyclerView);
        remindList.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        remindList.setSwipeMenuCreator(menuCreator);
        remindList.setOnItemMenuClickListener(menuClickListener);
        adapter = new RemindListAdapter(reminders);
        remindList.setAdapter(adapter);
    }

    /**
     * Also creates the view model and finally the recycler view; loadingView and viewModel must
     * exist before onResume calls loadReminders.
     */
    public final void initViews() {
        loadingView = findViewById(com.elnoren.mobile.R.id.loading_view);
        viewModel = new ViewModelProvider(this).get(RemindModel.class);
        TextView tvTitle = findViewById(com.elnoren.mobile.R.id.tvTitle);
        tvTitle.setText(getResources().getString(com.elnoren.mobile.R.string.wifi_remind_settings));
        emptyView = findViewById(com.elnoren.mobile.R.id.emptyTv);
        addButton = findViewById(com.elnoren.mobile.R.id.btnRight);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(getResources().getString(com.elnoren.mobile.R.string.comment_add));
        addButton.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));
        initRecyclerView();
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.activity_wifi_remind);
        // Views and adapter are set up first, then the listeners that depend on them; data is only
        // loaded later, in onResume.
        initViews();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Reloads every time the activity resumes, so coming back from the add or edit screen
        // shows the current list.
        loadReminders();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Only starts the request; results arrive through remindObserver, which hides the loading view
     * again.
     */
    public final void loadReminders() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.refreshReminders();
    }

    public final void updateEmptyView() {
        // When the adapter has no items, the hint is shown and the list is hidden, with the part
        // of the hint that matches the wifi_settings_add string coloured. Otherwise the list is
        // shown and the hint is hidden.
        if (adapter.getItemCount() <= 0) {
            String emptyText = getResources().getString(com.elnoren.mobile.R.string.wifi_remind_empty_hint);
            String addText = getResources().getString(com.elnoren.mobile.R.string.wifi_settings_add);
            SpannableString spannableString = new SpannableString(emptyText);
            // start is where the add text first occurs in the hint, and end is just past it. For a
            // hint "Tap Add to begin" with add text "Add", start is 4 and end is 7.
            int start = emptyText.indexOf(addText);
            int end = start + addText.length();
            // highlight the "add" part of the hint
            spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(spannableString);
            remindList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            remindList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows the to-do list for the current account in a swipeable, drag-sortable list, with adding,
 * deleting, marking done, reminders and sort choice. Data always enters through loadSchedules: it
 * sets up dragging for the current sortFlag, asks ScheduleListViewModel for a LiveData, and the
 * observer copies the result into the shared scheduleList and builds a new adapter. Row callbacks
 * find their item by position in scheduleList, write changes through ScheduleDao or
 * ScheduleAlarmManager, and then reload. When the network is up, labels are pushed first and
 * schedules only after that push succeeds, while pulls from the server end with a reload.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ui.TodoHeaderView;
import com.elnoren.mobile.mobileoa.schedule.viewmodel.ScheduleListViewModel;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util4.CommonUtils2;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import task.BackgroundWork;
import task.JobFactory;
import analytics.Analytics;

/**
 * Acts as the back-press handler, the click listener for its own toolbar views, the add listener
 * of the edit dialog and the action listener of each adapter it creates, so all of these route
 * back into the same scheduleList and reload path.
 */
@NBSInstrumented
public class ScheduleFragment extends BaseFragment implements BackPressHandler, View.OnClickListener, ScheduleEditDialog.AddStateListener, ScheduleRecycleViewAdapter.OnActionListener {

    public TextView titleView, addSpanView;
    public Button leftButton, rightButton;
    public SwipeRecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;

    public ImageView noDataImage;
    public View guideView;
    public RelativeLayout noDataLayout;

    public ScheduleSortPopup sortPopup;

    public ScheduleRecycleViewAdapter adapter;
    /**
     * Created on first use in showInputDialog and then kept, so a draft title typed earlier
     * survives between openings and is what confirmExit inspects.
     */
    public ScheduleEditDialog inputDialog;

    /**
     * Cleared and refilled by every observer callback; position-based handlers index straight into
     * it, so positions are valid only until the next reload.
     */
    public List<ScheduleInfo> scheduleList = new ArrayList<>();

    public ScheduleListViewModel viewModel;

    /**
     * Sort type read from and saved to the "ScheduleSortFlag" preference; 0 is the only value that
     * enables long-press dragging and resets orderposition when an item's done state changes.
     */
    public int sortFlag = 0;

    public TodoHeaderView headerView;

    /**
     * The LiveData that is being observed now, kept so that the next observeSchedules call can
     * detach its observer before it watches a new one.
     */
    private LiveData<List<ScheduleInfo>> observedSchedules;

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    /**
     * Marks a row done or not done. It updates the in-memory row and the stored record looked up
     * by cid, and it saves the stored copy through updateAlarm.
     */
    @Override
    public void onDoneChanged(int position, boolean isDone) {
        Analytics.trackScheduleDone();
        DoneSoundPlayer.playDoneSound(getContext());

        // Sets the in-memory row first, so the list keeps the new state until the reload below
        // replaces it.
        scheduleList.get(position).setDonestate(isDone ? 1 : 0);

        // Loads the stored record by cid so that fields held only in storage are kept when the
        // change is written back.
        ScheduleInfo scheduleInfo= ScheduleDao.getInstance(getContext()).getScheduleById(scheduleList.get(position).getCid());

        scheduleInfo.setDonestate(isDone ? 1 : 0);

        // In manual sort (0) a done-state change puts the item at orderposition 0; other sort
        // types keep its stored position.
        if (sortFlag == 0){
            scheduleInfo.setOrderposition(0);
        }

        // The creattime field is set to the current time on every toggle, not only when the item
        // is created.
        scheduleInfo.setCreattime(System.currentTimeMillis());

        // The stored copy, not the list row, is the object handed on, so the list row's edit above
        // is only temporary.
        ScheduleAlarmManager.create(getContext()).updateAlarm(scheduleInfo);

        loadSchedules(sortFlag);
    }

    /**
     * Rows with donestate 1 ignore taps; all other rows open the reminder picker.
     */
    @Override
    public void onItemClick(int position) {
        if(scheduleList.get(position).getDonestate()==1){
            return;
        }
        showRemindDialog(position);
    }

    @Override
    public void onScheduleAdded() {
        loadSchedules(sortFlag);
    }

    /**
     * Creates the edit dialog once and reuses it. The first time, it shows the dialog before it
     * attaches this fragment as the add listener and raises the keyboard on titleEdit.
     */
    public final void showInputDialog() {
        Analytics.trackScheduleAdd();
        if (inputDialog == null) {
            inputDialog = new ScheduleEditDialog(getActivity());
            inputDialog.show();
            inputDialog.setAddStateListener(this);
            inputDialog.showKeyboard(true, inputDialog.titleEdit);
        } else {
            // On reuse, focus is requested again because the dialog was dismissed and titleEdit
            // may have lost focus.
            inputDialog.show();
            inputDialog.titleEdit.requestFocus();
            inputDialog.showKeyboard(true, inputDialog.titleEdit);
        }
    }

    /**
     * Asks for confirmation before deleting. The position is captured now, so it must still point
     * at the same row when the user confirms.
     */
    public void showDeleteDialog(final int position) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(getResources().getString(R.string.schedule_delete_dialog_tip));
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.schedule_cancle_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getResources().getString(R.string.schedule_text_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal through ScheduleAlarmManager comes before the list edit, because the row
                // is read from scheduleList at this position.
                ScheduleAlarmManager.create(getContext()).removeSchedule(getContext(), scheduleList.get(position));
                scheduleList.remove(position);
                adapter.notifyItemRemoved(position);
                // Reloads after the local removal, so the adapter shows the removal animation
                // first and then gets a new list from the view model.
                loadSchedules(sortFlag);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Leaves the screen. If the reused edit dialog holds a title that is not blank after trimming,
     * the user must confirm first; otherwise the activity finishes at once.
     */
    public void confirmExit() {
        if (inputDialog != null && !StringUtils3.isEmpty(inputDialog.titleEdit.getText().toString().trim())) {
            CustomerDialog dialog = new CustomerDialog(getContext());
            dialog.addMessage(getResources().getString(R.string.schedule_cancle_dialog_tip_1));
            dialog.setCancelable(false);
            dialog.setNegativeButton(getResources().getString(R.string.schedule_cancle_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton(getResources().getString(R.string.schedule_text_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            }).show();
        } else {
            getActivity().finish();
        }
    }

    /**
     * 拖动排序后保存顺序并同步服务器
     */
    public void syncSchedules() {
        // Runs on a retrying background job tied to this fragment's lifecycle. It writes the
        // on-screen order into storage and then starts the label-then-schedule push chain.
        JobFactory.createRetryJob().submit(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                // Stops if the fragment is no longer attached, because getContext below would then
                // have no context to give.
                if (!isAdded()) return null;
                // Rows whose flag is 1 are skipped, but i still counts them. For example, in the
                // list [A(flag 1), B, C], B gets orderposition 1 and C gets 2.
                for (int i = 0; i < scheduleList.size(); i++) {
                    if (scheduleList.get(i).getFlag() != 1) {
                        // Copies sid from the stored record because the in-memory row may have
                        // been loaded before the server assigned one.
                        ScheduleInfo mSchedule=ScheduleDao.getInstance(getContext()).getScheduleById(scheduleList.get(i).getCid());
                        scheduleList.get(i).setSid(mSchedule.getSid());
                        scheduleList.get(i).setOrderposition(i);
                        ScheduleDao.getInstance(getContext()).updateSchedule(scheduleList.get(i));
                        // Only rows that already have a server sid (non-zero) are marked with
                        // do-type 2; rows with sid 0 are just updated locally.
                        if(scheduleList.get(i).getSid()!=0)
                            ScheduleDao.getInstance(getContext()).updateScheduleDoType(scheduleList.get(i).getCid(),2);
                    }
                }
                // Without a network the new order stays local until a later push.
                if (CommonUtils2.isNetworkAvailable(getContext())) {//有网络
                    ScheduleSyncHelper.pushLabels(getContext(), AccountManager.getInstance().getAccount().getUid(), syncCallback);
                }
                return null;
            }
        }).enqueueWithLifecycle(this, null);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Always returns true after confirmExit has either shown the confirmation dialog or finished
     * the activity.
     */
    @Override
    public boolean onBackPressed() {
        confirmExit();
        return true;
    }

    /**
     * Applies a sort choice from the popup. It stores it in sortFlag and the preference, reloads
     * so that dragging is turned on or off to match, and closes the popup.
     */
    public ScheduleSortPopup.SortTypeListener sortListener = new ScheduleSortPopup.SortTypeListener() {
        @Override
        public void onSortTypeChanged(int sortType) {
            sortFlag = sortType;
            SharedPrefsUtils.putInt2(getContext(),"ScheduleSortFlag",sortType);//记录排序
            loadSchedules(sortFlag);
            sortPopup.dismiss();
        }
    };

    /**
     * A pull to refresh needs the network. refreshCallback stops the spinner when the pull ends,
     * and without a network the spinner is stopped at once so it does not spin forever.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (CommonUtils2.isNetworkAvailable(getContext()))//有网络
                ScheduleSyncHelper.pullData(getContext(), AccountManager.getInstance().getAccount().getUid(),refreshCallback);//从服务器获取列表
            else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Builds the right-swipe menu for each row from its view type: type 1 gets no menu, and all
     * others get a delete item and a reminder item.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int i) {

            // The view type is read from the adapter that exists when the menu is built, which
            // observeSchedules replaces on every reload.
            int viewType = adapter.getItemViewType(i);

            if (viewType == 1) {
                return;
            }

            // The second setWidth overrides the first, so the item ends up 110 dp wide and 44 dp
            // tall.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#F6362D"))
                    .setText(getResources().getString(R.string.schedule_delete_text))
                    .setTextColor(Color.WHITE)
                    .setHeight((int)DimensionUtils.dpToPx(getContext(), 44.0F))
                    .setWidth((int)DimensionUtils.dpToPx(getContext(),60.0F))
                    // the served SwipeMenuItem has no padding: the title sits centred, so the padding widens the item
                    .setWidth((int) DimensionUtils.dpToPx(getContext(),60.0F + 50.0F));

            swipeRightMenu.addMenuItem(deleteItem);

            // View type 3 shows the set-reminder label and every other type shows the
            // cancel-reminder label, which matches the toggle in menuClickListener.
            SwipeMenuItem modifyItem = new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#f7a923"))
                    .setText(viewType== 3 ? getResources().getString(R.string.schedule_reminder_title) : getResources().getString(R.string.schedule_cancle_remind_text))
                    .setTextColor(Color.WHITE)
                    .setHeight((int)DimensionUtils.dpToPx(getContext(), 44.0F))
                    .setWidth((int)DimensionUtils.dpToPx(getContext(),60.0F))
                    // the served SwipeMenuItem has no padding: the title sits centred, so the padding widens the item
                    .setWidth((int) DimensionUtils.dpToPx(getContext(),60.0F + 50.0F));

            // Type 2 rows get the reminder item inserted at index 0, so their menu order is
            // reminder, delete; all others get delete, reminder. The click listener mirrors the
            // index for this case.
            if (viewType!=2)
                swipeRightMenu.addMenuItem(modifyItem);
            else
                swipeRightMenu.getMenuItems().add(0, modifyItem);
        }
    };


    /**
     * Opens the calendar dialog for a row and applies the picked time and reminder to that row,
     * then hands the row to updateAlarm.
     */
    public void showRemindDialog (final int positon){
        ScheduleCalendarDialog calenderDialog = new ScheduleCalendarDialog(getContext(),scheduleList.get(positon));
        calenderDialog.show();
        calenderDialog.setTimeInfoListener(new ScheduleCalendarDialog.TimeInfoListener() {
            @Override
            public void onTimeChanged(long happenTime, boolean reminderStatus, long reminderTime) {


                // Reads the stored record only to copy its sid into the in-memory row before it is
                // saved.
                ScheduleInfo scheduleInfo=ScheduleDao.getInstance(getContext()).getScheduleById(scheduleList.get(positon).getCid());

                // A happenTime of 0 leaves the existing happen time in place, while the remind
                // time and state are always overwritten.
                if(happenTime !=0){
                    scheduleList.get(positon).setHappentime(happenTime);
                }
                scheduleList.get(positon).setSid(scheduleInfo.getSid());
                scheduleList.get(positon).setRemindtime(reminderTime);
                scheduleList.get(positon).setRemindState(reminderStatus ? 1:0);
                // Resets readstate to 0 on any change from this dialog.
                scheduleList.get(positon).setReadstate(0);

                ScheduleAlarmManager.create(getContext()).updateAlarm(scheduleList.get(positon));

                // Only this row is redrawn; no reload runs here, unlike the other edit paths.
                adapter.notifyItemChanged(positon);
            }
        });
    }

    /**
     * 右滑菜单点击事件
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            menuBridge.closeMenu();
            // Direction position is the index inside the right menu: 0 deletes and 1 toggles the
            // reminder, matching the order the menu creator adds them in for non-type-2 rows.
            // Type-2 rows have the modify item first, so their index is mirrored.
            int directionPosition = menuBridge.getPosition();
            if (adapter.getItemViewType(position) == 2) {
                directionPosition = 1 - directionPosition;
            }
            if(directionPosition == 0){
                Analytics.trackScheduleDelete();
                showDeleteDialog(position);
            }else if(directionPosition == 1){
                //判断提醒状态.
                if(scheduleList.get(position).getRemindState()==1){
                    // Turning a reminder off needs no dialog: the flag is cleared on both copies,
                    // the stored copy is saved through updateAlarm, and the list reloads. Turning
                    // one on opens the picker instead.
                    scheduleList.get(position).setRemindState(0);
                    ScheduleInfo scheduleInfo = ScheduleDao.getInstance(getContext()).getScheduleById(scheduleList.get(position).getCid());
                    scheduleInfo.setRemindState(0);
                    ScheduleAlarmManager.create(getContext()).updateAlarm(scheduleInfo);
                    loadSchedules(sortFlag);
                }else{
                    showRemindDialog(position);
                }

            }
        }
    };

    /**
     * 待办拖拽监听
     */
    public OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Drags that start on a type 1 row are accepted but change nothing.
            if (srcHolder.getItemViewType() == 1) {
                return true;
            }
            // A drop onto adapter position 0, where the header view added in initView sits, is
            // accepted but ignored.
            if (targetHolder.getAdapterPosition() == 0) {
                return true;
            }
            // Subtracts 1 to turn adapter positions into scheduleList indices, since the header
            // takes adapter position 0.
            int fromPosition = srcHolder.getAdapterPosition() - 1;
            int toPosition = targetHolder.getAdapterPosition() - 1;

            // The moved row takes the target's done state. If the target has flag 1, moving up (a
            // smaller index) makes the row not done and moving down makes it done. For example,
            // from 4 to 2 with row 2 flagged sets row 4 to 0.
            if (fromPosition > toPosition) {
                if (scheduleList.get(toPosition).getFlag() != 1) {
                    scheduleList.get(fromPosition).setDonestate(scheduleList.get(toPosition).getDonestate());
                } else {
                    scheduleList.get(fromPosition).setDonestate(0);
                }
            } else {
                if (scheduleList.get(toPosition).getFlag() != 1) {
                    scheduleList.get(fromPosition).setDonestate(scheduleList.get(toPosition).getDonestate());
                } else {
                    scheduleList.get(fromPosition).setDonestate(1);
                }
            }

            // Swaps the two neighbours in scheduleList so that its order matches the screen; the
            // new order reaches storage only when the drag ends.
            Collections.swap(scheduleList, fromPosition, toPosition);
            //通知数据刷新
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };

    /**
     * 拖动状态监听
     */
    public OnItemStateChangedListener stateChangedListener = new OnItemStateChangedListener() {
        // Saves the new order once a drag ends and the state is back to idle, so storage is
        // written once per drag, not once per step.
        @Override
        public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                syncSchedules();
            }
        }
    };

    /**
     * 标签推送成功后推送待办
     */
    public SyncListener syncCallback = new SyncListener() {
        // Second step of the push chain: schedules are pushed only after labels succeed, and a
        // failed label push is only logged.
        @Override
        public void onFail() {
            LogFacade.createWriter().i("scheduleOA","标签推送失败");
        }

        @Override
        public void onSuccess() {
            // Skips the schedule push if the fragment has been detached while the label push ran.
            if (!isAdded()) return;
            ScheduleSyncHelper.pushSchedules(getContext(), AccountManager.getInstance().getAccount().getUid(), pushCallback);
        }
    };

    /**
     * 待办推送回调
     */
    public SyncListener pushCallback = new SyncListener() {
        @Override
        public void onFail() {
            LogFacade.createWriter().i("scheduleOA","待办推送失败");
        }

        @Override
        public void onSuccess() {
            LogFacade.createWriter().i("scheduleOA","待办推送成功");
        }
    };

    /**
     * Ends a pull started by a refresh or by onCreateView. The spinner is stopped before the
     * attach check so it also stops on a late callback.
     */
    public SyncListener refreshCallback = new SyncListener() {
        @Override
        public void onFail() {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess() {
            refreshLayout.setRefreshing(false);
            if (!isAdded()) return;
            loadSchedules(sortFlag);
        }
    };


    /**
     * Reloads after every activity result, whatever the request or result code.
     */
    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        loadSchedules(sortFlag);
    }

    /**
     * Binds the views and wires the swipe menu, click handlers, refresh listener and header. It
     * must run before loadSchedules, which uses recyclerView.
     */
    public void initView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        // The down arrow means the sort popup is closed; showSortPopup swaps in the up arrow and
        // the popup's dismiss listener puts this one back.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        titleView.setCompoundDrawablePadding(20);

        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);

        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toolbar_add,0,0,0);

        noDataImage = view.findViewById(R.id.schedule_no_data_tips);
        recyclerView = view.findViewById(R.id.schedule_data_rv);
        guideView=view.findViewById(R.id.schedule_guide);
        noDataLayout= view.findViewById(R.id.rl_no_data_tip);
        addSpanView = view.findViewById(R.id.tv_add_span_mid);
        refreshLayout = view.findViewById(R.id.swiperefreshlayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(menuClickListener);

        recyclerView.addItemDecoration(new DefaultItemDecoration(Color.parseColor("#ebebeb")));

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.schedule_title);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        addSpanView.setOnClickListener(this);
        guideView.setOnClickListener(this);

        // The guide overlay shows until a tap on it sets the preference to 1 in onClick.
        boolean showGuide= SharedPrefsUtils.getInt2(getContext(),"schedule_guide_img_key",0)==0;
        guideView.setVisibility(showGuide?View.VISIBLE:View.GONE);

        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(refreshListener);

        // The header takes adapter position 0, which is why moveListener subtracts 1 from each
        // adapter position.
        headerView=new TodoHeaderView(getContext());
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Turns long-press dragging and its listeners on only for sort type 0; any other type clears
     * both listeners and disables dragging.
     */
    public void updateDragListeners(int sortFlag) {
        recyclerView.setOnItemMoveListener(sortFlag == 0 ? moveListener : null);
        recyclerView.setOnItemStateChangedListener(sortFlag == 0 ? stateChangedListener : null);
        recyclerView.setLongPressDragEnabled(sortFlag == 0);
    }

    /**
     * Sends each click to its action by view id. The left button acts like the back key, and both
     * the right button and the empty-state add text open the edit dialog.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int vId = v.getId();
        if (vId == R.id.btnLeft) {
            onBackPressed();
        } else if (vId == R.id.btnRight) {
            showInputDialog();
        } else if (vId == R.id.tvTitle) {
            showSortPopup();
        } else if (vId == R.id.schedule_guide) {
            // Stores 1 so that initView hides the guide on every later visit.
            SharedPrefsUtils.putInt2(getContext(),"schedule_guide_img_key",1);
            guideView.setVisibility(View.GONE);
        } else if (vId == R.id.tv_add_span_mid) {
            showInputDialog();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the sort popup once and attaches its listeners then; later calls only show it again
     * and flip the title arrow up.
     */
    public void showSortPopup() {
        if (sortPopup == null) {
            sortPopup = new ScheduleSortPopup(getActivity());
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    titleView.setCompoundDrawablePadding(20);
                }
            });
            sortPopup.setSortTypeListener(sortListener);
        }
        sortPopup.showSafely(titleView);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        titleView.setCompoundDrawablePadding(20);
    }

    /**
     * Updates drag settings before it observes, so dragging matches the sort type of the data
     * about to be shown.
     */
    public void loadSchedules(int sortType) {
        updateDragListeners(sortType);
        LiveData<List<ScheduleInfo>> observableProducts = viewModel.loadSchedules(sortType);
        observeSchedules(observableProducts);
    }

    /**
     * Every call replaces the previous observer with a new one bound to the view lifecycle, and
     * each onChanged builds a fresh adapter over scheduleList.
     */
    public final void observeSchedules(LiveData<List<ScheduleInfo>> observableProducts) {
        if (observedSchedules != null) {
            observedSchedules.removeObservers(getViewLifecycleOwner());
        }
        observedSchedules = observableProducts;
        observableProducts.observe(getViewLifecycleOwner(), new Observer<List<ScheduleInfo>>() {
            @Override
            public void onChanged(@Nullable List<ScheduleInfo> scheduleInfos) {
                // A null result is treated as empty: the list is cleared and the no-data layout is
                // shown.
                scheduleList.clear();
                if (scheduleInfos != null) {
                    scheduleList.addAll(scheduleInfos);
                }
                noDataLayout.setVisibility(CollectionUtils.isEmpty(scheduleInfos)? View.VISIBLE:View.GONE);

                // A new layout manager and adapter are set on each change, so adapter references
                // held elsewhere go stale after every update.
                LinearLayoutManager manager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(manager);
                adapter = new ScheduleRecycleViewAdapter(ScheduleFragment.this, scheduleList);
                adapter.setOnActionListener(ScheduleFragment.this);
                adapter.updateData(scheduleList);
                recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();

                LogFacade.createWriter().i("scheduleOA", "" + scheduleList.size());

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.mobile.mobileoa.schedule.ScheduleFragment",container);
        // Order matters below: initView sets up the views, viewModel must exist before
        // loadSchedules uses it, and sortFlag is read from preferences (default 0) before the
        // first load.
        View view = inflater.inflate(R.layout.fragment_oa_schedule, null);
        initView(view);
        viewModel = new ViewModelProvider(this).get(ScheduleListViewModel.class);
        sortFlag=SharedPrefsUtils.getInt2(getContext(),"ScheduleSortFlag",0);//获取排序flag

        loadSchedules(sortFlag);

        // With a network, opening the screen starts both the label-then-schedule push chain and a
        // pull, and the two run independently.
        if(CommonUtils2.isNetworkAvailable(getContext())){
            ScheduleSyncHelper.pushLabels(getContext(),AccountManager.getInstance().getAccount().getUid(),syncCallback);
            ScheduleSyncHelper.pullData(getContext(),AccountManager.getInstance().getAccount().getUid(),refreshCallback);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.mobileoa.schedule.ScheduleFragment");

        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.mobileoa.schedule.ScheduleFragment");
        super.onResume();
        // Reloads on every resume, so on first display the list loads once from onCreateView and
        // once here.
        loadSchedules(sortFlag);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.mobileoa.schedule.ScheduleFragment");

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.mobileoa.schedule.ScheduleFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.mobileoa.schedule.ScheduleFragment");
    }
}

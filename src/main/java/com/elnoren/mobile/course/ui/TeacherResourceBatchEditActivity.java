/*
 * Lets a teacher batch-edit one folder's course resources: select rows, reorder them by dragging,
 * then delete, move or forward the selection. Pages of resources arrive from
 * TeacherResourcesViewModel through resourcesObserver into the shared resources list, which the
 * adapter renders directly. Selection lives in selectedResources, and every change to either list
 * ends in updateToolbarState, which also refreshes the bottom action bar. Deletes, moves and a
 * local broadcast remove items on the device and set resultChanged, so leaving the screen reports
 * RESULT_OK to the caller. A saved reorder closes the screen at once with RESULT_OK.
 */
package com.elnoren.mobile.course.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net2.Resource2;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.course.MoveCourseDataActivity;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.course.viewmodel.TeacherResourcesViewModel;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

@NBSInstrumented
public class TeacherResourceBatchEditActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult for the move screen; onActivityResult checks
     * it before removing the moved rows locally.
     */
    public static final int MOVE_REQUEST_CODE = 2;
    /**
     * Local broadcast action that changeReceiver listens for; it is registered in bindListeners
     * and unregistered in onDestroy.
     */
    public static final String RESOURCE_CHANGE_ACTION = "com.elnoren.teachercourse.resource.change";

    public NBSTraceUnit nbsTraceUnit;

    public TeacherResourcesViewModel viewModel;

    public String unitId;
    public boolean isBusiness;
    public String rootId;
    public String personId;
    public int isMirror;

    public LoadMoreFooter loadMoreFooter;
    public TeacherResourcesEditAdapter resourcesAdapter;
    /**
     * The adapter receives this exact list instance in initView, so it must only be changed in
     * place (clear, addAll, removeAll, swap) and never reassigned, or the adapter would keep
     * showing the old list.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * Holds the checked rows in the order they were checked, so joinSelectedDataIds follows
     * selection order, not display order. isItemChecked relies on Resource equality through
     * contains.
     */
    public List<Resource> selectedResources = new ArrayList<>();
    /**
     * Merges each delivered page into resources: page 1 replaces the list and later pages append.
     * For example, a first page of 20 items leaves 20 rows, and if more data exists the page
     * counter moves to 2, so the next loadResources call fetches the following batch.
     */
    public Observer<List<Resource>> resourcesObserver = new Observer<List<Resource>>() {
        @Override
        public void onChanged(@Nullable List<Resource> addedResources) {
            int currentPage = viewModel.getCurrentPage();
            if (currentPage == 1) {
                resources.clear();
            }
            resources.addAll(addedResources);
            resourcesAdapter.notifyDataSetChanged();
            updateToolbarState();
            // 判断是否有后续页 设置刷新状态
            if (viewModel.hasMoreData()) {
                // The page counter only advances after a batch is delivered, so the next load-more
                // request asks for the next page.
                viewModel.setCurrentPage(currentPage + 1);
                // The second argument tells the load-more footer whether more pages remain; with
                // false, scrolling no longer triggers onLoadMore.
                swipeRecyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            } else {
                swipeRecyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            }
        }
    };
    /**
     * Reorders rows during a drag by swapping neighbouring items in resources, then shows the
     * toolbar's right action so the new order can be saved.
     */
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int srcPosition = srcHolder.getAdapterPosition();
            int targetPosition = targetHolder.getAdapterPosition();
            // The footer view sits after the last resource, so a drag onto it is clamped to the
            // last real row. With 10 resources, a target of 10 becomes 9.
            if (targetPosition >= resources.size()) {
                targetPosition = resources.size() - 1;
            }
            if (srcPosition == targetPosition) {
                return true;
            }
            Collections.swap(resources, srcPosition
                    , targetPosition);
            // 更新UI。
            resourcesAdapter.notifyItemMoved(srcPosition
                    , targetPosition);
            // Dragging is the only place that makes the save action visible; updateToolbarState
            // only hides it when the list is empty.
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };
    /**
     * A tap anywhere on a row flips that row's checkbox, if the row has one; selectedResources is
     * not touched here.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            CheckBox cb_selector = itemView.findViewById(R.id.cb_selector);
            if (cb_selector != null) {
                cb_selector.setChecked(!cb_selector.isChecked());
            }
        }
    };
    /**
     * When the list is idle-scrolled and no load is running, shows the footer only if more rows
     * exist than are on screen. For example, with 21 adapter items (20 rows plus 1 footer) and
     * rows 0 to 8 visible, 21 - 0 - 1 - 1 = 19 > 8 and 8 > 1, so the footer is shown. A list that
     * fits on screen keeps it hidden.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!loadMoreFooter.isLoading()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) swipeRecyclerView.getLayoutManager();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int footerCount = swipeRecyclerView.getFooterCount();
                int headerCount = swipeRecyclerView.getHeaderCount();
                if (swipeRecyclerView.getAdapter().getItemCount() - headerCount - footerCount - 1 > lastVisiblePosition - firstVisiblePosition && lastVisiblePosition > 1) {
                    loadMoreFooter.showFootView();
                } else {
                    loadMoreFooter.hideFootView();
                }
            }
        }
    };
    /**
     * Both the footer and the recycler view call this listener; it simply requests the page that
     * the view model currently points at.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadResources();
        }
    };
    /**
     * 当前资源所在的文件夹的名称
     */
    public String currentFolderName;
    /**
     * 课程名称
     */
    public String courseName;
    public String courseId;
    public boolean resultChanged;
    /**
     * Routes the three bottom-bar buttons by identity. The enter and exit instrumentation calls
     * bracket the handling.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == deleteView) {
                // 删除
                showDeleteDialog();
            } else if (v == moveView) {
                // 移动
                startMoveActivity();
            } else if (v == transferView) {
                // 传递
                shareSelectedResources();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * The right action saves the current order, the left action behaves like Back, and the second
     * left action toggles select-all.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View action) {
            if (action == toolbar.getRightAction()) {
                requestSortResources();
            } else if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getLeftAction2()) {
                // Select-all copies only the rows loaded so far, so pages that have not been
                // fetched are not part of the selection.
                if (isAllSelected()) {
                    selectedResources.clear();
                    resourcesAdapter.notifyDataSetChanged();
                } else {
                    selectedResources.clear();
                    selectedResources.addAll(resources);
                    resourcesAdapter.notifyDataSetChanged();
                }
                updateToolbarState();
            }
        }
    };
    public CToolbar toolbar;
    /**
     * The adapter asks this listener for each row's checked state and reports checkbox changes and
     * drag-handle touches back to it.
     */
    public TeacherResourcesEditAdapter.SelectionListener selectionListener = new TeacherResourcesEditAdapter.SelectionListener() {
        @Override
        public boolean isItemChecked(Resource resource) {
            return selectedResources.contains(resource);
        }

        @Override
        public void onItemChecked(boolean checked, Resource resource) {
            if (checked) {
                // add does not check for an existing entry, so only the adapter's checked state
                // keeps a resource from being listed twice.
                selectedResources.add(resource);
            } else {
                selectedResources.remove(resource);
            }
            updateToolbarState();
        }

        @Override
        public void onItemTouched(TeacherResourcesEditAdapter.ResourceViewHolder holder) {
            // Starts a manual drag from the touched handle; the move itself is then handled by
            // itemMoveListener.
            swipeRecyclerView.startDrag(holder);
        }
    };
    public SwipeRecyclerView swipeRecyclerView;
    public View editContainer;
    public TextView deleteView;
    public TextView moveView;
    public TextView transferView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /////////////////////////////////////// life cycle  ///////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_teacher_resource_batch_edit);

        // Scoped to this activity, so the page counter and loaded data belong to this screen's
        // view model.
        viewModel = new ViewModelProvider(this).get(TeacherResourcesViewModel.class);

        // Extras must be read before loadResources, because the request uses courseId, rootId,
        // personId, unitId and isBusiness. initView must run before bindListeners and before the
        // observer can fire, since both use the views.
        readIntentExtras();
        initView();
        bindListeners();
        loadResources();
        observeResources();
        NBSAppInstrumentation.activityCreateEndIns();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    ///////////////////////////////////////// initialize ///////////////////////////////////////////

    /**
     * 读取intent数据
     */
    public final void readIntentExtras() {
        // Missing string extras stay null, isMirror defaults to -1 and isBusiness defaults to
        // false.
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        currentFolderName = intent.getStringExtra("currentFolderName");
        rootId = intent.getStringExtra("rootId");
        personId = intent.getStringExtra("personId");
        unitId = intent.getStringExtra("unitId");
        isMirror = intent.getIntExtra("isMirror", -1);
        isBusiness = intent.getBooleanExtra("isBusiness", false);
    }

    /**
     * 加载数据
     */
    public final void loadResources() {
        // The callback reruns the same request with the same fields once the view model reports
        // that verification is done. Results come back only through resourcesObserver.
        viewModel.loadResources(this, courseId, rootId, personId, unitId, isBusiness, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                loadResources();
            }
        });
    }

    /**
     * 初始化布局
     */
    public final void initView() {
        // Sets up the toolbar, bottom buttons, footer and adapter. The adapter shares the
        // resources list and calls back into selectionListener.
        toolbar = findViewById(R.id.toolBar);
        // 设置标题和右侧按钮文本
        toolbar.getTitleView().setText(getResources().getString(R.string.common_batch_edit));
        toolbar.getRightAction().setText(getResources().getString(R.string.bookCollections_OK));

        swipeRecyclerView = findViewById(R.id.listView);
        editContainer = findViewById(R.id.edit_container);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        moveView = (TextView) findViewById(R.id.tvMove);
        transferView = (TextView) findViewById(R.id.tvTransfer);
        initLoadMore();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        swipeRecyclerView.setLayoutManager(linearLayoutManager);
        resourcesAdapter = new TeacherResourcesEditAdapter(this, resources);
        resourcesAdapter.setSelectionListener(selectionListener);
        swipeRecyclerView.setOnItemClickListener(itemClickListener);
        resourcesAdapter.setTeacher(true);
        swipeRecyclerView.setAdapter(resourcesAdapter);
    }

    /**
     * 绑定监听器
     */
    public final void bindListeners() {
        // setOnClickListener makes a view clickable, so delete and move are switched back to
        // non-clickable afterwards until updateBottomBar enables them for a non-empty selection.
        toolbar.setOnActionClickListener(toolbarActionListener);
        deleteView.setOnClickListener(clickListener);
        moveView.setOnClickListener(clickListener);
        transferView.setOnClickListener(clickListener);
        swipeRecyclerView.addOnScrollListener(scrollListener);
        deleteView.setClickable(false);
        moveView.setClickable(false);
        // 监听资源改变广播
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, new IntentFilter(RESOURCE_CHANGE_ACTION));
        swipeRecyclerView.setOnItemMoveListener(itemMoveListener);
    }

    /**
     * 初始化加载更多组件
     */
    public final void initLoadMore() {
        // The same footer instance acts as both a footer view and the load-more view. Auto
        // load-more is on, but the footer starts hidden until scrollListener finds the list taller
        // than the screen.
        loadMoreFooter = new LoadMoreFooter(this);
        swipeRecyclerView.addFooterView(loadMoreFooter);
        swipeRecyclerView.setLoadMoreView(loadMoreFooter);
        swipeRecyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        swipeRecyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * 观察数据
     */
    public final void observeResources() {
        // Attached after the first request is issued; every delivered page goes through
        // resourcesObserver.
        viewModel.getResourcesLiveData().observe(this, resourcesObserver);
    }

    ///////////////////////////////////////// 附加操作 //////////////////////////////////////////////

    /**
     * 获取所有数据 的id
     *
     * @return 资源id 拼接
     */
    public final String joinAllDataIds() {
        // Builds a comma-separated list of every loaded row's data id in display order, so a save
        // sends the order left by dragging. For ids a, b, c this gives "a,b,c"; an empty list
        // gives "".
        StringBuilder temString = new StringBuilder();
        if (!CollectionUtils.isEmpty(resources)) {
            for (int i = 0; i < resources.size(); i++) {
                if (i == resources.size() - 1) {
                    temString.append(resources.get(i).getDataId());
                } else {
                    temString.append(resources.get(i).getDataId()).append(",");
                }
            }
        }
        return temString.toString();
    }

    public final boolean isAllSelected() {
        // Compares sizes only and returns false when either list is empty. For example, 5 selected
        // of 5 loaded counts as all selected, so the toggle then reads cancel-select-all.
        return !selectedResources.isEmpty() && !resources.isEmpty() && selectedResources.size() == resources.size();
    }

    /**
     * 刷新 toolbar 状态
     */
    public final void updateToolbarState() {
        // With no rows, both the select-all toggle and the save action are hidden. Otherwise the
        // toggle label reflects isAllSelected. The bottom bar is always refreshed at the end.
        if (CollectionUtils.isEmpty(resources)) {
            toolbar.getLeftAction2().setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            if (isAllSelected()) {
                toolbar.getLeftAction2().setText(getResources().getString(com.gartetor.R.string.public_cancel_select_all));
                toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
                toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            } else {
                toolbar.getLeftAction2().setText(getResources().getString(com.gartetor.R.string.public_select_all));
                toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
                toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            }
        }
        // 刷新底部状态
        updateBottomBar();
    }

    /**
     * 关闭activity 并返回结果
     */
    public final void finishWithResult() {
        // The result intent carries no extras; RESULT_OK alone tells the caller that the data
        // changed.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 底部操作面板显示
     */
    public final void updateBottomBar() {
        // An empty selection greys out and disables all three buttons. A non-empty selection
        // enables move and delete, and enables transfer only when containsRestrictedCata is false.
        if (CollectionUtils.isEmpty(selectedResources)) {
            editContainer.setBackgroundColor(getResources().getColor(com.gartetor.R.color.bg_color_f5f6f8));
            moveView.setClickable(false);
            deleteView.setClickable(false);
            transferView.setClickable(false);
            moveView.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
            moveView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_move, 0, 0);
            deleteView.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
            deleteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_delete, 0, 0);
            transferView.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
            transferView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
        } else {
            editContainer.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            if (containsRestrictedCata()) {
                transferView.setClickable(false);
                transferView.setTextColor(getResources().getColor(com.gartetor.R.color.gray_b3b3b3));
                transferView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gray_course_resource_transfer, 0, 0);
            } else {
                transferView.setClickable(true);
                transferView.setTextColor(Color.WHITE);
                transferView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_transfer, 0, 0);
            }
            moveView.setClickable(true);
            deleteView.setClickable(true);
            moveView.setTextColor(Color.WHITE);
            moveView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_move, 0, 0);
            deleteView.setTextColor(Color.WHITE);
            deleteView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.white_course_resource_delete, 0, 0);
        }
    }

    public final boolean containsRestrictedCata() {
        // Returns true as soon as any selected resource has a cataid equal to the fixed value.
        // Objects.equals lets a null cataid simply not match.
        boolean result = false;
        for (Resource resource : selectedResources) {
            if (Objects.equals(resource.getCataid(), "100000017")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 弹出 删除弹窗
     */
    public final void showDeleteDialog() {
        // Confirmation is required before deleting; only the positive button sends the batch
        // delete request.
        CustomerDialog deleteDialog = new CustomerDialog(this);
        deleteDialog.setTitleText(R.string.comment__delete_message);
        deleteDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        deleteDialog.setPositiveButton(getResources().getString(com.gartetor.R.string.common_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteResources();
                    }
                });
        deleteDialog.show();
    }

    /**
     * 请求删除资源
     */
    public final void requestDeleteResources() {
        // Sends the selected ids, in selection order, for deletion. The verification callback
        // repeats the whole call, which creates and observes a new result each time.
        viewModel.batchDelete(this, courseId, joinSelectedDataIds(), unitId, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                requestDeleteResources();
            }
        }).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource) {
                if (courseBaseResponseResource.isLoading()) {
                    // loading
                } else if (courseBaseResponseResource.isSuccess()) {
                    // success
                    if (courseBaseResponseResource.data != null && courseBaseResponseResource.data.getResult() == 1) {
                        CxToast.makeText(TeacherResourceBatchEditActivity.this, TeacherResourceBatchEditActivity.this.getString(R.string.resource_delete_success)).show();
                        removeSelectedLocally();
                    }
                } else {
                    // error
                    courseBaseResponseResource.handleError();
                }
            }
        });

    }

    /**
     * 请求保存调整后的资源排序
     */
    public final void requestSortResources() {
        // Sends every loaded row's id in the dragged order. The screen closes with RESULT_OK only
        // when the response result is 1; otherwise it stays open.
        viewModel.sortResources(this, courseId, joinAllDataIds(), unitId, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                requestSortResources();
            }
        }).observe(this, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> courseBaseResponseResource) {
                if (courseBaseResponseResource.isLoading()) {
                    // loading
                } else if (courseBaseResponseResource.isSuccess()) {
                    // success
                    if (courseBaseResponseResource.data != null && courseBaseResponseResource.data.getResult() == 1) {
                        finishWithResult();
                    }
                } else {
                    // error
                    courseBaseResponseResource.handleError();
                }
            }
        });
    }


    /**
     * 选中资源Ids
     *
     * @return 拼接的资源id
     */
    public final String joinSelectedDataIds() {
        // Same joining as joinAllDataIds, but over selectedResources, e.g. checking c then a gives
        // "c,a".
        StringBuilder temString = new StringBuilder();
        if (!CollectionUtils.isEmpty(selectedResources)) {
            for (int i = 0; i < selectedResources.size(); i++) {
                if (i == selectedResources.size() - 1) {
                    temString.append(selectedResources.get(i).getDataId());
                } else {
                    temString.append(selectedResources.get(i).getDataId()).append(",");
                }
            }
        }
        return temString.toString();
    }

    /**
     * 跳转到移动界面
     */
    public final void startMoveActivity() {
        Intent intent = new Intent(this, MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        // The cast holds because selectedResources is created as an ArrayList and never
        // reassigned.
        intent.putParcelableArrayListExtra("selectResourceList", (ArrayList) selectedResources);
        intent.putExtra("currentFolderName", currentFolderName);
        intent.putExtra("courseName", courseName);
        intent.putExtra("rootId", rootId);
        // A non-blank rootId must be a decimal long, because Long.parseLong throws
        // NumberFormatException otherwise.
        if (!StringUtils3.isBlank(rootId)) {
            intent.putExtra("parentFolderId", Long.parseLong(rootId));
        } else {
            // This -1 literal is a long, like the branch above, so the receiver sees the same
            // extra type on both branches.
            intent.putExtra("parentFolderId", -1L);
        }
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, MOVE_REQUEST_CODE);
    }

    /**
     * 转发选中的资源
     */
    public final void shareSelectedResources() {
        // Builds one attachment per selected resource for the current account, tags the forward
        // with a fixed source type and hands everything to the forward flow. Nothing is removed
        // locally.
        if (!selectedResources.isEmpty()) {
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            for (Resource resource : selectedResources) {
                String uid = AccountManager.getInstance().getAccount().getUid();
                attachmentList.add(ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount()));
            }
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            ForwardAttachmentFactory.startForward(this, 0, sourceData, attachmentList);
        }
    }

    /**
     * 移除选择资源
     */
    private void removeSelectedResources() {
        // Used by the broadcast path. Unlike removeSelectedLocally, it keeps selectedResources and
        // leaves resultChanged unset.
        if (!CollectionUtils.isEmpty(resources)) {
            if (!CollectionUtils.isEmpty(selectedResources)) {
                resources.removeAll(selectedResources);
                resourcesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 移除选择的资源
     */
    public final void removeSelectedLocally() {
        // Runs after a confirmed delete. Setting resultChanged makes Back return RESULT_OK, and
        // clearing the selection brings the bottom bar back to its disabled state.
        if (!CollectionUtils.isEmpty(resources)) {
            if (!CollectionUtils.isEmpty(selectedResources)) {
                resources.removeAll(selectedResources);
                resultChanged = true;
                resourcesAdapter.notifyDataSetChanged();
                selectedResources.clear();
            }
        }
        // The toolbar is refreshed here, which also refreshes the bottom bar.
        updateToolbarState();
    }

    /**
     * 移除选择的资源并 刷新 toolbar 底部按钮状态
     */
    public final void removeSelectedAndRefresh() {
        // The toolbar refresh must follow the removal so the select-all label and bottom bar match
        // the shorter list.
        removeSelectedResources();
        updateToolbarState();
    }


    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK only after a delete or any RESULT_OK from a child screen;
        // otherwise the screen finishes without setting a result.
        if (resultChanged) {
            finishWithResult();
        } else {
            finish();
        }
    }

    ///////////////////////////////////////// 处理数据 //////////////////////////////////////////////

    /**
     * 收到资源改变广播时移除选中的资源
     */
    public BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no action are ignored. The action is matched case-insensitively
            // against RESOURCE_CHANGE_ACTION.
            if (StringUtils3.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase(RESOURCE_CHANGE_ACTION)) {
                removeSelectedAndRefresh();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK marks the result as changed, but only the move request removes the moved
        // rows and clears the selection.
        if (resultCode == RESULT_OK) {
            resultChanged = true;
            if (requestCode == MOVE_REQUEST_CODE) {
                // 移动之后 本地移除
                if (!CollectionUtils.isEmpty(resources) && !CollectionUtils.isEmpty(selectedResources)) {
                    resources.removeAll(selectedResources);
                    selectedResources.clear();
                    resourcesAdapter.notifyDataSetChanged();
                }
                // 刷新toolbar
                updateToolbarState();
            }
        }
    }
}

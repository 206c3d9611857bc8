/*
 * Lets the user select, delete, move and reorder the items of one course folder. The items arrive
 * through a sticky ClassPptHolder event on the default EventBus and fill allTasks, the list the
 * adapter displays. Selection lives in selectedTasks and is matched by getAid. Delete and move
 * send the selected ids to the server, drop those items locally on success and post a
 * HideMenuAnimationListener event. Dragging rows reorders allTasks and turns on edit mode, which
 * shows the toolbar's confirm action; confirming sends the new order and closes the screen.
 */
package com.elnoren.mobile.fanya.ui;

import event.HideMenuAnimationListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.service.CourseApi;

import app.cloudlog.CourseNavTracker;
import app.content.GsonHolder;
import app.net2.RetrofitProvider;
import app.net2.Resource2;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassPptHolder;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

public class EditAllPptTaskActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult in openFolderPicker and checked again in
     * onActivityResult.
     */
    public static final int REQUEST_MOVE_FOLDER = 16913;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public TextView deleteButton;
    public TextView moveButton;
    public View loadingView;
    public ClassPPTEditAdapter adapter;
    public Course course;
    /**
     * Backing list shared with the adapter. Its order is both the displayed order and the order
     * sent by saveSortOrder.
     */
    public List<ClassPPT> allTasks = new ArrayList<>();
    /**
     * Items are compared by getAid, not by reference. The selection and toggle paths keep one
     * entry per aid, which isAllSelected relies on.
     */
    public List<ClassPPT> selectedTasks = new ArrayList<>();
    /**
     * Becomes true only after a drag that ends at a new position. It controls whether the confirm
     * action is shown and whether saveSortOrder does anything.
     */
    public boolean inEditMode;
    /**
     * Null means the course root; requests then send "0" as the folder id.
     */
    public ClassPPT parentFolder;

    // ==================== Adapter 选择回调 ====================
    public ClassPPTEditAdapter.ItemOperationListener adapterListener = new ClassPPTEditAdapter.ItemOperationListener() {
        @Override
        public boolean isSelected(ClassPPT task) {
            return hasSelectedTask(task);
        }

        @Override
        public void onDragStart(RecyclerView.ViewHolder viewHolder) {
            recyclerView.startDrag(viewHolder);
        }

        @Override
        public void onSelectionChanged(ClassPPT task, boolean selected) {
            // On deselect, removes the first entry with a matching aid. The break leaves the loop
            // right after iterator.remove, so the iterator is not advanced again.
            if (!selected) {
                Iterator<ClassPPT> iterator = selectedTasks.iterator();
                while (iterator.hasNext()) {
                    ClassPPT next = iterator.next();
                    if (next.getAid() == task.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            } else if (!hasSelectedTask(task)) {
                selectedTasks.add(task);
            }
            // Rebinds every row so checkbox states and the select-all label stay consistent with
            // selectedTasks.
            adapter.notifyDataSetChanged();
            refreshToolbarState();
        }
    };

    // ==================== 拖拽排序 ====================
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Each move callback swaps the two adjacent positions in the backing list. A row
            // dragged from 0 to 2 is carried there by two swaps, (0,1) then (1,2).
            int from = srcHolder.getAdapterPosition();
            int to = targetHolder.getAdapterPosition();
            Collections.swap(allTasks, from, to);
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder holder) {
        }
    };

    // ==================== 点击选中 ====================
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Ignores rapid repeated taps.
            if (CommonUtils.isFastClick()) return;
            // A tap toggles the row's checkbox instead of editing selectedTasks directly. If the
            // row has no cb_select view, nothing happens.
            CompoundButton cb = itemView.findViewById(R.id.cb_select);
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
        }
    };

    // ==================== 拖动范围 ====================
    public int rangeStart = -1;
    public int rangeEnd = -1;

    public OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        // Kept between callbacks so the release can be compared with where the same drag began.
        public int startPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // In ItemTouchHelper's action states, 2 is drag and 0 is idle: the position is
            // recorded when the drag starts and read again on release.
            if (actionState == 2) {
                startPosition = viewHolder.getAdapterPosition();
            } else if (actionState == 0) {
                int endPosition = viewHolder.getAdapterPosition();
                // A row dropped where it started changes nothing and does not enter edit mode.
                if (endPosition == startPosition) return;
                inEditMode = true;
                // The swaps in onItemMove have already reordered the list, so taking the item out
                // and putting it back at the same index keeps that order. The full refresh then
                // rebinds every row.
                ClassPPT task = allTasks.remove(endPosition);
                allTasks.add(endPosition, task);
                adapter.notifyDataSetChanged();
                // The first completed drag seeds the span. The min/max lines below then widen it
                // with both ends of each drag.
                if (rangeStart == -1 || rangeEnd == -1) {
                    rangeStart = startPosition;
                    rangeEnd = endPosition;
                }
                rangeStart = Math.min(rangeStart, startPosition);
                rangeStart = Math.min(rangeStart, endPosition);
                rangeEnd = Math.max(rangeEnd, startPosition);
                rangeEnd = Math.max(rangeEnd, endPosition);
                refreshToolbarState();
                CourseNavTracker.reportEvent5076();
            }
        }
    };

    // ==================== Toolbar 顶部操作 ====================
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Decides which toolbar action was tapped by comparing view identity with the
            // toolbar's action views.
            if (view == EditAllPptTaskActivity.this.toolbar.getRightAction()) {
                saveSortOrder();
            } else if (view == EditAllPptTaskActivity.this.toolbar.getLeftAction()) {
                EditAllPptTaskActivity.this.onBackPressed();
            } else if (view == EditAllPptTaskActivity.this.toolbar.getLeftAction2()) {
                // Left action 2 works as a select-all toggle.
                if (isAllSelected()) {
                    selectedTasks.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // Cleared first because selectAllTasks appends without checking, so stale
                    // entries would otherwise be duplicated.
                    selectedTasks.clear();
                    selectAllTasks();
                    adapter.notifyDataSetChanged();
                }
                refreshToolbarState();
            }
        }
    };

    // ==================== 底部操作栏 ====================
    public View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both bottom buttons share this listener and are told apart by view id.
            if (id == R.id.tv_delete) {
                deleteSelectedTasks();
                CourseNavTracker.reportEvent5074();
            } else if (id == R.id.tv_move) {
                openFolderPicker();
                CourseNavTracker.reportEvent5075();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_all_ppttask);
        // With sticky delivery and POSTING mode, a stored ClassPptHolder reaches getEditTaskList
        // during this call, so allTasks is already filled before initView builds the adapter.
        EventBus.getDefault().register(this);
        // Both extras may be absent. A null folder is treated as the root wherever it is sent.
        course = getIntent().getParcelableExtra("course");
        parentFolder = getIntent().getParcelableExtra("folder");
        initView();
    }

    // ==================== 初始化视图 ====================
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bookCollections_longclick);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.rv_ppt_task);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        recyclerView.setOnItemStateChangedListener(itemStateListener);

        // The adapter receives the same list instance, so later changes to allTasks show up once a
        // notify call is made.
        adapter = new ClassPPTEditAdapter(this, allTasks);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(bottomClickListener);
        moveButton = findViewById(R.id.tv_move);
        moveButton.setOnClickListener(bottomClickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // Starting state: nothing selected and not in edit mode, so the bottom buttons are
        // disabled and the confirm action is hidden.
        refreshToolbarState();
    }

    // ==================== 工具栏状态刷新 ====================
    public final void refreshToolbarState() {
        // The label offers "cancel select all" only when every item is selected.
        boolean allSelected = isAllSelected();
        if (allSelected) {
            toolbar.getLeftAction2().setText(com.gartetor.R.string.public_cancel_select_all);
        } else {
            toolbar.getLeftAction2().setText(com.gartetor.R.string.public_select_all);
        }

        // Select-all is disabled while there is nothing to select.
        if (allTasks.isEmpty()) {
            toolbar.getLeftAction2().setTextColor(0xff999999);
            toolbar.getLeftAction2().setEnabled(false);
        } else {
            toolbar.getLeftAction2().setTextColor(0xff0099ff);
            toolbar.getLeftAction2().setEnabled(true);
        }

        // Confirm appears only after a drag has changed the order.
        if (inEditMode) {
            toolbar.getRightAction().setText(R.string.positive);
            toolbar.getRightAction().setTextColor(0xff0099ff);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }

        // Delete and move are enabled only when at least one item is selected.
        if (selectedTasks.isEmpty()) {
            deleteButton.setEnabled(false);
            moveButton.setEnabled(false);
            deleteButton.setTextColor(0xff999999);
            deleteButton.setBackgroundColor(0xfff5f6f8);
            moveButton.setTextColor(0xff999999);
            moveButton.setBackgroundColor(0xfff5f6f8);
        } else {
            deleteButton.setEnabled(true);
            moveButton.setEnabled(true);
            deleteButton.setTextColor(0xffffffff);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.common_delete));
            moveButton.setTextColor(0xffffffff);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
        }
    }

    public final boolean isAllSelected() {
        // An empty list never counts as fully selected. Otherwise sizes are compared; for example,
        // 3 items with 3 selected gives true.
        return !allTasks.isEmpty() && selectedTasks.size() == allTasks.size();
    }

    public final void selectAllTasks() {
        // Appends without checking for duplicates, so callers clear selectedTasks first.
        for (ClassPPT task : allTasks) {
            selectedTasks.add(task);
        }
    }

    // ==================== 删除任务 ====================
    public final void deleteSelectedTasks() {
        // No request is made when nothing is selected.
        if (selectedTasks.isEmpty()) return;
        // Builds a Retrofit client for this one call. Its converter reads the whole body as a
        // string and parses it with Gson into CourseBaseResponse.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return GsonHolder.gson().fromJson(result, CourseBaseResponse.class);
                    }
                })
                .build("https://courses.example/")
                .create(CourseApi.class)
                .deleteCPlans(joinTaskIds(selectedTasks))
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        // Loading shows the overlay. Success hands the response to
                        // onDeleteResponse. Error only hides the overlay, with no message and no
                        // change to the lists.
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            onDeleteResponse(response);
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void onDeleteResponse(Resource2<CourseBaseResponse> response) {
        // A result of 1 means success; any other value shows the server's error message and leaves
        // the lists unchanged.
        if (response.data.getResult() == 1) {
            // Drops every item whose aid matches any selected aid, then clears the selection,
            // since those items no longer exist.
            Iterator<ClassPPT> iterator = allTasks.iterator();
            while (iterator.hasNext()) {
                ClassPPT task = iterator.next();
                for (ClassPPT selected : selectedTasks) {
                    if (task.getAid() == selected.getAid()) {
                        iterator.remove();
                    }
                }
            }
            selectedTasks.clear();
            CxToast.makeText(this, response.data.getMsg()).show();
            adapter.notifyDataSetChanged();
            // Announces the change with the current folder and no target folder.
            EventBus.getDefault().post(new HideMenuAnimationListener(parentFolder, null));
            refreshToolbarState();
        } else {
            CxToast.makeText(this, response.data.getErrorMsg()).show();
        }
    }

    // ==================== 移动任务 ====================
    public final void openFolderPicker() {
        // The picker gets the course, the current folder and the items to move. Its choice comes
        // back through onActivityResult.
        Intent intent = new Intent(this, PptFolderListActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("parentFolder", parentFolder);
        intent.putParcelableArrayListExtra("moveList", (ArrayList<? extends Parcelable>) selectedTasks);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result that carries data starts the move. Cancelling leaves the
        // selection as it is.
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == RESULT_OK && data != null) {
            ClassPPT targetFolder = data.getParcelableExtra("folder");
            moveSelectedTo(targetFolder);
        }
    }

    public final void moveSelectedTo(ClassPPT targetFolder) {
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return GsonHolder.gson().fromJson(result, CourseBaseResponse.class);
                    }
                })
                .build("https://courses.example/")
                .create(CourseApi.class)
                .movePptFiles(joinSelectedIds(),
                        parentFolder == null ? "0" : parentFolder.getAid() + "",
                        targetFolder.getAid() + "",
                        course.id)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            onMoveResponse(response, targetFolder);
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void onMoveResponse(Resource2<CourseBaseResponse> response, ClassPPT targetFolder) {
        if (response.data.getResult() == 1) {
            // Moved items leave this folder, so they are removed from the list just as after a
            // delete.
            Iterator<ClassPPT> iterator = allTasks.iterator();
            while (iterator.hasNext()) {
                ClassPPT task = iterator.next();
                for (ClassPPT selected : selectedTasks) {
                    if (task.getAid() == selected.getAid()) {
                        iterator.remove();
                    }
                }
            }
            selectedTasks.clear();
            CxToast.makeText(this, response.data.getMsg()).show();
            adapter.notifyDataSetChanged();
            refreshToolbarState();
            // Unlike the delete, this event names both the source and the target folder.
            EventBus.getDefault().post(new HideMenuAnimationListener(parentFolder, targetFolder));
        } else {
            CxToast.makeText(this, response.data.getErrorMsg()).show();
        }
    }

    // ==================== 保存排序 ====================
    public boolean savingSort = false;

    public final void saveSortOrder() {
        // Nothing to save unless a drag has changed the order.
        if (!inEditMode) return;
        if (savingSort) return;
        savingSort = true;
        // Keys 0, 1 and 2 hold the highest sort value, the lowest sort value and the ids in their
        // current order.
        Map<Integer, Object> sortParams = buildSortParams(allTasks);
        if (sortParams.isEmpty()) return;
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<CourseBaseResponse>() {
                    @Override
                    public CourseBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return GsonHolder.gson().fromJson(result, CourseBaseResponse.class);
                    }
                })
                .build("https://courses.example/")
                .create(CourseApi.class)
                .sortCPlans(sortParams.get(0) + "",
                        sortParams.get(1) + "",
                        sortParams.get(2) + "",
                        parentFolder == null ? "0" : parentFolder.getAid() + "")
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            onSaveResponse(response);
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            savingSort = false;
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public final void onSaveResponse(Resource2<CourseBaseResponse> response) {
        // Reset before the result check so a failed save can be tried again.
        savingSort = false;
        if (response.data.getResult() == 1) {
            CxToast.makeText(this, response.data.getMsg()).show();
            // On success, notifies with the one-argument event and then leaves the screen.
            EventBus.getDefault().post(new HideMenuAnimationListener(parentFolder));
            onBackPressed();
        } else {
            CxToast.makeText(this, response.data.getErrorMsg()).show();
        }
    }

    /**
     * Sticky, so a ClassPptHolder posted before this activity registers is still delivered to it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void getEditTaskList(ClassPptHolder editEvent) {
        List<ClassPPT> tasks = editEvent.getClassPpts();
        // Appends to the shared list; an empty event leaves the list unchanged.
        if (!tasks.isEmpty()) {
            allTasks.addAll(tasks);
        }
    }

    // ==================== 工具方法 ====================
    public final boolean hasSelectedTask(ClassPPT task) {
        // Linear scan by aid, used for the adapter's checkbox state and for the duplicate check on
        // select.
        for (ClassPPT selected : selectedTasks) {
            if (selected.getAid() == task.getAid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One pass finds the sort range and joins the aids. For example, sorts [5, 2, 9] with aids
     * [11, 12, 13] give {0: 9.0, 1: 2.0, 2: "11,12,13"}. An empty list gives an empty map.
     */
    public final Map<Integer, Object> buildSortParams(List<ClassPPT> list) {
        Map<Integer, Object> params = new HashMap<>();
        if (list.isEmpty()) return params;
        // Seeded from the first item so that the comparisons below only need to widen the range.
        double maxSort = list.get(0).getSort();
        double minSort = list.get(0).getSort();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ClassPPT task = list.get(i);
            double sort = task.getSort();
            if (sort > maxSort) maxSort = sort;
            if (sort < minSort) minSort = sort;
            if (i == list.size() - 1) {
                builder.append(task.getAid() + "");
            } else {
                builder.append(task.getAid() + ",");
            }
        }
        params.put(0, maxSort);
        params.put(1, minSort);
        params.put(2, builder.toString());
        return params;
    }

    /**
     * Joins aids with commas and no trailing comma. For example, aids 4 and 7 give "4,7", and an
     * empty list gives "".
     */
    public final String joinTaskIds(List<ClassPPT> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ClassPPT task = list.get(i);
            if (i == list.size() - 1) {
                builder.append(task.getAid() + "");
            } else {
                builder.append(task.getAid() + ",");
            }
        }
        return builder.toString();
    }

    /**
     * Same joining as joinTaskIds, but always over selectedTasks.
     */
    public final String joinSelectedIds() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedTasks.size(); i++) {
            ClassPPT task = selectedTasks.get(i);
            if (i == selectedTasks.size() - 1) {
                builder.append(task.getAid() + "");
            } else {
                builder.append(task.getAid() + ",");
            }
        }
        return builder.toString();
    }

    // ==================== 生命周期 ====================
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every sticky event on the default bus, not just ClassPptHolder, so a later screen
        // does not receive this list again.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Only delegates. The save path reaches the super call through here after a successful
        // save.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates; key handling stays as the base activity defines it.
        return super.onKeyDown(keyCode, event);
    }
}

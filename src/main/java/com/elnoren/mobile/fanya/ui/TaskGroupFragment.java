/*
 * Lets the user manage a course's task groups shown in a list: reorder them by dragging, delete or
 * rename them, create new ones, or, when editMode is 39169, pick one group to receive the tasks in
 * the move list. loadData copies the groups, items and move list out of the shared
 * ClassTaskManager into this fragment's lists, and initView binds the groups list to a
 * TaskGroupAdapter with move, state, click and action listeners. Each server change (submitData,
 * queryPlan, queryById, updateNameById) is observed with this fragment as lifecycle owner. Each
 * shows loadingView while the request is loading, and when it succeeds with status 1 it writes the
 * resulting groups back into the manager.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.loader.Result;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.error.ErrorMessages;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

/**
 * Acts as click listener for the two title buttons, btnLeft and btnRight, and as DropListener for
 * drag-sort drops, which reorder allItems rather than groups.
 */
@NBSInstrumented
public class TaskGroupFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener {
    /**
     * 编辑模式，创建或编辑
     */
    public int editMode;

    /**
     * Request code passed to startActivityForResult in openCreateGroup and matched again in
     * onActivityResult; it has no other use here.
     */
    public static final int REQUEST_CREATE_GROUP = 0xee80;
    /**
     * Set in loadData from ClassTaskManager.getInstance; the success handlers write updated groups
     * and refresh flags back through it.
     */
    public ClassTaskManager manager;
    /**
     * Filled only in modes 39170 and 39171, with the first group taken out of the list, so it
     * cannot be dragged, deleted or renamed; it is put back at the front when the order is saved
     * and when groups are handed to replaceTaskGroups.
     */
    public TaskGroup ungroupedGroup;
    /**
     * Every item from getClassTasks, appended by loadData; only drop changes its order.
     */
    public List<ClassTaskItem> allItems = new ArrayList<>();
    /**
     * Groups shown by the adapter, rebuilt from the TASK_GROUP_KEY entries of the manager's task
     * map by loadData and onActivityResult.
     */
    public List<TaskGroup> groups = new ArrayList<>();
    /**
     * Tasks waiting to be moved into a group, taken from the manager's move list; joinTaskIds
     * turns them into the id string for queryPlan.
     */
    public List<ClassTaskItem> tasks = new ArrayList<>();
    public TaskGroupAdapter adapter;

    public Course course;

    public View loadingView;
    public SwipeRecyclerView listView;
    /**
     * Smallest and largest positions touched by completed drags, both -1 until the first drag that
     * ends at a different position.
     */
    public int dragMinPosition = -1, dragMaxPosition = -1;
    /**
     * Set by a drag that ends away from its start; while it is false, saveGroupOrder returns
     * without sending anything.
     */
    public boolean changed = false;
    /**
     * Name last confirmed in the rename dialog, kept before the rename request is sent.
     */
    public String groupName;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls like this one only bracket the lifecycle methods and do not touch the
        // fragment's state.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskGroupFragment", container);
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the layout root is returned unattached for the fragment to
        // hand back.
        View v = inflater.inflate(R.layout.fragment_task_group, null);
        Bundle args = getArguments();
        // Without arguments editMode stays 0, which matches none of 39169, 39170 or 39171: taps
        // then open the rename dialog, btnRight saves the order and ungroupedGroup is not set.
        if (args != null) {
            editMode = args.getInt("editMode");
        }
        // initView runs before loadData, so the adapter and listeners are set up while groups and
        // tasks are still empty, and the lists are filled afterwards.
        initView(v);
        loadData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskGroupFragment");
        return v;
    }

    public void loadData() {
        manager = ClassTaskManager.getInstance(getContext());
        course = manager.getCourse();
        // The move list is cleared before it is refilled, and a null move list leaves tasks empty.
        tasks.clear();
        List<ClassTaskItem> moves = manager.getMoveList();
        if (moves != null) {
            tasks.addAll(moves);
        }

        List<ClassTaskItem> items = manager.getClassTasks();
        Map<Integer, List<ClassTaskItem>> maps = manager.getTaskMap();
        // Each entry under TASK_GROUP_KEY wraps one TaskGroup, read through getTaskGroup below.
        List<ClassTaskItem> groupItems = maps.get(ClassTaskManager.TASK_GROUP_KEY);

        // When getClassTasks returns an empty list, groups keeps its earlier content and
        // ungroupedGroup is not set.
        if (!items.isEmpty()) {
            allItems.addAll(items);
            groups.clear();
            for (ClassTaskItem groupItem : groupItems) {
                groups.add(groupItem.getTaskGroup());
            }
            // In modes 39170 and 39171 the first group leaves the list; for example groups [A, B,
            // C] become ungroupedGroup A and a draggable list [B, C].
            switch (editMode) {
                case 39170:
                case 39171:
                    ungroupedGroup = groups.remove(0);
                    break;
            }
        }
    }

    public final void initView(View v) {
        loadingView = v.findViewById(R.id.viewLoading);
        listView = v.findViewById(R.id.listView);
        adapter = new TaskGroupAdapter(getContext(), groups);
        // The item listener connects each row's delete button to confirmDeleteGroup and its sort
        // handle to startDrag.
        adapter.setListener(itemListener);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // moveListener swaps rows while a drag is in progress, stateListener records where a drag
        // started and ended, and clickListener handles taps.
        listView.setOnItemMoveListener(moveListener);
        listView.setOnItemStateChangedListener(stateListener);
        listView.setOnItemClickListener(clickListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setEditMode(editMode);
        adapter.setClassTaskItems(tasks);
    }

    /**
     * Called at each step as the dragged row passes a neighbour, so one long drag becomes several
     * adjacent swaps: dragging A from 0 to 2 in [A, B, C] swaps (0, 1) then (1, 2), giving [B, C,
     * A]. Returning true accepts each step.
     */
    public OnItemMoveListener moveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            Collections.swap(groups, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        // Swipe dismissal makes no change to groups.
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };

    public TaskGroupAdapter.TaskGroupActionListener itemListener = new TaskGroupAdapter.TaskGroupActionListener() {
        @Override
        public void onGroupDelete(TaskGroup group, int deletePosition) {
            confirmDeleteGroup(group);
        }

        @Override
        public void onSortTouch(TaskGroupAdapter.TaskGroupHolder holder) {
            listView.startDrag(holder);
        }
    };

    public OnItemStateChangedListener stateListener = new OnItemStateChangedListener() {
        // Adapter position where the current drag began, kept between the drag-start and drag-end
        // calls.
        private int startPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
            if (actionState == 2) {//拖动中,开始位置
                startPosition = holder.getAdapterPosition();
            } else if (actionState == 0) {//拖动停止，结束位置
                // The moves during the drag have already been applied to groups by onItemMove;
                // removing and reinserting at the same index leaves the order as it is, and the
                // full refresh redraws every row.
                int endPosition = holder.getAdapterPosition();
                if (endPosition == startPosition) {
                    return;
                }
                changed = true;
                TaskGroup group = groups.remove(endPosition);
                groups.add(endPosition, group);
                adapter.notifyDataSetChanged();
                // The first completed drag seeds the range, and later drags widen it; drags 1 to 3
                // and then 4 to 2 leave min 1 and max 4.
                if (dragMinPosition == -1 || dragMaxPosition == -1) {
                    dragMinPosition = startPosition;
                    dragMaxPosition = endPosition;
                }
                dragMinPosition = Math.min(dragMinPosition, startPosition);
                dragMinPosition = Math.min(dragMinPosition, endPosition);
                dragMaxPosition = Math.max(dragMaxPosition, startPosition);
                dragMaxPosition = Math.max(dragMaxPosition, endPosition);
            }
            ((EditTaskActivity) getActivity()).updateActionButtons();
        }
    };

    public OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View item, int position) {
            // In mode 39169 a tap chooses the target group: a group the adapter reports as unused
            // receives the tasks, otherwise a toast says the activities are already in that group.
            // In every other mode a tap opens the rename dialog.
            TaskGroup group = adapter.getGroup(position);
            if (editMode == 39169) {
                if (adapter.isGroupUnused(group)) {
                    addTasksToGroup(group);
                } else {
                    CxToast.makeText(getContext(), "活动已在分组内").show();
                }
            } else {
                showRenameDialog(group);
            }
        }
    };

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskGroupFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskGroupFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskGroupFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskGroupFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        com.networkbench.agent.impl.instrumentation.NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // Enter and exit calls bracket the click handling for tracing.
        NBSActionInstrumentation.onClickEventEnter(view);
        int vid = view.getId();
        // btnLeft closes the screen without saving; btnRight creates a group in mode 39169 and
        // saves the current order in any other mode.
        if (vid == R.id.btnLeft) {
            getActivity().finish();
        } else if (vid == R.id.btnRight) {
            if (editMode == 39169) {
                openCreateGroup();
            } else {
                // 保存排序
                saveGroupOrder();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Passes the course to the create screen; the new group is picked up in onActivityResult.
     */
    public void openCreateGroup() {
        Intent intent = new Intent(getContext(), CreateTaskGroupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK with null data is ignored. Groups are then rebuilt from the manager's task
        // map, so a new group appears only once it is in that map; this rebuild keeps the first
        // entry in the list, unlike loadData in modes 39170 and 39171.
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
            Map<Integer, List<ClassTaskItem>> maps = manager.getTaskMap();
            List<ClassTaskItem> groupItems = maps.get(ClassTaskManager.TASK_GROUP_KEY);
            if (groupItems != null) {
                groups.clear();
                for (ClassTaskItem groupItem : groupItems) {
                    groups.add(groupItem.getTaskGroup());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Moves one entry of allItems; a drop from 3 to 1 removes the item at 3 and inserts it at 1,
     * so the items that were at 1 and 2 shift to 2 and 3.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to)
            return;

        ClassTaskItem item = allItems.remove(from);
        allItems.add(to, item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends group ids in the shown order with ungroupedGroup first, as {"data":[{"id":...},...]};
     * with ungroupedGroup id 5 and groups with ids 8 then 7, the body is
     * {"data":[{"id":5},{"id":8},{"id":7}]}.
     */
    public void saveGroupOrder() {
        if (!changed) {
            return;
        }
        // Exceptions from building the JSON are only printed, so the user sees no message and
        // nothing is sent.
        try {
            List<TaskGroup> totalGroups = new ArrayList<>();
            totalGroups.add(ungroupedGroup);
            totalGroups.addAll(groups);
            JSONArray jsonArray = new JSONArray();
            for (TaskGroup group : totalGroups) {
                JSONObject entry = new JSONObject();
                entry.put("id", group.getId());
                jsonArray.put(entry);
            }
            JSONObject poObj = new JSONObject();
            poObj.put("data", jsonArray);
            // Loading shows loadingView; on completion it is hidden, a success goes to
            // handleSaveResult and an error shows its message as a toast.
            CourseApi.getInstance().submitData(poObj.toString()).observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        if (resource.isSuccess()) {
                            handleSaveResult(resource.data);
                        } else if (resource.isError()) {
                            CxToast.makeText(getContext(), ErrorMessages.getMessage(resource.throwable)).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status 1 writes the order into the manager, marks it for refresh and closes the
     * activity with RESULT_OK; any other status just shows the server message and keeps the screen
     * open.
     */
    public final void handleSaveResult(Result result) {
        if (result.getStatus() == 1) {
            CxToast.makeText(getContext(), result.getMessage()).show();
            manager.replaceTaskGroups(ungroupedGroup, groups);
            manager.setNeedRefresh(true);
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            CxToast.makeText(getContext(), result.getMessage()).show();
        }
    }

    /**
     * Sends the joined task aids together with the chosen group's id as a string.
     */
    public final void addTasksToGroup(final TaskGroup group) {
        CourseApi.getInstance().queryPlan(joinTaskIds(), group.getId() + "")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            if (resource.isSuccess()) {
                                handleAddTasksResult(resource.data, group);
                            } else if (resource.isError()) {
                                CxToast.makeText(getContext(), ErrorMessages.getMessage(resource.throwable)).show();
                            }
                        }
                    }
                });
    }

    /**
     * On status 1 the manager moves the tasks into the group and is marked for refresh, and the
     * activity closes with RESULT_OK.
     */
    public final void handleAddTasksResult(Result result, TaskGroup group) {
        if (result.getStatus() == 1) {
            manager.moveTasksToGroup(group);
            manager.setNeedRefresh(true);
            CxToast.makeText(getContext(), result.getMessage()).show();
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            CxToast.makeText(getContext(), result.getMessage()).show();
        }
    }

    /**
     * Joins the aids of the move-list tasks in list order with commas and no trailing comma; aids
     * 11, 12 and 13 give "11,12,13", and a single task gives its aid alone.
     */
    public final String joinTaskIds() {
        String ids = "";
        for (int i = 0; i < tasks.size(); i++) {
            ClassTaskItem item = tasks.get(i);
            ClassTask task = item.getClassTask();
            if (i == tasks.size() - 1) {
                ids = ids + task.getAid();
            } else {
                ids = ids + task.getAid() + ",";
            }
        }
        return ids;
    }

    /**
     * Asks for confirmation first; the title says activities in the group will move to the
     * ungrouped group, and only the positive button starts the request.
     */
    public final void confirmDeleteGroup(final TaskGroup group) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText("删除此分组，组下的活动会移动到未分组，确认删除？");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteGroup(group);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends only the group's id, as a string; the list is changed after a successful reply, not
     * before.
     */
    public final void deleteGroup(final TaskGroup group) {
        CourseApi.getInstance().queryById(group.getId() + "")
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            if (resource.isSuccess()) {
                                handleDeleteGroupResult(resource.data, group);
                            } else if (resource.isError()) {
                                CxToast.makeText(getContext(), ErrorMessages.getMessage(resource.throwable)).show();
                            }
                        }
                    }
                });
    }

    /**
     * On status 1 the first group with a matching id is removed, the remaining groups are written
     * to the manager and the list redraws; unlike saving the order, the screen stays open.
     */
    public final void handleDeleteGroupResult(Result result, TaskGroup deleteGroup) {
        if (result.getStatus() == 1) {
            Iterator<TaskGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                TaskGroup group = iterator.next();
                if (group.getId() == deleteGroup.getId()) {
                    iterator.remove();
                    break;
                }
            }

            manager.replaceTaskGroups(ungroupedGroup, groups);
            manager.setNeedRefresh(true);
            adapter.notifyDataSetChanged();
            CxToast.makeText(getContext(), result.getMessage()).show();
        } else {
            CxToast.makeText(getContext(), result.getMessage()).show();
        }
    }

    /**
     * Opens a dialog prefilled with the current name, with the cursor at the end and the keyboard
     * raised; the watcher limits the name to 16 characters.
     */
    public final void showRenameDialog(final TaskGroup group) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText("编辑分组名称");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mission_group_et, null);
        final EditText editText = view.findViewById(R.id.et_name);
        editText.setText(group.getName());
        editText.setSelection(editText.length());
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Pasting 20 characters keeps the first 16 and shows a toast; setText runs the
                // watcher again, but the text is then 16 long, so no further trim follows.
                if (s.length() > 16) {
                    String subString = s.substring(0, 16);
                    editText.setText(subString);
                    editText.setSelection(16);
                    CxToast.makeText(getContext(), "最多输入16个字哦").show();
                }
            }
        });
        dialog.addContentView(view);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The typed text is sent as it stands, in the same form it was entered.
                groupName = editText.getText().toString();
                renameGroup(group, groupName);
                dialogInterface.dismiss();
            }
        });
        CustomerDialog.showSoftInputDelayed(getContext(), editText);
        dialog.show();

    }

    /**
     * Sends the group id and the new name; the local group is renamed only after the server
     * replies.
     */
    public final void renameGroup(final TaskGroup group, final String name) {
        CourseApi.getInstance().updateNameById(group.getId() + "", name)
                .observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> resource) {
                        if (resource.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            if (resource.isSuccess()) {
                                handleRenameResult(resource.data, group, name);
                            } else if (resource.isError()) {
                                CxToast.makeText(getContext(), ErrorMessages.getMessage(resource.throwable)).show();
                            }
                        }
                    }
                });
    }

    /**
     * On status 1 the group with the matching id takes the new name; the server message is shown
     * as a toast whatever the status.
     */
    public final void handleRenameResult(Result result, TaskGroup editGroup, String name) {
        if (result.getStatus() == 1) {
            for (TaskGroup group : groups) {
                if (group.getId() == editGroup.getId()) {
                    group.setName(name);
                    break;
                }
            }

            manager.replaceTaskGroups(ungroupedGroup, groups);
            // The rename is written into the manager here; the refresh flag is left as an earlier
            // delete or save on this screen set it.
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(getContext(), result.getMessage()).show();
    }
}

/*
 * Implements the task-editing screen for a class: it reads grouped task rows from the
 * ClassTaskManager singleton, shows them in a swipe-enabled RecyclerView with checkboxes and drag
 * handles, and keeps the checked rows in selectedItems. Delete sends the selected aids to
 * CourseApi.queryByAids and then prunes the local lists. Move hands the lists to the manager and
 * launches EditTaskActivity. A back press with pending changes posts the order through
 * CourseApi.saveData. The adapter holds the very taskItems list this fragment mutates, so every
 * change to it is followed by an adapter notify call. onCreateView runs initView before loadData
 * so the buttons and adapter exist when loadData and updateButtons use them.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.MissionListData;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.content.GsonHolder;
import app.error.ErrorMessages;
import app.net2.Resource2;
import attachment2.AttachmentParser;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host-facing fragment: it handles back presses for its activity and serves as the click listener
 * for its own delete and move buttons.
 */
@NBSInstrumented
public class TaskEditFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in openEditTaskActivity and checked again in
     * onActivityResult.
     */
    public static final int REQUEST_EDIT_TASK = 0x5103;

    public View loadingView;
    public SwipeRecyclerView recyclerView;
    public TaskEditAdapter adapter;
    public NBSTraceUnit traceUnit;

    /**
     * Set to true only when a drag ends at a new position; together with a non-empty task list it
     * decides whether back triggers a save.
     */
    public boolean hasChanged = false;
    /**
     * Mixed group and task rows; initView passes this same list object to the adapter, so it is
     * cleared and refilled in place, never reassigned.
     */
    public List<ClassTaskItem> taskItems = new ArrayList<>();
    /**
     * Checked task rows; the selection listener adds and removes by equals, while deletion matches
     * entries by their aid.
     */
    public List<ClassTaskItem> selectedItems = new ArrayList<>();
    /**
     * Task-type rows only, taken from taskItems; select-all copies from it, and isAllSelected
     * compares sizes against it.
     */
    public List<ClassTaskItem> taskOnlyItems = new ArrayList<>();

    public View editToolbar;
    public Button deleteButton;
    public Button moveButton;

    /**
     * Read from the "editMode" argument; it stays 0 when there are no arguments.
     */
    public int editMode;

    /**
     * -1 means no drag recorded yet; each finished drag widens rangeStart and rangeEnd to the
     * smallest and largest positions touched.
     */
    public int rangeStart = -1;
    public int rangeEnd = -1;
    public Course course;
    public Clazz clazz;
    /**
     * 排序更改标记
     */
    public boolean orderChanged = false;

    public TaskEditFragment() {
    }

    /**
     * Reloads course, clazz and the grouped rows from the manager, then rebuilds taskOnlyItems
     * from them.
     */
    public void loadData() {
        ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
        course = manager.getCourse();
        clazz = manager.getClazz();
        // Cleared and refilled rather than replaced, because the adapter keeps a reference to this
        // list.
        taskItems.clear();
        List<ClassTaskItem> groupedItems = manager.getGroupedTaskItems();
        taskItems.addAll(groupedItems);
        taskOnlyItems.clear();
        for (ClassTaskItem item : taskItems) {
            if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                taskOnlyItems.add(item);
            }
        }
        // The adapter is null if this runs before initView; onCreateView calls initView first, so
        // the rows show.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Turns the host's select-all control on or off, depending on whether any tasks remain.
        updateActivityState();
    }

    /**
     * Builds one MissionListData per group, in group order; each gets the attachments whose
     * chat-course planId equals the group id. Attachments with no chat course are skipped, and a
     * group with no match gets an empty list. Example: groups g1 and g2 and attachments with
     * planIds g1, g1, g3 give g1 two missions and g2 none.
     */
    public final List<MissionListData> buildMissionListData(List<Attachment> classTasks, List<MissionGroup> missionGroups) {
        List<MissionListData> dataList = new ArrayList<>();
        for (MissionGroup group : missionGroups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> missions = new ArrayList<>();
            for (Attachment attach : classTasks) {
                if (attach.getAtt_chat_course() != null) {
                    AttChatCourse course = attach.getAtt_chat_course();
                    if (StringUtils3.isEqual(group.getId(), course.getPlanId())) {
                        missions.add(attach);
                    }
                }
            }
            data.setMissionList(missions);
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * Serializes the edited order as {"data": [...]}, appending the entry once per row of
     * taskItems. A group row writes "plaid" and "plantid" as its id and "aid" as its unstarted
     * tasks' aids joined by commas. A task row writes the last seen group id with an empty aid. It
     * returns null if a JSONException is thrown.
     */
    public final JSONObject buildSaveJson() {
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            // Stays 0 until the first group row, so task rows placed before any group are written
            // with plantid 0.
            long groupId = 0;
            JSONObject entry = new JSONObject();
            for (ClassTaskItem item : taskItems) {
                int itemType = item.getItemType();
                StringBuilder missionIds = new StringBuilder();
                if (itemType == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
                    groupId = item.getTaskGroup().getId();
                    entry.put("plaid", groupId);
                    List<ClassTaskItem> missionList = item.getTaskGroup().getUnStartList();
                    if (missionList != null && !missionList.isEmpty()) {
                        // Joins without a trailing comma: aids a, b, c become "a,b,c".
                        for (int index = 0; index < missionList.size(); index++) {
                            ClassTaskItem task = missionList.get(index);
                            if (index == missionList.size() - 1) {
                                missionIds.append(task.getClassTask().getAid());
                            } else {
                                missionIds.append(task.getClassTask().getAid()).append(",");
                            }
                        }

                    }
                }
                entry.put("plantid", groupId);
                entry.put("aid", missionIds.toString());
                array.put(entry);
            }
            json.put("data", array);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Switches the host to mode 0 only when it is an EditMissionActivity; it is reached from the
     * long-click listener on MissionGroup rows.
     */
    public final void openMissionEditor() {
        if (getActivity() instanceof EditMissionActivity) {
            ((EditMissionActivity) getActivity()).showFragmentForMode(0);
        }
    }

    /**
     * Returns early when nothing is selected, so the request never carries an empty id list. The
     * observer is tied to this fragment's lifecycle.
     */
    public final void deleteSelectedTasks() {
        if (selectedItems.isEmpty()) return;

        try {
            String taskIds = buildTaskIdList();
            LiveData<Resource2<Result>> liveData = CourseApi.getInstance().queryByAids(taskIds);
            liveData.observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    // The loading state shows the spinner and waits for the next emission; success
                    // or error hides it again.
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        handleDeleteResult(resource.data);
                    } else if (resource.isError()) {
                        CxToast.makeText(getContext(), ErrorMessages.getMessage(resource.throwable)).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Casts the host to EditTaskActivity without checking, so it relies on that host.
     */
    public void submitEdit() {
        ((EditTaskActivity) getActivity()).onActionClick();
    }

    /**
     * Status 1 is success. Task rows whose aid matches any selected aid are dropped from
     * taskItems. The pruned list is then stored in the manager's task map under TASK_KEY and a
     * refresh is flagged. Any other status only shows the server message and keeps the selection.
     */
    public final void handleDeleteResult(Result result) {
        if (result.getStatus() == 1) {
            // Removal goes through the iterator so that the list can shrink during the loop.
            for (Iterator<ClassTaskItem> iterator = taskItems.iterator(); iterator.hasNext(); ) {
                ClassTaskItem taskItem = iterator.next();
                if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                    for (ClassTaskItem selectedItem : selectedItems) {
                        if (StringUtils3.isEqual(selectedItem.getClassTask().getAid(), taskItem.getClassTask().getAid())) {
                            iterator.remove();
                        }
                    }
                }
            }
            ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
            manager.setNeedRefresh(true);
            Map<Integer, List<ClassTaskItem>> taskMap = manager.getTaskMap();
            taskMap.remove(ClassTaskManager.TASK_KEY);
            // Stores the same list object the adapter shows, not a copy.
            taskMap.put(ClassTaskManager.TASK_KEY, taskItems);

            adapter.notifyDataSetChanged();
            // Must run before selectedItems.clear(), because it matches against the current
            // selection.
            removeSelectedFromTasks();
            selectedItems.clear();
            // With the selection now empty, updateButtons greys out move and delete.
            updateButtons();
            updateActivityState();
            CxToast.makeText(getActivity(), result.getMessage()).show();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * Posts buildSaveJson() through saveData and shows the spinner while loading. On success
     * handleEditResult closes the screen. On error it shows a toast and finishes the host
     * activity.
     */
    public void submitChanges() {
        try {
            String jsonString = buildSaveJson().toString();
            LiveData<Resource2<Result>> liveData = CourseApi.getInstance().saveData(jsonString);
            liveData.observe(this, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if (resource.isSuccess()) {
                        handleEditResult(resource.data);
                    } else if (resource.isError()) {
                        CxToast.makeText(getContext(), ErrorMessages.getMessage(resource.throwable)).show();
                        getActivity().finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 sets RESULT_OK before finishing. Any other status shows the message and finishes
     * without setting a result here.
     */
    public final void handleEditResult(Result result) {
        if (result.getStatus() == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
            getActivity().finish();
        }
    }

    /**
     * When every task is already checked it clears the selection; otherwise it replaces the
     * selection with all task rows. Either way the buttons are then restyled.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        } else {
            selectedItems.clear();
            selectedItems.addAll(taskOnlyItems);
            adapter.notifyDataSetChanged();
        }
        updateButtons();
    }

    /**
     * Compares sizes only: with 3 task rows and 3 selected it returns true. An empty selection or
     * an empty list always returns false.
     */
    public boolean isAllSelected() {
        return !selectedItems.isEmpty() && !taskItems.isEmpty() && (selectedItems.size() == taskOnlyItems.size());
    }

    public final void refreshTasks() {
    }

    public final void onLoadFinished(Loader<Result> loader, Result result) {
    }

    /**
     * Parses the raw body's "status", its "message" array (as attachments) and its "taskList"
     * array (groups, decoded with Gson). It then replaces the result's status and data with the
     * grouped list. Empty raw data leaves the result as it was. A JSONException is thrown before
     * setStatus, so the result also stays unchanged then.
     */
    public final void parseTaskListResult(Result result) {
        String rawData = result.getRawData();
        if (!StringUtils3.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                int status = jsonObject.optInt("status");
                JSONArray messageArray = jsonObject.optJSONArray("message");
                JSONArray taskListArray = jsonObject.optJSONArray("taskList");
                ArrayList<Attachment> attachments = new ArrayList<>();
                List<MissionGroup> missionGroups = new ArrayList<>();
                if (messageArray != null) {
                    attachments = AttachmentParser.parseAttachmentList(messageArray.toString());
                }
                if (taskListArray != null) {
                    for (int index = 0; index < taskListArray.length(); index++) {
                        JSONObject group = taskListArray.getJSONObject(index);
                        MissionGroup model = GsonHolder.gson().fromJson(group.toString(), MissionGroup.class);
                        missionGroups.add(model);
                    }
                }
                List<MissionListData> groupList = buildMissionListData(attachments, missionGroups);
                result.setStatus(status);
                result.setData(groupList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same condition as onBackPressed, so the host knows whether a back press will be
     * consumed.
     */
    @Override
    public boolean hasPrevious() {
        return hasChanged && !taskOnlyItems.isEmpty();
    }

    /**
     * Returns true to consume the back press while the save request runs; the save callbacks then
     * finish the activity. Returns false to let normal back handling proceed.
     */
    @Override
    public boolean onBackPressed() {
        if (hasChanged && !taskOnlyItems.isEmpty()) {
            submitChanges();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls wrap every branch of the id dispatch.
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        if (i == R.id.btnLeft) {
            // The return value is ignored here, so without pending changes the left button does
            // nothing more.
            onBackPressed();
        } else if (i == R.id.btnRight) {
            submitEdit();
        } else if (i == R.id.btn_delete) {
            // Deletion only starts from the positive button; the negative button has no listener
            // and just closes the dialog.
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(R.string.activity_delete_message)
                    .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedTasks();
                        }
                    })
                    .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
            dialog.show();
        } else if (i == R.id.btn_move) {
            openEditTaskActivity();
        } else if (i == R.id.btnLeft2) {
            // Same toggle as toggleSelectAll, inlined for the btnLeft2 control.
            if (isAllSelected()) {
                selectedItems.clear();
                adapter.notifyDataSetChanged();
            } else {
                selectedItems.clear();
                selectedItems.addAll(taskOnlyItems);
                adapter.notifyDataSetChanged();
            }
            updateButtons();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tracing begin and end calls wrap inflation, argument reading and data loading.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskEditFragment", container);
        View view = inflater.inflate(R.layout.fragment_task_edit, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The bundle's getInt returns 0 when the "editMode" key is absent.
            editMode = bundle.getInt("editMode");
        }
        // Must come before loadData, because loadData and updateButtons use the adapter and
        // buttons created here.
        initView(view);
        loadData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskEditFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds views, gives the adapter the shared taskItems list and the selection listener, and
     * wires click, move and drag-state listeners on the list. The final updateButtons call shows
     * the empty-selection styling.
     */
    public final void initView(View view) {
        loadingView = view.findViewById(R.id.viewLoading);
        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskEditAdapter(getActivity(), taskItems);
        adapter.setListener(selectionListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        recyclerView.setOnItemStateChangedListener(itemStateListener);
        recyclerView.setAdapter(adapter);
        editToolbar = view.findViewById(R.id.edit_toolbar);
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = view.findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);
        updateButtons();
    }

    /**
     * Runs for each position crossed during a drag. It swaps the two rows in taskItems and tells
     * the adapter the item moved.
     */
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int srcPosition = srcHolder.getAdapterPosition();
            int targetPosition = targetHolder.getAdapterPosition();
            // A target of 0 returns true without swapping, so no row can be dragged above the
            // first one.
            if (targetPosition == 0) return true;
            Collections.swap(taskItems, srcPosition, targetPosition);
            adapter.notifyItemMoved(srcPosition, targetPosition);
            // Flags the manager to refresh because the order it holds is now stale.
            ClassTaskManager.getInstance(getContext()).setNeedRefresh(true);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };

    /**
     * Remembers where a drag started and, when the drag goes idle, marks the edit as changed if
     * the row ended somewhere new. It widens the changed range: a drag from 2 to 5 sets [2,5],
     * then a drag from 7 to 4 makes it [2,7]. On every state change it casts the host to
     * EditTaskActivity to refresh its action buttons.
     */
    public OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {

        private int dragStartPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder srcHolder, int dragState) {
            // mark start drag position
            if (dragState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragStartPosition = srcHolder.getAdapterPosition();
            } else if (dragState == ItemTouchHelper.ACTION_STATE_IDLE) {
                int dragEndPosition = srcHolder.getAdapterPosition();
                // Ending at position 0 counts as no change, matching the move listener's refusal
                // to swap into row 0.
                if (dragEndPosition == 0) {
                    return;
                }
                // A drag that returns to its start leaves hasChanged and the range untouched.
                if (dragEndPosition == dragStartPosition) {
                    return;
                }
                hasChanged = true;
                orderChanged = true;
                ClassTaskItem task = taskItems.remove(dragEndPosition);
                taskItems.add(dragEndPosition, task);
                adapter.notifyDataSetChanged();
                // The first recorded drag seeds the range before the min and max steps widen it.
                if (rangeStart == -1 || rangeEnd == -1) {
                    rangeStart = dragStartPosition;
                    rangeEnd = dragEndPosition;
                }
                rangeStart = Math.min(rangeStart, dragStartPosition);
                rangeStart = Math.min(rangeStart, dragEndPosition);
                rangeEnd = Math.max(rangeEnd, dragStartPosition);
                rangeEnd = Math.max(rangeEnd, dragEndPosition);
            }
            ((EditTaskActivity) getActivity()).updateActionButtons();
        }
    };

    /**
     * Tapping a task row flips its checkbox; this listener does not touch selectedItems directly.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof ClassTaskItem) {
                CheckBox checkBox = itemView.findViewById(R.id.cb_selector);
                // Rows without a cb_selector view, such as ones that lack a checkbox, are skipped.
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        }
    };

    /**
     * Adapter callbacks: a checkbox change updates selectedItems and restyles the buttons.
     * Touching the sort handle starts a drag, and the adapter asks here whether a row is checked.
     */
    public TaskEditAdapter.TaskActionListener selectionListener = new TaskEditAdapter.TaskActionListener() {
        @Override
        public void onItemChecked(boolean checked, ClassTaskItem item) {
            if (checked) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            updateButtons();
        }

        @Override
        public void onSortTouched(TaskEditAdapter.TaskHolder holder) {
            // Starts the drag explicitly, which is how the item move and state listeners above get
            // triggered.
            recyclerView.startDrag(holder);
        }

        @Override
        public boolean isItemChecked(ClassTaskItem item) {
            return selectedItems.contains(item);
        }
    };

    /**
     * Opens the mission editor only for MissionGroup items. It returns false, so the long click is
     * not consumed.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof MissionGroup) {
                openMissionEditor();
            }
            return false;
        }
    };


    /**
     * Puts the current rows, the selection to move, list type 1, the 39169 edit mode, the course
     * and the clazz on the manager singleton. It passes the same edit mode in the intent and
     * launches EditTaskActivity for a result.
     */
    public final void openEditTaskActivity() {
        ClassTaskManager manager = ClassTaskManager.getInstance(getContext());
        manager.setClassTasks(taskItems);
        manager.setNeedRefresh(true);
        manager.setMoveList(selectedItems);
        manager.setListType(1);
        manager.setEditMode(39169);
        manager.setCourse(course);
        manager.setClazz(clazz);
        Intent intent = new Intent(getContext(), EditTaskActivity.class);
        intent.putExtra("editMode", 39169);
        startActivityForResult(intent, REQUEST_EDIT_TASK);
    }

    /**
     * Joins the selected aids in selection order with commas and no trailing comma: aids 11 and 12
     * give "11,12".
     */
    public final String buildTaskIdList() {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < selectedItems.size(); index++) {
            ClassTaskItem item = selectedItems.get(index);
            if (index == selectedItems.size() - 1) {
                builder.append(item.getClassTask().getAid());
            } else {
                builder.append(item.getClassTask().getAid()).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Keeps taskOnlyItems in step with taskItems after a delete, matching rows by aid against the
     * current selection.
     */
    public final void removeSelectedFromTasks() {
        for (Iterator<ClassTaskItem> iterator = taskOnlyItems.iterator(); iterator.hasNext(); ) {
            ClassTaskItem taskItem = iterator.next();
            if (taskItem.getItemType() == ClassTaskItem.ITEM_TYPE_TASK) {
                for (ClassTaskItem selectedItem : selectedItems) {
                    if (StringUtils3.isEqual(selectedItem.getClassTask().getAid(), taskItem.getClassTask().getAid())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public final void updateButtons() {
        // The null check guards the field; an empty selection disables both buttons.
        boolean selected = selectedItems != null && !selectedItems.isEmpty();
        if (selected) {
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.WHITE);
            deleteButton.setTextColor(Color.WHITE);
            // Enabled styling uses white text on the move and delete color resources; disabled
            // styling uses grey text on a transparent background.
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        } else {
            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            moveButton.setTextColor(Color.parseColor("#999999"));
            deleteButton.setTextColor(Color.parseColor("#999999"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
        }
        // The host is told to refresh its own action buttons only when it is an EditTaskActivity.
        if (getActivity() instanceof EditTaskActivity) {
            ((EditTaskActivity) getActivity()).updateActionButtons();
        }
    }

    /**
     * Select-all is turned off only when both the selection and the task list are empty.
     */
    public final void updateActivityState() {
        if (selectedItems.isEmpty() && taskOnlyItems.isEmpty()) {
            if (getActivity() instanceof EditTaskActivity) {
                // 没有任务,不可以"全选"
                ((EditTaskActivity) getActivity()).setSelectAllEnabled(false);
            }
        } else {
            if (getActivity() instanceof EditTaskActivity) {
                ((EditTaskActivity) getActivity()).setSelectAllEnabled(true);
            }
        }
    }

    /**
     * After a successful move returns, the selection is cleared because the moved rows no longer
     * apply here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_TASK && resultCode == Activity.RESULT_OK) {
            selectedItems.clear();
            refreshTasks();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the instrumentation before the normal fragment
        // handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // Resume tracing brackets the superclass call so its time is measured.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskEditFragment");
    }

    @Override
    public void onStart() {
        // The session start is recorded before super.onStart() and its end after, bracketing the
        // start phase.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.TaskEditFragment");
    }

    @Override
    public void onPause() {
        // Pause is recorded before the superclass handles it.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }
}

/*
 * Lets the user edit a course's task list in one of several modes held in editMode, where 39170
 * edits groups and 39171 edits activities. onCreate reads the mode from the Intent. initView binds
 * the header buttons and title. initData loads the course's task groups through CourseApi, stores
 * them in the ClassTaskManager task map, and only then calls setupFragments to build both
 * fragments with the mode in their arguments. The ViewFlipper shows child 1 while the group
 * fragment is reloaded and child 0 while the activity fragment is reloaded, and currentPage
 * records which one. Picking a title-menu entry recomputes the title, arrow, page and header
 * buttons in that order.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.aphone.ui.course.MenuPopupHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskManager;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.fanya.TaskGroupResponse;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class EditTaskActivity extends BaseActivity {

    /**
     * Labels for the title popup. switchEditMode compares the picked text with MENU_EDIT_GROUP
     * only, so any other label selects activity mode.
     */
    public static final String MENU_EDIT_GROUP = "编辑分组";
    public static final String MENU_EDIT_ACTIVITY = "编辑活动";
    public TextView titleView;
    public Button leftButton;
    public Button selectAllButton;
    public Button actionButton;
    public ViewFlipper viewFlipper;
    public TaskEditFragment taskEditFragment;
    public TaskGroupFragment taskGroupFragment;
    /**
     * Every UI update method branches on this. Only 39170 and 39171 have their own branches, and
     * other values fall into the default branches.
     */
    public int editMode;
    /**
     * Index of the displayed flipper child, 0 or 1, set by updateFragmentPage. It starts at 1
     * until that runs, and onActivityResult uses it to choose which fragment to reload.
     */
    public int currentPage = 1;

    public NBSTraceUnit _nbs_trace;

    /**
     * These static forwarders expose private-style helpers to other classes; each simply delegates
     * to the instance member of the given activity.
     */
    public static int getEditMode(EditTaskActivity editTaskActivity) {
        return editTaskActivity.editMode;
    }

    public static void resetEditor(EditTaskActivity editTaskActivity) {
        editTaskActivity.resetTaskEdit();
    }

    public static TaskGroupFragment getTaskGroupFragment(EditTaskActivity editTaskActivity) {
        return editTaskActivity.taskGroupFragment;
    }

    public static void setTitleArrow(EditTaskActivity editTaskActivity, boolean up) {
        editTaskActivity.updateTitleArrow(up);
    }

    public static TextView getTitleView(EditTaskActivity editTaskActivity) {
        return editTaskActivity.titleView;
    }

    public static void openTitleMenu(EditTaskActivity editTaskActivity) {
        editTaskActivity.showTitleMenu();
    }

    public static void onMenuItemSelected(EditTaskActivity editTaskActivity, String item) {
        editTaskActivity.switchEditMode(item);
    }

    /**
     * Does nothing until setupFragments has created the group fragment. The right button reaches
     * this in every mode except 39170.
     */
    public void onActionClick() {
        TaskGroupFragment groupFragment = this.taskGroupFragment;
        if (groupFragment != null) {
            groupFragment.openCreateGroup();
        }
    }

    /**
     * Both fragments share one Bundle carrying editMode. commitAllowingStateLoss lets this run
     * from the network observer even after the activity's state has been saved. The page and
     * buttons are refreshed afterwards because both methods skip their fragment work while the
     * references are still null.
     */
    public void setupFragments() {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        taskGroupFragment = new TaskGroupFragment();
        taskGroupFragment.setArguments(bundle);
        supportFragmentManager.beginTransaction().replace(R.id.fl_task_group, taskGroupFragment).commitAllowingStateLoss();
        taskEditFragment = new TaskEditFragment();
        taskEditFragment.setArguments(bundle);
        supportFragmentManager.beginTransaction().replace(R.id.fl_task, taskEditFragment).commitAllowingStateLoss();
        updateFragmentPage();
        updateActionButtons();
    }

    /**
     * Any item other than MENU_EDIT_GROUP gives 39171, so the menu never selects a third mode. The
     * title is updated first, then the arrow turns back down because the popup is closing, then
     * the page loads its data, and the buttons come last because they read fragment state.
     */
    public final void switchEditMode(String menu) {
        if (StringUtils3.isEqual(MENU_EDIT_GROUP, menu)) {
            editMode = 39170;
        } else {
            editMode = 39171;
        }
        updateTitleText();
        updateTitleArrow(false);
        updateFragmentPage();
        updateActionButtons();
    }

    /**
     * Flips the editor's selection and then relabels the select-all button, which reads
     * isAllSelected. It needs setupFragments to have run, since taskEditFragment is used without a
     * null check.
     */
    public final void resetTaskEdit() {
        taskEditFragment.toggleSelectAll();
        updateActionButtons();
    }

    /**
     * Passes each touch to the gesture instrumentation before normal dispatch.
     */
    @Override // android.app.Activity
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * In group mode the select-all button is hidden, and the right button shows "Done" only once
     * the group fragment reports changes. In activity mode both buttons are shown, and select-all
     * reads "cancel select all" when everything is already selected. Nothing is touched while
     * taskEditFragment is null. Any other mode only shows the "new group" button and leaves
     * select-all as it was.
     */
    public void updateActionButtons() {
        int mode = editMode;
        if (mode == 39170) {
            selectAllButton.setVisibility(View.GONE);
            if (taskGroupFragment != null && taskGroupFragment.changed) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTextColor(Color.parseColor("#0099FF"));
                actionButton.setText("完成");
            } else {
                actionButton.setVisibility(View.GONE);
            }
        } else if (mode == 39171) {
            if (taskEditFragment != null) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("新建分组");
                selectAllButton.setTextColor(Color.parseColor("#0099FF"));
                actionButton.setTextColor(Color.parseColor("#0099FF"));
                if (taskEditFragment.isAllSelected()) {
                    selectAllButton.setVisibility(View.VISIBLE);
                    selectAllButton.setText(getString(com.gartetor.R.string.public_cancel_select_all));
                } else {
                    selectAllButton.setVisibility(View.VISIBLE);
                    selectAllButton.setText(getString(com.gartetor.R.string.public_select_all));
                }
            }
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("新建分组");
            actionButton.setTextColor(Color.parseColor("#0099FF"));
        }
    }

    /**
     * When disabled the button turns grey and ignores taps; enabling restores the blue used
     * elsewhere in this screen.
     */
    public void setSelectAllEnabled(boolean enabled) {
        if (enabled) {
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setClickable(true);
            return;
        }
        selectAllButton.setTextColor(Color.parseColor("#999999"));
        selectAllButton.setClickable(false);
    }

    /**
     * The arrow drawable sits to the right of the title text, pointing up while the popup is open
     * and down otherwise. The padding value is in pixels.
     */
    public final void updateTitleArrow(boolean up) {
        if (up) {
            titleView.setCompoundDrawablePadding(5);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            return;
        }
        titleView.setCompoundDrawablePadding(5);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
    }

    /**
     * Any mode other than 39170 or 39171 shows the sub_moveToFolder string.
     */
    public final void updateTitleText() {
        int mode = editMode;
        if (mode == 39170) {
            titleView.setText(MENU_EDIT_GROUP);
        } else if (mode == 39171) {
            titleView.setText(MENU_EDIT_ACTIVITY);
        } else {
            titleView.setText(getString(R.string.sub_moveToFolder));
        }
    }

    /**
     * The course id comes from the ClassTaskManager singleton. With no course or an empty id the
     * activity finishes without building fragments.
     */
    public final void initData() {
        String courseId = "";
        if (ClassTaskManager.getInstance(this).getCourse() != null) {
            courseId = ClassTaskManager.getInstance(this).getCourse().id;
        }
        if (CommonUtils2.isEmpty(courseId)) {
            finish();
        } else {
            // The observer is bound to this activity's lifecycle, so updates stop once it is
            // destroyed.
            CourseApi.getInstance().getTaskGroups(courseId).observe(this, new Observer<Resource2<TaskGroupResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TaskGroupResponse> apiResponse) {
                            // A response that is neither success nor error causes no action here,
                            // and the observer waits for the next change.
                            if (apiResponse.isSuccess()) {
                                TaskGroupResponse data = apiResponse.data;
                                // With result 1, each group becomes a ClassTaskItem of group type
                                // that also carries the whole list. For example, 3 groups give 3
                                // items, each holding the same 3-group list. The list is stored
                                // under TASK_GROUP_KEY before the fragments are created. Any other
                                // result, or an error, still builds the fragments without storing
                                // a new list.
                                if (data != null && data.getResult() == 1) {
                                    if (apiResponse.data.getData() != null && apiResponse.data.getData() != null) {
                                        List<TaskGroup> groups = apiResponse.data.getData();
                                        List<ClassTaskItem> taskItems = new ArrayList<>();
                                        for (TaskGroup group : groups) {
                                            ClassTaskItem classTaskItem = new ClassTaskItem();
                                            classTaskItem.setGroups(groups);
                                            classTaskItem.setItemType(ClassTaskItem.ITEM_TYPE_TASK_GROUP);
                                            classTaskItem.setTaskGroup(group);
                                            taskItems.add(classTaskItem);
                                        }
                                        ClassTaskManager.getInstance(EditTaskActivity.this).getTaskMap().put(ClassTaskManager.TASK_GROUP_KEY, taskItems);
                                        setupFragments();
                                    }
                                } else {
                                    setupFragments();
                                }
                            } else if (apiResponse.isError()) {
                                setupFragments();
                            }
                        }
                    });
        }
    }

    /**
     * btnLeft2 is the select-all button and btnRight the action button, and all four views share
     * clickListener. The title is tappable, with a down arrow, in every mode except 39169. This
     * runs before initData so the views exist when the fragments are built.
     */
    public final void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setOnClickListener(clickListener);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(clickListener);
        actionButton = (Button) findViewById(R.id.btnRight);
        actionButton.setOnClickListener(clickListener);
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_task);
        if (editMode != 39169) {
            updateTitleArrow(false);
            titleView.setEnabled(true);
            titleView.setClickable(true);
        } else {
            titleView.setEnabled(false);
            titleView.setClickable(false);
        }
        updateTitleText();
    }

    /**
     * Modes 39170 and 39169 show child 1 and reload the group fragment. Every other mode shows
     * child 0 and reloads the activity fragment. The null checks cover calls made before
     * setupFragments.
     */
    public final void updateFragmentPage() {
        int mode = editMode;
        if (mode == 39170 || mode == 39169) {
            viewFlipper.setDisplayedChild(1);
            currentPage = 1;
            if (taskGroupFragment != null) {
                taskGroupFragment.loadData();
            }
            return;
        }
        viewFlipper.setDisplayedChild(0);
        if (taskEditFragment != null) {
            taskEditFragment.loadData();
        }
        currentPage = 0;
    }

    /**
     * The item list is cleared first so repeated openings don't stack duplicate entries. The check
     * mark goes on the group entry only in mode 39170. The listener is attached after showing: a
     * pick closes the popup and switches mode, and any dismissal turns the arrow back down.
     */
    public final void showTitleMenu() {
        menuItems.clear();
        menuItems.add(MENU_EDIT_GROUP);
        menuItems.add(MENU_EDIT_ACTIVITY);
        final MenuPopupHelper popup = new MenuPopupHelper(this);
        popup.show(this, menuItems);
        if (editMode == 39170) {
            popup.setCheckItem(MENU_EDIT_GROUP);
        } else {
            popup.setCheckItem(MENU_EDIT_ACTIVITY);
        }
        popup.showAsDropDown(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        popup.setListener(new MenuPopupHelper.MenuClickListener() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        popup.dismiss2();
                        EditTaskActivity.onMenuItemSelected(EditTaskActivity.this, item);
                    }

                    @Override
                    public void onDismiss() {
                        setTitleArrow(EditTaskActivity.this, false);
                    }
                });
    }

    /**
     * After returning from another screen, reloads only the fragment on the visible page.
     */
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int page = currentPage;
        if (page == 0) {
            TaskEditFragment editFragment = taskEditFragment;
            if (editFragment != null) {
                editFragment.loadData();
            }
        } else if (page == 1) {
            TaskGroupFragment groupFragment = taskGroupFragment;
            if (groupFragment != null) {
                groupFragment.loadData();
            }
        }
    }

    /**
     * In activity mode with pending changes, back submits them and returns without leaving. Every
     * other case falls through to the normal back handling.
     */
    @Override

    public void onBackPressed() {
        if (editMode == 39171) {
            if (taskEditFragment != null && taskEditFragment.hasChanged) {
                taskEditFragment.submitChanges();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The left button behaves like back. The select-all button acts only in mode 39170's
     * counterpart, 39171. The right button saves the group order in 39170 and otherwise opens
     * group creation. Tapping the title raises the arrow and opens the menu. The instrumentation
     * enter and exit calls bracket every click.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() { 
        @Override 
        public void onClick(View view) { 
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id != R.id.btnLeft2) {
                if (id == R.id.btnRight) {
                    if (editMode == 39170) {
                        taskGroupFragment.saveGroupOrder();
                    } else if (editMode == 39171) {
                        onActionClick();
                    }else {
                        onActionClick();
                    }
                } else if (id == R.id.tvTitle) {
                    EditTaskActivity.this.updateTitleArrow(true);
                    EditTaskActivity.this.titleView.setEnabled(true);
                    EditTaskActivity.this.titleView.setClickable(true);
                    EditTaskActivity.this.showTitleMenu();
                }
            } else {
                if (editMode == 39171) {
                    resetTaskEdit();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * Reused by showTitleMenu, which rebuilds it on each opening.
     */
    public List<String> menuItems = new ArrayList<>();

    /**
     * The mode must be read before initView, because it decides whether the title is tappable.
     * Without the extra, the mode defaults to group editing.
     */
    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_task);
        // 39170 edits the groups, 39171 edits the activities
        editMode = getIntent().getIntExtra("editMode", 39170);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * These lifecycle overrides report start, restart, resume and stop to the tracing agent around
     * the superclass calls.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }
}
